/*
 * Base presenter for technique editing screens; it loads a FileData and an optional online status,
 * chooses a use mode, and keeps the topic, file name and "your words" while subclasses keep the
 * ideas. Subclasses parse, order, count and replace ideas through the abstract hooks, and the base
 * rebuilds FileData snapshots from its fields for saving, temporary storage, the drawer and PDF
 * export. One of the two init methods must run first, because mLastSavedFileData and mTechName are
 * lateinit and most methods read them. Each collaborative action shows the view's dialog, calls
 * CloudOperations with a callback, and arms a timeout that returns to the list with an error
 * unless its success flag is true when the timeout fires.
 */
package es.pelvifen.creativity.base

import android.app.Activity
import android.util.Log

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.CollaborativeFileData
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.model.PDFIdeaLine
import es.pelvifen.creativity.model.ideaslists.RwIdea
import es.pelvifen.creativity.utils.common.AdsLoad
import es.pelvifen.creativity.utils.common.Analytics
import es.pelvifen.creativity.utils.common.DateOperations
import es.pelvifen.creativity.utils.common.startTimeout
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.datafiles.CloudOperations
import es.pelvifen.creativity.utils.datafiles.ExportToPDF
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.views.simpleOkDialog

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

abstract class TechBasePresenter : BasePresenter<TechBaseActivity>() , ExportToPDF.ExportPDFCallback {
    /**
     * Delay in milliseconds passed to every startTimeout call here, so each cloud request gets 15
     * seconds.
     */
    val TIMEOUT = 15000L

    /**
     * Last file loaded or saved; new snapshots copy its app, dates and databaseKey. The shown code
     * replaces it only in the init methods and when reloadIdeas sees a closed collaboration.
     */
    lateinit internal var mLastSavedFileData: FileData
    /**
     * Set only by initPresenter, so reading it before an init method runs throws.
     */
    lateinit internal var mTechName: Techniques
    /**
     * Timestamp written by saveFile just before it serializes the file.
     */
    var mSavingDate = ""
    internal var mTopic = "--"
    internal var mFileName = "File"
    internal var mYourWords = ""
    /**
     * The init methods set this to false only for a normal file whose lastmodified is empty.
     */
    internal var guardado = true
    /**
     * Decides the save target: saveFile treats any mode other than NORMAL as shared and switches
     * back to NORMAL after a successful save.
     */
    internal var useFor: TecUses = TecUses.NORMAL
    internal var mOnlineStatus: OnlineFileStatus? = null
    /**
     * Guest emails without the creator; modifyGuests reads it to skip changes that would do
     * nothing.
     */
    internal var mGuestsList: MutableList<String> = ArrayList()
    /**
     * Owner UID passed to the cloud reload, edit and your-words calls; it stays empty when no
     * guest list was given.
     */
    internal var mCreatorUID = ""
    /**
     * Stays true for files opened without an online status; it turns false for other online
     * statuses and when a reload finds the collaboration closed.
     */
    var mCollaborativeEditable = true
    /**
     * The idea and your-words methods reset this before their request, and their timeouts show an
     * error if it is still false.
     */
    var mSendIdeaSuccess = false
    /**
     * closeCollaboration resets this and its callback sets it, so the timeout stays quiet once the
     * cloud has answered.
     */
    var closeSuccess = false

    /**
     * Maps any online status to ONLINE_FILE. Without one, the app field picks EXAMPLE or EXERCISE,
     * and everything else is NORMAL. Ideas are parsed and ordered before initPresenter, so the
     * view is set up with the final list.
     */
    fun initTech(fileData: FileData, onlineStatus: OnlineFileStatus?) {
        mLastSavedFileData = fileData
        if (onlineStatus != null) {
            useFor = TecUses.ONLINE_FILE
            mOnlineStatus = onlineStatus
        } else if (fileData.app == "creativity_example") {
            useFor = TecUses.EXAMPLE
        } else if (fileData.app == "creativity_exercise") {
            useFor = TecUses.EXERCISE
        } else {
            useFor = TecUses.NORMAL
            // A normal file with no modification date has never been saved.
            if (fileData.lastmodified.isEmpty()) guardado = false
        }
        linesToList(mLastSavedFileData)
        orderIdeas()
        initPresenter(Techniques.getTecByKey(fileData.technique), fileData.topic, fileData.filename)
    }

