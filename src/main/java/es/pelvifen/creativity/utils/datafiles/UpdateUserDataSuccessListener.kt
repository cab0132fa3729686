/*
 * Task success callback that only logs under the "Database" tag; nothing is notified.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener

internal object UpdateUserDataSuccessListener : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("Database", "UserData Success")
    }
}
