package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener

internal class UpdateYourWordsSuccessListener<TResult>(private val listener: (String?) -> Unit) :
    OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("Database", "Your words updated success")
        // Null means success; the failure listener passes an error code instead.
        listener(null)
    }
}
