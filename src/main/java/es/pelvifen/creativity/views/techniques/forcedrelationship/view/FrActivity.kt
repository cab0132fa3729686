/*
 * Hosts the forced-relationship technique screen and keeps its state in an FrPresenter, which
 * survives activity recreation when it comes back as the retained non-configuration instance.
 * R.id.content holds either the ideas list fragment or the edit fragment, and each swap goes onto
 * the back stack. The fragments call back through FrFragmentDelegate to read and change the
 * presenter's ideas, topic, "your words" and temporary words. Idea number -1 stands for the topic
 * and -2 for "your words"; other numbers are list entries. Leaving the screen asks to save unless
 * guardado is true, then shows an interstitial ad.
 */
package es.pelvifen.creativity.views.techniques.forcedrelationship.view

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View

import com.google.android.gms.ads.InterstitialAd

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.base.TechBaseActivity
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.model.ideaslists.FrIdea
import es.pelvifen.creativity.utils.common.AdsLoad
import es.pelvifen.creativity.utils.common.AdsLoad.displayInterstitial
import es.pelvifen.creativity.utils.common.AdsLoad.loadInstertitialAd
import es.pelvifen.creativity.utils.common.ExercisesOperations.getExerciseFileDataByFilename
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles.COLLABORATION_GUESTS
import es.pelvifen.creativity.utils.constants.Bundles.FILE_DATA_OBJECT
import es.pelvifen.creativity.utils.constants.Bundles.IDEA_OBJECT
import es.pelvifen.creativity.utils.constants.Bundles.LIST_POSITION
import es.pelvifen.creativity.utils.constants.Bundles.ONLINE_FILE_STATUS
import es.pelvifen.creativity.utils.constants.Bundles.OPENNING_EXTERNAL_FILE
import es.pelvifen.creativity.utils.constants.Bundles.SAVED_DATA
import es.pelvifen.creativity.utils.constants.Bundles.TECH_USE
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.forcedrelationship.fragments.FrEditForcedFragment
import es.pelvifen.creativity.views.techniques.forcedrelationship.fragments.FrForcedListFragment
import es.pelvifen.creativity.views.techniques.forcedrelationship.interfaces.FrFragmentDelegate

/**
 * attachPresenter must run before any other member, because every delegate method reads
 * mPresenter.
 */
class FrActivity : TechBaseActivity(), AdsLoad.AdsLoadCallback, FrFragmentDelegate {

    private lateinit var mPresenter: FrPresenter
    /**
     * Loaded once in onCreate and passed to displayInterstitial by showAd; it stays null until
     * loading assigns it.
     */
    internal var mInterstitialAd: InterstitialAd? = null
    internal var lineasArchivo: MutableList<String> = ArrayList()
    internal var palabras = arrayOf("", "", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout()
        attachPresenter()
        // The "how to use" help opens only while frShowUsesFirstTime is false, and the flag is
        // then set to true. When prefs is null, the help is skipped.
        if (AppData.prefs != null) {
            if (!AppData.prefs!!.frShowUsesFirstTime) {
                openHelpDialog(Techniques.FORCED_RELATIONSHIPS, TechBaseActivity.HelpType.HOW_USE)
                AppData.prefs?.frShowUsesFirstTime = true
            }
        }
        mInterstitialAd = loadInstertitialAd(this, this)
    }

    override fun attachPresenter() {
        // A non-null retained instance is cast to FrPresenter and reattached, so the intent extras
        // are read only on a fresh start.
        if (lastCustomNonConfigurationInstance == null) {
            mPresenter = FrPresenter()
            val bundleExtras = intent.extras
            // FILE_DATA_OBJECT is required: a missing extras bundle or value throws here.
            val data = bundleExtras!!.getSerializable(FILE_DATA_OBJECT) as FileData
            mOpenFromExternal = bundleExtras.getBoolean(OPENNING_EXTERNAL_FILE, false)
            // The safe cast leaves status null when the extra is absent; addNewIdea treats a null
            // status as an offline file.
            val status = bundleExtras.getSerializable(ONLINE_FILE_STATUS) as? OnlineFileStatus
            val collaborationGuests = bundleExtras.getStringArrayList(COLLABORATION_GUESTS)
            mPresenter.attachView(this)
            mPresenter.initWithTechAndStatus(data, status, collaborationGuests)
            // SAVED_DATA defaults to true, but a file opened from outside is always marked
            // unsaved. For example, external=true gives guardado=false, so goToFileList will
            // prompt to save.
            mPresenter.guardado = bundleExtras.getBoolean(SAVED_DATA, true) && !mOpenFromExternal
            launchListFragment()
        } else {
            mPresenter = lastCustomNonConfigurationInstance as FrPresenter
            mPresenter.attachView(this)
            // Reinitialises the retained presenter with its own stored tech name, topic and file
            // name.
            mPresenter.initPresenter(mPresenter.mTechName, mPresenter.mTopic, mPresenter.mFileName)
        }
    }

