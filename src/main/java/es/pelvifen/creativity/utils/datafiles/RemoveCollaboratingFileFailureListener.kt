/*
 * Logs a failed removal's exception message under the "Database" tag; nothing else is notified.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

object RemoveCollaboratingFileFailureListener : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.d("Database", "Error: ${exception.message}")
    }
}
