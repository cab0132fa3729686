package es.pelvifen.creativity.utils.datafiles

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

import es.pelvifen.creativity.utils.constants.ErrorTypes

/**
 * Any failure is reported as DATABASE_ERROR; the exception itself is only logged.
 */
class RemoveInvitationFailureListener(
    private val listener: (error: ErrorTypes?) -> Unit
) : OnFailureListener {
    override fun onFailure(it: Exception) {
        Log.d("Database", "Remove invitation error: ${it.message}")
        listener(ErrorTypes.DATABASE_ERROR)
    }
}
