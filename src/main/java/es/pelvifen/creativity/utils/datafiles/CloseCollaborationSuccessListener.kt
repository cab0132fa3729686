/*
 * Maps a successful close-collaboration task to the Boolean callback with true; the Void result
 * carries nothing and is ignored.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener

internal class CloseCollaborationSuccessListener(private val success: (Boolean) -> Unit) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("Database","Success")
        success(true)
    }
}
