/*
 * Runs a creativity technique screen that edits a topic and a numbered list of steps, swapping a
 * list fragment and an edit fragment inside R.id.content. A TrPresenter holds the steps, topic,
 * file name and the guardado (saved) flag. The activity passes the fragments' add, insert and edit
 * callbacks to that presenter, shows the matching edit fragment, and goes back to the list once an
 * edit is applied. The presenter is reused across configuration changes, so only the first
 * creation reads the intent extras. Leaving goes through goToFileList, which asks to save while
 * changes are unsaved and otherwise shows an interstitial through AdsLoad.
 */
package es.pelvifen.creativity.views.techniques.transformation.view

import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View

import com.google.android.gms.ads.InterstitialAd

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.base.EditIdeaBaseFragment
import es.pelvifen.creativity.base.TechBaseActivity
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.model.ideaslists.TrIdea
import es.pelvifen.creativity.utils.common.AdsLoad
import es.pelvifen.creativity.utils.common.ExercisesOperations
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.transformation.fragments.TrEditStepFragment
import es.pelvifen.creativity.views.techniques.transformation.fragments.TrStepsListFragment
import es.pelvifen.creativity.views.techniques.transformation.interfaces.TrFragmentDelegate

class TrActivity : TechBaseActivity(), AdsLoad.AdsLoadCallback, TrPresenter.TrPresenterInterface, TrFragmentDelegate {

    /**
     * Assigned only in attachPresenter, so onCreate must call attachPresenter before any other
     * member reads it.
     */
    private lateinit var mPresenter: TrPresenter
    /**
     * Scroll index passed to the list fragment as LIST_POSITION; updateListPosition sets it after
     * each step edit.
     */
    internal var listPosition: Int = 0
    internal var mInterstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setLayout()

        attachPresenter()

        // A false flag means the help has not been shown yet; it is set to true right after, and
        // when prefs is null nothing is shown.
        if (AppData.prefs?.trShowUsesFirstTime == false) {
            openHelpDialog(Techniques.TRANSFORMATION, TechBaseActivity.HelpType.HOW_USE)
            AppData.prefs?.trShowUsesFirstTime = true
        }

