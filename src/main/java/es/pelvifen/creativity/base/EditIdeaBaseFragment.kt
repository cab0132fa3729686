/*
 * Gives fragments the same keyboard helpers as BaseActivity, finding the input service through the
 * view passed in.
 */
package es.pelvifen.creativity.base

import android.content.Context
import android.support.v4.app.Fragment
import android.view.View
import android.view.inputmethod.InputMethodManager

open class EditIdeaBaseFragment : Fragment() {


    /**
     * The context used is the view's own, not the fragment's.
     */
    fun showKeyboard(view: View) {
        val inputManager = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * Uses the view's window token, so the view must be attached to a window for the keyboard to
     * hide.
     */
    fun hideKeyboard(view: View) {
        val inputManager = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputManager?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
