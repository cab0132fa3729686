/*
 * Shows a list of recycled files and lets the user recover or permanently delete each one through
 * a dialog. The activity owns the views, while RecyclerPresenter holds the file list and the
 * technique type and performs the file actions. The presenter is handed back across configuration
 * changes by onRetainCustomNonConfigurationInstance and reattached in attachPresenter. Storage
 * permission is checked and requested here, and a granted result triggers the presenter's local
 * file load.
 */
package es.pelvifen.creativity.views.recycler.view

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.animation.AnimationUtils
import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.BaseActivity
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.Analytics
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.views.CustomAnimations
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.recycler.adapter.RecyclerAdapter
import kotlinx.android.synthetic.main.recycler_activity.*

class RecyclerActivity : BaseActivity() {

    private lateinit var mPresenter: RecyclerPresenter
    // Set only in setupView, so setupView must run before updateData, which reads it.
    internal lateinit var mListAdapter: RecyclerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recycler_activity)
        setStatusBarWhiteStyle()
        attachPresenter()
    }

    override fun attachPresenter() {
        // This is non-null after a configuration change and then holds the presenter from
        // onRetainCustomNonConfigurationInstance, so its list and mTechType survive.
        if (lastCustomNonConfigurationInstance == null) {
            mPresenter = RecyclerPresenter()
            mPresenter.attachView(this)
            mPresenter.initPresenter()
            // Only a fresh presenter reads the technique from the intent, and a missing name falls
            // back to an empty key.
            mPresenter.mTechType = Techniques.getTecByKey(intent.extras.getString(Bundles.TECHNIQUE_NAME)
                    ?: "")
        } else {
            mPresenter = lastCustomNonConfigurationInstance as RecyclerPresenter
            mPresenter.attachView(this)
            mPresenter.initPresenter()
        }
    }

    fun setupView() {
        files_list_back.setOnClickListener { onBackPressed() }
        // A tap on a row passes its FileData to askForAction.
        mListAdapter = RecyclerAdapter(this, mPresenter.mRecyclerFilesList, {fileData -> askForAction(fileData) })
        files_recycler.layoutManager = LinearLayoutManager(this)
        files_recycler.adapter = mListAdapter
        val controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down)
        files_recycler.layoutAnimation = controller
    }

    private fun askForAction(fileData: FileData) {
        val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        builder.setMessage(getString(R.string.recycler_ask_for_action))
        // Positive cancels, negative recovers and neutral deletes, and each button logs its
        // analytics event before acting.
        builder.setPositiveButton(getString(R.string.recycler_cancel)) { dialog: DialogInterface, _: Int ->
            Analytics.sendRecyclerEvent(this, "cancel")
            dialog.cancel()
        }
        builder.setNegativeButton(getString(R.string.recycler_recover)) {_: DialogInterface, _: Int ->
            Analytics.sendRecyclerEvent(this, "recover")
            mPresenter.recoverFile(fileData)
        }
        builder.setNeutralButton(getString(R.string.recycler_delete)) {_: DialogInterface, _: Int ->
            Analytics.sendRecyclerEvent(this, "delete")
            mPresenter.removeFilePermanently(fileData) }
        builder.show()
    }

    fun updateData() {
        if (mPresenter.mRecyclerFilesList.size > 0) {
            files_subtitle_text.visibility = View.GONE
            files_recycler.visibility = View.VISIBLE
            // The adapter is emptied, redrawn and scrolled to the top before it gets the
            // presenter's list and the animation runs.
            mListAdapter.setFiles(arrayListOf())
            mListAdapter.notifyDataSetChanged()
            files_recycler.scrollToPosition(0)
            mListAdapter.setFiles(mPresenter.mRecyclerFilesList)
            CustomAnimations.recyclerFilesAnimation(files_recycler)
        } else {
            // An empty list hides the recycler and shows the no-files text instead.
            files_subtitle_text.text = getString(R.string.recycler_title_no_files)
            files_subtitle_text.visibility = View.VISIBLE
            files_recycler.visibility = View.GONE
        }
    }

    fun verifyPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissions() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 matches requestPermissions, and only the first result is checked because a single
        // permission is requested.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                mPresenter.loadLocalFiles()
            else files_subtitle_text.text = getString(R.string.recycler_permission_needed)
        }
    }

    //BASE ------------------------------------------------------------------------------------
    override fun onBackPressed() {
        // The dashboard is opened with the current technique before the activity finishes.
        DashboardActivity.openDashboard(this, mPresenter.mTechType, false)
        super.onBackPressed()
    }

    override fun onRetainCustomNonConfigurationInstance(): Any = mPresenter

    override fun onDestroy() {
        // This runs on every destroy, including configuration changes, and attachPresenter
        // reattaches the retained presenter to the new activity.
        mPresenter.detachView()
        super.onDestroy()
    }
}
