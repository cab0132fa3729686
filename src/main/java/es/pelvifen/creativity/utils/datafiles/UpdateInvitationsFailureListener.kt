/*
 * On a failed invitations update, logs the exception message and reports DATABASE_ERROR;
 * UpdateInvitationsSuccessListener reports null instead.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

import es.pelvifen.creativity.utils.constants.ErrorTypes

class UpdateInvitationsFailureListener(
    private val listener: (error: ErrorTypes?) -> Unit
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.d("Database", "Error: ${exception.message}")
        listener(ErrorTypes.DATABASE_ERROR)
    }
}
