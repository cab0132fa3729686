/*
 * Runs the write-text technique screen by swapping a list fragment and an edit fragment into
 * R.id.content, while a TxPresenter holds the ideas, topic, file names and saved state. The
 * presenter is created from the launching intent on a fresh start, or reused as the last custom
 * non-configuration instance after a configuration change. A fragment calls
 * launchEditIdeaFragment, the edit fragment hands its result to editIdeaOfList, the presenter is
 * updated and temporary data is saved, and then the list comes back. Leaving through goToFileList
 * checks the presenter's guardado flag first and asks about saving when it is false.
 */
package es.pelvifen.creativity.views.techniques.writetext.view

import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View

import com.google.android.gms.ads.InterstitialAd

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.base.EditIdeaBaseFragment
import es.pelvifen.creativity.base.TechBaseActivity
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.model.ideaslists.TxIdea
import es.pelvifen.creativity.utils.common.AdsLoad
import es.pelvifen.creativity.utils.common.ExercisesOperations
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.writetext.fragments.TxEditTextFragment
import es.pelvifen.creativity.views.techniques.writetext.fragments.TxWrittenTextFragment
import es.pelvifen.creativity.views.techniques.writetext.interfaces.TxFragmentDelegate

class TxActivity : TechBaseActivity(), AdsLoad.AdsLoadCallback, TxFragmentDelegate {
    override fun getPresenter(): TechBasePresenter
        = mPresenter
    private lateinit var mPresenter: TxPresenter
    override val ideasList: List<TxIdea>
        get() = mPresenter.ideasList
    /**
     * Loaded once in onCreate and passed to AdsLoad.displayInterstitial by showAd.
     */
    internal var mInterstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout()
        attachPresenter()
        // The help opens only when the preference is exactly false, not when prefs is null, and is
        // then set true so later launches skip it.
        if (AppData.prefs?.txShowUsesFirstTime == false) {
            openHelpDialog(Techniques.WRITE_TEXT, HelpType.HOW_USE)
            AppData.prefs?.txShowUsesFirstTime = true
        }
        mInterstitialAd = AdsLoad.loadInstertitialAd(this, this)
    }

    override fun attachPresenter() {
        // A null instance means a fresh start; otherwise the retained presenter is cast back and
        // reused with its state.
        if (getLastCustomNonConfigurationInstance() == null) {
            mPresenter = TxPresenter()
            val bundle = intent.extras
            // The hard cast throws if FILE_DATA_OBJECT is absent, so callers must always supply
            // it.
            val data = bundle.getSerializable(Bundles.FILE_DATA_OBJECT) as FileData
            mOpenFromExternal = bundle.getBoolean(Bundles.OPENNING_EXTERNAL_FILE, false)
            // A safe cast, so a missing status becomes null instead of failing.
            val onlineFileStatus = bundle.getSerializable(Bundles.ONLINE_FILE_STATUS) as? OnlineFileStatus
            mPresenter.attachView(this)
            mPresenter.initTech(data, onlineFileStatus)
            // Defaults to saved, but a file opened from outside always starts unsaved, so leaving
            // will prompt to save.
            mPresenter.guardado = bundle.getBoolean(Bundles.SAVED_DATA, true) && !mOpenFromExternal
            // The list is launched only on a fresh start; after a configuration change the
            // fragment already in R.id.content is left as it is.
            launchListFragment()
        } else {
            mPresenter = lastCustomNonConfigurationInstance as TxPresenter
            mPresenter.attachView(this)
            mPresenter.initPresenter(mPresenter.mTechName, mPresenter.mTopic, mPresenter.mFileName)
        }
    }

    override fun addNewIdea() {
        // A new idea is numbered 0 and is pre-filled with the first idea's text when one exists,
        // e.g. a list holding "Once" opens the editor with "Once".
        if (mPresenter.ideasList.isEmpty()) {
            launchEditIdeaFragment(TxIdea(0, ""))
        } else {
            launchEditIdeaFragment(TxIdea(0, mPresenter.ideasList[0].writtenText))
        }
    }

    override fun launchListFragment() {
        val transaction = this.supportFragmentManager.beginTransaction()
        val bundleFragment = Bundle()
        val listFragment = TxWrittenTextFragment()
        bundleFragment.putString(Bundles.TECH_USE, mPresenter.useFor.name)
        listFragment.arguments = bundleFragment
        transaction.replace(R.id.content, listFragment)
        transaction.addToBackStack(null)
        transaction.commit()
        (findViewById<Toolbar>(R.id.tool_bar)).setNavigationIcon(R.drawable.ic_arrow_back)
        // The add button is shown for every use except EXAMPLE and ONLINE_FILE, and is hidden
        // again when the editor opens.
        if (mPresenter.useFor != TecUses.EXAMPLE && mPresenter.useFor != TecUses.ONLINE_FILE) {
            showFAButton(true)
        }
        mAdView?.visibility = View.VISIBLE
    }

    override fun launchEditIdeaFragment(idea: TxIdea) {
        val transaction = this.supportFragmentManager.beginTransaction()
        val bundleFragment = Bundle()
        val editFragment  = TxEditTextFragment()
        // An idea numbered -1 stands for the topic
        val ideaToShow = if (idea.number == -1) {
            // modifyTopic passes an empty text, which is replaced here by the presenter's current
            // topic so the editor shows it.
            TxIdea(-1,mPresenter.mTopic)
        } else {
            idea
        }
        bundleFragment.putSerializable(Bundles.IDEA_OBJECT, ideaToShow)
        editFragment.arguments = bundleFragment
        transaction.replace(R.id.content, editFragment)
        transaction.addToBackStack(null)
        transaction.commit()
        (findViewById<Toolbar>(R.id.tool_bar)).setNavigationIcon(R.drawable.ic_cancel)
        showFAButton(false)
        mAdView?.visibility = View.GONE
    }

    override fun goToFileList() {
        // With unsaved changes a dialog offers two choices: save and exit, or mark the file as
        // saved and call this method again, which then takes the ad branch.
        if (mPresenter.guardado) showAd() else {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            builder.setMessage(getString(R.string.guardar_antes))
            builder.setPositiveButton(getString(R.string.guardar),
                    { _, _ ->
                        mPresenter.saveFile(true)
                    })
            builder.setNegativeButton(getString(R.string.salir_sin),
                    { _, _ ->
                        mPresenter.guardado = true
                        goToFileList()
                    })
            builder.show()
        }
    }

    override fun modifyTopic() {
        launchEditIdeaFragment(TxIdea(-1, ""))
    }

    override fun editIdeaOfList(ideaEdited: TxIdea) {
        // Number -1 edits the topic, marks the file unsaved and refreshes the shown topic; any
        // other number goes to the presenter's list.
        if (ideaEdited.number == -1) {
            mPresenter.mTopic = ideaEdited.writtenText
            mPresenter.guardado = false
            setTopicText(ideaEdited.writtenText)
        } else {
            mPresenter.setListIdea(ideaEdited)
        }
        // Temporary data is saved before returning to the list, whichever branch ran.
        mPresenter.saveTemporalData()
        launchListFragment()
    }

    override fun reloadIdeasList() {
    }

    fun saveFile(exitAfterSave: Boolean) {
        mPresenter.saveFile(exitAfterSave)
    }

    override fun fileAction(action: FileActions) {
        // The options menu is closed before any action runs; EVALUATE_IDEAS does nothing for this
        // technique.
        closeOptionsMenu()
        when (action) {
            FileActions.SAVE -> mPresenter.saveFile(false)
            FileActions.SAVE_AND_EXIT -> mPresenter.saveFile(true)
            FileActions.SHARE_FILE -> mPresenter.compartirArchivo()
            FileActions.EXPORT_TO_PDF -> mPresenter.exportToPDF()
            FileActions.EVALUATE_IDEAS -> {}
            FileActions.INIT_EXERCISE -> initExercise(ExercisesOperations.getExerciseFileDataByFilename(this,mPresenter.mTechName, mPresenter.mFileName))
            FileActions.OPEN_DRAWER -> {
                mPresenter.setDrawerData()
                (findViewById<DrawerLayout>(R.id.drawer_layout)).openDrawer(Gravity.END)
                (findViewById<DrawerLayout>(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
            FileActions.CHANGE_NAME -> mPresenter.changeFileName()
            FileActions.DELETE_FILE -> mPresenter.deleteFile()
        }
    }

    fun showAd() {
        AdsLoad.displayInterstitial(this, mInterstitialAd, this)
    }

    override fun salir() {
        // The dashboard is opened for this technique before the activity finishes.
        DashboardActivity.openDashboard(this, mPresenter.mTechName, true)
        finish()
    }

    override fun onStop() {
        super.onStop()
        // When an edit fragment is showing as the activity stops, its unfinished text is passed to
        // the presenter so it is kept.
        if (supportFragmentManager.findFragmentById(R.id.content) is EditIdeaBaseFragment) {
            val temporalIdea = (supportFragmentManager.findFragmentById(R.id.content) as TxEditTextFragment).getTemporalIdea()
            mPresenter.saveTemporalText(temporalIdea)
        }
    }
}
