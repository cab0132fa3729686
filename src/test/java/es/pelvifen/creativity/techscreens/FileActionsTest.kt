/*
 * Robolectric tests that drive a transformation or brainstorming screen through the TechScreens
 * helpers and check what each file action leaves behind: the file on disk, snackbar text, dialog
 * text or the next started intent. Each test gets its screen either as a new file from the
 * dashboard or as JSON written beforehand and picked from the dashboard's list, then acts through
 * the toolbar menu or the drawer. Files are looked for under the "Creativity" folders of external
 * storage: user files, recycler files and PDF files. Within a test the order matters, since
 * sharing is only carried out after a save.
 */
package es.pelvifen.creativity.techscreens

import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.widget.EditText
import com.google.gson.Gson
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.model.ideaslists.TrIdea
import es.pelvifen.creativity.techscreens.TechScreens.drawer
import es.pelvifen.creativity.techscreens.TechScreens.fab
import es.pelvifen.creativity.techscreens.TechScreens.texts
import es.pelvifen.creativity.techscreens.TechScreens.userFile
import es.pelvifen.creativity.techscreens.TechScreens.write
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.datafiles.ImportFromPDF
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.brainstorming.view.BsActivity
import es.pelvifen.creativity.views.techniques.transformation.view.TrActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The file actions of a technique screen's menu and drawer. */
@RunWith(RobolectricTestRunner::class)
class FileActionsTest {

    /**
     * Numbers the steps from 0 in the order given, so steps("A", "B") gives TrIdea(0, "A") and
     * TrIdea(1, "B").
     */
    private fun steps(vararg texts: String) = ArrayList(texts.mapIndexed { i, t -> TrIdea(i, t) })

    @Test
    fun saveWritesTheFileThatReopensEqual() {
        // A new transformation file starts with the two fixed steps "Initial state" and "Final
        // state", and the fab plus write puts "Sprout" between them.
        val tr: TrActivity = TechScreens.newFile(Techniques.TRANSFORMATION, "saved steps", "Seed to tree")
        fab(tr)
        write(tr, "Sprout")
        // R.id.guardar is the save item; the snackbar confirms the write.
        TechScreens.menu(tr, R.id.guardar)
        assertTrue(TechScreens.snacks(tr).contains("File saved"))

        val json = userFile("saved steps.crty").readText()
        // The !! makes the test fail if the saved text does not load back as file data.
        val saved = LoadJsonData.loadData(json, "")!!
        // Serializing the loaded object again must give the file's exact text, so the file holds
        // just what Gson writes for that data, with no field added, dropped or reordered.
        assertEquals(json, Gson().toJson(saved))
        assertEquals("Seed to tree", saved.topic)
        // For a transformation file the loaded ideas are an array of TrIdea, kept in screen order.
        assertEquals(listOf("Initial state", "Sprout", "Final state"), (saved.ideas as Array<TrIdea>).map { it.stepText })

        // Reopened from the dashboard's list it shows the same (no help this time), and leaving asks nothing.
        val dialogs = ShadowDialog.getShownDialogs().size
        // A fresh dashboard on the same technique reads its list from storage.
        val dashboard = TechScreens.dashboard(Techniques.TRANSFORMATION)
        // waitFor polls because the dashboard's list fills after the activity is set up.
        dashboard.openFile(TechScreens.waitFor { dashboard.getFilesData().firstOrNull { it.filename == "saved steps.crty" } }, true)
        val reopened: TrActivity = TechScreens.started(dashboard)
        assertEquals(texts(tr), texts(reopened))
        assertEquals("Seed to tree", TechScreens.topic(reopened))
        // The dialog count does not change, so a reopened file shows no help dialog, unlike a new
        // one.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        // Back on an unchanged reopened file goes straight to the dashboard with no save prompt.
        reopened.onBackPressed(); Host.idle()
        assertEquals(DashboardActivity::class.java.name, shadowOf(reopened).nextStartedActivity.component!!.className)
    }

    @Test
    fun renameToATakenNameShowsItsMessage() {
        // This screen is not used; it only makes "first.crty" exist so the rename below can clash
        // with it.
        TechScreens.savedFile<TrActivity>(Techniques.TRANSFORMATION, "first", steps("A", "B"))
        val tr: TrActivity = TechScreens.savedFile(Techniques.TRANSFORMATION, "second", steps("C", "D"))
        drawer(tr, R.string.tech_drawer_rename)
        // "First" differs from the taken "first" only in case, and it is still refused with the
        // name-taken message.
        TechScreens.find(TechScreens.dialog().window!!.decorView) { it is EditText }.let { (it as EditText).setText("First") }
        TechScreens.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(TechScreens.snacks(tr).contains("A file with this name already exists"))

        drawer(tr, R.string.tech_drawer_rename)
        TechScreens.find(TechScreens.dialog().window!!.decorView) { it is EditText }.let { (it as EditText).setText("third") }
        TechScreens.press(DialogInterface.BUTTON_POSITIVE)
        // The title shows the new name without the ".crty" extension.
        assertEquals("third", tr.title.toString())
        assertFalse(userFile("second.crty").exists())
        // The rename also rewrites the filename field inside the JSON, not just the file's name on
        // disk.
        assertEquals("third.crty", LoadJsonData.loadData(userFile("third.crty").readText(), "")!!.filename)
    }

