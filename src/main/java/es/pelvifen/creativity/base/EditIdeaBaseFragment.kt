package es.pelvifen.creativity.base

import android.content.Context
import android.support.v4.app.Fragment
import android.view.View
import android.view.inputmethod.InputMethodManager

open class EditIdeaBaseFragment : Fragment() {


    /**
     * Inside these extensions, context is the view's own, not the fragment's.
     */
    fun View.showKeyboard() {
        val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * With no window token, as when the view is detached, nothing gets hidden.
     */
    fun View.hideKeyboard() {
        val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputManager?.hideSoftInputFromWindow(windowToken, 0)
    }
}