    override fun addNewIdea() {
        mPresenter.tempWord1 = ""
        mPresenter.tempWord2 = ""
        // Temporary words are cleared first, so the editor for a new idea starts blank.
        mPresenter.tempWord3 = ""
        // An empty list always starts numbering at 0, whichever mode applies, unless it is a
        // closed collaboration, which takes no ideas.
        if (mPresenter.ideasList.isEmpty()) {
            if (mPresenter.mOnlineStatus != null && mPresenter.mLastSavedFileData.onlinemodified == "collaboration_closed")
                showSnackBar(SnackText.COLLABORATIVE_FILE_CLOSED)
            else
                launchEditIdeaFragment(FrIdea(0, "", "", "", ""))
        } else {
            if (mPresenter.mOnlineStatus == null) {
                if (mPresenter.ideasList.size < Limits.MAX_RELACIONES_PERMITIDAS_FR) {
                    // The next number comes from the last entry's number, not the list size.
                    // Numbers 0, 1 and 3 give 4, so gaps are kept.
                    launchEditIdeaFragment(FrIdea(mPresenter.ideasList[mPresenter.ideasList.size - 1].number + 1, "", "", "", ""))
                } else {
                    showSnackBar(SnackText.MAX_RELATIONSHIPS)
                }
            } else {
                // An online file accepts no new ideas once the last saved data marks the
                // collaboration as closed; otherwise the collaborative limit applies instead of
                // the offline one.
                if (mPresenter.mLastSavedFileData.onlinemodified == "collaboration_closed") {
                    showSnackBar(SnackText.COLLABORATIVE_FILE_CLOSED)
                } else {
                    if (mPresenter.ideasList.size < Limits.COLLABORATIVE_MAX_IDEAS_FR)
                        launchEditIdeaFragment(FrIdea(mPresenter.ideasList[mPresenter.ideasList.size - 1].number + 1, "", "", "", ""))
                    else
                        showSnackBar(SnackText.COLLABORATIVE_MAX_IDEAS)
                }
            }
        }
    }

