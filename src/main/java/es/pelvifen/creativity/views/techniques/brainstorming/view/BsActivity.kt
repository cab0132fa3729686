/*
 * Runs the brainstorming screen, swapping an ideas-list fragment and an edit-idea fragment in the
 * same content container. A BsPresenter holds the working state: file data, idea list, topic, list
 * position and the saved flag "guardado". The presenter is built from intent extras on a fresh
 * start, or reused from lastCustomNonConfigurationInstance when one is present. The fragments call
 * back through the BsFragmentDelegate methods, which pass edits into the presenter and then return
 * to the list. Menu file actions go to the presenter, and leaving goes through an unsaved-changes
 * dialog and then an interstitial ad.
 */
package es.pelvifen.creativity.views.techniques.brainstorming.view

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View

import com.google.android.gms.ads.InterstitialAd

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.base.TechBaseActivity
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.utils.common.AdsLoad
import es.pelvifen.creativity.utils.common.ExercisesOperations
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.view.BsEvaluationActivity
import es.pelvifen.creativity.views.techniques.brainstorming.fragments.BsEditIdeaFragment
import es.pelvifen.creativity.views.techniques.brainstorming.fragments.BsIdeasListFragment
import es.pelvifen.creativity.views.techniques.brainstorming.interfaces.BsFragmentDelegate

class BsActivity : TechBaseActivity(), AdsLoad.AdsLoadCallback, BsFragmentDelegate {

    override fun getPresenter(): TechBasePresenter {
        return mPresenter
    }

