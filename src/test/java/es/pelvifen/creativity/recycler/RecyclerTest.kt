/*
 * Tests the recycler screen, which lists deleted files. Files are saved and then deleted with
 * deleteFileInMemory, the screen is opened from the dashboard's drawer, and each row is handled
 * through the dialog its click shows. The negative button recovers a file, under a new name when
 * its old one is taken, and the neutral button removes it for good. Looking up rows needs a
 * measured layout, and list changes are awaited with LocalFiles.waitFor.
 */
package es.pelvifen.creativity.recycler

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.LocalFiles
import es.pelvifen.creativity.R
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.recycler.view.RecyclerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Recycler: files deleted from a technique screen are listed, recovered under a free name, or deleted for good. */
@RunWith(RobolectricTestRunner::class)
class RecyclerTest {

    private val app = Host.mountStorage()
    /**
     * Root of the app's files on external storage; the test expects live files under "Creativity
     * files" and deleted ones under "Recycler files".
     */
    private val folder = File(Environment.getExternalStorageDirectory(), "Creativity")

    private fun recycler(): RecyclerActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        DashboardActivity.openDashboard(from, Techniques.BRAINSTORMING, false)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        Host.idle()
        // Calls the drawer handler directly with the recycler item, which starts the recycler
        // screen.
        dashboard.onNavigationItemSelected(dashboard.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.recycler))
        Host.idle()
        // Turning the device keeps the screen's presenter and shows the list again
        val r = Robolectric.buildActivity(RecyclerActivity::class.java, shadowOf(dashboard).nextStartedActivity).setup().recreate().get()
        // Waits until the list has rows or the empty subtitle shows, so callers see a settled
        // screen either way.
        LocalFiles.waitFor { r.findViewById<RecyclerView>(R.id.files_recycler).adapter!!.itemCount > 0 || r.findViewById<View>(R.id.files_subtitle_text).visibility == View.VISIBLE }
        return r
    }

    private fun RecyclerActivity.rows(): List<View> {
        val list = findViewById<RecyclerView>(R.id.files_recycler)
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Clicks the named row, then the given button of the dialog that opens, taken as the latest
     * dialog.
     */
    private fun RecyclerActivity.choose(name: String, button: Int) {
        rows().first { it.findViewById<TextView>(R.id.filename_textview).text == name }.findViewById<View>(R.id.element_layout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        Host.idle()
    }

    @Test
    fun deletedFilesAreListedRecoveredUnderAFreeNameOrDeletedForGood() {
        val idea = LocalFiles.save(LocalFiles.brainstorming("Idea", topic = "kept"))
        // With true the file goes to the recycler; a new "Idea" saved afterwards takes the old
        // name, so recovering it must pick another.
        assertTrue(FileOperations.deleteFileInMemory(idea.filename, app, true))
        LocalFiles.save(LocalFiles.brainstorming("Idea", topic = "new one"))
        val gone = LocalFiles.save(LocalFiles.brainstorming("Gone"))
        assertTrue(FileOperations.deleteFileInMemory(gone.filename, app, true))

        val r = recycler()
        assertEquals(setOf("Idea", "Gone"), r.rows().map { it.findViewById<TextView>(R.id.filename_textview).text.toString() }.toSet())

        // Recovering "Idea" finds Idea.crty taken, so it is written as Idea(1).crty and keeps its
        // old topic "kept".
        r.choose("Idea", AlertDialog.BUTTON_NEGATIVE)
        LocalFiles.waitFor { r.rows().size == 1 }
        assertTrue(File(folder, "Creativity files/Idea(1).crty").readText().contains("kept"))

        // Deleting "Gone" for good leaves no rows, so the no-files subtitle shows and the file is
        // gone from the recycler folder.
        r.choose("Gone", AlertDialog.BUTTON_NEUTRAL)
        LocalFiles.waitFor { r.findViewById<View>(R.id.files_subtitle_text).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.recycler_title_no_files), r.findViewById<TextView>(R.id.files_subtitle_text).text.toString())
        assertFalse(File(folder, "Recycler files/Gone.crty").exists())
    }
}
