/*
 * Shows the user's collaborative files, lets them pick a creativity technique and create a new
 * shared file, and opens a chosen file in that technique's screen. onCreate inflates the layout
 * and calls attachPresenter, which sets up a CollaborativePresenter. The presenter holds the
 * shared state: the selected technique, the file list, the pending invitation and the count of
 * created files. setupView wires the listeners and builds mFilesAdapter, so it must run before
 * updateData reaches its non-empty-list branch. Opened files come back through onActivityResult,
 * which resets the screen and asks the presenter to act or reload.
 */
package es.pelvifen.creativity.views.collaborativefiles.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.animation.AnimationUtils

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.base.BaseActivity
import es.pelvifen.creativity.model.CollaborativeFileData
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.utils.common.Analytics
import es.pelvifen.creativity.utils.constants.BasicProText
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.ErrorTypes
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.views.CustomAnimations
import es.pelvifen.creativity.utils.views.simpleOkDialog
import es.pelvifen.creativity.utils.common.WordOperations
import es.pelvifen.creativity.views.collaborativefiles.adapter.CollaborativeFilesAdapter
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import kotlinx.android.synthetic.main.collaborative_activity.*

class CollaborativeActivity : BaseActivity() {

    // Created in attachPresenter on a first start, or taken from
    // lastCustomNonConfigurationInstance when the activity is recreated, so loaded data and the
    // chosen technique carry over to the new instance.
    private lateinit var mPresenter: CollaborativePresenter

    // Assigned only in setupView, so reading it earlier throws
    // UninitializedPropertyAccessException.
    internal lateinit var mFilesAdapter: CollaborativeFilesAdapter