    private lateinit var mPresenter: BsPresenter
    /**
     * Set once in onCreate from AdsLoad and handed to displayInterstitial by showAd.
     */
    internal var mInterstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout()
        attachPresenter()
        // If prefs is null, the comparison is false, so the help dialog is skipped and the flag is
        // not written. Otherwise setting the flag to true makes the dialog appear only on the
        // first open.
        if (AppData.prefs?.bsShowUsesFirstTime == false) {
            openHelpDialog(Techniques.BRAINSTORMING, TechBaseActivity.HelpType.HOW_USE)
            AppData.prefs?.bsShowUsesFirstTime = true
        }
        mInterstitialAd = AdsLoad.loadInstertitialAd(this, this)
    }

    override fun attachPresenter() {
        // A non-null instance is a presenter kept from an earlier activity object. It is
        // reattached and re-initialised from its own tech name, topic and file name, and this
        // branch launches no fragment.
        if (lastCustomNonConfigurationInstance == null) {
            mPresenter = BsPresenter()
            // Extras are required. FILE_DATA_OBJECT uses a hard cast, so it must hold a FileData,
            // while ONLINE_FILE_STATUS uses a safe cast and becomes null when absent.
            val extras = this.intent.extras!!
            val fileData = extras.getSerializable(Bundles.FILE_DATA_OBJECT) as FileData
            mOpenFromExternal = extras.getBoolean(Bundles.OPENNING_EXTERNAL_FILE, false)
            val onlineFileStatus = extras.getSerializable(Bundles.ONLINE_FILE_STATUS) as? OnlineFileStatus
            val collabGuests = extras.getStringArrayList(Bundles.COLLABORATION_GUESTS)
            mPresenter.attachView(this)
            mPresenter.initWithTechAndStatus(fileData, onlineFileStatus, collabGuests)
            // Files opened from outside the app always start as unsaved
            mPresenter.guardado = extras.getBoolean(Bundles.SAVED_DATA, true) && !mOpenFromExternal

            launchListFragment()
        } else {
            mPresenter = lastCustomNonConfigurationInstance as BsPresenter
            mPresenter.attachView(this)
            mPresenter.initPresenter(mPresenter.mTechName, mPresenter.mTopic, mPresenter.mFileName)
        }
    }

    override fun addNewIdea() {
        // An empty list skips the limit check, and the first idea is numbered 0. A closed
        // collaboration takes no ideas, even into an empty list.
        if (mPresenter.ideasList.isEmpty()) {
            if (mPresenter.mOnlineStatus != null && mPresenter.mLastSavedFileData.onlinemodified == "collaboration_closed")
                this.showSnackBar(SnackText.COLLABORATIVE_FILE_CLOSED)
            else
                this.launchEditIdeaFragment(BsIdea(0, "", ""))
        } else if (mPresenter.mOnlineStatus == null) {
            // The new number is the last idea's number plus one, not the list size. For example,
            // ideas numbered 0, 1 and 4 give a new idea number 5.
            if (mPresenter.ideasList.size < Limits.MAX_IDEAS_PERMITIDAS_BS) {
                val numIdeas = mPresenter.ideasList[mPresenter.ideasList.size - 1].number + 1
                this.launchEditIdeaFragment(BsIdea(numIdeas, "", ""))
            } else {
                this.showSnackBar(SnackText.MAX_NUMBER_IDEAS)
            }
        } else {
            // When the file has an online status, a closed collaboration blocks new ideas.
            // Otherwise the lower or different collaborative limit applies instead of the offline
            // one.
            if (mPresenter.mLastSavedFileData.onlinemodified == "collaboration_closed") {
                this.showSnackBar(SnackText.COLLABORATIVE_FILE_CLOSED)
            } else {
                if (mPresenter.ideasList.size < Limits.COLLABORATIVE_MAX_IDEAS_BS) {
                    val numIdeas = mPresenter.ideasList[mPresenter.ideasList.size - 1].number + 1
                    this.launchEditIdeaFragment(BsIdea(numIdeas, "", ""))
                } else {
                    this.showSnackBar(SnackText.COLLABORATIVE_MAX_IDEAS)
                }
            }
        }
    }

    /**
     * Each call adds a new list fragment to the back stack, carrying the presenter's saved list
     * position and the technique use name.
     */
    override fun launchListFragment() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val listFragment = BsIdeasListFragment()
        val bundle = Bundle()
        bundle.putInt(Bundles.LIST_POSITION, mPresenter.listPosition)
        bundle.putString(Bundles.TECH_USE, mPresenter.useFor.name)
        listFragment.arguments = bundle
        fragmentTransaction.replace(R.id.content, listFragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()

        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_arrow_back)
        if (mPresenter.useFor != TecUses.EXAMPLE) {
            // The FAB is shown only when the use is neither EXAMPLE nor ONLINE_FILE and the base
            // presenter marks the file editable. This method never hides it.
            if (mPresenter.useFor != TecUses.ONLINE_FILE && this.mBasePresenter.mCollaborativeEditable) {
                this.showFAButton(true)
            }
        }
        mAdView?.visibility = View.VISIBLE
    }

    override fun launchEditIdeaFragment(idea: BsIdea) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val editIdeaFragment = BsEditIdeaFragment()
        // Number -1 stands for the topic instead of an idea
        if (idea.number == -1) {
            idea.idea = mPresenter.mTopic
        }
        val bundle = Bundle()
        bundle.putSerializable(Bundles.IDEA_OBJECT, idea)
        editIdeaFragment.arguments = bundle
        fragmentTransaction.replace(R.id.content, editIdeaFragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_cancel)
        showFAButton(false)
        // The list position is recorded here so that a later launchListFragment can pass it back
        // to the list.
        mPresenter.updateListPosition(idea)
        mAdView?.visibility = View.GONE
    }

    override fun goToFileList() {
        // When the file is saved, leaving goes straight to the ad. Otherwise a dialog asks the
        // user to save with exit, or to discard.
        if (mPresenter.guardado) {
            showAd()
        } else {
            val alertDialog = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            alertDialog.setMessage(getString(R.string.guardar_antes))
            alertDialog.setPositiveButton(getString(R.string.guardar), DialogInterface.OnClickListener { _, _ ->
                mPresenter.saveFile(true)
            })
            alertDialog.setNegativeButton(getString(R.string.salir_sin), DialogInterface.OnClickListener { _, _ ->
                mPresenter.guardado = true
                goToFileList()
            })
            alertDialog.show()
        }
    }

    override fun getIdeasList(): MutableList<BsIdea> {
        return mPresenter.ideasList
    }

    override fun modifyTopic() {
        this.launchEditIdeaFragment(BsIdea(-1, "", ""))
    }

    /**
     * Outside collaboration, a topic edit (number -1) updates the topic and marks the file
     * unsaved. Any other edit goes to setListIdea. Both paths then store temporary data and return
     * to the list.
     */
    override fun editIdeaOfList(ideaEdited: BsIdea) {
        if (mPresenter.useFor != TecUses.COLLABORATE_FILE) {
            if (ideaEdited.number == -1) {
                mPresenter.mTopic = ideaEdited.idea
                mPresenter.guardado = false
                this.setTopicText(ideaEdited.idea)
            } else {
                mPresenter.setListIdea(ideaEdited)
            }
            mPresenter.saveTemporalData()
            mPresenter.updateListPosition(ideaEdited)
            this.launchListFragment()
        } else {
            // In a collaborative file, empty text just returns to the list without adding
            // anything. Non-empty text is handed to addCollaboratingIdea, and no fragment is
            // launched here.
            if (ideaEdited.idea.isEmpty()) {
                this.launchListFragment()
            } else {
                mPresenter.addCollaboratingIdea(ideaEdited)
            }
        }
    }

    fun saveFile(exitAfterSave: Boolean) {
        mPresenter.saveFile(exitAfterSave)
    }

    override fun fileAction(action: FileActions) {
        // The options menu is closed before any action runs. Actions not listed in the when are
        // ignored.
        closeOptionsMenu()
        when (action) {
            FileActions.SAVE -> mPresenter.saveFile(false)
            FileActions.SAVE_AND_EXIT -> mPresenter.saveFile(true)
            FileActions.EXPORT_TO_PDF -> mPresenter.exportToPDF()
            FileActions.SHARE_FILE -> {
                mPresenter.compartirArchivo()
            }
            FileActions.EVALUATE_IDEAS -> launchEvaluateIdeas()
            FileActions.CHANGE_NAME -> mPresenter.changeFileName()
            FileActions.DELETE_FILE -> mPresenter.deleteFile()
            FileActions.INIT_EXERCISE -> {
                initExercise(ExercisesOperations.getExerciseFileDataByFilename(this, mPresenter.mTechName, mPresenter.mFileName))
            }
            FileActions.OPEN_DRAWER -> {
                // Drawer data is filled in before the end-side drawer opens, and the drawer is
                // then unlocked.
                mPresenter.setDrawerData()
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.END)
                findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
            FileActions.SHOW_GUESTS -> openGuestsDialog()
            else -> {
            }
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

    fun launchEvaluateIdeas() {
        // Evaluation needs a saved file and a first idea with non-empty text. If the file is saved
        // but the list is empty or the first idea is blank, nothing happens and no message is
        // shown.
        if (mPresenter.guardado) {
            if (mPresenter.ideasList.size > 0) {
                if (mPresenter.ideasList[0].idea != "") {
                    val evalIdeas = Intent(this, BsEvaluationActivity::class.java)
                    // The last saved file data is passed on, which matches the current state
                    // because guardado is true here.
                    evalIdeas.putExtra(Bundles.FILE_DATA_OBJECT, mPresenter.mLastSavedFileData)
                    startActivity(evalIdeas)
                    // The presenter's list is replaced with an empty one before the activity
                    // finishes.
                    mPresenter.ideasList = ArrayList()
                    finish()
                }
            }
        } else {
            this.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
        }
    }

    override fun reloadIdeasList() {
        // The refresh happens only while the list fragment fills the container. During editing the
        // call does nothing.
        if (supportFragmentManager.findFragmentById(R.id.content) is BsIdeasListFragment) {
            (supportFragmentManager.findFragmentById(R.id.content) as BsIdeasListFragment).dataChanged()
        }
    }


}
