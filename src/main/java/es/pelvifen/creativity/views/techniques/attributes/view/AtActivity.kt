package es.pelvifen.creativity.views.techniques.attributes.view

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
import es.pelvifen.creativity.model.ideaslists.AtIdea
import es.pelvifen.creativity.model.ideaslists.AtIdea.Improvement
import es.pelvifen.creativity.utils.common.AdsLoad
import es.pelvifen.creativity.utils.common.ExercisesOperations
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.views.CustomFontRegular
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.attributes.fragments.AtEditIdeaFragment
import es.pelvifen.creativity.views.techniques.attributes.fragments.AtIdeasListFragment
import es.pelvifen.creativity.views.techniques.attributes.interfaces.AtFragmentDelegate

class AtActivity : TechBaseActivity(), AtFragmentDelegate, AdsLoad.AdsLoadCallback {

    private lateinit var mPresenter: AtPresenter
    internal var listPosition: Int = 0
    internal var mInterstitialAd: InterstitialAd? = null

    override fun onCreate (savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout()

        attachPresenter()

        //Abre la ventana de ayuda solo la primera vez que se usa esta técnica
        if (AppData.prefs!= null && !AppData.prefs!!.atShowUsesFirstTime) {
            openHelpDialog(Techniques.ATTRIBUTES_IMPROVEMENTS, HelpType.HOW_USE)
            // The flag is set right after the dialog opens, so the help appears only on the first
            // use of this technique.
            if (AppData.prefs!= null)AppData.prefs!!.atShowUsesFirstTime = true
        }
        //carga el anuncio intersticial
        mInterstitialAd = AdsLoad.loadInstertitialAd(this, this)
    }

    override fun reloadIdeasList() {}

    override fun attachPresenter() {

        // A new presenter is created unless one was retained across a configuration change
        if (lastCustomNonConfigurationInstance == null) {

            mPresenter = AtPresenter()

            val extras = intent.extras

            // FILE_DATA_OBJECT must be in the extras, since this cast fails on null, while
            // ONLINE_FILE_STATUS may be missing and then is null.
            val fileDataObject = extras.getSerializable(Bundles.FILE_DATA_OBJECT) as FileData
            mOpenFromExternal = extras.getBoolean(Bundles.OPENNING_EXTERNAL_FILE, false)
            val onlineFileStatus = extras.getSerializable(Bundles.ONLINE_FILE_STATUS) as? OnlineFileStatus

            mPresenter.attachView(this)
            mPresenter.initTech(fileDataObject,onlineFileStatus)

            // A file opened from outside always starts as unsaved, even when SAVED_DATA says true;
            // if SAVED_DATA is absent the file counts as saved.
            mPresenter.guardado = extras.getBoolean(Bundles.SAVED_DATA, true) && !mOpenFromExternal

            launchListFragment()

        } else {
            // The retained presenter keeps its data and is re-bound to this view with its own
            // stored name, topic and file name; the list fragment is not launched again because
            // the fragment manager restores the fragments.
            mPresenter = lastCustomNonConfigurationInstance as AtPresenter
            mPresenter.attachView(this)
            mPresenter.initPresenter(mPresenter.mTechName,mPresenter.mTopic, mPresenter.mFileName)
        }
    }

    //if there no ideas in the list, the new idea number is 0
    override fun addNewIdea() {

        var newIdeaNumber: Int
        if (mPresenter.ideasList.isEmpty()){
            newIdeaNumber = 0
            launchEditAtrImpFragment(null, AtIdea(newIdeaNumber,"", emptyList()))

        }else{
            //if there are ideas but less than the max allowed
            if (mPresenter.ideasList.size < Limits.MAX_ATRIBUTOS_PERMITIDOS) {
                // The new number is the last idea's number plus one, not the list size, so numbers
                // freed by deletions are not reused; with ideas numbered 0, 1 and 3 the new idea
                // gets 4.
                newIdeaNumber = mPresenter.ideasList[mPresenter.ideasList.size - 1].number +1
                launchEditAtrImpFragment(null, AtIdea(newIdeaNumber,"", emptyList()))

                //if the number of ideas has reached its maximum allowed
            }else{
                showSnackBar(SnackText.MAX_ATRIBUTES)
            }
        }
    }

    // Shows the ideas list and updates the toolbar, the FAB, the empty list message and the banner
    override fun launchListFragment() {

        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()

        val fragment = AtIdeasListFragment()
        val arguments = Bundle()
        arguments.putInt(Bundles.LIST_POSITION, listPosition)

        // The type of use of the file is passed to the list fragment
        arguments.putString(Bundles.TECH_USE, mPresenter.useFor.name)

        fragment.arguments = arguments
        transaction.replace(R.id.content, fragment)
        // Each list or edit screen is pushed onto the back stack.
        transaction.addToBackStack(null)
        transaction.commit()

        /*
        The toolbar shows the back arrow. The button to add a new attribute is shown
        unless the file is an example or an online file.
        */

        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_arrow_back)

