/*
 * Reports a failed collaborative database creation as false with no FileData, after logging the
 * exception message.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import es.pelvifen.creativity.model.FileData

internal class CreateCollaborativeDatabaseFailureListener(private val success: (Boolean, FileData?) -> Unit) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.d("Database","Error: ${exception.message}")
        success(false,null)
    }
}
