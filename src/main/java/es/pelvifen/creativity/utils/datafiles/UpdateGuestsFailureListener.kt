/*
 * On a failed guest-list write, hands the callback the same guestList it was built with plus
 * DATABASE_ERROR, then logs the exception message.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

import es.pelvifen.creativity.utils.constants.ErrorTypes

class UpdateGuestsFailureListener(
    private val listener: (guests: List<*>?, error: ErrorTypes?) -> Unit,
    private val guestList: List<*>
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        listener(guestList, ErrorTypes.DATABASE_ERROR)
        Log.d("Database", "Error: ${exception.message}")
    }
}