    /**
     * Rebuilds the list fragment with the presenter's current list position and use mode, so it
     * opens where the last edited idea was.
     */
    override fun launchListFragment() {
        val ft = supportFragmentManager.beginTransaction()
        val frFragment = FrForcedListFragment()
        val b = Bundle()
        b.putInt(LIST_POSITION, mPresenter.listPosition)
        b.putString(TECH_USE, mPresenter.useFor.name)
        frFragment.arguments = b
        ft.replace(R.id.content, frFragment)
        ft.addToBackStack(null)
        ft.commit()
        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_arrow_back)
        if (mPresenter.useFor != TecUses.EXAMPLE) {
            // The add button appears only when the use is neither EXAMPLE nor ONLINE_FILE and the
            // base presenter allows collaborative editing.
            if (mPresenter.useFor != TecUses.ONLINE_FILE && mBasePresenter.mCollaborativeEditable) {
                showFAButton(true)
            }
        }
        mAdView?.visibility = View.VISIBLE
    }

    override fun launchEditIdeaFragment(idea: FrIdea) {
        val ft = supportFragmentManager.beginTransaction()
        val frEditFragment = FrEditForcedFragment()
        // For the topic (-1) or "your words" (-2) entries, the current text is copied into the
        // idea so the editor shows the existing value.
        if (idea.number == -1) {
            idea.idea = mPresenter.mTopic
        }
        if (idea.number == -2) {
            idea.idea = mPresenter.mYourWords
        }
        val b = Bundle()
        b.putSerializable(IDEA_OBJECT, idea)
        frEditFragment.arguments = b
        ft.replace(R.id.content, frEditFragment)
        ft.addToBackStack(null)
        ft.commit()
        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_cancel)
        showFAButton(false)
        // Records the position from the idea before the editor is shown; launchListFragment later
        // passes it to the list.
        mPresenter.updateListPosition(idea)
        mAdView?.visibility = View.GONE
    }

    /**
     * When the data is unsaved, a dialog offers to save and exit, or to leave without saving.
     * Leaving sets guardado to true and calls this method again, which then reaches showAd.
     */
    override fun goToFileList() {
        if (mPresenter.guardado) {
            showAd()
        } else {
            val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            builder.setMessage(getString(R.string.guardar_antes))
            builder.setPositiveButton(getString(R.string.guardar)) { _, _ ->
                mPresenter.saveFile(true)
            }
            builder.setNegativeButton(getString(R.string.salir_sin)) { _, _ ->
                mPresenter.guardado = true
                goToFileList()
            }
            builder.show()
        }
    }

    override fun getIdeasList(): MutableList<FrIdea> {
        return mPresenter.ideasList
    }

    override fun getYourWords(): String {
        return mPresenter.mYourWords
    }

    override fun modifyTopic() {
        launchEditIdeaFragment(FrIdea(-1, "", "", "", ""))
    }

    /**
     * Outside collaboration, the topic and "your words" are changed locally and marked unsaved,
     * while list ideas go through setListIdea. Temporary data is then saved and the list is shown
     * again.
     */
    override fun editIdeaOfList(ideaEdited: FrIdea) {
        if (mPresenter.useFor != TecUses.COLLABORATE_FILE) {
            if (ideaEdited.number == -2) {
                mPresenter.mYourWords = ideaEdited.idea
                mPresenter.guardado = false
            } else if (ideaEdited.number == -1) {
                mPresenter.mTopic = ideaEdited.idea
                mPresenter.guardado = false
                // Keeps the visible topic text in step with the edited value.
                setTopicText(ideaEdited.idea)
            } else {
                mPresenter.setListIdea(ideaEdited)
            }
            mPresenter.saveTemporalData()
            mPresenter.updateListPosition(ideaEdited)
            launchListFragment()
        } else {
            if (ideaEdited.number == -2) {
                mPresenter.changeYourWords(ideaEdited.idea)
            } else if (ideaEdited.idea.isEmpty()) {
                launchListFragment()
            } else {
                mPresenter.addCollaboratingIdea(ideaEdited)
            }
        }
    }

    /**
     * Returned in the order word 1, 2, 3, the same order setTemporalWords stores them.
     */
    override fun getTemporalWords(): List<String> {
        return listOf(mPresenter.tempWord1, mPresenter.tempWord2, mPresenter.tempWord3)
    }

    override fun setTemporalWords(tempWord1: String, tempWord2: String, tempWord3: String) {
        mPresenter.tempWord1 = tempWord1
        mPresenter.tempWord2 = tempWord2
        mPresenter.tempWord3 = tempWord3
    }

    override fun fileAction(action: FileActions) {
        // The options menu is closed before any action, including EVALUATE_IDEAS, which then does
        // nothing here.
        closeOptionsMenu()
        when (action) {
            FileActions.SAVE -> mPresenter.saveFile(false)
            FileActions.SAVE_AND_EXIT -> mPresenter.saveFile(true)
            FileActions.SHARE_FILE -> mPresenter.compartirArchivo()
            FileActions.EXPORT_TO_PDF -> mPresenter.exportToPDF()
            FileActions.EVALUATE_IDEAS -> return
            // Finds the exercise data by the presenter's technique name and file name before
            // starting it.
            FileActions.INIT_EXERCISE -> initExercise(getExerciseFileDataByFilename(this, mPresenter.mTechName, mPresenter.mFileName))
            FileActions.OPEN_DRAWER -> {
                // The drawer content is filled in before the drawer opens from the end side and is
                // unlocked.
                mPresenter.setDrawerData()
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.END)
                findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
            FileActions.CHANGE_NAME -> mPresenter.changeFileName()
            FileActions.DELETE_FILE -> mPresenter.deleteFile()
            FileActions.SHOW_GUESTS -> openGuestsDialog()
        }
    }

    fun saveFile(exitAfterSave: Boolean) {
        mPresenter.saveFile(exitAfterSave)
    }

    /**
     * This activity is passed as the AdsLoadCallback for the interstitial.
     */
    fun showAd() {
        displayInterstitial(this, mInterstitialAd, this)
    }

    /**
     * Opens the dashboard for this technique, then finishes so the screen does not stay on the
     * back stack under it.
     */
    override fun salir() {
        DashboardActivity.openDashboard(this, mPresenter.mTechName, true)
        finish()
    }

    override fun getPresenter(): TechBasePresenter {
        return mPresenter
    }

    /**
     * A null result means an offline file; addNewIdea uses this to choose between the offline and
     * collaborative limits.
     */
    override fun getOnlineStatus(): OnlineFileStatus? {
        return mPresenter.mOnlineStatus
    }

    override fun reloadIdeasList() {
        // Refresca la lista solo si el fragment de la lista está visible
        if (supportFragmentManager.findFragmentById(R.id.content) is FrForcedListFragment) {
            (supportFragmentManager.findFragmentById(R.id.content) as FrForcedListFragment).refreshIdeasList()
        }
    }
}
