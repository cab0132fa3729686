/*
 * On a successful guest-list write, hands the callback the guestList it was built with and a null
 * error, then logs.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log

import com.google.android.gms.tasks.OnSuccessListener

import es.pelvifen.creativity.utils.constants.ErrorTypes

class UpdateGuestsSuccessListener(
    private val listener: (guests: List<*>?, error: ErrorTypes?) -> Unit,
    private val guestList: List<*>
) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        listener(guestList, null)
        Log.d("Database", "Success")
    }

}
