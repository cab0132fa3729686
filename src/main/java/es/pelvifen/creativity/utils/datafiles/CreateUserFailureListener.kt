/*
 * Logs a failed user data write; as a stateless object it notifies no caller.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

internal object CreateUserFailureListener : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.d("Database","UserData Error: ${exception.message}")
    }
}
