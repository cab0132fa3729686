/*
 * Task success callback that logs and passes null to its listener, the no-error counterpart of the
 * DATABASE_ERROR sent on failure.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import es.pelvifen.creativity.utils.constants.ErrorTypes

internal class UpdateModificationDateSuccessListener(private val listener: (ErrorTypes?) -> Unit) :
    OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("Database", "Success")
        listener(null)
    }
}
