/*
 * Reports a successful collaborative database creation as true with the uploaded data's filedata,
 * passed in at construction because the Void result carries nothing.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import es.pelvifen.creativity.model.CollaborativeFileData
import es.pelvifen.creativity.model.FileData

internal class CreateCollaborativeDatabaseSuccessListener(private val success: (Boolean, FileData?) -> Unit, private val dataToUpload: CollaborativeFileData) :
    OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("Database","Success")
        success(true,dataToUpload.filedata)
    }
}
