/*
 * On a successful idea update, logs a fixed message and reports a null error, meaning success.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log

import com.google.android.gms.tasks.OnSuccessListener

import es.pelvifen.creativity.utils.constants.ErrorTypes

class UpdateIdeaSuccessListener(
    private val listener: (error: ErrorTypes?) -> Unit
) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("Database", "Idea updated success")
        listener(null)
    }

}
