package es.pelvifen.creativity.views.techniques.randomwords.view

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
import es.pelvifen.creativity.model.ideaslists.RwIdea
import es.pelvifen.creativity.utils.common.AdsLoad
import es.pelvifen.creativity.utils.common.ExercisesOperations
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.randomwords.fragments.RwEditWordFragment
import es.pelvifen.creativity.views.techniques.randomwords.fragments.RwWordsListFragment
import es.pelvifen.creativity.views.techniques.randomwords.interfaces.RwFragmentDelegate

class RwActivity : TechBaseActivity(), AdsLoad.AdsLoadCallback, RwFragmentDelegate {
    internal var mInterstitialAd: InterstitialAd? = null //anuncio interstitial
    internal var lineasArchivo: ArrayList<String> =
        ArrayList() //las palabras o frases que salen del archivo separadas cada una en una línea
    private lateinit var mPresenter: RwPresenter
    private val techName = Techniques.RANDOM_WORDS
    internal var textoEscrito: String? = null
    internal var posicion: Int = 0

    //Cuando se crea esta actividad, hay una ayuda
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout()
        attachPresenter()
        //para que solo salga una vez: la 1ª vez que se abra esta técnica
        if (AppData.prefs != null) {
            // The flag is set right after the help is shown, so it appears only the first time
            // this technique is opened while prefs exist.
            if (!AppData.prefs!!.rwShowUsesFirstTime) {
                openHelpDialog(Techniques.RANDOM_WORDS, TechBaseActivity.HelpType.HOW_USE)
                AppData.prefs?.rwShowUsesFirstTime = true
            }
        }
        // Loading at creation lets the interstitial be ready when showAd is called on exit.
        mInterstitialAd = AdsLoad.loadInstertitialAd(this, this)
    }

    override fun attachPresenter() {
        // A non-null retained instance means the activity was recreated, for example by rotation,
        // and the presenter survived. Only then is it reused and reattached, with no intent extras
        // read again and no list fragment launched.
        when (lastCustomNonConfigurationInstance) {
            null -> {
                mPresenter = RwPresenter()
                val fileData =
                    intent.extras!!.getSerializable(Bundles.FILE_DATA_OBJECT) as FileData
                mOpenFromExternal = intent.extras!!.getBoolean(Bundles.OPENNING_EXTERNAL_FILE, false)
                val onlinefs =
                    intent.extras!!.getSerializable(Bundles.ONLINE_FILE_STATUS) as? OnlineFileStatus
                val guestsList = intent.extras!!.getStringArrayList(Bundles.COLLABORATION_GUESTS)
                mPresenter.attachView(this)
                mPresenter.initWithTechAndStatus(fileData, onlinefs, guestsList)
                // A file opened from outside always starts as unsaved, so leaving it triggers the
                // save prompt even if the extras say it was saved.
                mPresenter.guardado = intent.extras!!.getBoolean(Bundles.SAVED_DATA, true) && !mOpenFromExternal
                launchListFragment()
            }
            else -> {
                mPresenter = lastCustomNonConfigurationInstance as RwPresenter
                mPresenter.attachView(this)
                mPresenter.initPresenter(mPresenter.mTechName, mPresenter.mTopic, mPresenter.mFileName)
            }
        }

    }


    /** Añadir nuevo elemento a la lista de ideas  */
    override fun addNewIdea() {
        // This clears any leftover draft text, so a new idea's editor starts empty.
        mPresenter.mTemporalWord = ""
        when {
            // The new idea's number is the last idea's number plus one, so the list is expected to
            // be ordered by number. With last number 4 the new idea gets 5. An empty list starts
            // at 0 and skips the size limit while the file is editable; a closed collaboration
            // goes on to the online check below.
            mPresenter.ideasList.isEmpty() && mBasePresenter.mCollaborativeEditable -> launchEditIdeaFragment(RwIdea(0, ""))
            mPresenter.mOnlineStatus == null -> {//modo normal
                if (mPresenter.ideasList.size < Limits.MAX_PALABRAS_PERMITIDAS_RW)
                    launchEditIdeaFragment(RwIdea(mPresenter.ideasList[mPresenter.ideasList.size - 1].number + 1,""))
                else
                    showSnackBar(SnackText.MAX_RANDOM_WORDS)
            }
            else -> { //modo online
                // A closed collaboration blocks adding before the size limit is even checked.
                if (mPresenter.mLastSavedFileData.onlinemodified == "collaboration_closed")
                    showSnackBar(SnackText.COLLABORATIVE_FILE_CLOSED)
                else if (mPresenter.ideasList.size < Limits.COLLABORATIVE_MAX_IDEAS_RW)
                    launchEditIdeaFragment(RwIdea(mPresenter.ideasList[mPresenter.ideasList.size - 1].number + 1,""))
                else
                    showSnackBar(SnackText.COLLABORATIVE_MAX_IDEAS)
            }
        }
    }


    /** Lanza el fragment de la lista de palabras  */
    override fun launchListFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = RwWordsListFragment()
        val bundle = Bundle()
        bundle.putInt(Bundles.LIST_POSITION, mPresenter.listPosition) // Values to display in the Fragment
        bundle.putString(Bundles.TECH_USE, mPresenter.useFor.name) // Values to display in the Fragment
        fragment.arguments = bundle
        fragmentTransaction.replace(R.id.content, fragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_arrow_back)

        //mostrar el botón flotante de añadir ideas salvo si es un ejemplo,
        //si estás señalado para estar en el archivo online (no es el dueño) o si ya no es editable

        if (mPresenter.useFor != TecUses.EXAMPLE &&
            !(mPresenter.useFor == TecUses.ONLINE_FILE) &&
            mBasePresenter.mCollaborativeEditable
        )
            showFAButton(true)

        mAdView?.visibility = View.VISIBLE
    }

    /** Lanza el fragment para editar una idea (añadir nueva o editar existente) */
    override fun launchEditIdeaFragment(idea :RwIdea) {

        //lanza el fragment en la actividad
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = RwEditWordFragment()

        // Negative numbers are markers rather than list positions. -1 edits the topic and -2 edits
        // "your words", so the editor is prefilled with their current text.
        if (idea.number == -1)
            idea.idea = mPresenter.mTopic
        if (idea.number == -2)
            idea.idea = mPresenter.mYourWords

        val b = Bundle()
        b.putSerializable(Bundles.IDEA_OBJECT, idea)
        fragment.arguments = b
        fragmentTransaction.replace(R.id.content, fragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
        //cambia el icono de la toolbar
        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_cancel)
        //da igual si el anuncio está visible o oculto, se muestra cuando salga de la pantalla de editar idea

        showFAButton(false)
        mPresenter.updateListPosition(idea)

        // The banner is hidden while editing. launchListFragment shows it again.
        mAdView?.visibility = View.GONE

         // This stays non-empty only when editing an existing idea (number 0 or more) of a
         // collaborative file. editIdeaOfList uses an empty value to tell a new collaborative idea
         // from an edit of an existing one.
         mPresenter.mEditCollaboratingIdea =
             if (mPresenter.useFor == TecUses.COLLABORATE_FILE && idea.number >= 0)
                idea.idea //texto previo por si lo modifica
            else "" //si es vacío no es colaboración o estás añadiendo una nueva

    }


    override fun goToFileList() {
        if (mPresenter.guardado) //si no hay cambios
            showAd()//se muestra el anuncio y se sale
        else {
            val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            builder.setMessage(getString(R.string.guardar_antes))
            builder.setPositiveButton(getString(R.string.guardar)) { _, _ ->//si quiere guardar antes -> guardar y cerrar el archivo
                mPresenter.saveFile(true)
            }
            builder.setNegativeButton(getString(R.string.salir_sin)) { _, _ ->//si NO quiere guardar antes de salir
                mPresenter.guardado = true //marcar el archivo como guardado (para evitar la doble pregunta)
                goToFileList()
            }
            builder.show()

        }
    }





    override fun getIdeasList(): MutableList<RwIdea> {
        return mPresenter.ideasList
    }


    override fun getYourWords(): String {
        return mPresenter.mYourWords
    }

    override fun modifyTopic() {
        launchEditIdeaFragment(RwIdea(-1,""))
    }

    /**
     * En modo normal, el cambio se aplica directamente, se guardan los datos temporales y se vuelve a la lista.
     * En modo de colaboración, la idea se añade como nueva o se edita la existente a través del presenter.
     * */
    override fun editIdeaOfList(ideaEdited: RwIdea) {
        if (mPresenter.useFor != TecUses.COLLABORATE_FILE) { //COLABORACIÓN OFFLINE (en la misma pantalla) -> EDICIÓN DE IDEAS DIRECTA SIN CONFIRMACIÓN
            if (ideaEdited.number == -2) { //-2 = tus palabras
                mPresenter.mYourWords = ideaEdited.idea
                mPresenter.guardado = false //se han hecho cambios
            } else if (ideaEdited.number == -1) { //este cambio afecta al título del archivo que se ve en la toolbar
                mPresenter.mTopic = ideaEdited.idea
                mPresenter.guardado = false //se han hecho cambios
                setTopicText(ideaEdited.idea)
            } else
                mPresenter.setListIdea(ideaEdited)

            // Outside collaboration, every edit is stored as temporary data right away, before
            // returning to the list.
            mPresenter.saveTemporalData()
            mPresenter.updateListPosition(ideaEdited)
            launchListFragment()

        } else {
            if (ideaEdited.number == -2){
                mPresenter.changeYourWords(ideaEdited.idea)
            }
            else {
                if (mPresenter.mEditCollaboratingIdea.isEmpty()) { //la idea se está escribiendo porque es nueva
                    // An empty new collaborative idea is treated as cancelled: nothing is sent and
                    // the list is shown again.
                    if (ideaEdited.idea.isEmpty()) //se cancela
                        launchListFragment()
                    else
                        mPresenter.addCollaboratingIdea(ideaEdited)
                } else { //se edita una idea existente
                    mPresenter.updateListPosition(ideaEdited)
                    // The previous text is passed along with the edited idea, so the presenter can
                    // identify which idea changed.
                    mPresenter.editCollaboratingIdea(mPresenter.mEditCollaboratingIdea, ideaEdited)
                }
            }
        }
    }

    override fun getTemporalWord(): String {
        return mPresenter.mTemporalWord
    }

    override fun setTemporalWord(temporalWord: String) {
        mPresenter.mTemporalWord = temporalWord
    }

    fun saveFile(exitAfterSave: Boolean){
        mPresenter.saveFile(exitAfterSave)
    }

    override fun fileAction(action: FileActions) {
        closeOptionsMenu()
        when (action) {
            FileActions.SAVE -> mPresenter.saveFile(false)
            FileActions.SAVE_AND_EXIT -> mPresenter.saveFile(true)
            FileActions.SHARE_FILE -> mPresenter.compartirArchivo()
            FileActions.EXPORT_TO_PDF -> mPresenter.exportToPDF()
            // Evaluating ideas does nothing for this technique.
            FileActions.EVALUATE_IDEAS -> return
            FileActions.INIT_EXERCISE ->
                initExercise(ExercisesOperations.getExerciseFileDataByFilename(
                    this,
                    mPresenter.mTechName,
                    mPresenter.mFileName
                ))
            FileActions.OPEN_DRAWER -> {
                // Drawer data is filled in before the drawer opens, so it shows current values.
                mPresenter.setDrawerData()
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.END)
                findViewById<DrawerLayout>(R.id.drawer_layout)
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
            FileActions.CHANGE_NAME -> mPresenter.changeFileName()
            FileActions.DELETE_FILE -> mPresenter.deleteFile()
            FileActions.SHOW_GUESTS -> openGuestsDialog()
            else -> return
        }
    }

    fun showAd() {
        AdsLoad.displayInterstitial(this, mInterstitialAd, this)
    }

    override fun salir() {
        DashboardActivity.openDashboard(this, mPresenter.mTechName, true)
        // Finishing after opening the dashboard keeps this activity from staying on the back
        // stack.
        finish()
    }



    override fun getPresenter(): TechBasePresenter {
        return mPresenter
    }

    override fun getOnlineStatus(): OnlineFileStatus? {
        return mPresenter.mOnlineStatus
    }

    override fun reloadIdeasList() {
        // The list is refreshed only when the list fragment currently occupies the content area.
        // Otherwise nothing happens.
        if (supportFragmentManager.findFragmentById(R.id.content) is RwWordsListFragment) {
            ((supportFragmentManager.findFragmentById(R.id.content)) as RwWordsListFragment).refreshIdeasList()
        }
    }


}
