/*
 * Maps a failed close-collaboration task to the Boolean callback with false after logging the
 * exception message.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

internal class CloseCollaborationFailureListener(private val success: (Boolean) -> Unit) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.d("Database","Error: ${exception.message}")
        success(false)
    }
}
