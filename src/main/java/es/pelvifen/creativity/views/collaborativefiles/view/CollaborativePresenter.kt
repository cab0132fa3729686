/*
 * Drives the screen that lists collaborative files for the signed-in Firebase user. It loads the
 * files the user created, then fetches each invited file separately. It counts the responses until
 * all have arrived, sorts the list newest first and hands it to the view, while a view timeout
 * reports a connection error if loading stalls. Download, remove, leave, stop-viewing and create
 * actions each call CloudOperations; on success they rerun initPresenter to reload the list,
 * otherwise they show an ok dialog. The callbacks share dataSuccess, updateSuccess and the two
 * invitation counters.
 */
package es.pelvifen.creativity.views.collaborativefiles.view

import android.util.Log
import android.view.View

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.base.BasePresenter
import es.pelvifen.creativity.model.CollaborativeFileData
import es.pelvifen.creativity.model.CollaborativeFileInvitation
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.Analytics
import es.pelvifen.creativity.utils.common.DateOperations
import es.pelvifen.creativity.utils.common.startTimeout
import es.pelvifen.creativity.utils.constants.ErrorTypes
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.datafiles.CloudOperations
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.views.CustomFontRegular
import es.pelvifen.creativity.utils.views.simpleOkDialog

class CollaborativePresenter: BasePresenter<CollaborativeActivity>() {
    //  VIEW DATA
    var mTechType = Techniques.BRAINSTORMING
    /**
     * Replaced on each load; invitation callbacks append to it, so it is complete only once
     * checkResponsesNumber calls updateData.
     */
    var mCollaborativeFilesList: MutableList<CollaborativeFileData> = mutableListOf()
    /**
     * Taken from the openedFromNotif preference, which is cleared right away so a later reload
     * does not pick it up again.
     */
    var mNewInvitation = ""

    //  BUSINESS
    var dataSuccess = false
    /**
     * Cleared before a removal request and set when its callback returns, so the timeout can tell
     * whether the request answered.
     */
    var updateSuccess = false
    /**
     * Loading counts as finished when responses reach this value; both counters are reset whenever
     * a file list arrives with invitations.
     */
    private var mInvitationsRequest = 0
    private var mInvitationsResponses = 0
    private var mFileName = ""
    private var mFileTopic = ""
    /**
     * Counts only files the user created, because invited files are added after this count is
     * taken.
     */
    var mOpenFilesCreated = 0
    val TIMEOUT: Long = 15000

    /**
     * Reads and clears the notification invitation, starts the asynchronous load, normalizes the
     * technique and then sets up the view, so setupView runs before the cloud data has returned.
     */
    fun initPresenter() {
        mNewInvitation = AppData.prefs?.openedFromNotif ?: ""
        AppData.prefs?.openedFromNotif = ""

        loadCloudFiles()

        //check tec type
        mTechType = if (mTechType != Techniques.SIX_THINKING_HATS && mTechType != Techniques.SCAMPER) {
            // Any technique other than Six Thinking Hats or SCAMPER falls back to brainstorming.
            Techniques.BRAINSTORMING
        }
        else
            mTechType

        mView?.setupView()
    }

    /**
     * Clears the list and shows a loading subtitle; with no signed-in user no request or timeout
     * starts, so the subtitle stays.
     */
    fun loadCloudFiles() {
        mCollaborativeFilesList = mutableListOf()

        mView?.findViewById<CustomFontRegular>(R.id.files_subtitle_text)?.visibility = View.VISIBLE
        mView?.findViewById<CustomFontRegular>(R.id.files_subtitle_text)?.text = mView?.getString(
                        R.string.dashboard_loading_files) ?: "..."

        val user = FirebaseAuth.getInstance()?.currentUser

        if (user != null) {
            dataSuccess = false
            CloudOperations.getCollaborativeFilesFromFirebase(user.uid) { fileList, invitationsList, error ->
                mOpenFilesCreated = getOpenCreatedFiles(fileList)
                mCollaborativeFilesList = fileList.toMutableList()

                // With invitations, updateData waits for checkResponsesNumber and receives null,
                // so the error from this first call is not passed on.
                if (invitationsList.isNotEmpty()) {
                    mInvitationsRequest = invitationsList.size
                    mInvitationsResponses = 0

                    getInvitedFiles(invitationsList)
                }
                else {
                    // No invitations means this single response completes the load.
                    dataSuccess = true
                    //  UPDATE VIEW
                    mView?.updateData(error)
                }
            }

            // If dataSuccess is still false when the timeout fires, for example when one of three
            // invitation requests never answers, the view gets CONNECT_TIMEOUT.
            mView?.startTimeout(TIMEOUT) {
                if (!dataSuccess)
                    mView?.updateData(ErrorTypes.CONNECT_TIMEOUT)
            }
        }
    }

