package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Null means success here; the failure listener passes an error code instead.
 */
internal class UpdateModificationDateSuccessListener<TResult>(private val listener: (String?) -> Unit) :
    OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("Database", "Success")
        listener(null)
    }
}
