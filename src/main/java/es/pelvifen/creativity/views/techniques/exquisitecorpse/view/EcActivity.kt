/*
 * Runs the exquisite corpse technique screen. It switches between a list fragment of corpses and
 * an editor fragment for one corpse or the topic, and passes storage, saving and file actions to
 * an EcPresenter. On first creation it builds the presenter from intent extras; after a
 * configuration change it reuses the retained one. Edited ideas come back through editIdeaOfList,
 * which updates the presenter, saves temporary data and returns to the list. Leaving goes through
 * goToFileList, which asks to save unless guardado is set, then shows an interstitial ad.
 */
package es.pelvifen.creativity.views.techniques.exquisitecorpse.view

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
import es.pelvifen.creativity.model.ideaslists.EcIdea
import es.pelvifen.creativity.utils.common.AdsLoad
import es.pelvifen.creativity.utils.common.ExercisesOperations
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.exquisitecorpse.fragments.EcCorpseListFragment
import es.pelvifen.creativity.views.techniques.exquisitecorpse.fragments.EcNewChainFragment
import es.pelvifen.creativity.views.techniques.exquisitecorpse.interfaces.EcFragmentDelegate

class EcActivity : TechBaseActivity(), AdsLoad.AdsLoadCallback, EcFragmentDelegate {

    private val techName = Techniques.EXQUISITE_CORPSE