    /**
     * Example: three files, one whose onlinemodified equals collaboration_closed, gives 2.
     */
    private fun getOpenCreatedFiles(fileList: List<CollaborativeFileData>) : Int {
        var openCreated = 0
        fileList.forEach {
            if (it.filedata.onlinemodified != "collaboration_closed")
                openCreated++
        }

        return openCreated
    }

    fun getInvitedFiles(invitationsList: List<CollaborativeFileInvitation>) {
        invitationsList.forEach {
            // Each invitation is its own request; the response counter rises on failures too, so
            // one failed file does not block completion and is simply left out of the list.
            CloudOperations.getInvitedFilesFromFirebase(it) { invitedFileData, error ->
                mInvitationsResponses++

                if (error == null && invitedFileData != null) {
                    mCollaborativeFilesList.add(invitedFileData)
                }

                checkResponsesNumber()
            }
        }
    }

    fun checkResponsesNumber() {
        // With 3 requests, the third response makes 3 >= 3 and finishes the load.
        if (mInvitationsResponses >= mInvitationsRequest) {
            //All data loaded from firebase
            dataSuccess = true

            // With no view attached, loading is still marked done but nothing is sorted or shown.
            if (mView != null) {
                //Order files
                if (mCollaborativeFilesList.size > 1) {
                    // Sorts newest first by the parsed lastmodified string.
                    mCollaborativeFilesList.sortByDescending {
                        DateOperations.stringToDate(it.filedata.lastmodified)
                    }
                }

                //  UPDATE VIEW
                mView?.updateData(null)
            }
        }
    }

    /**
     * Serializes the whole FileData to JSON with Gson and saves it locally under a fresh name
     * derived from the filename without the CRTY extension; a null file shows the download error
     * dialog instead.
     */
    fun downloadFile(fileData: FileData?) {
        val gson = Gson()
        val json = gson.toJson(fileData)

        if (fileData != null) {
            FileOperations.saveFile(mView!!.context, FileOperations.newFileName(mView!!.context,
                fileData.filename.replace(Extensions.CRTY, ""), false), false, false, json) {
                    success, _ ->
                if (success) {
                    Log.d("sync", "Cloud file downloaded")

                    //  Show message and reload presenter
                    mView?.let { it.simpleOkDialog(
                        mView!!.context.getString(R.string.collaborate_downloaded_dialog_title),
                        mView!!.getString(R.string.collaborate_downloaded_dialog_message,
                            fileData.filename.replace(Extensions.CRTY, ""),
                            Techniques.getTecName(mView!!, Techniques.getTecByKey(fileData.technique)))
                    ) }

                    // Reloads the list after the success dialog is shown.
                    initPresenter()
                }
                else {
                    mView?.let { it.simpleOkDialog(
                        mView!!.context.getString(R.string.not_success_exit_title),
                        mView!!.context.getString(R.string.online_drawer_menu_download_error)) }
                }
            }
        }
        else {
            mView?.let { it.simpleOkDialog(
                mView!!.context.getString(R.string.not_success_exit_title),
                mView!!.context.getString(R.string.online_drawer_menu_download_error)) }
        }

    }

