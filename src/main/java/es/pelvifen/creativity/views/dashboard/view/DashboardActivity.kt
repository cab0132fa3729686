/*
 * Runs the dashboard screen for a creativity technique. It hosts TechniquesFragment or
 * SearchFragment in dashboard_content and drives a navigation drawer, and it keeps its state
 * (technique, view type, permission flag, file lists) in a DashboardPresenter that survives
 * configuration changes through the retained non-configuration instance. Control enters through
 * openDashboard, then onCreate and attachPresenter, which either build a new presenter from the
 * intent extras or reattach the retained one. The fragments then call back through the delegate
 * methods to read lists, change the view type or open files. Every path that opens a file or
 * another screen finishes this activity afterwards.
 */
package es.pelvifen.creativity.views.dashboard.view

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.base.BaseActivity
import es.pelvifen.creativity.model.DashboardMessageType
import es.pelvifen.creativity.model.DashboardViewType
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.AdsLoad
import es.pelvifen.creativity.utils.common.Analytics
import es.pelvifen.creativity.utils.constants.BasicProText
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.DatabaseKeys
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.datafiles.CloudOperations
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.views.CustomFontBold
import es.pelvifen.creativity.utils.views.CustomFontRegular
import es.pelvifen.creativity.utils.views.Rotate
import es.pelvifen.creativity.utils.views.actionCancelDialog
import es.pelvifen.creativity.views.access.LoginActivity
import es.pelvifen.creativity.views.collaborativefiles.view.CollaborativeActivity
import es.pelvifen.creativity.views.dashboard.fragments.SearchFragment
import es.pelvifen.creativity.views.dashboard.fragments.TechniquesFragment
import es.pelvifen.creativity.views.dashboard.interfaces.DashboardFragmentDelegate
import es.pelvifen.creativity.views.dashboard.interfaces.DashboardInterface
import es.pelvifen.creativity.views.onlinefiles.view.OnlineFilesActivity
import es.pelvifen.creativity.views.recycler.view.RecyclerActivity

import java.io.Serializable
import java.util.Calendar

