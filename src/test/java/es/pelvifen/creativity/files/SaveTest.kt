/*
 * Drives one brainstorming file through the app's screens and checks that a save reaches the
 * evaluation. The test saves a file with one idea, opens it from the dashboard's open-file list,
 * adds a second idea on the technique screen and saves it with the menu. It then opens the
 * evaluation from the drawer and reads the FileData carried by the started intent.
 * openFromDashboard and drawerItem are the two navigation helpers, and each step idles before the
 * next view is looked up.
 */
package es.pelvifen.creativity.files

import android.app.Activity
import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.LocalFiles
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.view.BsEvaluationActivity
import es.pelvifen.creativity.views.techniques.brainstorming.view.BsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Save from a technique screen, the file opened from the dashboard's list. */
@RunWith(RobolectricTestRunner::class)
class SaveTest {

    private val app = Host.mountStorage()

    /**
     * Returns the intent the dashboard starts for the first row of its file list; the test saved
     * only one file, so row 0 is that file.
     */
    private fun openFromDashboard(): Intent {
        // A plain activity is built first so openDashboard has something to start from; its next
        // started intent builds the dashboard.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        DashboardActivity.openDashboard(from, Techniques.BRAINSTORMING, false)
        val d = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        Host.idle()
        d.findViewById<View>(R.id.open_file_button).performClick()
        Host.idle()
        val list = d.findViewById<RecyclerView>(R.id.files_recycler)
        // The recycler has no children until it is measured and laid out, so getChildAt(0) would
        // be null without these two calls.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        list.getChildAt(0).findViewById<View>(R.id.element_layout).performClick()
        return shadowOf(d).nextStartedActivity
    }

    /**
     * Opens the drawer and runs the menu item whose title equals the given string; items are
     * matched by title, and first throws if none matches.
     */
    private fun BsActivity.drawerItem(title: Int) {
        shadowOf(this).clickMenuItem(R.id.open_drawer)
        val menu = findViewById<NavigationView>(R.id.nav_view).menu as MenuBuilder
        menu.performItemAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == getString(title) }, 0)
        Host.idle()
    }

    @Test
    fun aSaveReachesTheEvaluation() {
        LocalFiles.save(LocalFiles.brainstorming("Picnic", idea = "Bring a ball"))
        val intent = openFromDashboard()

        val bs = Robolectric.buildActivity(BsActivity::class.java, intent).setup().get()
        Host.idle()
        bs.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        bs.findViewById<EditText>(R.id.new_bs_idea_edittext).setText("Fly a kite")
        // ok confirms the new idea and guardar saves the file; the evaluation must carry both
        // ideas, so the save comes before the drawer item.
        shadowOf(bs).clickMenuItem(R.id.ok)
        Host.idle()
        shadowOf(bs).clickMenuItem(R.id.guardar)
        Host.idle()
        bs.drawerItem(R.string.evaluacion)
        val evaluation = shadowOf(bs).nextStartedActivity
        assertEquals(BsEvaluationActivity::class.java.name, evaluation.component!!.className)
        // The evaluation gets the file as a serialized FileData extra, with the saved idea first
        // and the added one after it.
        val saved = evaluation.getSerializableExtra(Bundles.FILE_DATA_OBJECT) as FileData
        assertEquals(listOf("Bring a ball", "Fly a kite"), (saved.ideas as List<*>).map { (it as BsIdea).idea })
    }
}