    /**
     * Like initTech, but the use mode comes from the online status itself, and the method also
     * reads the collaborative guest list.
     */
    fun initWithTechAndStatus(fileData: FileData, onlineStatus: OnlineFileStatus?, guestList: ArrayList<String>?) {
        mLastSavedFileData = fileData
        if (onlineStatus != null) {
            useFor = TecUses.getTecUseByOnlineStatus(onlineStatus)
            mOnlineStatus = onlineStatus
            // Only the created and invited collaborative statuses stay editable; any other online
            // status makes the file read-only.
            mCollaborativeEditable= (mOnlineStatus == OnlineFileStatus.COLLABORATIVE_CREATED)
                    || (mOnlineStatus == OnlineFileStatus.COLLABORATIVE_INVITED)
        } else if (fileData.app == "creativity_example") {
            useFor = TecUses.EXAMPLE
        } else if (fileData.app == "creativity_exercise") {
            useFor = TecUses.EXERCISE
        } else {
            useFor = TecUses.NORMAL
            if (fileData.lastmodified.isEmpty()) guardado = false
        }
        linesToList(mLastSavedFileData)
        orderIdeas()
        // The last element of the guest list is the creator's UID
        mCreatorUID = guestList?.last() ?: ""
        // The guest list must be non-empty when given, because last() throws on an empty list.
        // Example: ["a@x", "b@x", "u1"] gives creator "u1" and guests [a@x, b@x]. Guests are added
        // only while the list is still empty, so a second init adds no duplicates.
        guestList?.dropLast(1)?.let { if (mGuestsList.isEmpty()) mGuestsList.addAll(it) }
        initPresenter(Techniques.getTecByKey(fileData.technique), fileData.topic, fileData.filename)
    }

    /**
     * The toolbar title drops both file extensions, and setUpView gets the file name unchanged.
     */
    fun initPresenter(tech: Techniques, topic: String, fileName: String) {
        mTechName = tech
        mTopic = topic
        mFileName = fileName
        mView?.setToolbarTitle(mFileName.replace(Extensions.CRTY, "").replace(Extensions.ECRTY, ""))

        mView?.setUpView(tech, mTopic, fileName, useFor)
    }

    /**
     * The drawer gets the current fields and ideas, with dates and key from the last saved file,
     * so it can show edits that are not saved yet.
     */
    fun setDrawerData() {
        val data = FileData(mLastSavedFileData.app, Techniques.getKeyByTechnique(mTechName),
                mFileName, mTopic, mYourWords, getIdeasList(), mLastSavedFileData.lastmodified,
                mLastSavedFileData.onlinemodified, mLastSavedFileData.creationdate, mLastSavedFileData.databaseKey)
        mView?.setDrawerFileData(data)
    }

    /**
     * Builds the same snapshot as the drawer, but stamped with the current time, then serializes
     * it with Gson.
     */
    fun saveFile(exitAfterSave: Boolean) {
        mSavingDate = DateOperations.getNowDMYhms()
        val data = FileData(mLastSavedFileData.app, Techniques.getKeyByTechnique(mTechName),
                mFileName, mTopic, mYourWords, getIdeasList(), mSavingDate,
                mLastSavedFileData.onlinemodified, mLastSavedFileData.creationdate, mLastSavedFileData.databaseKey)
        val result = Gson().toJson(data)

        // Example, exercise and online files count as shared. After a successful save useFor
        // becomes NORMAL, so the next save of, for example, an example file is no longer shared.
        val isShared = (useFor != TecUses.NORMAL)
        FileOperations.saveFile(mView?.context, mFileName, isShared, exitAfterSave, result) { success, finish ->
            if (success) useFor = TecUses.NORMAL
            SaveFileCallback(this)(success, finish)
        }
    }

