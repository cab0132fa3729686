/*
 * Turns a failed idea write into a callback carrying DATABASE_ERROR after logging the exception
 * message; the success listener passes null instead.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import es.pelvifen.creativity.utils.constants.ErrorTypes

internal class AddIdeaFailureListener(private val listener: (ErrorTypes?) -> Unit) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.d("Database","Error: ${exception.message}")
        listener(ErrorTypes.DATABASE_ERROR)
    }
}