class DashboardActivity : BaseActivity(), DashboardInterface,
        DashboardFragmentDelegate, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned only in attachPresenter, so that must run before any delegate call. The same object
     * is passed on to the next activity instance after a rotation, which is why view state lives
     * here and not in fields of the activity.
     */
    private lateinit var mPresenter: DashboardPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard_activity)

        // Runs after setContentView because setupView and the fragment transactions need the
        // toolbar and the dashboard_content container to exist.
        attachPresenter()

        // NAVIGATION DRAWER
        val toggle = ActionBarDrawerToggle(
                this,
                findViewById<DrawerLayout>(R.id.dashboard_drawer_layout),
                findViewById<Toolbar>(R.id.toolbar),
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)

        findViewById<DrawerLayout>(R.id.dashboard_drawer_layout).addDrawerListener(toggle)
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState()

        // SELECT ITEM ON NAVIGATION VIEW LISTENER
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
    }

    /**__________________________ PRESENTER __________________________________*/
    override fun attachPresenter() {
        // Holds whatever onRetainCustomNonConfigurationInstance returned from the previous
        // instance, and is null on a fresh start.
        val prevPresenter = getLastCustomNonConfigurationInstance()

        if (prevPresenter == null) {
            mPresenter = DashboardPresenter()

            // These extras are written by openDashboard: a technique key and the EXIT_FROM_FILE
            // flag.
            val bundle = intent.extras

            // attachView comes before mTechType is set, and initPresenter comes last, so the
            // presenter starts with both its view and its technique in place.
            mPresenter.attachView(this)
            mPresenter.mTechType = Techniques.getTecByKey(bundle.getString(Bundles.TECHNIQUE_NAME) ?: "")
            mPresenter.initPresenter()

            // Only a fresh start launches the fragment here. On recreation, setupView decides
            // instead.
            launchTechniquesFragment()
            // When coming back from a file, logged-in users may be asked to back up their files.
            if(bundle.getBoolean(Bundles.EXIT_FROM_FILE)) {
                // Runs only when openDashboard was called with fromFile set to true.
                checkToRequestForBackUp()
            }
        } else {
            mPresenter = prevPresenter as DashboardPresenter
            mPresenter.attachView(this)
            // Relaunches the techniques fragment unless the search view was active, because the
            // fragment manager restores the search fragment itself.
            setupView()
            // FragmentTransaction.commit is asynchronous, so reading fragments[0] inside
            // updateData is posted 20 ms later, after setupView's transaction has had a chance to
            // run.
            Handler().postDelayed( { updateData() }, 20 )
        }
    }

    /**__________________________ FRAGMENTS __________________________________*/
    fun launchTechniquesFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.dashboard_content, TechniquesFragment())
        // The back stack entry lets a back press pop a later replacement, such as the search
        // fragment, back to this one.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    /**__________________________ DELEGATE __________________________________*/
    override fun getTechnique(): Techniques = mPresenter.mTechType

    /**
     * Only stores the value. Nothing is reloaded here.
     */
    override fun setTechnique(technique: Techniques) {
        mPresenter.mTechType = technique
    }

    override fun setupView() {
        setStatusBarWhiteStyle()

        // In SEARCH the restored SearchFragment stays, and only the toolbar is hidden and the
        // drawer locked.
        if(mPresenter.mViewType != DashboardViewType.SEARCH) {
            launchTechniquesFragment()
        } else {
            showMainToolbar(false)
        }
    }

    override fun updateData() {
        if(mPresenter.mViewType != DashboardViewType.SEARCH) {
            // Assumes the first fragment is the TechniquesFragment whenever the view type is not
            // SEARCH.
            val fragment = supportFragmentManager.fragments[0] as TechniquesFragment
            fragment.finishLoadingFiles(mPresenter.mViewType)
        }
        setDrawerData()
    }

    override fun showMainToolbar(show: Boolean) {
        // INVISIBLE, unlike GONE, keeps the toolbar's space in the layout.
        findViewById<Toolbar>(R.id.toolbar).visibility = if(show) View.VISIBLE else View.INVISIBLE

        // Drawer notification
        val mUser = FirebaseAuth.getInstance()?.currentUser

        // A non-empty openedFromNotif marks a pending collaborative notification. Clearing it when
        // no email is signed in means signed-out users never see the dot or the coloured item.
        if(mUser?.email == null) {
            AppData.prefs?.openedFromNotif = ""
        }

        if(show && AppData.prefs?.openedFromNotif != "") {
            findViewById<ImageView>(R.id.notification_dot).visibility = View.VISIBLE

            val item = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.collaborate)
            item.title = getString(R.string.collaborate_drawer_notification)

            // The span runs from 0 to the full length, so the whole collaborate title takes the
            // new-file colour.
            val newString = SpannableString(item.title.toString())
            newString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.collaborative_new_file)),
                    0,
                    newString.length,
                    0)
            item.title = newString
        } else {
            findViewById<ImageView>(R.id.notification_dot).visibility = View.INVISIBLE
        }

        // The drawer is locked closed whenever the toolbar is hidden, so it cannot be swiped open
        // during search.
        if(show) {
            findViewById<DrawerLayout>(R.id.dashboard_drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            findViewById<DrawerLayout>(R.id.dashboard_drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    /**
     * Returns the presenter's list directly, so readers see whatever the presenter holds at that
     * moment.
     */
    override fun getFilesData(): List<FileData> = mPresenter.mFilesData

    override fun getExercisesData(): List<FileData> = mPresenter.mExercisesData

    /** Launch new file activity **/
    override fun newFile(filename: String, topic: String) {
        // Records which fields the user filled. For example, filename "Idea" with an empty topic
        // gives ONLY_FILENAME, and both empty gives NO_FIELDS.
        var fieldsType = Analytics.FieldsType.ALL_FIELDS

        if (filename.isEmpty() && topic.isEmpty()) {
            fieldsType = Analytics.FieldsType.NO_FIELDS
        } else if (filename.isEmpty()) {
            fieldsType = Analytics.FieldsType.ONLY_TOPIC
        } else if (topic.isEmpty()) {
            fieldsType = Analytics.FieldsType.ONLY_FILENAME
        }

        Analytics.sendNewFileEvent(this, fieldsType)

        // The editor is chosen from the current dashboard technique, and the presenter builds the
        // FileData from the given name and topic.
        val newIntent = Techniques.getTechniqueIntent(this, mPresenter.mTechType)
        newIntent.putExtra(Bundles.FILE_DATA_OBJECT, mPresenter.createNewFileData(filename, topic) as Serializable)
        startActivity(newIntent)
        // The dashboard leaves the stack. Returning to it goes through openDashboard.
        finish()
    }

    /** Launch open file activity **/
    override fun openFile(fileData: FileData, savedData: Boolean) {
        // Uses the file's own technique key, not mTechType, so a file from another technique opens
        // in its own editor.
        val technique = Techniques.getTecByKey(fileData.technique)
        val newIntent = Techniques.getTechniqueIntent(this, technique)
        newIntent.putExtra(Bundles.FILE_DATA_OBJECT, fileData as Serializable)
        newIntent.putExtra(Bundles.SAVED_DATA, savedData)
        startActivity(newIntent)
        finish()
    }

    override fun getViewType(): DashboardViewType = mPresenter.mViewType

    override fun setViewType(viewType: DashboardViewType) {
        mPresenter.mViewType = viewType
        // The first switch to any view other than INIT or USES, before permission has been
        // checked, asks for storage access instead. For example, choosing FILES with
        // mPermissionCheched false requests permission and skips the recovery check on that call.
        if(!mPresenter.mPermissionCheched && viewType != DashboardViewType.INIT && viewType != DashboardViewType.USES) {
            requestPermissions()
        } else {
            val tempData = AppData.prefs?.temporalData ?: ""
            // Leftover temporalData means a file was not saved when last closed. The recovery
            // dialog is offered only in the FILES and EXERCISES views.
            if(tempData.isNotEmpty() && (viewType == DashboardViewType.FILES || viewType == DashboardViewType.EXERCISES)) {
                noSuccessExit()
            }
        }
    }

    override fun requestPermissions() {
        // Request code 1 is the value matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
    }

    override fun verifyPermission(): Boolean {
        val permission = PackageManager.PERMISSION_GRANTED ==
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Stores the result, so a granted permission also keeps setViewType from requesting it
        // again.
        mPresenter.mPermissionCheched = permission
        return permission
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                                   permissions: Array<out String>,
                                                   grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Set even when the user denies, so setViewType does not ask again while this presenter
        // lives.
        mPresenter.mPermissionCheched = true

        if (requestCode == 1) {
            // An empty grantResults array, as when the request is interrupted, falls into the
            // denied branch. On a grant the fragment shows a loading message while the presenter
            // scans for txt files.
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                (supportFragmentManager.fragments[0] as TechniquesFragment).showSubtitleText(DashboardMessageType.LOADING)
                mPresenter.checkTxtFiles()
            } else {
                (supportFragmentManager.fragments[0] as TechniquesFragment).showSubtitleText(DashboardMessageType.NO_PERMISSION)
            }
        }
    }

    fun noSuccessExit() {
        val tempData = AppData.prefs?.temporalData ?: ""
        // temporalData holds the unsaved file as JSON. If it does not parse to a FileData, no
        // dialog is shown.
        val fileData = LoadJsonData.loadData(tempData, "")

        if(fileData != null) {
            // The Rotate helper is stopped while the dialog is up. Each way of closing the dialog
            // (recover, discard or cancel) starts it again.
            Rotate.stopRotate(this)

            // Show dialog
            val dialogBuilder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            dialogBuilder.setTitle(R.string.not_success_exit_title)
            // Both file extensions are removed, so the message shows the bare file name.
            dialogBuilder.setMessage("${resources.getString(R.string.not_success_exit_text)}\n\n${fileData.filename.replace(Extensions.CRTY, "").replace(Extensions.ECRTY, "")}\n")

            dialogBuilder.setPositiveButton(getString(R.string.not_success_exit_recover), { _, _ ->
                openFile(fileData, false)
                Rotate.startRotate(this@DashboardActivity)
                Analytics.sendEvent(this@DashboardActivity, Analytics.EventType.NOT_SAVED_FILE_OPEN, mPresenter.mTechType)
            })
            dialogBuilder.setNegativeButton(getString(R.string.not_success_exit_discard), { dialog, _ ->
                dialog.cancel()
                // Clearing temporalData keeps the recovery prompt from returning on the next visit
                // to FILES or EXERCISES.
                AppData.prefs?.temporalData = ""
                Rotate.startRotate(this@DashboardActivity)
                Analytics.sendEvent(this@DashboardActivity, Analytics.EventType.NOT_SAVED_FILE_DISCARD, mPresenter.mTechType)
            })
            dialogBuilder.setOnCancelListener {
                Rotate.startRotate(this@DashboardActivity)
            }
            dialogBuilder.show()
        }
    }

    /** LIFE CYCLE **/
    override fun onResume() {
        super.onResume()

        // Refreshes the drawer header on every resume, so a sign-in or sign-out made elsewhere
        // shows up.
        Handler().postDelayed( { setDrawerData() }, 20 )
    }

    override fun onBackPressed() {
        // The order matters. An active search is closed first, then an open drawer, then a
        // non-INIT view is reset to INIT, and only then does the activity finish.
        if(supportFragmentManager.findFragmentById(R.id.dashboard_content) is SearchFragment) {
            mPresenter.mViewType = DashboardViewType.INIT
            showMainToolbar(true)
            // Pops the search transaction off the back stack, and then the techniques fragment is
            // refreshed for INIT.
            super.onBackPressed()
            val fragment = supportFragmentManager.fragments[0] as TechniquesFragment
            fragment.finishLoadingFiles(mPresenter.mViewType)
        } else if (findViewById<DrawerLayout>(R.id.dashboard_drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.dashboard_drawer_layout).closeDrawer(GravityCompat.START)
        } else if(mPresenter.mViewType != DashboardViewType.INIT) {
            (supportFragmentManager.fragments[0] as TechniquesFragment)
                    .setUpForViewType(DashboardViewType.INIT)
        } else {
            // The last technique is saved only on this final exit path.
            AppData.prefs?.lastTechOpen = Techniques.getKeyByTechnique(mPresenter.mTechType)
            finish()
        }
    }

    override fun onRetainCustomNonConfigurationInstance(): Any {
        // The returned presenter reaches the next instance through
        // getLastCustomNonConfigurationInstance in attachPresenter.
        return mPresenter
    }

    override fun onDestroy() {
        // Detaches before destruction so the retained presenter does not keep this dying activity.
        // The next instance reattaches it.
        mPresenter.detachView()
        super.onDestroy()
    }

    /** DRAWER LISTENERS **/
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Every branch falls through to closing the drawer, and returning true marks the item as
        // handled.
        when(item.itemId) {
            R.id.about_creativity -> {
                Analytics.sendEvent(this, Analytics.EventType.ABOUT_CREATIVITY, mPresenter.mTechType)
                showCreativityInfo()
            }

            R.id.account-> openLoginActivity()

            R.id.collaborate-> {
                val user = FirebaseAuth.getInstance()?.currentUser
                // A signed-out user, detected by a null email, gets a dialog whose action leads to
                // login instead of the collaborative screen.
                if(user?.email == null) {
                    actionCancelDialog(
                            getString(R.string.init_session_dialog_title),
                            getString(R.string.init_session_dialog_message),
                            getString(R.string.dashboard_drawer_header_init_session),
                            actionPressed = { openLoginActivity() })
                } else {
                    Analytics.sendEvent(this, Analytics.EventType.COLLABORATIVE, mPresenter.mTechType)
                    openCollaborativeActivity()
                }
            }

            R.id.firebase_database-> {
                val user = FirebaseAuth.getInstance()?.currentUser
                // Same sign-in gate as the collaborate item, here in front of the online backup
                // screen.
                if(user?.email == null) {
                    actionCancelDialog(
                            getString(R.string.init_session_dialog_title),
                            getString(R.string.init_session_dialog_message),
                            getString(R.string.dashboard_drawer_header_init_session),
                            actionPressed = { openLoginActivity() })
                } else {
                    Analytics.sendEvent(this, Analytics.EventType.BACKUP, Techniques.BRAINSTORMING)
                    openOnlineFilesActivity()
                }
            }

            R.id.recycler-> {
                Analytics.sendEvent(this, Analytics.EventType.RECYCLER, mPresenter.mTechType)
                openRecyclerActivity()
            }

            R.id.search-> {
                Analytics.sendEvent(this, Analytics.EventType.SEARCH, mPresenter.mTechType)
                openSearchFragment()
            }

            R.id.versionpro-> {
                Analytics.sendEvent(this, Analytics.EventType.CREATIVITY_PRO, mPresenter.mTechType)
                // The ad is posted 175 ms later, so it appears after this method has returned and
                // the drawer has begun closing.
                Handler().postDelayed({AdsLoad.displayCreativityProAd(this@DashboardActivity)}, 175)
            }
        }

        findViewById<DrawerLayout>(R.id.dashboard_drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    // ---------- ELEMENTS FOR DRAWER ------------
    fun openSearchFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.dashboard_content, SearchFragment())
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
        // Hiding the toolbar also locks the drawer closed, and the view type is switched to SEARCH
        // so that back presses and recreation treat the screen as search.
        showMainToolbar(false)
        mPresenter.mViewType = DashboardViewType.SEARCH
    }

    fun openLoginActivity() {
        // Launch is delayed 225 ms. Request code 1 is answered in onActivityResult.
        Handler().postDelayed({
            val newIntent = Intent(this@DashboardActivity, LoginActivity::class.java)
            newIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivityForResult(newIntent, 1)
        }, 225)
    }

    fun setDrawerData() {
        // Does nothing if the drawer header's email view cannot be found in the activity's
        // hierarchy.
        if(findViewById<CustomFontRegular>(R.id.user_email_textView) != null) {
            // Current Firebase user
            val mUser = FirebaseAuth.getInstance()?.currentUser

            if(mUser?.email != null) {
                findViewById<CustomFontBold>(R.id.user_name_textview).text = (mUser?.displayName ?: "")
                findViewById<CustomFontRegular>(R.id.user_email_textView).text = mUser?.email ?: ""
                findViewById<CustomFontRegular>(R.id.user_email_textView).visibility = View.VISIBLE

                // Menu position 0 is relabelled by index, so reordering the drawer menu changes
                // which item shows "my account" or "init session".
                var item = findViewById<NavigationView>(R.id.nav_view).menu.getItem(0)
                item.title = getString(R.string.dashboard_drawer_header_my_account)

                // Same notification colouring as showMainToolbar. Otherwise the collaborate title
                // is reset to its plain text.
                if(AppData.prefs?.openedFromNotif != "") {
                    item = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.collaborate)
                    item.title = getString(R.string.collaborate_drawer_notification)

                    val newString = SpannableString(item.title.toString())
                    newString.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(this, R.color.collaborative_new_file)),
                            0,
                            newString.length,
                            0)
                    item.title = newString
                } else {
                    item = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.collaborate)
                    item.title = getString(R.string.dashboard_drawer_collaborate)
                }
            } else {
                findViewById<CustomFontBold>(R.id.user_name_textview).text = ("")
                findViewById<CustomFontRegular>(R.id.user_email_textView).text = ""
                findViewById<CustomFontRegular>(R.id.user_email_textView).visibility = View.GONE

                val item= findViewById<NavigationView>(R.id.nav_view).menu.getItem(0)
                item.title = getString(R.string.dashboard_drawer_header_init_session)
            }

            // Hides the name line when it is empty, for example for a signed-out user or an
            // account with no display name.
            findViewById<CustomFontBold>(R.id.user_name_textview).visibility =
                    if(findViewById<CustomFontBold>(R.id.user_name_textview).text.isEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }

            // Reassigned on each call, replacing the previous click listener.
            findViewById<ImageView>(R.id.go_to_account).setOnClickListener {
                findViewById<DrawerLayout>(R.id.dashboard_drawer_layout).closeDrawer(GravityCompat.START)
                openLoginActivity()
            }

            // Creativity Pro
            if(!Limits.PRO_VERSION) {
                val item = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.versionpro)
                item.isVisible = true
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                // The drawer refreshes only when the login screen returns RESULT_OK with the
                // "result" extra equal to "logged". Other results leave it as it was.
                if (resultCode == RESULT_OK) {
                    if(data?.getStringExtra("result") == "logged") {
                        setDrawerData()
                    }
                }
            }
        }
    }

    fun openOnlineFilesActivity() {
        // Both cloud screens make this same update with an empty value before their delayed
        // launch.
        CloudOperations.updateUserData(DatabaseKeys.NOTIFICATION_TOKENS, "")
        Handler().postDelayed({
            val newIntent = Intent(this@DashboardActivity, OnlineFilesActivity::class.java)
            newIntent.putExtra(Bundles.TECHNIQUE_NAME, Techniques.getKeyByTechnique(mPresenter.mTechType))
            newIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(newIntent)
            // Finish runs inside the delayed block, so the dashboard stays visible until the new
            // screen starts.
            finish()
        }, 225)
    }

    fun openCollaborativeActivity() {
        CloudOperations.updateUserData(DatabaseKeys.NOTIFICATION_TOKENS, "")
        Handler().postDelayed({
            val newIntent = Intent(this@DashboardActivity, CollaborativeActivity::class.java)
            newIntent.putExtra(Bundles.TECHNIQUE_NAME, Techniques.getKeyByTechnique(mPresenter.mTechType))
            newIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(newIntent)
            finish()
        }, 225)
    }

    fun openRecyclerActivity() {
        Handler().postDelayed({
            val newIntent = Intent(this@DashboardActivity, RecyclerActivity::class.java)
            newIntent.putExtra(Bundles.TECHNIQUE_NAME, Techniques.getKeyByTechnique(mPresenter.mTechType))
            newIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(newIntent)
            finish()
        }, 225)
    }

    fun showCreativityInfo() {
        val factory = LayoutInflater.from(this)
        val dialogView = factory.inflate(R.layout.about_and_policy_dialog, null)
        // The shared dialog layout is filled with the about text, and its scroll area is made
        // visible for the long text.
        dialogView.findViewById<CustomFontBold>(R.id.dialog_title).text = getString(R.string.sobre_app)
        dialogView.findViewById<CustomFontRegular>(R.id.explain_text_textview).text = getString(R.string.about_creativity_text)
        dialogView.findViewById<ScrollView>(R.id.long_text_scrollview).visibility = View.VISIBLE

        dialogView.findViewById<CustomFontBold>(R.id.see_privacy_here).setOnClickListener {
            // The privacy URL comes from BasicProText for the running app version.
            val url = BasicProText.getDiffVersionText(this@DashboardActivity, BasicProText.privacy_policy_url)
            try {
                val newIntent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(url)
                }
                startActivity(newIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.cant_open_browser, Toast.LENGTH_SHORT).show()
            }
        }

        val alertDialog = AlertDialog.Builder(this).setView(dialogView)
        alertDialog.setPositiveButton(getString(R.string.dialog_ok)) { dialog, _ ->
            dialog.cancel()
        }
        // Shown 175 ms later, after the drawer has started closing.
        Handler().postDelayed({ alertDialog.show()}, 175)
    }

    // REQUEST TO LOGIN
    fun checkShowInitSession() {
        // A call counter stored in prefs. With a stored 3 the value becomes 4. With a stored 11
        // and no signed-in user, it resets to 0 and the login dialog appears.
        var requestLogins = AppData.prefs?.requestForLogin ?: 0
        if(requestLogins > 10) {
            val mUser = FirebaseAuth.getInstance()?.currentUser

            // A signed-in user past 10 is neither prompted nor reset, so every later call repeats
            // this check.
            if (mUser?.email == null) {
                AppData.prefs?.requestForLogin = 0
                actionCancelDialog(
                        getString(R.string.init_session_dialog_title),
                        getString(R.string.init_session_dialog_message),
                        getString(R.string.dashboard_drawer_header_init_session),
                        actionPressed = { openLoginActivity() })
            }
        } else {
            // If prefs are unavailable the counter is not incremented.
            AppData.prefs?.requestForLogin?.let {
                requestLogins = it + 1
                AppData.prefs?.requestForLogin = requestLogins
            }
        }
    }

    /**
     * Applies only to signed-in users. The first call stores a deadline and shows nothing. Later
     * calls before the deadline do nothing, and calls after it show the dialog and move the
     * deadline forward.
     */
    private fun checkToRequestForBackUp() {
        val mUser = FirebaseAuth.getInstance()?.currentUser
        val currentTime = Calendar.getInstance().timeInMillis

        if(mUser?.email != null) {
            val nextTime = AppData.prefs?.requestForBackupNextTime ?: 0L

            // With 86,400,000 ms per day, the repeat interval is 864,000,000 ms (10 days), set
            // right after the dialog is shown.
            if(nextTime != 0L && currentTime > nextTime) {
                actionCancelDialog(
                        getString(R.string.request_backup_title),
                        getString(R.string.request_backup_message),
                        getString(R.string.request_backup_button),
                        actionPressed = {
                            Analytics.sendEvent(this, Analytics.EventType.BACKUP, Techniques.EXQUISITE_CORPSE)
                            openOnlineFilesActivity()
                        })
                AppData.prefs?.requestForBackupNextTime = currentTime + (1000L * 60 * 60 * 24 * 10)
            } else if(nextTime == 0L) {
                // The first deadline is 259,200,000 ms (3 days) after this first exit from a file.
                AppData.prefs?.requestForBackupNextTime = currentTime + (1000L * 60 * 60 * 24 * 3)
            }
        }
    }

    companion object {
        /**
         * Entry point back to the dashboard. Leaving a file with fromFile true clears
         * temporalData, so no recovery dialog appears after a normal exit.
         */
        fun openDashboard(context: Context, technique: Techniques, fromFile: Boolean) {
            if(fromFile) {
                AppData.prefs?.temporalData = ""
            }

            val newIntent = Intent(context, DashboardActivity::class.java).apply {
                putExtra(Bundles.TECHNIQUE_NAME, Techniques.getKeyByTechnique(technique))
                putExtra(Bundles.EXIT_FROM_FILE, fromFile)
                // SINGLE_TOP with CLEAR_TOP removes the activities above an existing dashboard
                // instance in the task and reuses that instance instead of stacking a new one.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context.startActivity(newIntent)
        }
    }
}
