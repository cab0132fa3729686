/*
 * Reports a finished idea write by logging and invoking the callback with null, meaning no error
 * occurred.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import es.pelvifen.creativity.utils.constants.ErrorTypes

internal class AddIdeaSuccessListener(private val listener: (ErrorTypes?) -> Unit) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("Database","Success")
        listener(null)
    }
}