    // Set in openFile and cleared in onActivityResult, so a second tap while a file is launching
    // does not start another technique screen.
    var openingFile: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.collaborative_activity)
        setStatusBarWhiteStyle()
        attachPresenter()
    }

    // On a first start, the technique key from the intent seeds the presenter before initPresenter
    // runs. A recreated presenter only gets the new view attached, so it is not initialised a
    // second time.
    override fun attachPresenter() {
        if (lastCustomNonConfigurationInstance == null) {
            this.mPresenter = CollaborativePresenter()
            mPresenter.attachView(this)
            val bundle = intent.extras
            val technique = bundle.getString(Bundles.TECHNIQUE_NAME)
            // A missing key is passed as an empty string rather than null.
            mPresenter.mTechType = Techniques.getTecByKey(technique ?: "")
            mPresenter.initPresenter()
        } else {
            mPresenter = lastCustomNonConfigurationInstance as CollaborativePresenter
            mPresenter.attachView(this)
        }
    }

    fun setupView() {

        files_list_back.setOnClickListener {
            onBackPressed()
        }

        files_list_collaborate_help_image.setOnClickListener {
            val title = getString(R.string.collaborate_title)
            val message = getString(R.string.collaborate_explain_1) + "\n\n" +
                    getString(R.string.collaborate_explain_2) + "\n\n" +
                    getString(R.string.collaborate_explain_3) + "\n\n" +
                    getString(R.string.collaborate_explain_4) + "\n\n" +
                    getString(R.string.collaborate_explain_5) + "\n"
            simpleOkDialog(title, message)
            Analytics.sendColaborativeActions(this, "collaborative_help")
        }

        // The explanation dialog shows once, while the stored flag is false, and the flag is then
        // set. If prefs is null, null == false is false, so the dialog is skipped and nothing is
        // stored.
        if (AppData.prefs?.enterCollaborationFirstTime == false) {
            val title = getString(R.string.collaborate_title)
            val message = getString(R.string.collaborate_explain_1) + "\n\n" +
                    getString(R.string.collaborate_explain_2) + "\n\n" +
                    getString(R.string.collaborate_explain_3) + "\n\n" +
                    getString(R.string.collaborate_explain_4) + "\n\n" +
                    getString(R.string.collaborate_explain_5) + "\n"
            simpleOkDialog(title, message)
            AppData.prefs?.enterCollaborationFirstTime = true
        }

        new_collaboration_button.setOnClickListener {

            // The form opens only below the limit. For example, with a limit of 3 and 3 files
            // already created, the user sees the limit dialog instead.
            if (mPresenter.mOpenFilesCreated >= Limits.COLLABORATE_MAX_CREATED_FILES) simpleOkDialog("",BasicProText.getDiffVersionText(this,BasicProText.collaborate_max_created_files))
            else setNewFileViews()
        }

        // The adapter gets the pending invitation, and the callback ignores null. When a file is
        // chosen, the invitation is cleared in both the adapter and the presenter before the file
        // opens.
        mFilesAdapter = CollaborativeFilesAdapter(this, mPresenter.mNewInvitation) {
            if (it != null) {
                mFilesAdapter.mNewInvitation = ""
                mPresenter.mNewInvitation = ""
                openFile(it)
                Analytics.sendColaborativeActions(this, "open_file_" + it.filedata.technique)
            }
        }

        collaborate_files_recycler.layoutManager = LinearLayoutManager(this)
        collaborate_files_recycler.adapter = mFilesAdapter

        val animation = AnimationUtils.loadLayoutAnimation(
            this, R.anim.layout_animation_fall_down
        )
        collaborate_files_recycler.layoutAnimation = animation

        // Each technique icon writes the choice into the presenter and refreshes the highlight.
        // The same value is later passed to DashboardActivity on back.
        bs_coll_icon.setOnClickListener {
            mPresenter.mTechType = Techniques.BRAINSTORMING
            setTechAlpha()
        }
        sh_coll_icon.setOnClickListener {
            mPresenter.mTechType = Techniques.SIX_THINKING_HATS
            setTechAlpha()
        }
        sc_coll_icon.setOnClickListener {
            mPresenter.mTechType = Techniques.SCAMPER
            setTechAlpha()
        }
        rw_coll_icon.setOnClickListener {
            mPresenter.mTechType = Techniques.RANDOM_WORDS
            setTechAlpha()
        }
        fr_coll_icon.setOnClickListener {
            mPresenter.mTechType = Techniques.FORCED_RELATIONSHIPS
            setTechAlpha()
        }
        // Draws the first highlight from the technique that came in the intent.
        setTechAlpha()
    }

    // Every icon is switched off and then exactly one is switched on. Any technique other than the
    // four named falls through to the brainstorming icon. The subtitle and both button borders
    // then follow the selected technique's name and primary color.
    private fun setTechAlpha() {
        bs_coll_icon.turnOff()
        sh_coll_icon.turnOff()
        sc_coll_icon.turnOff()
        rw_coll_icon.turnOff()
        fr_coll_icon.turnOff()

        when (mPresenter.mTechType) {
            Techniques.SIX_THINKING_HATS -> sh_coll_icon.turnOn()
            Techniques.SCAMPER -> sc_coll_icon.turnOn()
            Techniques.RANDOM_WORDS -> rw_coll_icon.turnOn()
            Techniques.FORCED_RELATIONSHIPS -> fr_coll_icon.turnOn()
            else -> bs_coll_icon.turnOn()
        }

        val techName = Techniques.getTecName(this, mPresenter.mTechType)
        val subtitle = getString(R.string.collaborate_subtitle_new_file, techName)
        new_subtitle_text.text = subtitle

        new_collaboration_button.setBorderColor(Techniques.getTecPrimaryColor(mPresenter.mTechType))
        begin_collaboration_button.setBorderColor(Techniques.getTecPrimaryColor(mPresenter.mTechType))
    }

    // A null error means the presenter's list is ready to show. With an error, the handling
    // depends on whether the new-file form is open.
    fun updateData(error: ErrorTypes?) {

        if (error != null) {

            // While the form is open, an error only shows a dialog and leaves the form in place.
            // Otherwise the list area becomes a reload panel.
            if (new_shared_file_layout.visibility == View.VISIBLE) {
                //Error Connecting
                val dialTitle = getString(R.string.error_conecting_dialog_title)
                val dialMsg = getString(R.string.error_conecting_dialog_text)
                simpleOkDialog(dialTitle, dialMsg)
            } else {
                reload_layout.visibility = View.VISIBLE
                // Tapping the reload panel hides it, shows a loading text and asks the presenter
                // to fetch the files again.
                reload_layout.setOnClickListener {
                    reload_layout.visibility = View.GONE
                    files_subtitle_text.text = getString(R.string.dashboard_loading_files)
                    mPresenter.loadCloudFiles()
                }
                files_subtitle_text.text = getString(R.string.connect_database_error)
                files_subtitle_text.visibility = View.VISIBLE
                // The new-file button stays hidden while the error panel is shown.
                new_collaboration_button.visibility = View.GONE
            }
        } else {

            new_collaboration_button.visibility = View.VISIBLE

            if (mPresenter.mCollaborativeFilesList.size > 0) {
                files_subtitle_text.visibility = View.GONE
                collaborate_files_recycler.visibility = View.VISIBLE
                // The adapter is emptied and notified, and the recycler is scrolled to the top,
                // before the new list is set. The recycler therefore starts from an empty,
                // top-scrolled state when recyclerFilesAnimation runs.
                mFilesAdapter.setTechAndFiles(arrayListOf())
                mFilesAdapter.notifyDataSetChanged()
                collaborate_files_recycler.scrollToPosition(0)
                mFilesAdapter.setTechAndFiles(mPresenter.mCollaborativeFilesList)
                CustomAnimations.recyclerFilesAnimation(collaborate_files_recycler)
            } else {
                collaborate_files_recycler.visibility = View.GONE
                files_subtitle_text.text = getString(R.string.collaborate_subtitle_no_files)
                files_subtitle_text.visibility = View.VISIBLE
            }
        }
    }

    // Swaps the list for the creation form. The begin button creates the file only when both
    // fields are non-empty.
    private fun setNewFileViews() {

        files_layout.visibility = View.GONE
        new_shared_file_layout.visibility = View.VISIBLE

        // The topic field wraps up to three lines instead of scrolling sideways.
        topic_edittext.setHorizontallyScrolling(false)
        topic_edittext.maxLines = 3

        begin_collaboration_button.setOnClickListener {

            val fileName = filename_edittext.text.toString()
            val topic = topic_edittext.text.toString()

            if (fileName.isNotEmpty() && topic.isNotEmpty()) {
                mPresenter.createNewSharedFile(fileName, topic)

            } else {
                // Each empty submit shows the error, and any later edit to either field hides it
                // again.
                begin_error_message.visibility = View.VISIBLE

                WordOperations.afterTextChanged(filename_edittext) {
                    begin_error_message.visibility = View.INVISIBLE
                }
                WordOperations.afterTextChanged(topic_edittext) {
                    begin_error_message.visibility = View.INVISIBLE
                }
            }
        }
    }

    // Guarded by openingFile. It clears the form fields and builds the intent for the file's
    // technique, carrying the file data, a saved flag and its collaborating status. The guest list
    // is added only when it has entries.
    fun openFile(data: CollaborativeFileData) {
        if (!openingFile) {
            openingFile = true
            filename_edittext.setText("")
            topic_edittext.setText("")
            //Open file
            val technique = Techniques.getTecByKey(data.filedata.technique)
            val intent = Techniques.getTechniqueIntent(this, technique)
            intent.putExtra(Bundles.FILE_DATA_OBJECT, data.filedata)
            intent.putExtra(Bundles.SAVED_DATA, true)
            intent.putExtra(Bundles.ONLINE_FILE_STATUS, OnlineFileStatus.getCollaboratingStatus(data))
            data.collaborators?.let {
                if (it.isNotEmpty()) {
                    intent.putStringArrayListExtra(Bundles.COLLABORATION_GUESTS, ArrayList(it))
                }
            }
            // Request code 5 is the value onActivityResult checks for.
            this.startActivityForResult(intent, 5)
        }
    }

    //***************************************************************************************************
    //***************************************** ACTIVITY RESULTS ****************************************
    //***************************************************************************************************

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The views are reset for every result, including cancelled ones. The list and the
        // new-file button stay hidden until the presenter reports back through updateData; a
        // result that asks for no action reloads the list.
        files_layout.visibility = View.VISIBLE
        new_shared_file_layout.visibility = View.GONE
        collaborate_files_recycler.visibility = View.GONE
        reload_layout.visibility = View.GONE
        new_collaboration_button.visibility = View.GONE
        // Lets the next tap open a file again.
        openingFile = false

        // Any other request code, or a non-OK result, falls through to a plain reload.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {

            val onlineResult = data?.getStringExtra(Bundles.ONLINE_RESULT)
            // Missing extras become empty strings, so a result without a key takes the reload path
            // below.
            val fileKey = data?.getStringExtra(Bundles.ONLINE_RESULT_KEY) ?: ""
            val creatorGUID = data?.getStringExtra(Bundles.ONLINE_RESULT_CREATOR_UID) ?: ""

            // Results without a file key only reload the list.
            if (fileKey.isNotEmpty()) {

                    // Each recognised action hides the list and shows a progress text while the
                    // presenter works. An unrecognised action only reloads the list.
                    if (onlineResult == "download_collaboration") {
                        collaborate_files_recycler.visibility = View.GONE
                        files_subtitle_text.text = getString(R.string.online_backup_synchronizing)
                        files_subtitle_text.visibility = View.VISIBLE
                        // The file data is cast as nullable, and a missing extra reaches
                        // downloadFile as null.
                        val fileData = data?.getSerializableExtra(Bundles.ONLINE_RESULT_FILEDATA) as FileData?
                        mPresenter.downloadFile(fileData)
                        Analytics.sendColaborativeActions(this,"download_file")
                    } else if (onlineResult == "remove_collaboration") {
                        collaborate_files_recycler.visibility = View.GONE
                        files_subtitle_text.text = getString(R.string.online_backup_removing)
                        files_subtitle_text.visibility = View.VISIBLE
                        mPresenter.removeCollaboratingFile(fileKey)
                        Analytics.sendColaborativeActions(this,"remove_file")
                    } else if (onlineResult == "stop_collaborating") {
                        collaborate_files_recycler.visibility = View.GONE
                        files_subtitle_text.text = getString(R.string.online_backup_synchronizing)
                        files_subtitle_text.visibility = View.VISIBLE
                        // Stopping a collaboration needs both the creator's id and the file key.
                        // Removing or stopping a view needs only the key.
                        mPresenter.stopCollaborating(creatorGUID, fileKey)
                        Analytics.sendColaborativeActions(this,"stop_collaborating")
                    } else if (onlineResult == "stop_view") {
                        collaborate_files_recycler.visibility = View.GONE
                        files_subtitle_text.text = getString(R.string.online_backup_synchronizing)
                        files_subtitle_text.visibility = View.VISIBLE
                        mPresenter.stopViewCollaboration(fileKey)
                        Analytics.sendColaborativeActions(this,"stop_view")
                    } else if (onlineResult == "back_pressed") {
                        collaborate_files_recycler.visibility = View.GONE
                        files_subtitle_text.text = getString(R.string.online_backup_synchronizing)
                        files_subtitle_text.visibility = View.VISIBLE
                        // A back press from the technique screen reloads like the fallback, but it
                        // also shows the synchronizing text and records the action.
                        mPresenter.loadCloudFiles()
                        Analytics.sendColaborativeActions(this,"back_pressed")
                    } else mPresenter.loadCloudFiles()
            } else mPresenter.loadCloudFiles()
        } else mPresenter.loadCloudFiles()
    }

    // While the creation form is visible, back returns to the list and stays here. Otherwise it
    // opens the dashboard with the currently selected technique and then leaves this screen.
    override fun onBackPressed() {
        if (new_shared_file_layout.visibility == View.VISIBLE) {
            files_layout.visibility = View.VISIBLE
            new_shared_file_layout.visibility = View.GONE
        } else {
            DashboardActivity.openDashboard(this, mPresenter.mTechType, false)
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Runs on every destroy, including recreation, where attachPresenter reattaches the
        // presenter to the new instance.
        mPresenter.detachView()
        super.onDestroy()
    }
}
