/*
 * Runs the six thinking hats technique screen by swapping an ideas-list fragment and an edit-idea
 * fragment inside the content container, while ShPresenter holds the ideas, topic, file state and
 * saved flag. The presenter is created from the launching intent's extras, or reused from the
 * retained non-configuration instance after a configuration change. Fragments call back through
 * ShFragmentDelegate: an idea (number -1 meaning the topic) goes to launchEditIdeaFragment,
 * returns through editIdeaOfList, and the list is then relaunched. Leaving goes through
 * goToFileList, which asks to save when the presenter's saved flag is false and otherwise shows
 * the interstitial ad.
 */
package es.pelvifen.creativity.views.techniques.sixhats.view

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
import es.pelvifen.creativity.model.ideaslists.ShIdea
import es.pelvifen.creativity.utils.common.AdsLoad
import es.pelvifen.creativity.utils.common.ExercisesOperations
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.sixhats.fragments.ShEditIdeaFragment
import es.pelvifen.creativity.views.techniques.sixhats.fragments.ShIdeasListFragment
import es.pelvifen.creativity.views.techniques.sixhats.interfaces.ShFragmentDelegate

/**
 * Fragments reach the presenter only through the delegate methods implemented here, and ad results
 * come back through AdsLoadCallback.
 */
class ShActivity : TechBaseActivity(), AdsLoad.AdsLoadCallback, ShFragmentDelegate {

    /**
     * Loaded once in onCreate and handed to displayInterstitial whenever showAd runs.
     */
    internal var mInterstitialAd: InterstitialAd? = null
    /**
     * Assigned in attachPresenter, so every other method depends on onCreate having called it
     * first.
     */
    private lateinit var mPresenter: ShPresenter

