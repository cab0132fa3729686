package es.pelvifen.creativity.utils.datafiles

import android.util.Log

internal object UploadFileResultCallback : (Boolean, Boolean) -> Unit {
    override fun invoke(saved: Boolean, exit: Boolean) {
        // exit is never read; only a successful save is logged.
        if (saved) Log.d("Database", "Cloud file uploaded and file with key")
    }
}
