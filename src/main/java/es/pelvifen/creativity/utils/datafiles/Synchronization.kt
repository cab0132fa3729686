/*
 * Uploads local files to the cloud and reports once every upload it started has answered. Files
 * are paired by a non-empty databaseKey. A paired file is uploaded when its lastmodified differs
 * and DateOperations.firstDateIsLast holds for the local date. An unpaired file is uploaded unless
 * storageRebased is true. Each upload raises updatesNeeded, and its callback lowers it and calls
 * checkResponses.
 */
package es.pelvifen.creativity.utils.datafiles

import android.content.Context
import android.util.Log

import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.DateOperations

object Synchronization {
    /**
     * Uploads started by the current sync whose callback has not run yet.
     */
    var updatesNeeded = 0

    /**
     * Whether any upload of the current sync reached the cloud; reset at the start of each sync.
     */
    var cloudUpdated = false

    fun syncFiles(context: Context, localFiles:List<FileData>, cloudFiles: List<FileData>,
        storageRebased: Boolean, callback: (updated: Boolean) -> Unit) {
        // Cloud files not matched by any local file
        var cloudFilesToCheck = cloudFiles
        updatesNeeded = 0
        cloudUpdated = false
        for (lfile in localFiles) {
            val foundFiles = cloudFiles.filter {
                // Empty keys never match, so a local file with no key is treated as unpaired.
                lfile.databaseKey == it.databaseKey && it.databaseKey.isNotEmpty() }
            cloudFilesToCheck = cloudFilesToCheck.filter {
                    !(lfile.databaseKey == it.databaseKey) && it.databaseKey.isNotEmpty() }

            if (foundFiles.isNotEmpty()) {
                val cloudFile = foundFiles[0]
                if (lfile.lastmodified != cloudFile.lastmodified) {
                    if (DateOperations.firstDateIsLast(lfile.lastmodified, cloudFile.lastmodified)) {
                        updatesNeeded++
                        CloudOperations.uploadFileToDatabase(context, lfile) { success ->
                            if (success) Log.d("sync", "Cloud file updated")
                            updatesNeeded--
                            cloudUpdated = cloudUpdated || success
                            checkResponses(cloudUpdated, callback)
                        }
                    }
                }
            } else if (!storageRebased) {
                updatesNeeded++
                CloudOperations.uploadFileToDatabase(context, lfile) { success ->
                    updatesNeeded--
                    if (success) Log.d("sync", "Cloud file uploaded")
                    cloudUpdated = cloudUpdated || success
                    checkResponses(cloudUpdated, callback)
                }
            }
        }

        // Reports false when no upload is pending. Otherwise the last finished upload reports
        // whether any upload of this sync succeeded.
        checkResponses(false, callback)
    }

    /**
     * Example: with two uploads pending, the first reply leaves 1 and nothing fires; the second
     * leaves 0, and the callback gets changesInCloud.
     */
    fun checkResponses(changesInCloud:Boolean, callback: (updated: Boolean) -> Unit) {
        Log.d("sync", "updatesNeeded=" + updatesNeeded)
        if (updatesNeeded == 0) callback(changesInCloud)
    }
}