    /** Activity Life Cycle  */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must exist before attachPresenter, because launchListFragment looks up the
        // toolbar view.
        setLayout()
        attachPresenter()
        //Show how use the technique if its first time
        val prefs = AppData.prefs
        // The flag is set right after showing the help, so it appears only on the first use; with
        // no prefs object nothing is shown.
        if (prefs != null && !prefs.shShowUsesFirstTime) {
            openHelpDialog(Techniques.SIX_THINKING_HATS, TechBaseActivity.HelpType.HOW_USE)
            prefs.shShowUsesFirstTime = true
        }
        //Load Ad
        mInterstitialAd = AdsLoad.loadInstertitialAd(this, this)
    }

    /** [ShFragmentDelegate] methods  */

    override fun attachPresenter() {
        // A retained presenter already holds the ideas and state, so that branch only reattaches
        // the view and reinitialises it with its own stored name, topic and file name, without
        // relaunching the list fragment.
        if (lastCustomNonConfigurationInstance == null) {
            mPresenter = ShPresenter()
            val extras = intent.extras
            // The file data extra is required: the non-null cast throws if it is missing.
            val data = extras.getSerializable(Bundles.FILE_DATA_OBJECT) as FileData
            mOpenFromExternal = extras.getBoolean(Bundles.OPENNING_EXTERNAL_FILE, false)
            // The safe cast leaves the status null when the extra is absent, and the rest of the
            // class reads null as an offline file.
            val onlineFileStatus = extras.getSerializable(Bundles.ONLINE_FILE_STATUS) as? OnlineFileStatus
            val guests = extras.getStringArrayList(Bundles.COLLABORATION_GUESTS)
            mPresenter.attachView(this)
            mPresenter.initWithTechAndStatus(data, onlineFileStatus, guests)
            // A file opened from outside always starts unsaved, so leaving it triggers the save
            // prompt; otherwise the caller's flag is used, defaulting to saved.
            mPresenter.guardado = extras.getBoolean(Bundles.SAVED_DATA, true) && !mOpenFromExternal
            launchListFragment()
        } else {
            mPresenter = lastCustomNonConfigurationInstance as ShPresenter
            mPresenter.attachView(this)
            mPresenter.initPresenter(mPresenter.mTechName, mPresenter.mTopic, mPresenter.mFileName)
        }
    }

    override fun addNewIdea() {
        // Idea numbers start at 0. Each new idea takes the last list entry's number plus one, so a
        // list ending with idea 4 gets a new idea numbered 5. An empty list of a closed
        // collaboration goes on to the closed check below.
        if (mPresenter.ideasList.isEmpty() && mBasePresenter.mCollaborativeEditable) {
            launchEditIdeaFragment(ShIdea(0, "", ""))
        } else {
            if (mPresenter.mOnlineStatus == null) {
                // Offline file: for example, a last entry numbered 7 makes the new idea 8.
                launchEditIdeaFragment(ShIdea(mPresenter.ideasList[mPresenter.ideasList.size - 1].number + 1, "", ""))
            } else {
                // Online files refuse new ideas once the collaboration is closed.
                if (mPresenter.mLastSavedFileData.onlinemodified == "collaboration_closed") {
                    showSnackBar(SnackText.COLLABORATIVE_FILE_CLOSED)//Avisa que el archivo esta cerrado y no se pueden hacer modificaciones
                } else {
                    launchEditIdeaFragment(ShIdea(mPresenter.ideasList[mPresenter.ideasList.size - 1].number + 1, "", ""))
                }

            }

        }
    }

    override fun launchListFragment() {
        val ft = supportFragmentManager.beginTransaction()
        val listFrag = ShIdeasListFragment()
        //Datos que le paso
        val args = Bundle()
        // The position stored by updateListPosition travels with the fragment, together with the
        // use mode name.
        args.putInt(Bundles.LIST_POSITION, mPresenter.listPosition)
        args.putString(Bundles.TECH_USE, mPresenter.useFor.name)

        listFrag.arguments = args
        ft.replace(R.id.content, listFrag)
        // Each screen swap goes on the back stack.
        ft.addToBackStack(null)
        ft.commit()
        val myToolbar = findViewById<View>(R.id.tool_bar) as Toolbar
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        //Muestro el boton Flotante si aplica
        when (mPresenter.useFor) {
            TecUses.EXAMPLE -> {
            }
            TecUses.ONLINE_FILE -> {
            }
            else ->
                //Si se puede editar muestro el boton
                if (mBasePresenter.mCollaborativeEditable) {
                    showFAButton(true)
                }
        }
        // The banner is visible on the list and hidden while editing.
        mAdView?.visibility = View.VISIBLE
    }

    override fun launchEditIdeaFragment(idea: ShIdea) {
        val ft = supportFragmentManager.beginTransaction()
        val editFrag = ShEditIdeaFragment()
        //Arreglar idea si es el topic
        if (idea.number == -1) {
            idea.idea = mPresenter.mTopic
        }
        val args = Bundle()
        args.putSerializable(Bundles.IDEA_OBJECT, idea)
        editFrag.arguments = args

        ft.replace(R.id.content, editFrag)
        ft.addToBackStack(null)
        ft.commit()
        val myToolbar = findViewById<View>(R.id.tool_bar) as Toolbar
        myToolbar.setNavigationIcon(R.drawable.ic_cancel)
        showFAButton(false)
        // Remembers the edited idea's position so the relaunched list gets it.
        mPresenter.updateListPosition(idea)
        mAdView?.visibility = View.GONE
    }

    override fun goToFileList() {
        // Saved: go straight to the ad. Unsaved: the dialog either saves and exits, or marks the
        // data saved and calls this method again, which then takes the ad path.
        if (mPresenter.guardado)
            showAd()
        else {
            val dialogBuilder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            dialogBuilder.setMessage(getString(R.string.guardar_antes))
            dialogBuilder.setPositiveButton(getString(R.string.guardar)) { _, _ ->
                mPresenter.saveFile(true)
            }
            dialogBuilder.setNegativeButton(getString(R.string.salir_sin)) { _, _ ->
                mPresenter.guardado = true
                goToFileList()
            }
            dialogBuilder.show()
        }
    }

    override fun getIdeasList(): List<ShIdea> {
        return mPresenter.ideasList
    }

    override fun modifyTopic() {
        launchEditIdeaFragment(ShIdea(-1, "", ""))
    }

    override fun editIdeaOfList(ideaEdited: ShIdea) {
        // Non-collaborative edits change local data only: the topic change marks the file unsaved,
        // then temporary data is stored before returning to the list.
        if (mPresenter.useFor != TecUses.COLLABORATE_FILE) {//Cambio normal de datos, SOLAMENTE CAMBIO LOS DATOS
            if (ideaEdited.number == -1) {//Si es un cambio de topic
                mPresenter.mTopic = ideaEdited.idea
                mPresenter.guardado = false//Cambio no guardado del topic
                setTopicText(ideaEdited.idea)
            } else {
                mPresenter.setListIdea(ideaEdited)
            }
            //Guardo los datos temporales y vuelvo a la lista
            mPresenter.saveTemporalData()
            mPresenter.updateListPosition(ideaEdited)
            launchListFragment()
        } else {
            //SI ES COLABORATIVO TENGO QUE AGREGAR O VER SI LO CANCELO SI LA IDEA REGISTRA VACIA
            if (ideaEdited.idea.isEmpty()) {//Si la idea se editó como vacia, simplemente canceló la acción, no la cambió
                launchListFragment()
            } else {//Si se agregó una idea en la lista del colaborativo
                // The list is not relaunched here; the presenter handles the addition.
                mPresenter.addCollaboratingIdea(ideaEdited)
            }
        }
    }

    /**
     * Public entry that lets callers outside the delegate trigger a save, optionally exiting
     * afterwards.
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
            // Evaluating ideas has no action on this screen.
            FileActions.EVALUATE_IDEAS -> {
            }
            FileActions.INIT_EXERCISE -> initExercise(ExercisesOperations.getExerciseFileDataByFilename(this, mPresenter.mTechName, mPresenter.mFileName))
            FileActions.OPEN_DRAWER -> {
                // The drawer contents are filled before it opens, and it is unlocked so it can be
                // swiped.
                mPresenter.setDrawerData()
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.END)
                findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
            FileActions.CHANGE_NAME -> mPresenter.changeFileName()
            FileActions.DELETE_FILE -> mPresenter.deleteFile()
            FileActions.SHOW_GUESTS -> openGuestsDialog()
        }
    }

    fun showAd() {
        // This activity is passed as the callback for the ad's result.
        AdsLoad.displayInterstitial(this, mInterstitialAd, this)
    }

    override fun salir() {
        // Opens the dashboard for this technique, then finishes so this screen leaves the task.
        DashboardActivity.openDashboard(this, mPresenter.mTechName, true)
        finish()
    }

    override fun getPresenter(): TechBasePresenter {
        return mPresenter
    }

    override fun getOnlineStatus(): OnlineFileStatus? {
        return if (mPresenter.mOnlineStatus == null) {
            null
        } else mPresenter.mOnlineStatus
    }//Si no es en linea

    override fun reloadIdeasList() {
        // Only a visible list fragment is refreshed; when the edit fragment is showing, the call
        // does nothing.
        if (supportFragmentManager.findFragmentById(R.id.content) is ShIdeasListFragment) {
            (supportFragmentManager.findFragmentById(R.id.content) as ShIdeasListFragment).dataChanged()
        }
    }

}
