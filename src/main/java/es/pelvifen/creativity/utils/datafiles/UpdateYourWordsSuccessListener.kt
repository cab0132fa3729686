/*
 * Task success callback that logs and passes null to its listener, the no-error counterpart of
 * UpdateYourWordsFailureListener's DATABASE_ERROR.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import es.pelvifen.creativity.utils.constants.ErrorTypes

internal class UpdateYourWordsSuccessListener(private val listener: (ErrorTypes?) -> Unit) :
    OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("Database", "Your words updated success")
        listener(null)
    }
}
