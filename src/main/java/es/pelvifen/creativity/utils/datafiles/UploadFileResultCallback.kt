package es.pelvifen.creativity.utils.datafiles

import android.util.Log

internal object UploadFileResultCallback : (Boolean, Boolean) -> Unit {
    override fun invoke(dbsuccess: Boolean, fileSuccess: Boolean) {
        // fileSuccess is never read; only a successful database write is logged.
        if (dbsuccess) Log.d("Database", "Cloud file uploaded and file with key")
    }
}
