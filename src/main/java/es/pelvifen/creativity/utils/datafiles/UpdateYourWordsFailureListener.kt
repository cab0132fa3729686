/*
 * Task failure callback that logs the exception message under the "Database" tag and passes
 * ErrorTypes.DATABASE_ERROR to the listener it was built with.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import es.pelvifen.creativity.utils.constants.ErrorTypes

internal class UpdateYourWordsFailureListener(private val listener: (ErrorTypes?) -> Unit) :
    OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.d("Database", "Error: ${exception.message}")
        listener(ErrorTypes.DATABASE_ERROR)
    }
}
