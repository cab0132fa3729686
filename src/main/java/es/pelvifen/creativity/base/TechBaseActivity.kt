package es.pelvifen.creativity.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.constants.getSnackString
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.views.guestsDialog
import es.pelvifen.creativity.utils.views.openTechHelpDialog
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.fragments.BsEvRateFragment
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.view.BsEvaluationActivity

/**
 * Shared screen of the technique activities: toolbar, END drawer with the file actions, FAB,
 * topic text, banner and the dialogs. Each technique supplies its presenter and fragments, and
 * must call setLayout() before attachPresenter().
 */
abstract class TechBaseActivity : BaseActivity(), TechBaseInterface {

    enum class HelpType { HOW_USE, TECH_INFO, EVALUATION_USE, ABOUT_CREATIVITY }

    var mOpenFromExternal = false
    var mAdView: AdView? = null
    /**
     * The subclass's presenter, so it can be read while attachPresenter runs.
     */
    val mBasePresenter: TechBasePresenter
        get() = getPresenter()
    /**
     * Shared progress dialog; the presenter sets its message. Created in setLayout.
     */
    lateinit var dialog: ProgressDialog
    /**
     * The in-memory file the presenter handed over when the drawer was last opened.
     */
    private var mDrawerFileData: FileData? = null

    abstract fun getPresenter(): TechBasePresenter
    abstract fun addNewIdea()
    abstract fun modifyTopic()
    abstract fun launchListFragment()
    abstract fun goToFileList()
    abstract fun reloadIdeasList()
    abstract fun salir()

    fun setLayout() {
        setContentView(R.layout.tech_base_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.tool_bar))
        // Set after setSupportActionBar, which installs its own navigation listener.
        findViewById<Toolbar>(R.id.tool_bar).setNavigationOnClickListener { onBackPressed() }

