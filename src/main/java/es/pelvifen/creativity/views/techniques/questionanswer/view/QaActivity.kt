/*
 * Runs the question-and-answer technique screen by swapping a list fragment and an edit fragment
 * in R.id.content, while a QaPresenter holds the ideas, topic, file name and saved flag. onCreate
 * sets the layout, then attachPresenter either builds a presenter from the intent extras or takes
 * back the one kept across a configuration change. Fragments call back through QaFragmentDelegate:
 * addNewIdea and modifyTopic open the editor, and editIdeaOfList stores the result in the
 * presenter and returns to the list. Leaving goes through goToFileList, which offers to save
 * unsaved work before showing an interstitial ad.
 */
package es.pelvifen.creativity.views.techniques.questionanswer.view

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
import es.pelvifen.creativity.model.ideaslists.QaIdea
import es.pelvifen.creativity.utils.common.AdsLoad
import es.pelvifen.creativity.utils.common.ExercisesOperations
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.questionanswer.fragments.QaNewTextFragment
import es.pelvifen.creativity.views.techniques.questionanswer.fragments.QaWrittenListFragmet
import es.pelvifen.creativity.views.techniques.questionanswer.interfaces.QaFragmentDelegate

/**
 * The QA Activity
 */

class QaActivity : TechBaseActivity(), AdsLoad.AdsLoadCallback, QaFragmentDelegate {

    /**
     * Assigned only in attachPresenter, so any use before onCreate throws.
     */
    private lateinit var mPresenter: QaPresenter

