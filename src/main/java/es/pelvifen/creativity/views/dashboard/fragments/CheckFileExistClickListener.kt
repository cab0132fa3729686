/*
 * Singleton click listener whose onClick ignores the clicked view and does nothing.
 */
package es.pelvifen.creativity.views.dashboard.fragments

import android.view.View

internal object CheckFileExistClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