        // The drawer only opens through FileActions.OPEN_DRAWER, which first hands over the data.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
        })

        // Hidden until a list fragment shows it.
        showFAButton(false)
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { addNewIdea() }
        // The topic is edited only where the file itself can be edited.
        findViewById<TextView>(R.id.topic_text).setOnClickListener {
            if (mBasePresenter.useFor == TecUses.NORMAL || mBasePresenter.useFor == TecUses.EXERCISE) {
                modifyTopic()
            }
        }

        mAdView = findViewById(R.id.adView)
        if (!Limits.PRO_VERSION) mAdView?.loadAd(AdRequest.Builder().build())

        dialog = ProgressDialog(this)
        dialog.setCancelable(false)
    }

    fun setUpView(technique: Techniques, topic: String, fileName: String, useFor: TecUses) {
        Techniques.setStatusBarColor(this, technique)
        findViewById<Toolbar>(R.id.tool_bar).setBackgroundColor(ContextCompat.getColor(this, Techniques.getTecPrimaryColor(technique)))
        setTopicText(topic)
        setupDrawerItems(technique, useFor)
    }

    fun setToolbarTitle(title: String) {
        // Through the activity title, which the support action bar shows; onPostCreate would
        // otherwise put the label back.
        setTitle(title)
    }

    fun setTopicText(topic: String) {
        findViewById<TextView>(R.id.topic_text).text = topic
    }

    fun showFAButton(show: Boolean) {
        findViewById<FloatingActionButton>(R.id.fab).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * May be called off the UI thread.
     */
    fun showSnackBar(snackText: SnackText) {
        runOnUiThread {
            Snackbar.make(findViewById<View>(R.id.content), getSnackString(this, snackText), Snackbar.LENGTH_LONG).show()
        }
    }

    fun openHelpDialog(technique: Techniques, helpType: HelpType) {
        openTechHelpDialog(technique, helpType, mBasePresenter.useFor)
    }

    fun openGuestsDialog() {
        val status = mBasePresenter.mOnlineStatus ?: return
        guestsDialog(mBasePresenter.mGuestsList, status) { email, add -> mBasePresenter.modifyGuests(email, add) }
    }

    /**
     * Starts the exercise again from its bundled content, as unsaved work.
     */
    fun initExercise(fileData: FileData?) {
        if (fileData == null) {
            showSnackBar(SnackText.CANT_LOAD_EXERCISE)
            return
        }
        val intent = Techniques.getTechniqueIntent(this, Techniques.getTecByKey(fileData.technique))
        intent.putExtra(Bundles.FILE_DATA_OBJECT, fileData)
        intent.putExtra(Bundles.SAVED_DATA, false)
        startActivity(intent)
        finish()
    }

    fun setDrawerFileData(fileData: FileData) {
        mDrawerFileData = fileData
        setupDrawerItems(mBasePresenter.mTechName, mBasePresenter.useFor)
    }

    /**
     * Rebuilds the END drawer: the last modification date, then the actions the file's use allows,
     * then the help. Online and collaborative actions are handed back to the list that opened the
     * file as a Bundles.ONLINE_RESULT.
     */
    fun setupDrawerItems(technique: Techniques, useFor: TecUses) {
        val menu = findViewById<NavigationView>(R.id.nav_view).menu
        menu.clear()
        val modified = mDrawerFileData?.lastmodified ?: ""
        if (modified.isNotEmpty()) menu.add("${getString(R.string.ultima_modif)} $modified").isEnabled = false

        val status = mBasePresenter.mOnlineStatus
        if (this is BsEvaluationActivity) {
            addDrawerItem(R.string.tech_drawer_how_to_use) { openHelpDialog(technique, HelpType.EVALUATION_USE) }
            return
        }
        when (useFor) {
            TecUses.NORMAL -> {
                addDrawerItem(R.string.tech_drawer_rename) { fileAction(FileActions.CHANGE_NAME) }
                addDrawerItem(R.string.tech_drawer_share) { fileAction(FileActions.SHARE_FILE) }
                addDrawerItem(R.string.tech_drawer_export_pdf) { fileAction(FileActions.EXPORT_TO_PDF) }
                if (technique == Techniques.BRAINSTORMING) addDrawerItem(R.string.evaluacion) { fileAction(FileActions.EVALUATE_IDEAS) }
                addDrawerItem(R.string.tech_drawer_delete) { fileAction(FileActions.DELETE_FILE) }
            }
            TecUses.EXERCISE -> {
                addDrawerItem(R.string.tech_drawer_restart_exercise) { fileAction(FileActions.INIT_EXERCISE) }
                addDrawerItem(R.string.tech_drawer_share) { fileAction(FileActions.SHARE_FILE) }
                addDrawerItem(R.string.tech_drawer_export_pdf) { fileAction(FileActions.EXPORT_TO_PDF) }
            }
            TecUses.EXAMPLE -> {
                addDrawerItem(R.string.tech_drawer_share) { fileAction(FileActions.SHARE_FILE) }
                addDrawerItem(R.string.tech_drawer_export_pdf) { fileAction(FileActions.EXPORT_TO_PDF) }
            }
            TecUses.ONLINE_FILE -> {
                if (status == OnlineFileStatus.OLDER_THAN_LOCAL) {
                    addDrawerItem(R.string.tech_drawer_sync_in_cloud) { finishWithOnlineResult("sync_in_cloud") }
                }
                if (status == OnlineFileStatus.NEWER_THAN_LOCAL || status == OnlineFileStatus.NO_EXISTS_IN_LOCAL) {
                    addDrawerItem(R.string.tech_drawer_download_to_local) { finishWithOnlineResult("download_to_local") }
                }
                addDrawerItem(R.string.tech_drawer_remove_from_cloud) { finishWithOnlineResult("remove_from_cloud") }
            }
            TecUses.COLLABORATE_FILE -> when (status) {
                OnlineFileStatus.COLLABORATIVE_CREATED -> {
                    addDrawerItem(R.string.tech_drawer_reload) { mBasePresenter.reloadIdeas() }
                    addDrawerItem(R.string.tech_drawer_close_collaboration) { mBasePresenter.closeCollaboration() }
                    addDrawerItem(R.string.tech_drawer_remove_collaboration) { finishWithOnlineResult("remove_collaboration") }
                }
                OnlineFileStatus.COLLABORATIVE_INVITED -> {
                    addDrawerItem(R.string.tech_drawer_reload) { mBasePresenter.reloadIdeas() }
                    addDrawerItem(R.string.tech_drawer_stop_collaborating) { finishWithOnlineResult("stop_collaborating") }
                }
                OnlineFileStatus.COLLABORATIVE_CREATED_CLOSED -> {
                    addDrawerItem(R.string.tech_drawer_download_collaboration) { finishWithOnlineResult("download_collaboration") }
                    addDrawerItem(R.string.tech_drawer_remove_collaboration) { finishWithOnlineResult("remove_collaboration") }
                }
                OnlineFileStatus.COLLABORATIVE_INVITED_CLOSED -> {
                    addDrawerItem(R.string.tech_drawer_download_collaboration) { finishWithOnlineResult("download_collaboration") }
                    addDrawerItem(R.string.tech_drawer_stop_view) { finishWithOnlineResult("stop_view") }
                }
                else -> {
                }
            }
        }
        addDrawerItem(R.string.tech_drawer_how_to_use) { openHelpDialog(technique, HelpType.HOW_USE) }
        addDrawerItem(R.string.tech_drawer_tech_info) { openHelpDialog(technique, HelpType.TECH_INFO) }
    }

    private fun addDrawerItem(title: Int, action: () -> Unit) {
        findViewById<NavigationView>(R.id.nav_view).menu.add(title).setOnMenuItemClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.END)
            action()
            true
        }
    }

    /**
     * Hands an online or collaborative action back to the list that opened this file
     * (OnlineFilesActivity, CollaborativeActivity), which carries it out.
     */
    private fun finishWithOnlineResult(result: String) {
        val data = Intent()
        data.putExtra(Bundles.ONLINE_RESULT, result)
        data.putExtra(Bundles.ONLINE_RESULT_KEY, mBasePresenter.mLastSavedFileData.databaseKey)
        data.putExtra(Bundles.ONLINE_RESULT_CREATOR_UID, mBasePresenter.mCreatorUID)
        data.putExtra(Bundles.ONLINE_RESULT_FILEDATA, mDrawerFileData ?: mBasePresenter.mLastSavedFileData)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * Called from the PDF worker thread.
     */
    fun showLoading() {
        runOnUiThread {
            dialog.setMessage(getString(R.string.pdf_creating))
            dialog.show()
        }
    }

    fun hideLoading() {
        runOnUiThread { dialog.hide() }
    }

    /**
     * Called from the PDF worker thread once the PDF is written: offers to open or send it.
     */
    fun askForActionPDFCreated(fileName: String, hasEncodingErrors: Boolean) {
        val pdfName = fileName.replace(Extensions.CRTY, "") + ".pdf"
        runOnUiThread {
            val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            builder.setTitle(getString(R.string.exportar_success))
            builder.setMessage(if (hasEncodingErrors) "$pdfName\n\n${getString(R.string.pdf_created_encoding_errors)}" else pdfName)
            builder.setPositiveButton(getString(R.string.open_with)) { _, _ -> FileOperations.sharePDF(this, pdfName, true) }
            builder.setNeutralButton(getString(R.string.enviar)) { _, _ -> FileOperations.sharePDF(this, pdfName, false) }
            builder.setNegativeButton(getString(R.string.dialog_cancel)) { di, _ -> di.cancel() }
            builder.show()
        }
    }

    override fun onBackPressed() {
        // Back order: close the drawer, leave an editor for the list, then leave the file. A file
        // opened from the online or collaborative list goes back to it, which then reloads.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val fragment = supportFragmentManager.findFragmentById(R.id.content)
        if (drawer.isDrawerVisible(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END)
        } else if (fragment is EditIdeaBaseFragment || fragment is BsEvRateFragment) {
            launchListFragment()
        } else if (mBasePresenter.mOnlineStatus != null) {
            finishWithOnlineResult("back_pressed")
        } else {
            goToFileList()
        }
    }

    override fun onRetainCustomNonConfigurationInstance(): Any {
        return mBasePresenter
    }

    override fun onDestroy() {
        dialog.dismiss()
        // The presenter outlives this activity across rotation, so it drops its view here.
        mBasePresenter.detachView()
        super.onDestroy()
    }
}