        // Loaded at creation so it can already be loaded when showAd is called on leaving.
        mInterstitialAd = AdsLoad.loadInstertitialAd(this, this)

    }

    /**
     * Funcion para configurar el Presenter
     */
    override fun attachPresenter() {
        // Null means a fresh start; otherwise the presenter kept across the configuration change
        // is reused.
        if (lastCustomNonConfigurationInstance == null) {
            mPresenter = TrPresenter()
            // The intent must carry a FileData under FILE_DATA_OBJECT, or this cast throws.
            val data = intent.extras.getSerializable(Bundles.FILE_DATA_OBJECT) as FileData
            mOpenFromExternal = (intent.extras.getBoolean(Bundles.OPENNING_EXTERNAL_FILE, false))
            val onlineFileStatus = intent.extras.getSerializable(Bundles.ONLINE_FILE_STATUS) as? OnlineFileStatus
            mPresenter.attachView(this)
            mPresenter.initTech(data, onlineFileStatus)

            // Defaults to saved, but a file opened from outside always starts unsaved, so leaving
            // will prompt to save it.
            mPresenter.guardado = intent.extras.getBoolean(Bundles.SAVED_DATA, true) && !mOpenFromExternal
            launchListFragment()
        } else {
            // Reattaches the kept presenter to this new view and re-inits it from its own stored
            // values; no fragment is launched on this path.
            mPresenter = lastCustomNonConfigurationInstance as TrPresenter
            mPresenter.attachView(this)
            mPresenter.initPresenter(mPresenter.mTechName, mPresenter.mTopic, mPresenter.mFileName)
        }
    }

    override fun addNewIdea() {

        // Empty list edits a new step numbered 0; below the limit the new step goes after the
        // second-to-last step, e.g. with 3 steps after stepsList[1].number; at the limit only a
        // snackbar is shown.
        if (mPresenter.stepsList.isEmpty()) {
            launchEditIdeaFragment(TrIdea(0, ""))
        } else if (mPresenter.stepsList.size < Limits.MAX_PASOS_PERMITIDOS) {
            insertAfter(TrIdea(mPresenter.stepsList[mPresenter.stepsList.size - 2].number, ""))
        } else {
            showSnackBar(SnackText.TR_MAX_STEPS)
        }
    }

    override fun insertAfter(step: TrIdea) {

        // The presenter renumbers the list to make room and returns the step that the edit
        // fragment then fills in.
        launchEditIdeaFragment(mPresenter.renumberStepsToInsert(step))
    }

    override fun editReNumberedStep(step: TrIdea) {

        launchEditIdeaFragment(step)
    }

    /*
    *   Funcion para lanzar el fragment de mostrar la lista de pasos
     */
    override fun launchListFragment() {
        // Creamos una transaction para lanzar los fragments
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // Creamos el fragment con la lista
        val stepsListFragment: TrStepsListFragment = TrStepsListFragment()
        // Pasamos la posicion de la lista
        val bundle: Bundle = Bundle()
        // The fragment restores the scroll to listPosition and gets the technique use by its enum
        // name.
        bundle.putInt(Bundles.LIST_POSITION, listPosition)
        bundle.putString(Bundles.TECH_USE, mPresenter.useFor.name)
        stepsListFragment.arguments = bundle

        // Reemplazamos el contenido y lo añadimos al stack
        fragmentTransaction.replace(R.id.content, stepsListFragment)
        // Each launch is pushed on the back stack, like launchEditIdeaFragment.
        fragmentTransaction.addToBackStack(null)

        // Y lo lanzamos
        fragmentTransaction.commit()

        // Back arrow on the list, cancel icon on the edit screen.
        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_arrow_back)

        // The FAB is shown only when the use is neither EXAMPLE nor ONLINE_FILE; otherwise its
        // visibility is not changed here.
        if (mPresenter.useFor != TecUses.EXAMPLE && mPresenter.useFor != TecUses.ONLINE_FILE) showFAButton(true)

        mAdView?.visibility = View.VISIBLE
    }

    /*
    *   Funcion para lanzar el fragment de editar una idea
     */
    override fun launchEditIdeaFragment(idea: TrIdea) {
        // Creamos una transaction para lanzar el fragment
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // Creamos el fragment para editar una idea
        val editDragIdea: TrEditStepFragment = TrEditStepFragment()
        // Pasamos los datos de la idea con la que trabajar
        if (idea.number == -1) idea.stepText = mPresenter.mTopic
        // A step numbered -1 marks the topic, so its text was just prefilled with the current
        // topic before bundling.
        val bundle: Bundle = Bundle()
        bundle.putSerializable(Bundles.IDEA_OBJECT, idea)
        editDragIdea.arguments = bundle
        // Reemplazamos el content por el nuevo fragment y lo lanzamos
        fragmentTransaction.replace(R.id.content, editDragIdea)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()

        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_cancel)

        showFAButton(false)
        // The banner is hidden while editing and made visible again by launchListFragment.
        mAdView?.visibility = View.GONE
    }

    /*
    *   Funcion para volver a la pantalla de seleccion de archivos o lanzar el mensaje si tenemos datos para guardar
     */
    override fun goToFileList() {
        // When saved, the ad is shown; otherwise a dialog offers to save and exit, or to mark the
        // data saved and call this method again, which then takes the saved branch.
        if (mPresenter.guardado) {
            showAd()
        } else {
            val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            builder.setMessage(getString(R.string.guardar_antes))
            builder.setPositiveButton(getString(R.string.guardar), { di, i ->
                mPresenter.saveFile(true)
            })
            builder.setNegativeButton(getString(R.string.salir_sin), { di, i ->
                mPresenter.guardado = true
                goToFileList()
            })
            builder.show()
        }
    }

    /*
    *   Funcion para devolver la lista de ideas
     */
    override fun getIdeasList(): MutableList<TrIdea> = mPresenter.stepsList

    /*
    *   Funcion para modificar el tema
     */
    override fun modifyTopic() {
        // -1 is the topic marker that launchEditIdeaFragment and editIdeaOfList check for.
        launchEditIdeaFragment(TrIdea(-1, ""))
    }

    /*
    *   Funcion para actualizar una idea
     */
    override fun editIdeaOfList(ideaEdited: TrIdea) {

        // Topic edits mark the file unsaved here; step edits go to the presenter through
        // setListIdea.
        if (ideaEdited.number == -1) {
            mPresenter.mTopic = ideaEdited.stepText
            mPresenter.guardado = false
            setTopicText(ideaEdited.stepText)
        } else {
            mPresenter.setListIdea(ideaEdited)
            updateListPosition(ideaEdited)
        }

        // Temporary data is stored after every edit, of both the topic and steps.
        mPresenter.saveTemporalData()

        // Si el fragmento activo es el editar idea volvemos a la pantalla de lista
        if (supportFragmentManager.findFragmentById(R.id.content) is EditIdeaBaseFragment) {
            launchListFragment()
        }

    }

    fun updateListPosition(idea: TrIdea) {
        // Uses the first step with the same number; with no match the position is the last index
        // when there are at least 2 steps and the last step's number is lower, else 0. E.g.
        // numbers [1,2,3] and idea 5 give 2.
        val listOfNumber = mPresenter.stepsList.filter { it.number == idea.number }
        if (listOfNumber.isEmpty()) {
            listPosition = if (mPresenter.stepsList.size > 1 && mPresenter.stepsList[mPresenter.stepsList.size - 1].number < idea.number) {
                mPresenter.stepsList.size - 1
            } else {
                0
            }
        } else {
            listPosition = mPresenter.stepsList.indexOf(listOfNumber[0])
        }
    }

    /**
     * Left empty in this activity.
     */
    override fun reloadIdeasList() {
    }

    /*
    *   Funcion para guardar el archivo
     */

    fun saveFile(exitAfterSave: Boolean) {
        mPresenter.saveFile(exitAfterSave)
    }

    override fun fileAction(action: FileActions) {

        // The options menu is closed before any action runs.
        closeOptionsMenu()

        when (action) {

            FileActions.SAVE -> mPresenter.saveFile(false)

            FileActions.SAVE_AND_EXIT -> mPresenter.saveFile(true)

            FileActions.SHARE_FILE -> mPresenter.compartirArchivo()

            FileActions.EXPORT_TO_PDF -> mPresenter.exportToPDF()

            // Evaluating ideas does nothing for this technique.
            FileActions.EVALUATE_IDEAS -> return

            // The exercise's FileData is looked up from the technique name and the current file
            // name.
            FileActions.INIT_EXERCISE -> initExercise(ExercisesOperations.getExerciseFileDataByFilename(this, mPresenter.mTechName, mPresenter.mFileName))

            FileActions.OPEN_DRAWER -> {
                // Drawer contents are filled before the drawer is opened from the end side and
                // unlocked.
                mPresenter.setDrawerData()
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.END)
                findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }

            FileActions.CHANGE_NAME -> mPresenter.changeFileName()

            FileActions.DELETE_FILE -> mPresenter.deleteFile()

        }
    }

    fun showAd() {
        // This activity is passed as the AdsLoadCallback for the interstitial.
        AdsLoad.displayInterstitial(this, mInterstitialAd, this)
    }

    override fun getPresenter(): TechBasePresenter = mPresenter

    override fun salir() {
        // Opens the dashboard for this technique, then finishes this activity.
        DashboardActivity.openDashboard(this, mPresenter.mTechName, true)
        finish()
    }

}
