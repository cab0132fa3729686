/*
 * Logs a completed user-data deletion and reports true through the Boolean callback given at
 * construction.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener

internal class DeleteUserDataSuccessListener(private val success: (Boolean) -> Unit) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("Database","UserData Success")
        success(true)
    }
}
