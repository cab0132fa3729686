/*
 * Task failure callback that logs the exception message and calls the supplied success function
 * with false.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

internal class UploadFileFailureListener(private val success: (Boolean) -> Unit) :
    OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.d("Database", "Error: ${exception.message}")
        success(false)
    }
}
