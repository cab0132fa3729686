/*
 * Loads the signed-in user's local technique files on an IO thread, then fetches their cloud files
 * from Firebase and tells the view how many local files have no cloud copy. The flow always runs
 * initPresenter, then loadLocalFiles, then loadCloudFiles, and both file lists are replaced on
 * each pass. Sync, upload, download and remove all work on these stored lists and end by reloading
 * them. Each cloud request starts a parallel timer coroutine. If the matching success flag is
 * still false when the timer ends, the timer reports CONNECT_TIMEOUT.
 */
package es.pelvifen.creativity.views.onlinefiles.view

import android.util.Log

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.base.BasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.Analytics
import es.pelvifen.creativity.utils.constants.BasicProText
import es.pelvifen.creativity.utils.constants.ErrorTypes
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.datafiles.CloudOperations
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.LoadCrtyFiles
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.datafiles.Synchronization
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.views.CustomFontRegular
import es.pelvifen.creativity.utils.views.simpleOkDialog

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 *  Presenter for [OnlineFilesActivity].
 */
class OnlineFilesPresenter: BasePresenter<OnlineFilesActivity>() {

    /**
     * Set only by the cloud callback. Both loading and synchronize compare it with
     * Limits.ONLINE_USER_FILES_MAX_STORAGE.
     */
    var mUserStoredDataSize = 0F
    /**
     * Reset to false at the start of each cloud load and set true in its callback, so the timeout
     * coroutine can tell whether a response arrived in time.
     */
    var dataSuccess = false
    /**
     * Works like dataSuccess, but for synchronize and its own timer.
     */
    var syncDataSuccess = false
    /**
     * Passed to LoadCrtyFiles to choose which technique's local files are read.
     */
    var mTechType = Techniques.BRAINSTORMING

    // Online users data:
    var mOnlineFilesList: List<FileData> = mutableListOf()

    // Device data:
    var mLocalFilesList: MutableList<FileData> = mutableListOf()

    // Collaborations data:
    private var mFileName = ""
    private var mFileTopic = ""
    private var mCollaboratorsTokens = mutableListOf<String>()
    private var mCollaboratorsRequest: Int = 0
    private var mCollaboratorsResponses: Int = 0

    /**
     * Wait times in milliseconds: 10 s for a cloud load and 20 s for a sync.
     */
    val TIMEOUT = 10000L
    val SYNC_TIMEOUT = 20000L

    /**
     * init properties when showing user interface
     */
    fun initPresenter() {
        // get user session and load static data (not dependent of asynchronous processes)
        if (FirebaseAuth.getInstance()?.currentUser != null) {
            mView?.setCommonViews()
            loadLocalFiles()    // always will call loadCloudFiles inside
        } else {
            mView?.setCommonViews()
            // With no session, neither list is loaded and the subtitle asks the user to sign in.
            mView?.findViewById<CustomFontRegular>(R.id.files_subtitle_text)?.text = mView?.getString(R.string.dashboard_drawer_header_init_session) ?: "..."
        }
    }

    /**
     *  Load local files storage in another thread
     */
    private fun loadLocalFiles() = GlobalScope.launch(Dispatchers.Main) {

        // Reading happens on IO, but the result is awaited and assigned on Main, so the list is
        // only replaced on the main thread. The cloud load starts only after that.
        mLocalFilesList = async(Dispatchers.IO) {
            val loadedList = mutableListOf<FileData>()
            val localFiles = LoadCrtyFiles.getFilesJson(mView?.context, mTechType, false)
            // The pair's second element is iterated and matched by index with the first. Entries
            // whose loadData returns null are dropped, so the list can be shorter than the pair.
            localFiles.second.forEachIndexed { index, file ->
                LoadJsonData.loadData(file, localFiles.first[index])?.let { fileData -> loadedList.add(fileData) }
            }
            loadedList
        }.await()

        // Once loading local files:
        loadCloudFiles()
    }

    /**
     * Try to load cloud files from Firebase
     */
    fun loadCloudFiles() {
        // With no signed-in user nothing happens, and no timer is started.
        FirebaseAuth.getInstance()?.currentUser?.let { user ->
            dataSuccess = false
            CloudOperations.getFilesFromFirebase(user.uid) { cloudFiles, storageSize, error ->
                mOnlineFilesList = cloudFiles
                mUserStoredDataSize = storageSize
                dataSuccess = true
                mView?.apply {
                    setupView()
                    updateData(error, getNoSyncFiles())

                    // Warn max storage reached
                    if (mUserStoredDataSize > Limits.ONLINE_USER_FILES_MAX_STORAGE) {
                        simpleOkDialog(getString(R.string.online_backup_max_storage_reach_title) ?: "",
                            BasicProText.getDiffVersionText(this.context, BasicProText.maximo_storage_online)
                        )
                        if (AppData.prefs?.overStorageReached == false) {
                            Analytics.sendOnlineFileAction(this.context, "max_storage_reached")
                            AppData.prefs?.overStorageReached = true
                        }
                    } else AppData.prefs?.overStorageReached = false
                }
            }

            // Controller to make a timeout to response.
            GlobalScope.launch(Dispatchers.Main) {
                // Sleeping on IO keeps the main thread free. The timer does not cancel the
                // request, so a late response still updates the view normally.
                val timeout = async(Dispatchers.IO) {
                    Thread.sleep(TIMEOUT)
                    true
                }
                val timeCompleted = timeout.await()
                if (timeCompleted && !dataSuccess) mView?.updateData(ErrorTypes.CONNECT_TIMEOUT, 0)
            }

        }
    }

