/*
 * Runs the SCAMPER technique screen by swapping an ideas-list fragment and an idea-editor fragment
 * in the same content container, while ScPresenter holds the ideas, topic, file data and save
 * state. On a fresh start the presenter is built from intent extras; after a configuration change
 * the retained presenter is reattached instead. The editor reports back through editIdeaOfList,
 * which updates the presenter and returns to the list, or, for collaborative files, passes
 * non-empty ideas to the presenter. Leaving goes through goToFileList, which asks to save when
 * there are unsaved changes and then shows an interstitial ad.
 */
package es.pelvifen.creativity.views.techniques.scamper.view

import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View

import com.google.android.gms.ads.InterstitialAd

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.base.TechBaseActivity
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.model.ideaslists.ScIdea
import es.pelvifen.creativity.utils.common.AdsLoad
import es.pelvifen.creativity.utils.common.ExercisesOperations
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.scamper.fragments.ScEditIdeaFragment
import es.pelvifen.creativity.views.techniques.scamper.fragments.ScIdeasListFragment
import es.pelvifen.creativity.views.techniques.scamper.interfaces.ScFragmentDelegate

class ScActivity : TechBaseActivity(), AdsLoad.AdsLoadCallback, ScFragmentDelegate {
    private lateinit var mPresenter: ScPresenter
    /**
     * Loaded in onCreate and handed to displayInterstitial by showAd.
     */
    internal var mInterstitialAd: InterstitialAd? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout()
        attachPresenter()

