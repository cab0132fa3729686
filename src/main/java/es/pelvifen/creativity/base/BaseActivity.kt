/*
 * Gives activities shared helpers: the activity itself as context, a white status bar with dark
 * icons, and showing or hiding the soft keyboard; subclasses must supply attachPresenter.
 */
package es.pelvifen.creativity.base

import android.app.Activity
import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import es.pelvifen.creativity.R

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Both getters return this activity, so presenters can reach it as either type.
     */
    val context: Context
        get() = this
    val activity: Activity
        get() = this

    abstract fun attachPresenter()

    fun setStatusBarWhiteStyle() {
        // Runs only on Lollipop or later; older versions keep the default status bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.white_background)
            // Assigning this value replaces every other system UI flag, and the light flag only
            // takes effect from API 23.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    fun showKeyboard(view: View) {
        // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is shown
        // may hide it.
        val inputManager = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    fun hideKeyboard(view: View) {
        val inputManager = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputManager?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