    /**
     * Calculate and returns nos sync files between local and cloud
     */
    private fun getNoSyncFiles(): Int {
        var filesToUpdate = 0
        mLocalFilesList.forEach { localFile ->
            val onlineFile = mOnlineFilesList.filter { onlineFile -> localFile.databaseKey == onlineFile.databaseKey && onlineFile.databaseKey.isNotEmpty() }
            if (onlineFile.isEmpty()) filesToUpdate ++
        }
        return filesToUpdate
    }

    /**
     * Synchronization of every file in local and cloud databases.
     */
    fun synchronize() {
        mView?.let { view ->
            syncDataSuccess = false
            // The last argument tells Synchronization whether storage was over the limit, based on
            // the size from the most recent cloud load.
            Synchronization.syncFiles(view.context, mLocalFilesList, mOnlineFilesList, mUserStoredDataSize > Limits.ONLINE_USER_FILES_MAX_STORAGE) { synchronized ->
                syncDataSuccess = true
                // 10 days in milliseconds is 864,000,000, which fits in an Int. The next backup
                // reminder is set to now plus that.
                val nextRequestTime = 10 * 24 * 60 * 60 * 1000 // 10 days
                AppData.prefs?.requestForBackupNextTime = Calendar.getInstance().timeInMillis + nextRequestTime
                // Reload when every process ends
                if (synchronized) loadLocalFiles() else {
                    // Manually send data to update no sync
                    mView?.updateData(null, getNoSyncFiles())
                }

                // Warn maximum storage reached after
                if (mUserStoredDataSize > Limits.ONLINE_USER_FILES_MAX_STORAGE) {
                    mView?.let {
                        it.simpleOkDialog(it.getString(R.string.online_backup_max_storage_reach_title) ?: "",
                            it.getString(R.string.online_backup_max_storage_reach_pro) ?: ""
                        )
                    }
                }
            }

            // Controller to make a timeout to response.
            GlobalScope.launch(Dispatchers.Main) {
                val timeout = async(Dispatchers.IO) {
                    Thread.sleep(SYNC_TIMEOUT)
                    true
                }
                val timeCompleted = timeout.await()
                if (timeCompleted && !syncDataSuccess) mView?.updateData(ErrorTypes.CONNECT_TIMEOUT, 0)
            }
        }
    }

    /**
     *  Update and existent local file to cloud file
     */
    fun updateFile(key: String) {
        // Only the first local file with this key is uploaded. Nothing happens if none matches or
        // the view is detached.
        val fileToUpdate = mLocalFilesList.filter { file -> file.databaseKey == key }
        if (fileToUpdate.isNotEmpty() && mView?.context != null) {
            // Success reruns initPresenter so both lists and the unsynced count are fetched again.
            CloudOperations.uploadFileToDatabase(mView!!.context, fileToUpdate[0]) { success ->
                if (success) initPresenter() else mView?.updateData(ErrorTypes.DATABASE_ERROR, 0)
            }
        }
    }

    /**
     *  Download a file from cloud to device file
     */
    fun downloadFile(key: String) {
        val fileToDownload = mOnlineFilesList.filter { file -> file.databaseKey == key }
        if (fileToDownload.isNotEmpty() && mView?.context != null) {
            val newFileData = fileToDownload[0]
            // The whole cloud FileData is serialized to JSON and saved as the new local file's
            // content.
            val jsonData = Gson().toJson(newFileData)
            // The cloud filename, with the CRTY extension removed, is the base passed to
            // newFileName to build the local name.
            val fileName = FileOperations.newFileName(
                mView!!.context,
                newFileData.filename.replace(Extensions.CRTY, ""),
                false
            )
            FileOperations.saveFile(mView!!.context, fileName, false, false, jsonData) { success, _ ->
                if (success) {
                    Log.d("sync", "Cloud file downloaded")
                    initPresenter()
                } else {
                    mView?.let { view ->
                        view.simpleOkDialog(view.context.getString(R.string.not_success_exit_title),
                            view.context.getString(R.string.online_drawer_menu_download_error)
                        )
                    }
                }
            }
        }
    }

    /**
     * Remove a file from cloud
     */
    fun removeCloudFile(key: String) {
        val fileToRemove = mOnlineFilesList.filter { file -> file.databaseKey == key }
        if (fileToRemove.isNotEmpty() && mView?.context != null) {
            // The list is reloaded whichever result the callback reports.
            CloudOperations.removeFileFromDatabase(fileToRemove[0]) { success ->
                Log.d("sync", "Cloud file removed")
                initPresenter()
            }
        }
    }
}