        // The how-to-use help opens only while the stored flag is false, and the flag is then set
        // to true; with no prefs the dialog is skipped and nothing is stored.
        if (AppData.prefs != null  && AppData.prefs!!.scShowUsesFirstTime == false) {
            openHelpDialog(Techniques.SCAMPER, TechBaseActivity.HelpType.HOW_USE)
            AppData.prefs?.scShowUsesFirstTime = true
        }
        mInterstitialAd = AdsLoad.loadInstertitialAd(this, this)
    }

    override fun attachPresenter() {
        // A non-null retained instance means a configuration change, so the same presenter keeps
        // its ideas and topic, and initPresenter is re-run with its own stored values; otherwise
        // the FILE_DATA_OBJECT extra must be present, or the non-null assertion and the cast
        // throw.
        if (lastCustomNonConfigurationInstance == null) {
            mPresenter = ScPresenter()
            val extras = intent.extras
            val fileData = extras!!.getSerializable(Bundles.FILE_DATA_OBJECT) as FileData
            mOpenFromExternal = extras.getBoolean(Bundles.OPENNING_EXTERNAL_FILE, false)
            val onlineFileStatus = extras.getSerializable(Bundles.ONLINE_FILE_STATUS) as? OnlineFileStatus
            val guestsList = extras.getStringArrayList(Bundles.COLLABORATION_GUESTS)
            mPresenter.attachView(this)
            mPresenter.initWithTechAndStatus(fileData, onlineFileStatus, guestsList)
            // The file counts as saved only when the extra says so (default true) and it was not
            // opened from an external file, so an external file always starts unsaved and leaving
            // prompts a save.
            mPresenter.guardado = extras.getBoolean(Bundles.SAVED_DATA, true) && !mOpenFromExternal
            launchListFragment()
        } else {
            mPresenter = lastCustomNonConfigurationInstance as ScPresenter
            mPresenter.attachView(this)
            mPresenter.initPresenter(mPresenter.mTechName, mPresenter.mTopic, mPresenter.mFileName)
        }
    }

    override fun addNewIdea() {
        if (mPresenter.ideasList.isEmpty() && mBasePresenter.mCollaborativeEditable) {
            // With an empty list the first idea is numbered 0, whatever the online status, while
            // the file is editable; a closed collaboration goes on to the check below.
            launchEditIdeaFragment(ScIdea(0, "", ""))
        } else {
            if (mPresenter.mOnlineStatus == null) {
                // The new number is the last element's number plus one, not the list maximum: with
                // a last idea numbered 4 the new idea gets 5.
                val nextIdeaId = mPresenter.ideasList[mPresenter.ideasList.size - 1].number + 1
                launchEditIdeaFragment(ScIdea(nextIdeaId, "", ""))
            } else {
                // For online files, a last saved state marked "collaboration_closed" blocks new
                // ideas with a snackbar instead of opening the editor.
                if (mPresenter.mLastSavedFileData.onlinemodified == "collaboration_closed") {
                    showSnackBar(SnackText.COLLABORATIVE_FILE_CLOSED)
                } else {
                    val nextIdeaId = mPresenter.ideasList[mPresenter.ideasList.size - 1].number + 1
                    launchEditIdeaFragment(ScIdea(nextIdeaId, "", ""))
                }
            }
        }
    }

    override fun launchListFragment() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val ideasListFragment = ScIdeasListFragment()

        val bundle = Bundle()
        // The list position stored by updateListPosition is passed on to the list fragment each
        // time it is rebuilt.
        bundle.putInt(Bundles.LIST_POSITION, mPresenter.listPosition)
        bundle.putString(Bundles.TECH_USE, mPresenter.useFor!!.name)
        ideasListFragment.arguments = bundle

        fragmentTransaction.replace(R.id.content, ideasListFragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()

        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_arrow_back)

        // The add button appears only for files that are neither examples nor online files and
        // only while the collaboration is editable.
        if (mPresenter.useFor != TecUses.EXAMPLE) {
            if (mPresenter.useFor != TecUses.ONLINE_FILE) {
                if (mBasePresenter.mCollaborativeEditable) {
                    showFAButton(true)
                }
            }
        }
        // The banner is visible with the list and hidden with the editor (see
        // launchEditIdeaFragment).
        if (mAdView != null) {
            mAdView!!.visibility = View.VISIBLE
        }
    }

    override fun launchEditIdeaFragment(idea: ScIdea) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val ideaEditFragment = ScEditIdeaFragment()

        // Number -1 stands for the topic rather than an idea of the list
        if (idea.number == -1) {
            idea.idea = mPresenter.mTopic
        }

        val bundle = Bundle()
        bundle.putSerializable(Bundles.IDEA_OBJECT, idea)
        ideaEditFragment.arguments = bundle

        fragmentTransaction.replace(R.id.content, ideaEditFragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()

        // While the editor is shown, the navigation icon becomes a cancel icon and the add button
        // is hidden.
        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_cancel)
        showFAButton(false)
        mPresenter.updateListPosition(idea)
        if (mAdView != null) {
            mAdView!!.visibility = View.GONE
        }
    }

    override fun goToFileList(){
        // Unsaved changes bring up a dialog: "save" saves and exits, while "exit without saving"
        // marks the file saved and calls this method again, which then takes the saved branch and
        // shows the ad.
        if (mPresenter.guardado) {
            showAd()
        } else {
            val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            builder.setMessage(getString(R.string.guardar_antes))
            builder.setPositiveButton(getString(R.string.guardar)) { _, _ -> mPresenter.saveFile(true) }
            builder.setNegativeButton(getString(R.string.salir_sin)) { _, _ ->
                mPresenter.guardado = true
                goToFileList()
            }
            builder.show()
        }
    }

    override fun getIdeasList(): List<ScIdea> {
        return mPresenter.ideasList
    }

    override fun modifyTopic() {
        launchEditIdeaFragment(ScIdea(-1, "", ""))
    }

    override fun editIdeaOfList(ideaEdited: ScIdea) {
        // Outside collaboration, number -1 updates the topic and marks the file unsaved, and any
        // other number replaces an idea of the list; temporary data is stored before the list is
        // rebuilt.
        if (mPresenter.useFor!! != TecUses.COLLABORATE_FILE) {
            if (ideaEdited.number == -1) {
                mPresenter.mTopic = ideaEdited.idea
                mPresenter.guardado = false
                setTopicText(ideaEdited.idea)
            } else {
                mPresenter.setListIdea(ideaEdited)
            }
            mPresenter.saveTemporalData()
            mPresenter.updateListPosition(ideaEdited)
            launchListFragment()
        } else {
            // In collaboration an empty idea just returns to the list; a non-empty one goes to
            // addCollaboratingIdea, and the list is not relaunched here.
            if (ideaEdited.idea.isEmpty()) {
                launchListFragment()
            } else {
                mPresenter.addCollaboratingIdea(ideaEdited)
            }
        }

    }

    fun saveFile(exitAfterSave: Boolean) {
        mPresenter.saveFile(exitAfterSave)
    }

    override fun fileAction(action: FileActions) {
        closeOptionsMenu()
        when (action) {
            FileActions.SAVE -> mPresenter.saveFile(false)
            FileActions.SAVE_AND_EXIT -> mPresenter.saveFile(true)
            FileActions.SHARE_FILE -> mPresenter.compartirArchivo()
            FileActions.EXPORT_TO_PDF -> mPresenter.exportToPDF()
            // Evaluating ideas does nothing on this screen, and actions with no branch fall
            // through to else.
            FileActions.EVALUATE_IDEAS -> return
            // The exercise data is looked up by technique name and file name.
            FileActions.INIT_EXERCISE -> initExercise(ExercisesOperations.getExerciseFileDataByFilename(this, mPresenter.mTechName, mPresenter.mFileName))
            FileActions.OPEN_DRAWER -> {
                mPresenter.setDrawerData()
                // The drawer is filled with data first, then opened from the end side and unlocked
                // so it can be dragged.
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.END)
                findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
            FileActions.CHANGE_NAME -> mPresenter.changeFileName()
            FileActions.DELETE_FILE -> mPresenter.deleteFile()
            FileActions.SHOW_GUESTS -> openGuestsDialog()
            else -> Unit
        }
    }

    //SHOW ADS
    fun showAd() {
        AdsLoad.displayInterstitial(this, mInterstitialAd, this)
    }

    override fun salir() {
        // After the dashboard is opened this activity finishes; a null technique name makes the
        // assertion throw.
        DashboardActivity.openDashboard(this, mPresenter.mTechName!!, true)
        finish()
    }

    override fun getPresenter(): TechBasePresenter = mPresenter

    override val onlineStatus: OnlineFileStatus?
        get() = mPresenter.mOnlineStatus

    override fun reloadIdeasList() {
        // A refresh happens only when the list fragment is the current content, so calls made
        // while the editor is showing do nothing.
        if (supportFragmentManager.findFragmentById(R.id.content) is ScIdeasListFragment) {
            val f = supportFragmentManager.findFragmentById(R.id.content) as ScIdeasListFragment
            f.dataChanged()
        }
    }
}
