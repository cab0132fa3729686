/*
 * On a failed invitation removal, logs the exception message and reports DATABASE_ERROR; its
 * success counterpart reports null, so null means success.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

import es.pelvifen.creativity.utils.constants.ErrorTypes

class RemoveInvitationFailureListener(
    private val listener: (error: ErrorTypes?) -> Unit
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.d("Database", "Remove invitation error: ${exception.message}")
        listener(ErrorTypes.DATABASE_ERROR)
    }
}