    fun removeCollaboratingFile(key: String) {
        // Reset here because the callback sets it true on both success and failure.
        updateSuccess = false
        CloudOperations.removeCollaborationFromDatabase(key) { success ->
            if (success) {
                Log.d("sync", "Cloud file removed")

                initPresenter()
            }
            else {
                mView?.let { it.simpleOkDialog(mView!!.getString(R.string.error_conecting_dialog_title),
                    mView!!.getString(R.string.connect_database_error)) }
            }

            updateSuccess = true
        }

        // On timeout the view gets a connection error and the list is reloaded anyway.
        mView?.startTimeout(TIMEOUT) {
            if (!updateSuccess) {
                mView?.updateData(ErrorTypes.CONNECT_TIMEOUT)
                initPresenter()
            }
        }
    }

    /**
     * Removes the invitation first, and only if that returns null also removes the user from the
     * creator's guest list; any non-null result stops the chain with an error dialog.
     */
    fun stopCollaborating(creatorUID: String, key: String) {
        CloudOperations.removeInvitation(key) { invRes ->
            if (invRes == null) {
                CloudOperations.removeMeAsGuestFromList(creatorUID, key) { guestErr ->
                    if (guestErr == null) {
                        initPresenter()
                    }
                    else {
                        mView?.let { it.simpleOkDialog(
                            mView!!.getString(R.string.error_conecting_dialog_title),
                            mView!!.getString(R.string.connect_database_error)) }
                    }
                }
            }
            else {
                mView?.let { it.simpleOkDialog(
                    mView!!.getString(R.string.error_conecting_dialog_title),
                    mView!!.getString(R.string.connect_database_error)) }
            }
        }
    }

    /**
     * Only the invitation is removed here; no guest list is touched.
     */
    fun stopViewCollaboration(key: String) {
        CloudOperations.removeInvitation(key) {
            if (it == null) {
                initPresenter()
            }
            else {
                mView?.let { it.simpleOkDialog(
                    mView!!.getString(R.string.error_conecting_dialog_title),
                    mView!!.getString(R.string.connect_database_error)) }
            }
        }
    }

    /**
     * Builds a new FileData with the app name, the current technique key, the name and topic, and
     * the same timestamp for creation and modification; the remaining fields are empty or null.
     */
    fun createNewSharedFile(fileName: String, topic: String) {
        mFileName = fileName
        mFileTopic = topic

        val now = DateOperations.getNowDMYhms()

        val fileData = FileData(
            JsonKeys.APP_NAME,
            Techniques.getKeyByTechnique(mTechType),
            mFileName,
            mFileTopic,
            "",
            null,
            now,
            "",
            now,
            ""
        )

        // The cloud request is sent only while a view is attached.
        mView?.let {
            CloudOperations.createCollaborativeDatabase(fileData) { success, createdFile ->
                if (success && createdFile != null) {
                    val user = FirebaseAuth.getInstance()?.currentUser

                    //Get display name and uid and mail
                    var uid: String
                    // Uses the display name, then the email, then "..." when both are null.
                    var displayName: String?
                    var mail: String? = null

                    if (user != null) {
                        // The mail falls back to the me_as_collaborator string, then to "Me", so
                        // it is never null in collaborator.
                        mail = if (user.email != null) {
                            user.email
                        } else {
                            mView?.getString(R.string.me_as_collaborator)
                        }
                        if (mail == null)
                            mail = "Me"

                        //Get display name and uid
                        displayName = if (user.displayName != null)
                            user.displayName
                        else
                            user.email
                        if (displayName == null)
                            displayName = "..."

                        uid = user.uid

                        // The collaborator entry is the pair mail, uid in that order.
                        val collaborator: List<String> = listOf(mail, uid)

                        //open file for collaborating
                        mView?.openFile(CollaborativeFileData(
                            createdFile,
                            true,
                            displayName,
                            collaborator
                        ))

                        if (mView != null) {
                            // The event name carries the technique key, for example new_file_
                            // followed by that key.
                            Analytics.sendColaborativeActions(
                                mView!!, "new_file_${fileData.technique}"
                            )
                        }

                    }
                    else {
                        // The file was created in the cloud, but with no signed-in user it is not
                        // opened and a database error is shown.
                        mView?.updateData(ErrorTypes.DATABASE_ERROR)
                    }
                }
                else {
                    mView?.updateData(ErrorTypes.DATABASE_ERROR)
                }
            }
        }
    }
}