    internal var mInterstitialAd: InterstitialAd? = null
    /**
     * Passed to the list fragment as SCROLL_BOTTOM and set to true once an idea has been stored.
     */
    internal var mScrollBottom: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout()
        attachPresenter()
        //Show help dialog only the first use
        if (AppData.prefs != null && !AppData.prefs!!.qaShowUsesFirstTime) {
            // The help dialog is skipped entirely when prefs is null.
            openHelpDialog(Techniques.QUESTIONS_ANSWERS, TechBaseActivity.HelpType.HOW_USE)
            AppData.prefs?.qaShowUsesFirstTime = true
        }
        // Loaded at start so an ad can be ready by the time showAd runs on exit, with this
        // activity as the callback.
        mInterstitialAd = AdsLoad.loadInstertitialAd(this, this)
    }

    override fun attachPresenter() {
        // A non-null value is the presenter kept over a configuration change, so typed ideas
        // survive rotation. Null means a fresh start from the intent.
        if (lastCustomNonConfigurationInstance == null) {
            //Init form scratch tech
            mPresenter = QaPresenter()

            val extras = intent.extras
            // Extras and FILE_DATA_OBJECT are required here: without them the !! or the cast
            // throws.
            val data = extras!!.getSerializable(Bundles.FILE_DATA_OBJECT) as FileData
            //Opening external file
            mOpenFromExternal = extras.getBoolean(Bundles.OPENNING_EXTERNAL_FILE, false)
            //In case of the file comes from online database, this is its uploading / downloading status
            val onlineFileStatus = extras.getSerializable(Bundles.ONLINE_FILE_STATUS) as? OnlineFileStatus
            mPresenter.attachView(this)
            mPresenter.initTech(data, onlineFileStatus)
            // An external file always starts as unsaved, so leaving it asks to save. Otherwise
            // SAVED_DATA decides, defaulting to true.
            mPresenter.guardado = extras.getBoolean(Bundles.SAVED_DATA, true) && !mOpenFromExternal

            // Only a fresh start adds the list fragment. On recreation the fragment manager
            // restores the fragments already shown.
            launchListFragment()
        } else {
            mPresenter = lastCustomNonConfigurationInstance as QaPresenter
            mPresenter.attachView(this)
            // Re-initialised with its own stored tech name, topic and file name.
            mPresenter.initPresenter(mPresenter.mTechName, mPresenter.mTopic, mPresenter.mFileName)
        }
    }


    override fun addNewIdea() {
        // The first idea gets number 0 and type QUESTION. After that, the number is the last
        // idea's number plus one (for example, last number 2 gives 3), and the type comes from
        // getNextType. This stops at MAX_PREGUNTAS_PERMITIDAS.
        if (mPresenter.ideasList.isEmpty()) {
            launchEditIdeaFragment(QaIdea(0, "", JsonKeys.QUESTION))
        } else if (mPresenter.ideasList.size < Limits.MAX_PREGUNTAS_PERMITIDAS) {
            val newIdea = QaIdea(mPresenter.ideasList.get(mPresenter.ideasList.size - 1).number + 1, "", mPresenter.getNextType())
            launchEditIdeaFragment(newIdea)
        } else {
            showSnackBar(SnackText.MAX_NUMBER_OF_QUESTIONS)
        }
    }

    override fun launchListFragment() {
        //REPLACE THE FRAGMENT
        val transaction = supportFragmentManager.beginTransaction()
        val fragmet = QaWrittenListFragmet()
        //Adding data
        val data = Bundle()
        data.putBoolean(Bundles.SCROLL_BOTTOM, mScrollBottom)
        data.putString(Bundles.TECH_USE, mPresenter.useFor.name)
        fragmet.arguments = data
        transaction.replace(R.id.content, fragmet)
        // Each swap pushes a back-stack entry, so Back returns to the previous fragment.
        transaction.addToBackStack(null)
        transaction.commit()
        //Change the aspect of the toolbar
        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_arrow_back)
        //Show the FAB unless the file is an example or an online file
        if (mPresenter.useFor !== TecUses.EXAMPLE && mPresenter.useFor !== TecUses.ONLINE_FILE) showFAButton(true)
        //Show add banner
        mAdView?.visibility = View.VISIBLE
    }

    override fun launchEditIdeaFragment(idea: QaIdea) {
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = QaNewTextFragment()

        // Number -1 marks a topic edit, so the editor is prefilled with the current topic.
        if (idea.number == -1) idea.qaText = mPresenter.mTopic

        val data = Bundle()
        data.putSerializable(Bundles.IDEA_OBJECT, idea)
        fragment.arguments = data

        transaction.replace(R.id.content, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
        //Change the aspect of the toolbar
        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_cancel)
        //Hide the FAB
        showFAButton(false)
        //Hide add banner
        mAdView?.setVisibility(View.GONE)
    }

    override fun goToFileList() {
        // Saved work goes straight to the ad. Otherwise a dialog offers to save and exit, or to
        // leave without saving.
        if (mPresenter.guardado) {
            showAd()
        } else {
            val alertDialog = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            alertDialog.setMessage(getString(R.string.guardar_antes))
            alertDialog.setPositiveButton(getString(R.string.guardar)) { _, _ -> mPresenter.saveFile(true) }

            alertDialog.setNegativeButton(getString(R.string.salir_sin)) { _, _ ->
                mPresenter.guardado = true
                goToFileList()
            }
            alertDialog.show()
        }
    }

    override fun getIdeasList(): MutableList<QaIdea> {
        return mPresenter.ideasList
    }

    override fun reloadIdeasList() {

    }

    override fun modifyTopic() {
        launchEditIdeaFragment(QaIdea(-1, "", ""))
    }

    override fun editIdeaOfList(ideaEdited: QaIdea) {
        // A topic edit (-1) changes the title and marks the file unsaved. An idea with empty text
        // is dropped. In every case temporary data is saved and the list is shown again.
        if (ideaEdited.number == -1) {
            mPresenter.mTopic = ideaEdited.qaText
            mPresenter.guardado = false
            setTopicText(ideaEdited.qaText)
        } else if (!(ideaEdited.qaText.isEmpty())) {
            mPresenter.setListIdea(ideaEdited)
            //Scroll
            mScrollBottom = true
        }
        mPresenter.saveTemporalData()
        launchListFragment()
    }

    fun saveFile(exitAfterSave: Boolean) {
        mPresenter.saveFile(exitAfterSave)
    }

    override fun fileAction(action: FileActions) {
        // The options menu is closed before the chosen action runs.
        closeOptionsMenu()
        when (action) {
            FileActions.SHARE_FILE -> mPresenter.compartirArchivo()
            FileActions.SAVE -> mPresenter.saveFile(false)
            FileActions.SAVE_AND_EXIT -> mPresenter.saveFile(true)
            FileActions.EXPORT_TO_PDF -> mPresenter.exportToPDF()
            FileActions.DELETE_FILE -> mPresenter.deleteFile()
            FileActions.CHANGE_NAME -> mPresenter.changeFileName()
            FileActions.EVALUATE_IDEAS -> {
            }
            // The exercise data is looked up by the presenter's tech name and file name.
            FileActions.INIT_EXERCISE -> initExercise(ExercisesOperations.getExerciseFileDataByFilename(this, mPresenter.mTechName, mPresenter.mFileName))
            FileActions.OPEN_DRAWER -> {
                // The drawer content is filled in before the drawer opens from the end edge, and
                // it is unlocked so it can be swiped.
                mPresenter.setDrawerData()
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.END)
                findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
        }
    }

    fun showAd() {
        // This activity is passed as the ads callback.
        AdsLoad.displayInterstitial(this, mInterstitialAd, this)
    }

    override fun salir() {
        // Returns to the dashboard for this technique, then finishes, so this screen leaves the
        // task stack.
        DashboardActivity.openDashboard(this, mPresenter.mTechName, true)
        finish()
    }

    override fun getPresenter(): TechBasePresenter {
        return mPresenter
    }

}
