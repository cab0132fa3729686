/*
 * Tests the online files screen end to end. Files are uploaded or saved locally first, then the
 * screen is opened through the dashboard's drawer, and its rows, counters and dialogs are read
 * once loading settles. The @Before signIn creates a fresh user for each test, so the cloud list
 * holds only that test's uploads. The screen reads local files off the main thread, so waitFor and
 * loaded poll instead of idling once. openAndPick covers actions taken on a technique screen
 * opened for result, whose result is then fed back to the online screen.
 */
package es.pelvifen.creativity.onlinefiles

import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.TechBaseActivity
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.ErrorTypes
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.datafiles.CloudOperations
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.LoadCrtyFiles
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.onlinefiles.view.OnlineFilesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Online files (backup), started from the dashboard's drawer, on the database and sign-in stand-ins. */
@RunWith(RobolectricTestRunner::class)
class OnlineFilesTest {

    private val app = Host.mountStorage()
    /**
     * The brainstorming key, used both as each file's technique field and as the dashboard's
     * extra.
     */
    private val bs = Techniques.getKeyByTechnique(Techniques.BRAINSTORMING)

    @Before
    fun signIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("online${System.nanoTime()}@test.es", "secret1")
        Host.idle()
    }

    /**
     * Builds a one-idea brainstorming file. key defaults to empty, so an upload has to assign one,
     * and a long topic makes the stored file larger.
     */
    private fun file(name: String, modified: String, key: String = "", topic: String = "topic of $name") =
        FileData(JsonKeys.APP_NAME, bs, "$name.crty", topic, "", arrayOf(BsIdea(0, "idea of $name", "")),
            modified, "", "01-01-2020 10:00:00", key)

    /**
     * Writes the JSON straight to local storage and ignores the callback; the same name and key as
     * an upload make the two copies of one file.
     */
    private fun saveLocal(data: FileData) = FileOperations.saveFile(app, data.filename, false, false, Gson().toJson(data)) { _, _ -> }

    private fun upload(data: FileData) {
        CloudOperations.uploadFileToDatabase(app, data) { }
        Host.idle()
    }

    /** Runs the main looper until the condition holds (the screen reads local files on a worker thread). */
    private fun waitFor(condition: () -> Boolean) {
        // Gives up after 10 seconds. Each round idles the looper and sleeps 20 ms so worker
        // threads can finish, and a failed condition ends the test.
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            Host.idle(100)
            Thread.sleep(20)
        }
        assertTrue("condition not reached in time", condition())
    }

    private fun dashboard() = Robolectric.buildActivity(DashboardActivity::class.java,
        Intent(app, DashboardActivity::class.java).putExtra(Bundles.TECHNIQUE_NAME, bs)).setup().get()

    /** The dashboard's drawer item, then the screen its intent starts. */
    private fun openFromDashboard(): OnlineFilesActivity {
        val dashboard = dashboard()
        Host.idle()
        // Runs the drawer item by id; when signed in, it starts the online screen rather than
        // showing a dialog.
        dashboard.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.firebase_database, 0)
        Host.idle()
        val next = shadowOf(dashboard).nextStartedActivity
        assertEquals(OnlineFilesActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(OnlineFilesActivity::class.java, next).setup().get()
    }

    private fun text(activity: OnlineFilesActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun shown(activity: OnlineFilesActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Measures and lays out the recycler so its children exist; only rows that fit in the 5000 px
     * height are returned.
     */
    private fun rowViews(activity: OnlineFilesActivity): List<View> {
        val recycler = activity.findViewById<RecyclerView>(R.id.files_recycler)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 5000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    /** File name -> status text of each row shown. */
    private fun rows(activity: OnlineFilesActivity): Map<String, String> = rowViews(activity).associate {
        it.findViewById<TextView>(R.id.filename_textview).text.toString() to it.findViewById<TextView>(R.id.modified_textview).text.toString()
    }

    /**
     * Loaded means the list layout is shown, the reload panel is hidden and exactly the expected
     * number of rows is present.
     */
    private fun loaded(activity: OnlineFilesActivity, files: Int) =
        waitFor { shown(activity, R.id.online_files_layout) && !shown(activity, R.id.reload_layout) && rows(activity).size == files }

    /**
     * Reads the message of the latest dialog, whichever screen showed it.
     */
    private fun lastDialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /** Opens the row's file in its technique screen, read-only, and picks a drawer item there; the result comes back. */
    private fun openAndPick(online: OnlineFilesActivity, name: String, drawerItem: Int) {
        // The row click starts the technique screen for result; the screen's class is taken from
        // the intent, so any technique screen works.
        rowViews(online).first { it.findViewById<TextView>(R.id.filename_textview).text == name }
            .findViewById<View>(R.id.element_layout).performClick()
        val started = shadowOf(online).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(started.intent.component!!.className) as Class<TechBaseActivity>,
            started.intent).setup().get()
        Host.idle()
        // A file opened from the cloud list shows no add button, so it cannot be edited there.
        assertFalse(screen.findViewById<View>(R.id.fab).visibility == View.VISIBLE)
        screen.fileAction(FileActions.OPEN_DRAWER)
        val menu = screen.findViewById<NavigationView>(R.id.nav_view).menu as MenuBuilder
        menu.performItemAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == app.getString(drawerItem) }, 0)
        // Picking the item finishes the screen; its result code and intent are then delivered to
        // the online screen by hand.
        assertTrue(screen.isFinishing)
        shadowOf(online).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    @Test
    fun listsCloudCopiesWithStatusAndNeverUploadedCount() {
        // Seven files produce four statuses by modified date. "same" is uploaded without a key, so
        // its local copy gets the key and matches. A newer local copy makes "edited" older in the
        // cloud, and an older one makes "newer" newer. "cloudonly" has no local file, and "never"
        // is local only, so it gets no row.
        upload(file("same", "02-01-2020 10:00:00"))
        upload(file("edited", "02-01-2020 10:00:00", "editedkey"))
        saveLocal(file("edited", "04-01-2020 10:00:00", "editedkey"))
        upload(file("newer", "05-01-2020 10:00:00", "newerkey"))
        saveLocal(file("newer", "03-01-2020 10:00:00", "newerkey"))
        upload(file("cloudonly", "02-01-2020 10:00:00", "cloudonlykey"))
        saveLocal(file("never", "02-01-2020 10:00:00"))

        val online = openFromDashboard()
        loaded(online, 4)
        assertEquals(mapOf("same" to app.getString(R.string.online_file_status_synchronized),
            "edited" to app.getString(R.string.online_file_status_older_than_local),
            "newer" to app.getString(R.string.online_file_status_newer_than_local),
            "cloudonly" to app.getString(R.string.online_file_status_no_exits_in_local)), rows(online))
        // Only "never" lacks a cloud copy, so the count is 1.
        assertEquals(app.getString(R.string.online_backup_files_no_synched) + " 1", text(online, R.id.not_sync_files_text))
        assertTrue(shown(online, R.id.newer_files_layout))
    }

    @Test
    fun syncUploadsNewerAndMissingFiles() {
        // Sync uploads the local copy that is newer than the cloud one and the never-uploaded
        // file; afterwards both rows are synchronized and the counter is hidden.
        upload(file("edited", "02-01-2020 10:00:00", "editedkey2"))
        saveLocal(file("edited", "04-01-2020 10:00:00", "editedkey2"))
        saveLocal(file("never", "02-01-2020 10:00:00"))
        val online = openFromDashboard()
        loaded(online, 1)

        online.findViewById<View>(R.id.sync_online_files_button).performClick()
        loaded(online, 2)
        val synced = app.getString(R.string.online_file_status_synchronized)
        assertEquals(mapOf("edited" to synced, "never" to synced), rows(online))
        assertFalse(shown(online, R.id.not_sync_files_text))
    }

    @Test
    fun syncSkipsMissingFilesPastTheStorageLimitAndSaysSo() {
        // A topic of 80001 characters is expected to push the stored size past the basic limit, so
        // the dialog appears as soon as the list loads.
        upload(file("big", "02-01-2020 10:00:00", "bigkey", "x".repeat(80001)))
        saveLocal(file("never", "02-01-2020 10:00:00"))
        val online = openFromDashboard()
        loaded(online, 1)
        assertEquals(app.getString(R.string.online_backup_max_storage_reach_basic), lastDialogMessage())

        // Sync then does not upload "never": a second dialog shows the pro message, the counter
        // stays at 1 and the list still has one row.
        online.findViewById<View>(R.id.sync_online_files_button).performClick()
        Host.idle()
        assertEquals(app.getString(R.string.online_backup_max_storage_reach_pro), lastDialogMessage())
        assertEquals(app.getString(R.string.online_backup_files_no_synched) + " 1", text(online, R.id.not_sync_files_text))
        loaded(online, 1)
    }

    @Test
    fun helpShowsTheStorageUsed() {
        // The test expects a 7800-character topic to show as 10% at the end of the help dialog's
        // message.
        upload(file("tenth", "02-01-2020 10:00:00", "tenthkey", "x".repeat(7800)))
        val online = openFromDashboard()
        loaded(online, 1)

        online.findViewById<View>(R.id.files_list_online_help_image).performClick()
        assertTrue(lastDialogMessage().endsWith(app.getString(R.string.online_files_sync_info_user_storage) + " 10%\n"))
    }

    @Test
    fun openedCloudFileIsUploadedFromItsScreen() {
        upload(file("edited", "02-01-2020 10:00:00", "editedkey3"))
        saveLocal(file("edited", "04-01-2020 10:00:00", "editedkey3"))
        val online = openFromDashboard()
        loaded(online, 1)

        // Syncing from the technique screen uploads the newer local copy, so the row turns
        // synchronized once the result is handled.
        openAndPick(online, "edited", R.string.tech_drawer_sync_in_cloud)
        waitFor { rows(online) == mapOf("edited" to app.getString(R.string.online_file_status_synchronized)) }
    }

    @Test
    fun openedCloudFileIsDownloadedAsANewLocalFile() {
        upload(file("cloudonly", "02-01-2020 10:00:00", "cloudonlykey2"))
        val online = openFromDashboard()
        loaded(online, 1)

        // Downloading writes cloudonly.crty locally, so the row becomes synchronized and the file
        // appears in the local list.
        openAndPick(online, "cloudonly", R.string.tech_drawer_download_to_local)
        waitFor { rows(online) == mapOf("cloudonly" to app.getString(R.string.online_file_status_synchronized)) }
        assertTrue(LoadCrtyFiles.getCrtyFilesList(app, false).contains("cloudonly.crty"))
    }

    @Test
    fun openedCloudFileIsRemovedFromTheCloud() {
        upload(file("gone", "02-01-2020 10:00:00", "gonekey"))
        val online = openFromDashboard()
        loaded(online, 1)

        // Removing the only cloud file empties the list, which the no-files subtitle shows.
        openAndPick(online, "gone", R.string.tech_drawer_remove_from_cloud)
        waitFor { text(online, R.id.files_subtitle_text) == app.getString(R.string.online_files_no_files_saved) }
    }

    @Test
    fun reloadPanelAfterAnErrorLoadsAgain() {
        upload(file("kept", "02-01-2020 10:00:00", "keptkey"))
        val online = openFromDashboard()
        loaded(online, 1)

        // What the presenter hands the screen when the database errs or does not answer in time.
        online.updateData(ErrorTypes.CONNECT_TIMEOUT, 0)
        // The reload panel and the connection-error subtitle are what a failed read leaves on
        // screen.
        assertTrue(shown(online, R.id.reload_layout))
        assertEquals(app.getString(R.string.connect_database_error), text(online, R.id.files_subtitle_text))
        // Clicking the panel reads again; the uploaded file comes back and the panel hides.
        online.findViewById<View>(R.id.reload_layout).performClick()
        loaded(online, 1)
    }

    @Test
    fun noCloudFilesIsSaid() {
        val online = openFromDashboard()
        // With no uploads the subtitle says so and no reload panel shows, so an empty answer is
        // not treated as an error.
        waitFor { text(online, R.id.files_subtitle_text) == app.getString(R.string.online_files_no_files_saved) }
        assertFalse(shown(online, R.id.reload_layout))
    }

    @Test
    fun notSignedInAsksToSignIn() {
        // Signed out, the drawer item shows the sign-in dialog instead of starting the screen, and
        // the screen opened directly shows the sign-in prompt as its subtitle.
        FirebaseAuth.getInstance().signOut()
        Host.idle()
        val dashboard = dashboard()
        Host.idle()
        dashboard.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.firebase_database, 0)
        Host.idle()
        assertEquals(app.getString(R.string.init_session_dialog_message), lastDialogMessage())

        val online = Robolectric.buildActivity(OnlineFilesActivity::class.java,
            Intent(app, OnlineFilesActivity::class.java).putExtra(Bundles.TECHNIQUE_NAME, bs)).setup().get()
        Host.idle()
        assertEquals(app.getString(R.string.dashboard_drawer_header_init_session), text(online, R.id.files_subtitle_text))
    }
}