    /**
     * Keeps the previous lastmodified and writes the JSON only to the app preferences, not to a
     * file.
     */
    fun saveTemporalData() {
        val data = FileData(mLastSavedFileData.app, Techniques.getKeyByTechnique(mTechName),
                mFileName, mTopic, mYourWords, getIdeasList(), mLastSavedFileData.lastmodified,
                mLastSavedFileData.onlinemodified, mLastSavedFileData.creationdate, mLastSavedFileData.databaseKey)
        val result = Gson().toJson(data)

        AppData.prefs?.temporalData = result
    }

    /**
     * Files never saved show the current time as "dd-MM-yyyy HH:mm"; saved ones show their stored
     * lastmodified string.
     */
    fun getModified(): String {
        return if (mLastSavedFileData.lastmodified=="") {
            val cal = Calendar.getInstance()
            val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm")

            "${mView?.context?.getString(R.string.ultima_modif)} " + dateFormat.format(cal.time)
        } else {
            "${mView?.context?.getString(R.string.ultima_modif)} " + "${mLastSavedFileData.lastmodified}"
        }
    }

    /**
     * Same fallback as getModified, but with a "d LLL yyyy" pattern, or DateOperations' month-year
     * text for saved files.
     */
    fun getModifiedForPDF(): String {
        return if (mLastSavedFileData.lastmodified == "") {
            val cal = Calendar.getInstance()
            val dateFormat = SimpleDateFormat("d LLL yyyy")

            "${mView?.context?.getString(R.string.modificado)} " + dateFormat.format(cal.time)
        } else {
            "${mView?.context?.getString(R.string.modificado)} " + DateOperations.modifiedDateMonthYearText(mLastSavedFileData.lastmodified)
        }
    }

