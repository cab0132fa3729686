/*
 * On a successful removal, only logs a fixed "Database" message; no caller is notified.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log

import com.google.android.gms.tasks.OnSuccessListener

object RemoveCollaboratingFileSuccessListener : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("Database", "Corrupted file removed")
    }
}