    @Test
    fun deleteMovesTheFileToTheRecyclerAndGoesToTheDashboard() {
        val tr: TrActivity = TechScreens.savedFile(Techniques.TRANSFORMATION, "to delete", steps("A", "B"))
        drawer(tr, R.string.tech_drawer_delete)
        // The confirmation dialog names the file about to be deleted.
        assertTrue(TechScreens.dialogText().contains("to delete"))
        TechScreens.press(DialogInterface.BUTTON_POSITIVE)
        Host.idle()
        assertFalse(userFile("to delete.crty").exists())
        // The file keeps its name when it moves into the recycler folder.
        assertTrue(File(Environment.getExternalStorageDirectory(), "Creativity/Recycler files/to delete.crty").exists())
        assertEquals(DashboardActivity::class.java.name, shadowOf(tr).nextStartedActivity.component!!.className)
    }

    @Test
    fun shareSendsTheFileTextOnceSaved() {
        val tr: TrActivity = TechScreens.savedFile(Techniques.TRANSFORMATION, "shared", steps("Seed", "Tree"))
        fab(tr)
        write(tr, "Sprout")
        // With an unsaved step, share is refused with a snackbar and nothing is started.
        drawer(tr, R.string.tech_drawer_share)
        assertTrue(TechScreens.snacks(tr).contains("Save the file before this action"))

        TechScreens.menu(tr, R.id.guardar)
        drawer(tr, R.string.tech_drawer_share)
        // After the save, share starts a chooser that wraps the send intent.
        val chooser = shadowOf(tr).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("shared", send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The text opens with "Saved topic", which savedFile writes into the file, then numbers
        // the steps from 1 with a blank line after each; "Sprout" lands between the loaded steps
        // because the fab inserts before the last one.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)!!
                .startsWith("Transformation: Saved topic\n\n1.- Seed\n\n2.- Sprout\n\n3.- Tree\n\n"))
    }

    @Test
    fun restartAnExerciseFromItsBundledContent() {
        // Picks the dashboard exercise whose app field is "creativity_exercise" for this
        // technique.
        val tr: TrActivity = TechScreens.exercise(Techniques.TRANSFORMATION, "creativity_exercise")
        val bundled = texts(tr)
        fab(tr)
        write(tr, "Sprout")
        drawer(tr, R.string.tech_drawer_restart_exercise)
        // peek leaves the intent in place, so started(tr) below can still take it.
        val restart = shadowOf(tr).peekNextStartedActivity()
        // The default is true, so only an explicit false in the intent passes.
        assertFalse(restart.getBooleanExtra(Bundles.SAVED_DATA, true))
        assertTrue(tr.isFinishing)
        val again: TrActivity = TechScreens.started(tr)
        // The restarted screen shows the bundled content again, without the added "Sprout".
        assertEquals(bundled, texts(again))
    }

    @Test
    fun brainstormingExportsAPdfThatCarriesTheFile() {
        val ideas = ArrayList(listOf(BsIdea(1, "Walk to work", ""), BsIdea(2, "Share a car", "")))
        val bs: BsActivity = TechScreens.savedFile(Techniques.BRAINSTORMING, "pdf ideas", ideas)
        drawer(bs, R.string.tech_drawer_export_pdf)
        // The PDF is written off the main thread, so this polls until the dialog reports it.
        TechScreens.waitFor { TechScreens.dialogText().takeIf { it.contains("PDF created") } }
        assertTrue(File(Environment.getExternalStorageDirectory(), "Creativity/PDF files/pdf ideas.pdf").exists())

        // The PDF carries the saved file (its database key blanked, here already empty).
        assertEquals(userFile("pdf ideas.crty").readText(), ImportFromPDF.importJsonStringFromPDF("pdf ideas.crty"))

        // The dialog's positive button opens the PDF through a chooser whose wrapped intent is
        // ACTION_VIEW.
        TechScreens.press(DialogInterface.BUTTON_POSITIVE)
        val open = shadowOf(bs).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, open.action)
    }

    @Test
    fun otherTechniquesOfferTheProVersionForPdf() {
        val tr: TrActivity = TechScreens.savedFile(Techniques.TRANSFORMATION, "no pdf", steps("A", "B"))
        drawer(tr, R.string.tech_drawer_export_pdf)
        // Only brainstorming exports here, and for this technique no PDF file appears.
        assertTrue(TechScreens.dialogText(), TechScreens.dialogText().contains("PDF export of this technique is available in the Pro version"))
        assertFalse(File(Environment.getExternalStorageDirectory(), "Creativity/PDF files/no pdf.pdf").exists())
    }
}
