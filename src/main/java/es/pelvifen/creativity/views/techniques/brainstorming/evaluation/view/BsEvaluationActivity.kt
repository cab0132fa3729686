/*
 * Hosts the brainstorming evaluation screen, swapping a sorted ideas list and a rating form in one
 * content container and serving as the delegate both fragments use to reach the presenter. The
 * presenter is built from the intent's file data on first creation, or taken back from the
 * retained non-configuration instance after a configuration change. The sort buttons change mOrder
 * and rebuild the list with it, and every screen switch also toggles the sort buttons, toolbar
 * icon, floating button and banner ad. Leaving goes through an interstitial ad, and salir reopens
 * the technique of the last saved file.
 */
package es.pelvifen.creativity.views.techniques.brainstorming.evaluation.view

import android.os.Bundle
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView

import com.google.android.gms.ads.InterstitialAd

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.base.TechBaseActivity
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.utils.common.AdsLoad
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.fragments.BsEvListFragment
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.fragments.BsEvRateFragment
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.interfaces.BsEvFragmentDelegate

class BsEvaluationActivity : TechBaseActivity(), AdsLoad.AdsLoadCallback, BsEvFragmentDelegate {

    /**
     * Set in attachPresenter, which onCreate calls before anything else reads it.
     */
    private lateinit var mPresenter: BsEvaluationPresenter
    internal var mInterstitialAd: InterstitialAd? = null
    internal var listPosition: Int = 0

    /**
     * Sort key for the list; the written-order button toggles between "esAs" and "esDes" and the
     * score button between "punDes" and "punAs".
     */
    internal var mOrder = "esAs"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setLayout()
        attachPresenter()

        // Comparing with false skips the dialog when prefs is null; setting the flag afterwards
        // makes the help open only once.
        if (AppData.prefs?.evShowUsesFirstTime == false) {
            openHelpDialog(Techniques.BRAINSTORMING, HelpType.EVALUATION_USE)
            AppData.prefs?.evShowUsesFirstTime = true
        }

        // Prepare the Interstitial Ad Behavior
        mInterstitialAd = AdsLoad.loadInstertitialAd(this, this)

        findViewById<ImageView>(R.id.ordenescrito).setOnClickListener {
            // Any other value, including a score order such as "punDes", becomes "esAs".
            if (mOrder == "esAs") {
                mOrder = "esDes"
            } else {
                mOrder = "esAs"
            }

            launchListFragment()
        }

        findViewById<ImageView>(R.id.ordenpuntuacion).setOnClickListener {
            // From a written order such as "esAs", the first tap gives "punDes" and a second gives
            // "punAs".
            if (mOrder == "punDes") {
                mOrder = "punAs"
            } else {
                mOrder = "punDes"
            }

            launchListFragment()
        }

