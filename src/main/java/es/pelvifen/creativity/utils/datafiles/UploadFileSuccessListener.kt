/*
 * Task success callback that logs and calls the supplied success function with true, pairing with
 * UploadFileFailureListener's false.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener

internal class UploadFileSuccessListener(private val success: (Boolean) -> Unit) :
    OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("Database", "Success")
        success(true)
    }
}
