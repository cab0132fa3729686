/*
 * Logs a successful user data write; being a singleton object, it notifies no caller.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener

internal object CreateUserSuccessListener : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("Database","UserData Success")
    }
}
