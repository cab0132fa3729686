/*
 * Tests opening a .crty from outside the app. The splash screen gets an ACTION_VIEW intent with a
 * file or content URI, reads the file, and starts its technique screen with the FileData and an
 * external-file flag. Content that is not a Creativity file, a path that can't be read and a name
 * that isn't .crty all lead to the dashboard instead. view builds the splash screen, waits until
 * it starts something and returns that intent.
 */
package es.pelvifen.creativity.start

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.TextView
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.LocalFiles
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.splashscreen.SplashScreenActivity
import es.pelvifen.creativity.views.techniques.brainstorming.view.BsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A .crty from outside (file manager, mail) opened with ACTION_VIEW on the splash screen. */
@RunWith(RobolectricTestRunner::class)
class OpenOutsideFileTest {

    private fun view(uri: Uri): Intent {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup().get()
        // peek leaves the intent in place, so nextStartedActivity can still return it.
        LocalFiles.waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun outsideFileOpensItsTechniqueUnderAFreeName() {
        Host.mountStorage()
        // a.crty and b.crty already exist, so an incoming a.crty must get a(1).crty.
        LocalFiles.save(LocalFiles.brainstorming("a"))
        LocalFiles.save(LocalFiles.brainstorming("b"))
        // Has the same name as a saved file but a different topic and idea, so the checks can tell
        // the incoming copy from the local one.
        val json = LoadJsonData.createJson(LocalFiles.brainstorming("a", topic = "Sent by a friend", idea = "Paint it red"))

        // By file path
        val download = File(Environment.getExternalStorageDirectory(), "Download").apply { mkdirs() }
        val file = File(download, "a.crty").apply { writeText(json) }
        val byPath = view(Uri.fromFile(file))
        assertEquals(BsActivity::class.java.name, byPath.component!!.className)
        assertTrue(byPath.getBooleanExtra(Bundles.OPENNING_EXTERNAL_FILE, false))
        val opened = byPath.getSerializableExtra(Bundles.FILE_DATA_OBJECT) as FileData
        assertEquals("a(1).crty", opened.filename)
        assertEquals("Sent by a friend", opened.topic)

        // By content URI (a mail attachment)
        val uri = Uri.parse("content://es.pelvifen.mail.attachments/messages/7/1")
        // The resolver returns this registered stream for the URI. The second open is also given
        // a(1).crty, so opening a file does not by itself take that name.
        shadowOf(Host.app().contentResolver).registerInputStream(uri, json.byteInputStream())
        val byContent = view(uri)
        assertEquals(BsActivity::class.java.name, byContent.component!!.className)
        assertEquals("a(1).crty", (byContent.getSerializableExtra(Bundles.FILE_DATA_OBJECT) as FileData).filename)

        // The technique screen opens it
        val bs = Robolectric.buildActivity(BsActivity::class.java, byContent).setup().get()
        Host.idle()
        assertEquals("Sent by a friend", bs.findViewById<TextView>(R.id.topic_text).text.toString())
    }

    @Test
    fun aFileThatIsNotACreativityFileGivesTheToastAndTheDashboard() {
        Host.mountStorage()
        // A .crty name with text that is not JSON shows the toast and starts the dashboard.
        val file = File(Environment.getExternalStorageDirectory(), "notes.crty").apply { writeText("shopping list: milk") }
        val byPath = view(Uri.fromFile(file))
        assertEquals(Host.app().getString(R.string.splash_cant_open_file), ShadowToast.getTextOfLatestToast())
        assertEquals(DashboardActivity::class.java.name, byPath.component!!.className)

        val uri = Uri.parse("content://es.pelvifen.mail.attachments/messages/8/1")
        // Non-JSON content from a content URI also leads to the dashboard.
        shadowOf(Host.app().contentResolver).registerInputStream(uri, "<html>not json</html>".byteInputStream())
        assertEquals(DashboardActivity::class.java.name, view(uri).component!!.className)

        // A path that cannot be read
        assertEquals(DashboardActivity::class.java.name, view(Uri.fromFile(File(file.parent, "gone.crty"))).component!!.className)
        // A file that is not a .crty
        assertEquals(DashboardActivity::class.java.name, view(Uri.fromFile(File(file.parent, "notes.txt"))).component!!.className)
    }
}
