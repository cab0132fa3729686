/*
 * Lists the user's cloud-stored files for one technique next to their local copies, and lets the
 * user synchronize, open, download or remove them. The activity only drives views; file lists, the
 * technique type and the stored-data size live in OnlineFilesPresenter, which the activity reads
 * directly and asks to load, sync, update, download or remove. The presenter is created once and
 * reattached after a configuration change, and it is detached in onDestroy. A file opened from the
 * list starts its technique screen for a result, and that result picks the presenter action to run
 * on the returned key.
 */
package es.pelvifen.creativity.views.onlinefiles.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.animation.AnimationUtils

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.BaseActivity
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.utils.common.Analytics
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.ErrorTypes
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.views.CustomAnimations
import es.pelvifen.creativity.utils.views.simpleOkDialog
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.onlinefiles.adapter.OnlineFilesAdapter

import kotlinx.android.synthetic.main.online_files_activity.*

class OnlineFilesActivity: BaseActivity() {

    // Either created fresh or taken from the retained non-configuration instance, so its lists and
    // state survive a rotation.
    private lateinit var mPresenter: OnlineFilesPresenter
    internal lateinit var mListAdapter: OnlineFilesAdapter



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.online_files_activity)
        setStatusBarWhiteStyle()
        attachPresenter()
    }

    override fun attachPresenter() {
        // Null means a first start, so only then is the technique read from the intent and
        // initPresenter run; a restored presenter keeps its loaded data and is just reattached.
        if (lastCustomNonConfigurationInstance == null) {
            mPresenter = OnlineFilesPresenter()
            mPresenter.attachView(this)
            val bundle = intent.extras
            val techniqueName = bundle.getString(Bundles.TECHNIQUE_NAME)
            // A missing technique name is looked up as an empty key instead of passing null.
            mPresenter.mTechType = Techniques.getTecByKey(techniqueName ?: "")
            mPresenter.initPresenter()
        } else {
            mPresenter = lastCustomNonConfigurationInstance as OnlineFilesPresenter
            mPresenter.attachView(this)
        }
    }

    // Hides the newer-file banner and builds the adapter over the presenter's online and local
    // lists.
    fun setupView() {
        setCommonViews()
        showNewerFileText(false)

        val context = this
        // A non-null item opens that file; a null item with NEWER_THAN_LOCAL only shows the banner
        // saying a cloud file is newer than the local one.
        mListAdapter = OnlineFilesAdapter(this, mPresenter.mOnlineFilesList, mPresenter.mLocalFilesList) { item, status ->
            if(item != null) {
                openFile(item, status)
            } else if(status == OnlineFileStatus.NEWER_THAN_LOCAL) {
                showNewerFileText(true)
            }
        }
        files_recycler.layoutManager = LinearLayoutManager(context)
        files_recycler.adapter = mListAdapter

        val controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down)
        files_recycler.layoutAnimation = controller

        online_files_layout.visibility = View.VISIBLE

        // The list is hidden and a synchronizing message shown before the presenter starts the
        // sync.
        sync_online_files_button.setOnClickListener {
            online_files_layout.visibility = View.GONE
            files_subtitle_text.text = getString(R.string.online_backup_synchronizing)
            files_subtitle_text.visibility = View.VISIBLE
            mPresenter.synchronize()
        }

    }


    fun setCommonViews() {
        files_list_back.setOnClickListener {onBackPressed()}

        files_list_online_help_image.setOnClickListener {
            val title = getString(R.string.online_files_title)
            var message = getString(R.string.online_files_sync_info)
            // The percentage is shown only once usage passes one thousandth of the limit. It is
            // size divided by limit times 100, and "%.0f" rounds it: a ratio of 0.456 gives 45.6,
            // shown as "46%". Values over 100 use the over-limit text instead.
            if (mPresenter.mUserStoredDataSize > Limits.ONLINE_USER_FILES_MAX_STORAGE/1000) {
                val usedStorage =
                    mPresenter.mUserStoredDataSize / Limits.ONLINE_USER_FILES_MAX_STORAGE * 100
                val storageText = String.format("%.0f", usedStorage)

                if (usedStorage > 100)message += this.getString(
                    R.string.online_files_sync_info_user_storage_more
                ) + "(${storageText}%)\n"
                else message += this.getString(R.string.online_files_sync_info_user_storage) + " ${storageText}%\n"
            }
            this.simpleOkDialog(title, message)
            Analytics.sendOnlineFileAction(this, "online_files_help")
        }
    }

    // A non-null error switches to a reload prompt; otherwise the list or a no-files message is
    // shown, and noSyncFiles drives the unsynchronized-count line.
    fun updateData(error: ErrorTypes?, noSyncFiles: Int) {

        if(error != null) {
            // Error somewhere...
            reload_layout.visibility = View.VISIBLE
            // Tapping reload hides the prompt, shows a loading message and asks the presenter to
            // fetch the cloud files again.
            reload_layout.setOnClickListener {
                reload_layout.visibility = View.GONE
                files_subtitle_text.text = getString(R.string.dashboard_loading_files)
                mPresenter.loadCloudFiles()
            }
            files_subtitle_text.text = getString(R.string.connect_database_error)
            files_subtitle_text.visibility = View.VISIBLE
        } else {
            reload_layout.visibility = View.GONE
            sync_online_files_button.visibility = View.VISIBLE
            if(mPresenter.mOnlineFilesList.size > 0) {
                files_subtitle_text.visibility = View.GONE
                online_files_layout.visibility = View.VISIBLE
                files_recycler.visibility = View.VISIBLE

                // The adapter is emptied, refreshed and scrolled to the top first, so the
                // animation then plays the real lists from the first row.
                mListAdapter.setTechAndFiles(ArrayList(), ArrayList())
                mListAdapter.notifyDataSetChanged()
                files_recycler.scrollToPosition(0)

                mListAdapter.setTechAndFiles(mPresenter.mOnlineFilesList, mPresenter.mLocalFilesList)

                CustomAnimations.recyclerFilesAnimation(files_recycler)
            } else {
                files_subtitle_text.text = getString(R.string.online_files_no_files_saved)
                files_subtitle_text.visibility = View.VISIBLE
            }

            // The count is appended after the text, for example a count of 3 gives the message
            // followed by " 3".
            if(noSyncFiles > 0) {
                val message = getString(R.string.online_backup_files_no_synched) + " " + noSyncFiles
                not_sync_files_text.text = message
                not_sync_files_text.visibility = View.VISIBLE
            } else {
                not_sync_files_text.visibility = View.GONE
            }
        }
    }

    // The file object, a saved-data flag and its online status go to the technique screen; request
    // code 4 is the one onActivityResult checks.
    fun openFile(fileData: FileData, status: OnlineFileStatus) {
        val type = Techniques.getTecByKey(fileData.technique)
        val intent = Techniques.getTechniqueIntent(this, type)
        intent.putExtra(Bundles.FILE_DATA_OBJECT, fileData)
        intent.putExtra(Bundles.SAVED_DATA, true)
        intent.putExtra(Bundles.ONLINE_FILE_STATUS, status)
        startActivityForResult(intent, 4)
    }

    // INVISIBLE keeps both views' space, so the banner and the sync button swap without moving the
    // layout; the banner's button swaps them back.
    fun showNewerFileText(show: Boolean) {
        newer_files_layout.visibility = if(show) View.VISIBLE else View.INVISIBLE
        sync_online_files_button.visibility = if(!show) View.VISIBLE else View.INVISIBLE
        newer_files_button.setOnClickListener {
            newer_files_layout.visibility = View.INVISIBLE
            sync_online_files_button.visibility = View.VISIBLE
        }
    }


    // Only an OK result for request 4 with a non-empty key acts. The option string picks update,
    // download or cloud removal; any other option does nothing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                val option = data?.getStringExtra(Bundles.ONLINE_RESULT)
                val key = data?.getStringExtra(Bundles.ONLINE_RESULT_KEY) ?: ""
                if (key.isNotEmpty())
                    when {
                        option == "sync_in_cloud" -> {
                            online_files_layout.visibility = View.GONE
                            files_subtitle_text.text =
                                getString(R.string.online_backup_synchronizing)
                            files_subtitle_text.visibility = View.VISIBLE
                            mPresenter.updateFile(key)
                        }

                        option == "download_to_local" -> {
                            online_files_layout.visibility = View.GONE
                            files_subtitle_text.text =
                                getString(R.string.online_backup_synchronizing)
                            files_subtitle_text.visibility = View.VISIBLE
                            mPresenter.downloadFile(key)
                        }

                        option == "remove_from_cloud" -> {
                            online_files_layout.visibility = View.GONE
                            files_subtitle_text.text = getString(R.string.online_backup_removing)
                            files_subtitle_text.visibility = View.VISIBLE
                            mPresenter.removeCloudFile(key)
                        }
                    }
            }
        }
    }


    // Opens the dashboard for the same technique before this activity finishes.
    override fun onBackPressed() {
        DashboardActivity.openDashboard(this, mPresenter.mTechType, false)
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Detaching before destruction stops the presenter from holding this activity.
        mPresenter.detachView()
        super.onDestroy()
    }

}
