/*
 * On task failure, logs the exception message and reports false through the callback;
 * RemoveCollaborationSuccessListener reports true.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

class RemoveCollaborationFailureListener(
    private val success: (Boolean) -> Unit
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.d("Database", "Remove Error: ${exception.message}")
        success(false)
    }
}