        // The button to add an attribute is shown only when the file is neither an example nor an
        // online file.
        if (mPresenter.useFor != TecUses.EXAMPLE ) {
            if (mPresenter.useFor != TecUses.ONLINE_FILE)
                showFAButton(true)
        }
        // If there are no ideas in the list, the message saying there are no attributes appears
        val noAttributesTV = findViewById<CustomFontRegular>(R.id.no_attributes_textview)
        if (mPresenter.ideasList.isEmpty())
            noAttributesTV.visibility = View.VISIBLE
        else{
            noAttributesTV.visibility = View.GONE
        }

        mAdView?.visibility = View.VISIBLE
    }

    // If the object 'atrib' comes with a 'number' of -1, it means that you want to edit the title
    override fun launchEditAtrImpFragment(impr: Improvement?, atrib: AtIdea) {

        val transaction = supportFragmentManager.beginTransaction()

        val atrFragment = AtEditIdeaFragment()
        // The number -1 marks the topic, so the edit fragment receives the presenter's current
        // topic as the text to edit.
        if (atrib.number == -1) atrib.attribute = mPresenter.mTopic

        val arguments = Bundle()
        arguments.putSerializable(Bundles.IDEA_OBJECT, impr)
        arguments.putSerializable(Bundles.FROM_OBJECT, atrib)
        atrFragment.arguments = arguments

        transaction.replace(R.id.content, atrFragment)
        transaction.addToBackStack(null)
        transaction.commit();

        /*
        If the fragment to edit an attribute or improvement is displayed, we display the cancel icon
        so the user is informed that he has to return to the list and the button to add a new attribute is removed.
        Also, the empty list message and the banner are hidden.
        */
        findViewById<Toolbar>(R.id.tool_bar).setNavigationIcon(R.drawable.ic_cancel)
        showFAButton(false)
        val noAttributesTV = findViewById<CustomFontRegular>(R.id.no_attributes_textview)
        noAttributesTV.visibility = View.GONE

        mAdView?.visibility = View.GONE
    }

    /* If the file is saved, the ad is shown before leaving the activity.
    Otherwise the user is asked whether to save the file or to leave without saving.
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

    override fun getIdeasList(): List<AtIdea> {
        return mPresenter.ideasList
    }

    /*
    The object 'AtIdea' is created with an empty text and a number '-1' so that when editing
    the item it is known that it is the title of the file; its text is taken from the variable
    'mTopic' of the presenter.
    */
    override fun modifyTopic() {
        launchEditAtrImpFragment(null, AtIdea(-1, "", emptyList()))
    }

    /* Save the modifications made to the list item in the presenter data, then
     switches to the list fragment.*/
    override fun editIdeaOfList(impr: Improvement?, atrib: AtIdea) {

        //*** If you're trying to edit the title ***
        if (atrib.number == -1) {
            // Changing the topic marks the file as unsaved, so leaving asks whether to save.
            mPresenter.mTopic = atrib.attribute
            mPresenter.guardado = false

            //Update the topic text view
            setTopicText(atrib.attribute)

            //*** If you try to edit an idea **
        } else {
            //Update the data listed in the presenter
            mPresenter.setListIdea(impr, atrib)
            //Asegura que exista el elemento en la lista para desplazar hacia él
            updateListPosition(atrib)
        }
        // Persists the changes temporarily
        mPresenter.saveTemporalData()
        launchListFragment()
    }

    /* If the item number is different to -1 it means that the user is editing an element other than the title.
    In this case, we must ensure that the ideas list contains that element otherwise the scroll method will point in a
    wrong direction.*/

    fun updateListPosition(atrib: AtIdea) {
        val selectedIdea = mPresenter.ideasList.filter { idea -> idea.number == atrib.number}
        // No idea with that number is in the list, so the list goes back to position 0.
        if (selectedIdea.isEmpty()) listPosition = 0    //new idea
        else listPosition = atrib.number
    }

    fun saveFile(exitAfterSave: Boolean){
        mPresenter.saveFile(exitAfterSave)
    }

    override fun fileAction(action: FileActions) {
        // The options menu is closed before any action, including actions that open a dialog or
        // the drawer.
        closeOptionsMenu()
        when(action){
            FileActions.SAVE -> mPresenter.saveFile(false)
            FileActions.SAVE_AND_EXIT -> mPresenter.saveFile(true)
            FileActions.SHARE_FILE -> mPresenter.compartirArchivo()
            FileActions.EXPORT_TO_PDF -> mPresenter.exportToPDF()
            FileActions.EVALUATE_IDEAS -> {}
            FileActions.INIT_EXERCISE -> {
                initExercise(ExercisesOperations.getExerciseFileDataByFilename(this, mPresenter.mTechName, mPresenter.mFileName))
            }
            FileActions.OPEN_DRAWER -> {
                mPresenter.setDrawerData()
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.END)
                // Lock mode 0 unlocks the drawer so it can be opened and closed by swiping.
                findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
            FileActions.CHANGE_NAME -> mPresenter.changeFileName()
            FileActions.DELETE_FILE -> mPresenter.deleteFile()
        }
    }
    override fun getPresenter(): TechBasePresenter {
        return mPresenter
    }

    //------------ begin interstitial ad
    //Shows the interstitial ad
    fun showAd(){
        AdsLoad.displayInterstitial(this, mInterstitialAd, this)
    }

    //opens the dashboard and closes this activity
    override fun salir() {
        DashboardActivity.openDashboard(this, mPresenter.mTechName,true)
        finish()
    }
    //-------------end interstitial ad

}
