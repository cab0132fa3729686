/*
 * Logs a failed user-data deletion and reports false through the Boolean callback given at
 * construction.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

internal class DeleteUserDataFailureListener(private val success: (Boolean) -> Unit) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.d("Database","UserData Error: ${exception.message}")
        success(false)
    }
}
