/*
 * On task success, logs a fixed message and reports true through the callback; its failure
 * counterpart reports false.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log

import com.google.android.gms.tasks.OnSuccessListener

class RemoveCollaborationSuccessListener(
    private val success: (Boolean) -> Unit
) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("Database", "Remove Success")
        success(true)
    }
}