    fun exportToPdf(ideasList: List<PDFIdeaLine>) {
        // Without the pro version only BRAINSTORMING can export; other techniques show the pro ad,
        // log the event and return without creating a PDF.
        if (!Limits.PRO_VERSION && mTechName != Techniques.BRAINSTORMING) {
            if (mView?.context!=null) {
                val message = mView?.context!!.getString(R.string.export_tech_pro)
                AdsLoad.displaySimpleCreativityProAd(mView?.context!!, message)
                Analytics.sendFileEvent(mView?.context!!, mTechName, Analytics.FileEvents.CREATIVITY_PRO_PDF)
            }
            return
        }

        mView?.showLoading()
        // The PDF is built off the main thread, and the result comes back through fileCreated,
        // since this presenter is the callback.
        Thread {
            try {
                // The file data embedded in the PDF is a copy with an empty database key.
                val creationFile = mLastSavedFileData.copy(_databaseKey = "")
                val creationJson = Gson().toJson(creationFile)

                ExportToPDF.createPDF(mView?.context!!, mTechName, mFileName, mTopic, ideasList.toMutableList(),
                        getModifiedForPDF(), creationJson, this)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Hides the loading indicator, then reports each case. Success without encoding errors logs
     * SUCCESS; success with them logs only ENCODING; failure logs SAVE, plus ENCODING when both
     * flags apply.
     */
    override fun fileCreated(success: Boolean, hasEncodingErrors: Boolean) {
        mView?.hideLoading()

        if (success) {
            mView?.askForActionPDFCreated(mFileName, hasEncodingErrors)
        } else {
            mView?.showSnackBar(SnackText.PDF_EXPORT_ERROR)
        }

        if (mView!=null) {
            if (hasEncodingErrors) { Analytics.sendFileEvent(mView?.context!!, mTechName, Analytics.FileEvents.EXPORT_TO_PDF_ERROR_ENCODING) }
            if (!success) { Analytics.sendFileEvent(mView?.context!!, mTechName, Analytics.FileEvents.EXPORT_TO_PDF_ERROR_SAVE) }
            if (success && !hasEncodingErrors) { Analytics.sendFileEvent(mView?.context!!, mTechName, Analytics.FileEvents.EXPORT_TO_PDF_SUCCESS) }
        }

    }

    /**
     * FileOperations returns an empty name when the chosen name already exists. Otherwise the new
     * name is saved at once without exiting, and the title is updated.
     */
    fun changeFileName() {
        if (mView != null) {
            FileOperations.changeFileName(mView?.context!!, mFileName) { newName ->
                run {
                    if (newName.isEmpty()) {
                        mView?.showSnackBar(SnackText.FILE_NAME_EXISTS)
                    } else {
                        mFileName = newName
                        saveFile(false)
                        mView?.setToolbarTitle(mFileName.replace(Extensions.CRTY, ""))
                    }
                }
            }
        }

    }

    /**
     * Deletes using the current file name and an empty database key, not the values stored in the
     * last saved file.
     */
    fun deleteFile() {
        if (mView != null) {
            val srcData = mLastSavedFileData.copy(filename = mFileName, _databaseKey = "")

            FileOperations.deleteFile(mView?.context!!, srcData, true, DeleteFileCallback(this))
        }
    }

    /**
     * Acts only when the change would alter the list: adding an absent email or removing a present
     * one. Adding an email already listed does nothing and shows no message.
     */
    fun modifyGuests(email: String, add: Boolean) {
        if (add && !mGuestsList.contains(email) || (!add && mGuestsList.contains(email))) {
            mView?.dialog?.setMessage(mView?.getString(R.string.guest_email_updating_list))
            mView?.dialog?.show()

            // The email is first checked against registered users, and ModifyGuestsCallback
            // receives the add flag and the email.
            CloudOperations.checkEmailRegistered(email, ModifyGuestsCallback(this, add, email))
        }
    }

    /**
     * The closed check reads onlinemodified, which reloadIdeas sets to "collaboration_closed" when
     * the creator closes the file.
     */
    fun addCollaboratingIdea(idea: Any) {
        if (mLastSavedFileData.onlinemodified!="collaboration_closed") {
            mView?.dialog?.setMessage(mView?.getString(R.string.collaborate_tech_sending_idea))
            mView?.dialog?.show()
            mSendIdeaSuccess = false

            // The creator's current copy is fetched first so the new idea follows the ideas the
            // other collaborators already sent.
            CloudOperations.reloadData(mCreatorUID, mLastSavedFileData.databaseKey, AddCollaboratingIdeaCallback(this, idea))

            if (mView!=null) {
                (mView as Activity).startTimeout(TIMEOUT) {
                    if (!mSendIdeaSuccess) {
                        mView?.launchListFragment()
                        mView?.dialog?.hide()
                        mView?.let { it.simpleOkDialog(it.getString(R.string.error_conecting_dialog_title),
                                mView!!.getString(R.string.collaborate_tech_database_error)) }
                    }
                }
            }
        } else {
            // A closed collaboration sends nothing; the user goes back to the list and sees the
            // closed-file dialog.
            mView?.launchListFragment()
            mView?.dialog?.hide()
            mView?.let { it.simpleOkDialog(it.getString(R.string.collaborating_file_closed_title),
                    mView!!.getString(R.string.collaborating_file_closed_snackbar_text)) }
        }
    }

    /**
     * Returns the subclass's ideas in the form stored in FileData.ideas; every snapshot here is
     * built from it.
     */
    abstract fun getIdeasList(): Any?

    fun editCollaboratingIdea(beforeText: String, idea: Any) {
        // Same closed check, dialog and timeout as adding an idea, but the remote idea is looked
        // up by the technique, owner, file key and old text.
        if (mLastSavedFileData.onlinemodified!="collaboration_closed") {
            mView?.dialog?.setMessage(mView?.getString(R.string.collaborate_tech_sending_idea))
            mView?.dialog?.show()
            mSendIdeaSuccess = false

            // The idea is located by its text before the edit.
            CloudOperations.getIdeaToCollaborateKey(mTechName, mCreatorUID,
                    mLastSavedFileData.databaseKey, beforeText, EditCollaboratingIdeaCallback(this, idea))

            mView?.let { it.startTimeout(TIMEOUT) {
                if (!mSendIdeaSuccess) {
                    mView?.launchListFragment()
                    mView?.dialog?.hide()
                    mView?.let { it.simpleOkDialog(it.getString(R.string.error_conecting_dialog_title),
                            mView!!.getString(R.string.collaborate_tech_database_error)) }
                }
            } }
        } else {
            mView?.launchListFragment()
            mView?.dialog?.hide()
            mView?.let { it.simpleOkDialog(it.getString(R.string.collaborating_file_closed_title),
                    mView!!.getString(R.string.collaborating_file_closed_snackbar_text)) }
        }
    }

    /**
     * Sends the new words to the creator's copy only; mYourWords changes later, through a reload.
     */
    fun changeYourWords(words: String) {
        if (mLastSavedFileData.onlinemodified!="collaboration_closed") {
            mView?.dialog?.setMessage(mView?.getString(R.string.collaborate_tech_sending_idea))
            mView?.dialog?.show()
            mSendIdeaSuccess = false

            // The callback gets only this presenter, so the words sent here are not stored in any
            // field.
            CloudOperations.updateYourWordsToCollaborateFile(mCreatorUID, mLastSavedFileData.databaseKey,
                    words, ChangeYourWordsCallback(this))
            mView?.let { it.startTimeout(TIMEOUT) {
                if (!mSendIdeaSuccess) {
                    mView?.launchListFragment()
                    mView?.dialog?.hide()
                    mView?.let { it.simpleOkDialog(it.getString(R.string.error_conecting_dialog_title),
                            mView!!.getString(R.string.collaborate_tech_database_error)) }
                }
            } }
        } else {
            mView?.launchListFragment()
            mView?.dialog?.hide()
            mView?.let { it.simpleOkDialog(it.getString(R.string.collaborating_file_closed_title),
                    mView!!.getString(R.string.collaborating_file_closed_snackbar_text)) }
        }
    }

    /**
     * Shared error path for the callbacks: it hides the dialog and shows the generic connection
     * error.
     */
    internal fun endLoadingWithError() {
        mView?.dialog?.hide()
        mView?.let { it.simpleOkDialog(it.getString(R.string.error_conecting_dialog_title),
                mView!!.getString(R.string.connect_database_error)) }
    }

    /**
     * Runs only for the created or invited collaborative statuses. It pulls the creator's copy and
     * replaces the local ideas when they differ, then handles the file being closed.
     */
    fun reloadIdeas() {
        val originalIdeas = getNumberOfIdeas(mLastSavedFileData)
        var randomIdeas: Any? = null
        // For RANDOM_WORDS the old ideas are kept, because regenerated words can change content
        // while the count stays the same.
        if (mTechName==Techniques.RANDOM_WORDS) {
            randomIdeas = mLastSavedFileData.ideas
        }
        val originalYourWords = mYourWords

        if (mOnlineStatus== OnlineFileStatus.COLLABORATIVE_CREATED
                || (mOnlineStatus== OnlineFileStatus.COLLABORATIVE_INVITED)) {
            CloudOperations.reloadData(mCreatorUID, mLastSavedFileData.databaseKey) { collabFile, err ->
                run {
                    if (collabFile != null && err == null) {
                        // && binds tighter than ||. Example: 3 local ideas and 0 remote ideas with
                        // the same words cause no update, while 3 vs 4 ideas, or any change in the
                        // words, does.
                        if (originalIdeas != getNumberOfIdeas(collabFile) && getNumberOfIdeas(collabFile) != 0
                                || collabFile.yourWords != originalYourWords) {
                            updateReloadedIdeas(collabFile)
                        } else if (randomIdeas!=null) {
                            if (!checkEqualIdeas(randomIdeas as ArrayList<RwIdea>, collabFile.ideas as ArrayList<RwIdea>)) {
                                updateReloadedIdeas(collabFile)
                            }
                        }

                        //El archivo se cierra
                        if (collabFile.onlinemodified=="collaboration_closed") {
                            // With no signed-in user the UID is empty, so the user is never taken
                            // as the creator when the status is rebuilt.
                            val uid = FirebaseAuth.getInstance()?.currentUser?.uid ?:""
                            val status = OnlineFileStatus.getCollaboratingStatus(CollaborativeFileData(collabFile,
                                    mCreatorUID==uid, "", mGuestsList))
                            mOnlineStatus = status
                            mCollaborativeEditable = false
                            // The closed mark is what the add and edit paths check.
                            mLastSavedFileData = mLastSavedFileData.copy(_onlinemodified = collabFile.onlinemodified)
                            // Re-runs the title and view setup with the remote topic and name,
                            // then rebuilds the drawer for the closed state.
                            initPresenter(Techniques.getTecByKey(collabFile.technique),
                                    collabFile.topic, collabFile.filename)
                            mView?.setupDrawerItems(mTechName, useFor)
                        }
                    }
                }
            }
        }
    }

    abstract fun orderIdeas()
    /**
     * Used by reloadIdeas to tell whether the remote copy has a different number of ideas.
     */
    abstract fun getNumberOfIdeas(data: FileData): Int
    /**
     * Called by both init methods before orderIdeas to load the FileData's ideas into the subclass
     * list.
     */
    abstract fun linesToList(data: FileData)
    abstract fun updateReloadedIdeas(data: FileData)
    abstract fun ideaAddedSuccess(data: FileData)
    /**
     * Compares by idea text and ignores order; equal sizes are required first. Duplicates are not
     * counted: before [a, a] and after [a, b] return true.
     */
    fun checkEqualIdeas(generatedBefore: ArrayList<RwIdea>, generatedAfter: ArrayList<RwIdea>): Boolean {
        if (generatedBefore.size!=generatedAfter.size) return false
        else {
            val generatedAfterList: MutableList<String> = mutableListOf()
            generatedAfter.forEach { generatedAfterList.add(it.idea) }
            generatedBefore.forEach {
                if (!generatedAfterList.contains(it.idea)) return false
            }
            return true
        }
    }
    abstract fun getNextIdea(fileIdea: Any, ideasList: Any?): Any?

    fun closeCollaboration() {
        // Closes the file by its database key alone, and shows the dialog while the request runs.
        mView?.dialog?.setMessage(mView?.getString(R.string.collaborative_closing_file))
        mView?.dialog?.show()
        closeSuccess = false

        CloudOperations.closeCollaborationFromDatabase(mLastSavedFileData.databaseKey) { success ->
            if (success) {
                Log.d("sync", "Cloud file closed")
                mView?.dialog?.hide()
                mView?.let { it.simpleOkDialog(it.getString(R.string.collaborate_closed_dialog_title),
                        mView!!.getString(R.string.collaborate_closed_dialog_message)) }
                reloadIdeas()
                mView?.let { Analytics.sendColaborativeActions(it, "file_closed") }
            } else {
                mView?.dialog?.hide()
                mView?.let { it.simpleOkDialog(it.getString(R.string.error_conecting_dialog_title),
                        mView!!.getString(R.string.connect_database_error)) }
            }
            // Set after either outcome, so the timeout fires its error only when no answer arrived
            // within TIMEOUT.
            closeSuccess = true
        }
        // Armed right after the request starts; if the callback has not run when the timeout
        // fires, the user goes back to the list with a database error.
        mView?.let { it.startTimeout(TIMEOUT) {
            if (!closeSuccess) {
                mView?.launchListFragment()
                mView?.dialog?.hide()
                mView?.let { it.simpleOkDialog(it.getString(R.string.error_conecting_dialog_title),
                        mView!!.getString(R.string.collaborate_tech_database_error)) }
            }
        } }

    }
}
