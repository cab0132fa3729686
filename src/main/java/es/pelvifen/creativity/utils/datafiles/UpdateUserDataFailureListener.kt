/*
 * Task failure callback that only logs the exception message; no caller is notified.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

internal object UpdateUserDataFailureListener : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.d("Database", "UserData Error: ${exception.message}")
    }
}
