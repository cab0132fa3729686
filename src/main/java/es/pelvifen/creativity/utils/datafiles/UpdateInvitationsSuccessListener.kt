/*
 * On a successful invitations update, logs a fixed message and reports a null error, meaning
 * success.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log

import com.google.android.gms.tasks.OnSuccessListener

import es.pelvifen.creativity.utils.constants.ErrorTypes

class UpdateInvitationsSuccessListener(
    private val listener: (error: ErrorTypes?) -> Unit
) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("Database", "Success")
        listener(null)
    }
}