        findViewById<ImageView>(R.id.ordenescrito).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ordenpuntuacion).visibility = View.VISIBLE

    }

    override fun attachPresenter() {
        // Null on first creation; after a configuration change it holds the presenter kept across
        // it.
        if (lastCustomNonConfigurationInstance == null) {
            mPresenter = BsEvaluationPresenter()
            val bundle = intent.extras
            val fileData = bundle.getSerializable(Bundles.FILE_DATA_OBJECT) as FileData
            // The safe cast lets the online status be missing, in which case null is passed on.
            var onlineFileStatus = bundle.getSerializable(Bundles.ONLINE_FILE_STATUS) as? OnlineFileStatus
            mPresenter.attachView(this)
            mPresenter.initTech(fileData, onlineFileStatus)
            // Only the first creation adds the list fragment; after a configuration change the
            // fragment manager restores the screen that was shown.
            launchListFragment()
        } else {
            mPresenter = lastCustomNonConfigurationInstance as BsEvaluationPresenter
            mPresenter.attachView(this)
            // The retained presenter is re-initialised with its own stored name, topic and file
            // name.
            mPresenter.initPresenter(mPresenter.mTechName, mPresenter.mTopic, mPresenter.mFileName)
        }
    }

    override fun addNewIdea() {
        // With limit N, N rounds done blocks another one.
        if (mPresenter.getEvaluationsNumber() >= Limits.MAX_EVALUACIONES_PERMITIDAS) {
            showSnackBar(SnackText.MAX_NUMBER_OF_EVALUATIONS)
        } else {
            launchRateFragment()
        }
    }

    override fun modifyTopic() {
        //Do nothing.
    }

    override fun launchListFragment() {

        val transaction = supportFragmentManager.beginTransaction()
        val fragment = BsEvListFragment()

        val bundle = Bundle().apply {
            putString("orden", mOrder)
        }

        // A new list fragment is built on every call so it receives the current sort order.
        fragment.arguments = bundle
        transaction.replace(R.id.content, fragment)
        // Every switch, including a re-sort, pushes a back stack entry.
        transaction.addToBackStack(null)
        transaction.commit()

        findViewById<ImageView>(R.id.ordenescrito).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ordenpuntuacion).visibility = View.VISIBLE

        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_arrow_back)
        showFAButton(true)

        mAdView?.visibility = View.VISIBLE
    }

    override fun launchRateFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = BsEvRateFragment()
        transaction.replace(R.id.content, fragment)
        transaction.addToBackStack(null)
        // Unlike the list switch, this commit does not throw when the activity state is already
        // saved, though the change may then be lost on restore.
        transaction.commitAllowingStateLoss()

        findViewById<ImageView>(R.id.ordenescrito).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.ordenpuntuacion).visibility = View.INVISIBLE

        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_cancel)
        showFAButton(false)

        // GONE rather than INVISIBLE, so the banner takes no space while rating.
        mAdView?.visibility = View.GONE
    }

    override fun reloadIdeasList() {
        //Do nothing.
    }

    override fun goToFileList() {
        // Leaving the screen passes through the interstitial ad first.
        showAd()
    }

    override fun getIdeasList(): List<BsIdea> {
        return mPresenter.ideasList
    }

    override fun editIdeaOfList(ideaEdited: BsIdea) {
        // Number -1 marks the topic rather than a list idea: the topic is replaced, the file
        // marked unsaved and the title refreshed.
        if (ideaEdited.number == -1) {
            mPresenter.mTopic = ideaEdited.idea
            mPresenter.guardado = false
            setTopicText(ideaEdited.idea)
        } else {
            mPresenter.setListIdea(ideaEdited)
        }
    }

    fun saveFile(exitAfterSave: Boolean) {
        mPresenter.saveFile(exitAfterSave)
    }

    override fun getPresenter(): TechBasePresenter {
        return mPresenter
    }

    override fun fileAction(action: FileActions) {
        // Only SAVE and OPEN_DRAWER do anything; every other action returns after the menu is
        // closed.
        closeOptionsMenu()
        when (action) {
            FileActions.SAVE -> {
                mPresenter.saveFile(false)
                return
            }
            FileActions.SAVE_AND_EXIT -> return
            FileActions.SHARE_FILE -> return
            FileActions.EXPORT_TO_PDF -> return
            FileActions.EVALUATE_IDEAS -> return
            FileActions.INIT_EXERCISE -> return
            FileActions.OPEN_DRAWER -> {
                // The drawer's data is filled in before it is opened.
                mPresenter.setDrawerData()
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.END)
                // Unlocking lets the user swipe the drawer open and closed.
                findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
            FileActions.CHANGE_NAME -> return
            FileActions.DELETE_FILE -> return
        }
    }

    fun showAd() {
        AdsLoad.displayInterstitial(this, mInterstitialAd, this)
    }

    override fun salir() {
        //Get the activity of the last 'saved file data'
        val tech = Techniques.getTecByKey(mPresenter.mLastSavedFileData.technique)
        val intent = Techniques.getTechniqueIntent(this, tech)
        intent.putExtra(Bundles.FILE_DATA_OBJECT, mPresenter.mLastSavedFileData)
        // Flags the target screen that it is opening saved data; finish then removes this screen
        // from the stack.
        intent.putExtra(Bundles.SAVED_DATA, true)
        startActivity(intent)
        finish()
    }

}