    internal var textoEscrito: String? = ""
    internal var restoAnterior: String? = ""
    internal var cursor: Int = 3
    internal var turnos: Int = 0
    internal var posicion: Int = 0
    internal var elegirCursor: Boolean = false
    internal var lineasArchivo : ArrayList<String> = arrayListOf()
    internal var mInterstitialAd: InterstitialAd? = null
    /**
     * Assigned only in attachPresenter, which onCreate calls before anything else reads it.
     */
    private lateinit var mPresenter: EcPresenter

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setLayout()
        attachPresenter()
        // The help dialog opens only when prefs exist and the flag is false. A null prefs object
        // yields false, so no dialog. Setting the flag afterwards keeps it from opening again.
        if(AppData.prefs?.ecShowUsesFirstTime?.not() ?: false) {
            openHelpDialog(Techniques.EXQUISITE_CORPSE, TechBaseActivity.HelpType.HOW_USE)
            AppData.prefs?.ecShowUsesFirstTime = true
        }
        mInterstitialAd = AdsLoad.loadInstertitialAd(this,this)
    }

    override fun attachPresenter() {
        // A non-null value here is cast to EcPresenter and reused, so ideas, topic and file name
        // survive the recreated activity.
        if (lastCustomNonConfigurationInstance == null) {
            mPresenter = EcPresenter()
            val data = intent.extras.getSerializable(Bundles.FILE_DATA_OBJECT) as FileData
            mOpenFromExternal = intent.extras.getBoolean(Bundles.OPENNING_EXTERNAL_FILE, false)
            val onlineFileStatus = intent.extras.getSerializable(Bundles.ONLINE_FILE_STATUS) as? OnlineFileStatus
            mPresenter.attachView(this)
            mPresenter.initTech(data, onlineFileStatus)
            // The missing-key default is true. A file opened from outside still always starts as
            // unsaved, because the value is ANDed with the negated external flag.
            mPresenter.guardado = intent.extras?.getBoolean(Bundles.SAVED_DATA, true)?.and(!mOpenFromExternal)?: false
            // The list fragment is launched here only on a fresh start, not on the reuse path.
            launchListFragment()
        } else {
            mPresenter = lastCustomNonConfigurationInstance as EcPresenter
            mPresenter.attachView(this)
            mPresenter.initPresenter(mPresenter.mTechName, mPresenter.mTopic, mPresenter.mFileName)
        }
    }

    override fun addNewIdea() {
        // With an empty list the first corpse gets number 0.
        if (mPresenter.ideasList.isEmpty()) {
            launchEditIdeaFragment(EcIdea(0, emptyList()))
        }
        else {
            val size = mPresenter.ideasList.size
            if (size < Limits.MAX_IDEAS_PERMITIDAS_EC) {
                // The number continues from the last element, not from the count. If the last idea
                // is number 4, the new one is 5. Once the size reaches the limit, a snackbar is
                // shown instead.
                val num = mPresenter.ideasList[size - 1].number + 1
                launchEditIdeaFragment(EcIdea(num, emptyList()))
            } else {
                showSnackBar(SnackText.MAX_NUMBER_OF_CORPSES)
            }
        }
    }

    override fun launchListFragment() {
        val ft = supportFragmentManager.beginTransaction()
        val fragment = EcCorpseListFragment()
        val b = Bundle()
        b.putString(Bundles.TECH_USE, mPresenter.useFor.name)
        fragment.arguments = b
        ft.replace(R.id.content, fragment)
        ft.addToBackStack(null)
        ft.commit()
        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_arrow_back)
        // The add button stays hidden for examples and online files.
        if (mPresenter.useFor != TecUses.EXAMPLE && mPresenter.useFor != TecUses.ONLINE_FILE) {
            showFAButton(true)
        }
        mAdView?.visibility = View.VISIBLE
    }

    override fun launchEditIdeaFragment(idea: EcIdea) {
        val ft = supportFragmentManager.beginTransaction()
        val fragment = EcNewChainFragment()
        // Number -1 marks a topic edit. The single turn's firstPart is filled with the current
        // topic so the editor shows it. This changes the passed idea in place.
        if(idea.number == -1) {
            val turn = idea.corpseTurns[0]
            turn.firstPart = mPresenter.mTopic
        }
        val b = Bundle()
        b.putSerializable(Bundles.IDEA_OBJECT, idea)
        fragment.arguments = b
        ft.replace(R.id.content, fragment)
        ft.addToBackStack(null)
        ft.commit()
        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_cancel)
        showFAButton(false)
        mAdView?.visibility = View.GONE
    }

    override fun goToFileList() {
        // When the user picks exit without saving, guardado is set to true and the method runs
        // again, so the second pass goes straight to the ad.
        if (mPresenter.guardado) {
            showAd()
        } else {
            val builder = AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle)
            builder.setMessage(getString(R.string.guardar_antes))
            // Saving with exitAfterSave true leaves the exit to the presenter after the save.
            builder.setPositiveButton(getString(R.string.guardar), { _, _ -> mPresenter.saveFile(true) })
            builder.setNegativeButton(getString(R.string.salir_sin), { _, _ ->
                mPresenter.guardado = true
                goToFileList()
            })
            builder.show()
        }
    }

    override fun getIdeasList(): MutableList<EcIdea> = mPresenter.ideasList

    override fun reloadIdeasList() { }

    override fun modifyTopic() = launchEditIdeaFragment(EcIdea(-1, listOf(EcIdea.CorpseTurn(0, "", ""))))

    override fun editIdeaOfList(ideaEdited: EcIdea) {
        // Topic edits update the topic and mark the file unsaved. An idea with no turns is stored.
        // An idea with exactly one turn whose firstPart is empty is dropped. Any other idea is
        // stored. In every case temporary data is saved and the list comes back.
        if (ideaEdited.number == -1) {
            mPresenter.mTopic = ideaEdited.corpseTurns[0].firstPart
            mPresenter.guardado = false
            setTopicText(mPresenter.mTopic)
        } else if (ideaEdited.corpseTurns.size == 0) {
            mPresenter.setListIdea(ideaEdited)
        } else if (ideaEdited.corpseTurns.size != 1 || ideaEdited.corpseTurns[0].firstPart.isNotEmpty()) {
            mPresenter.setListIdea(ideaEdited)
        }
        mPresenter.saveTemporalData()
        launchListFragment()
    }

    fun saveFile(exitAfterSave: Boolean) {
        mPresenter.saveFile(exitAfterSave)
    }

    override fun fileAction(action: FileActions) {
        // FA ACTIONS INTERFACE
        closeOptionsMenu()
        when(action) {
            FileActions.SAVE -> mPresenter.saveFile(false)
            FileActions.SAVE_AND_EXIT -> mPresenter.saveFile(true)
            FileActions.SHARE_FILE -> mPresenter.compartirArchivo()
            FileActions.EXPORT_TO_PDF -> mPresenter.exportToPDF()
            FileActions.EVALUATE_IDEAS -> {
                // Nothing to do for this technique
            }
            // The exercise's FileData is looked up by this technique's name and the current file
            // name.
            FileActions.INIT_EXERCISE -> initExercise(ExercisesOperations.getExerciseFileDataByFilename(this,mPresenter.mTechName,mPresenter.mFileName))
            FileActions.OPEN_DRAWER -> {
                // Drawer contents are filled before the drawer opens from the end edge and is
                // unlocked for swiping.
                mPresenter.setDrawerData()
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.END)
                findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
            FileActions.CHANGE_NAME -> mPresenter.changeFileName()
            FileActions.DELETE_FILE -> mPresenter.deleteFile()
            else -> { }
        }
    }

    fun showAd() {
        AdsLoad.displayInterstitial(this,mInterstitialAd,this)
    }

    override fun salir() {
        // Opens the dashboard for this technique, then finishes this activity so it leaves the
        // task.
        DashboardActivity.openDashboard(this,mPresenter.mTechName, true)
        finish()
    }

    override fun getPresenter(): TechBasePresenter = mPresenter
}
