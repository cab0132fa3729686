/*
 * Exercises the dashboard screen under Robolectric: each test saves local files through
 * LocalFiles, opens the dashboard as a technique screen would, taps its buttons, rows and drawer
 * items, and checks the views or the intent the dashboard starts. Launches are read back with
 * opened(), which takes the next started intent from the shadow, and list rows come from rows(),
 * which lays the RecyclerView out first so its children exist. Storage is mounted as each test
 * instance is built, before any file is saved.
 */
package es.pelvifen.creativity.dashboard

import android.app.Activity
import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.LocalFiles
import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.ExercisesOperations
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.access.LoginActivity
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.recycler.view.RecyclerActivity
import es.pelvifen.creativity.views.techniques.brainstorming.view.BsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The dashboard, opened as the splash screen and the technique screens open it. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    /**
     * JUnit builds a new instance for each test, so this runs before every test, and its result
     * serves as the context for strings and resources.
     */
    private val app = Host.mountStorage()

    private fun dashboard(tech: Techniques = Techniques.BRAINSTORMING): DashboardActivity {
        // As a technique screen opens it when the user leaves a file
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        DashboardActivity.openDashboard(from, tech, false)
        // The dashboard is built from the intent openDashboard actually started, so its extras
        // match a real launch from a technique screen.
        val activity = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        Host.idle()
        return activity
    }

    private fun DashboardActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun DashboardActivity.click(id: Int) { findViewById<View>(id).performClick(); Host.idle() }
    private fun DashboardActivity.rows(recycler: Int = R.id.files_recycler): List<View> {
        val list = findViewById<RecyclerView>(recycler)
        // Without a measure and layout pass the RecyclerView creates no child views; these bounds
        // decide how many rows exist to read.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * nextStartedActivity removes the intent it returns, so each call gives the next launch, or
     * null when nothing was started.
     */
    private fun opened(activity: DashboardActivity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun techniqueDotsChangeTitleIconAndUsesAndShowUsesAndTheory() {
        val d = dashboard()
        assertEquals(app.getString(R.string.brainstorming), d.text(R.id.technique_title))
        d.click(R.id.sh_button_dot)
        assertEquals(app.getString(R.string.seis_sombreros), d.text(R.id.technique_title))
        assertEquals(app.getString(R.string.short_tech_uses_sh), d.text(R.id.technique_uses_text))
        // createdFromResId shows which drawable the icon was set from, here the six hats icon.
        assertEquals(R.drawable.icon_sh, shadowOf(d.findViewById<ImageView>(R.id.selected_technique_icon).drawable).createdFromResId)

        d.click(R.id.technique_uses_button)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.technique_uses_frame).visibility)
        d.click(R.id.more_info_button)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.more_info_text_textview).visibility)
        assertEquals(app.getString(R.string.tech_theory_sh), d.text(R.id.more_info_text_textview))
    }

    @Test
    fun newFileOpensTheTechniqueWithItsNameAndTopic() {
        LocalFiles.save(LocalFiles.brainstorming("Trip"))
        val d = dashboard()
        d.click(R.id.new_file_button)
        d.findViewById<EditText>(R.id.filename_edittext).setText("trip")
        // "trip" clashes with the saved "Trip" despite the case difference, so the error shows and
        // begin starts nothing.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.filename_exists_error).visibility)
        d.click(R.id.begin_button)
        assertNull(opened(d))

        d.findViewById<EditText>(R.id.filename_edittext).setText("Holiday")
        d.findViewById<EditText>(R.id.topic_edittext).setText("Where to go")
        // A new name hides the error again, and begin opens the technique screen.
        assertEquals(View.INVISIBLE, d.findViewById<View>(R.id.filename_exists_error).visibility)
        d.click(R.id.begin_button)
        val intent = opened(d)!!
        assertEquals(BsActivity::class.java.name, intent.component!!.className)
        val file = intent.getSerializableExtra(Bundles.FILE_DATA_OBJECT) as FileData
        // The typed name gets the .crty extension added.
        assertEquals("Holiday.crty", file.filename)
        assertEquals("Where to go", file.topic)
    }

    @Test
    fun theSixthFileOfATechniqueShowsTheFreeLimit() {
        for (i in 1..5) LocalFiles.save(LocalFiles.brainstorming("File $i"))
        // Five brainstorming files and one scamper file are saved before the dashboard opens.
        LocalFiles.save(LocalFiles.brainstorming("Other").copy(_technique = Techniques.getKeyByTechnique(Techniques.SCAMPER)))
        val d = dashboard()
        d.click(R.id.new_file_button)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.max_files_layout).visibility)
        // New then shows the limit layout in place of the technique picker.
        assertEquals(View.GONE, d.findViewById<View>(R.id.techniques_new_layout).visibility)
    }

    @Test
    fun filesAreListedNewestFirstAndOpened() {
        LocalFiles.save(LocalFiles.brainstorming("Old", topic = "first", modified = "05-03-2019 10:00:00"))
        LocalFiles.save(LocalFiles.brainstorming("New", topic = "second", modified = "12-11-2020 10:00:00"))
        LocalFiles.save(LocalFiles.brainstorming("Middle", topic = "third", modified = "01-01-2020 10:00:00"))
        val d = dashboard()
        d.click(R.id.open_file_button)
        val rows = d.rows()
        // Dates are dd-MM-yyyy, so plain string order would give New, Old, Middle; New, Middle,
        // Old shows the rows are sorted by date, 2020-11-12 before 2020-01-01 before 2019-03-05.
        assertEquals(listOf("New", "Middle", "Old"), rows.map { it.text(R.id.filename_textview) })
        rows[1].findViewById<View>(R.id.element_layout).performClick()
        val intent = opened(d)!!
        assertEquals("Middle.crty", (intent.getSerializableExtra(Bundles.FILE_DATA_OBJECT) as FileData).filename)
        // SAVED_DATA true marks a file opened from storage rather than a new one.
        assertTrue(intent.getBooleanExtra(Bundles.SAVED_DATA, false))
    }

    @Test
    fun examplesAndExercisesOpenWithinTheFreeLimit() {
        val exercise1 = LoadJsonData.loadData(app.resources.getStringArray(R.array.exercises_bs)[1], "")!!
        // Saving the exercise at index 1 with a modified date makes it count as started.
        LocalFiles.save(exercise1.copy(_lastmodified = "01-06-2020 10:00:00"), exercise = true)
        val d = dashboard()
        d.click(R.id.exercises_button)
        val rows = d.rows()
        assertEquals(app.getString(R.string.dashboard_exercises_see), rows[0].text(R.id.modified_textview))
        assertEquals(app.getString(R.string.dashboard_exercises_continue), rows[1].text(R.id.modified_textview))
        // Row 0 is the example to see, row 1 the started exercise to continue, row 2 an untouched
        // one to start.
        assertEquals(app.getString(R.string.dashboard_exercises_start), rows[2].text(R.id.modified_textview))

        // The example opens read-only
        rows[0].findViewById<View>(R.id.element_layout).performClick()
        val example = opened(d)!!
        val bs = Robolectric.buildActivity(BsActivity::class.java, example).setup().get()
        Host.idle()
        // The example's screen hides its fab, so no idea can be added.
        assertEquals(View.GONE, bs.findViewById<View>(R.id.fab).visibility)

        // Rows past the free limit open the pro dialog instead
        val d2 = dashboard()
        d2.click(R.id.exercises_button)
        // Row 4 is past the free limit: it starts nothing and shows the pro dialog, while row 3
        // still opens its exercise.
        d2.rows()[4].findViewById<View>(R.id.element_layout).performClick()
        assertNull(opened(d2))
        assertEquals(app.getString(R.string.more_in_pro),
                (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
        d2.rows()[3].findViewById<View>(R.id.element_layout).performClick()
        assertEquals("Brainstorming exercise 3.crty", (opened(d2)!!.getSerializableExtra(Bundles.FILE_DATA_OBJECT) as FileData).filename)
        // A name the technique has no exercise for gives the empty placeholder
        assertEquals("", ExercisesOperations.getExerciseItemByFilename(app, Techniques.BRAINSTORMING, "Gone.crty").fileName)
    }

    @Test
    fun unsavedWorkIsOfferedThenRecoveredOrDiscarded() {
        val lost = LocalFiles.brainstorming("Unsaved", idea = "Half written")
        // The unsaved file is kept as JSON in temporalData, and the open button asks about it
        // first.
        AppData.prefs!!.temporalData = LoadJsonData.createJson(lost)
        val d = dashboard()
        d.click(R.id.open_file_button)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle()
        val intent = opened(d)!!
        assertEquals("Unsaved.crty", (intent.getSerializableExtra(Bundles.FILE_DATA_OBJECT) as FileData).filename)
        // The default is true, so this passes only if the extra is present and false, marking the
        // file as not yet saved.
        assertFalse(intent.getBooleanExtra(Bundles.SAVED_DATA, true))

        val d2 = dashboard()
        d2.click(R.id.open_file_button)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Host.idle()
        // Declining the recovery empties temporalData.
        assertEquals("", AppData.prefs!!.temporalData)
    }

    @Test
    fun searchFindsAWordInNamesTopicsYourWordsAndIdeasAndOpensTheFile() {
        LocalFiles.save(LocalFiles.brainstorming("Garden plans"))
        LocalFiles.save(LocalFiles.brainstorming("Two", topic = "A garden party"))
        // "my GARDEN" is expected to match "garden", so the search ignores case; "Five" has the
        // word nowhere and must be left out.
        LocalFiles.save(LocalFiles.brainstorming("Three", yourWords = "my GARDEN"))
        LocalFiles.save(LocalFiles.brainstorming("Four", idea = "Water the garden at night"))
        LocalFiles.save(LocalFiles.brainstorming("Five", topic = "Kitchen"))
        val d = dashboard()
        d.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.search, 0)
        Host.idle()
        d.findViewById<EditText>(R.id.search_edittext).setText("garden")
        Host.idle()
        val rows = d.rows(R.id.search_result_recycler)
        // Compared as a set because the order of results is not checked.
        assertEquals(setOf("Garden plans", "Two", "Three", "Four"), rows.map { it.text(R.id.filename_textview) }.toSet())
        rows.first { it.text(R.id.filename_textview) == "Four" }.findViewById<View>(R.id.element_layout).performClick()
        assertEquals("Four.crty", (opened(d)!!.getSerializableExtra(Bundles.FILE_DATA_OBJECT) as FileData).filename)
    }

    @Test
    fun drawerItemsOpenTheirScreensAndTheAboutDialog() {
        // Signed out: the stand-in's account of an earlier test class may still be signed in
        FirebaseAuth.getInstance().signOut()
        val d = dashboard()
        val menu = d.findViewById<NavigationView>(R.id.nav_view).menu
        menu.performIdentifierAction(R.id.account, 0)
        Host.idle()
        // With nobody signed in, the account item opens the login screen.
        assertEquals(LoginActivity::class.java.name, opened(d)!!.component!!.className)

        menu.performIdentifierAction(R.id.collaborate, 0)
        Host.idle()
        assertEquals(app.getString(R.string.init_session_dialog_message),
                (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())

        menu.performIdentifierAction(R.id.about_creativity, 0)
        Host.idle()
        val about = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.about_creativity_text), about.findViewById<TextView>(R.id.explain_text_textview)!!.text.toString())
        about.findViewById<View>(R.id.see_privacy_here)!!.performClick()
        val privacy = opened(d)!!
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        // The privacy link starts a VIEW intent whose data is the policy address from resources.
        assertEquals(app.getString(R.string.privacy_policy_url_basic), privacy.dataString)

        menu.performIdentifierAction(R.id.recycler, 0)
        Host.idle()
        // The recycler item opens RecyclerActivity.
        assertEquals(RecyclerActivity::class.java.name, opened(d)!!.component!!.className)
    }
}
