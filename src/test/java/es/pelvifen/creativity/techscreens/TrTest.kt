/*
 * Robolectric tests of the transformation screen through the TechScreens helpers. A new file shows
 * the fixed "Initial state" and "Final state" steps, the fab inserts a step before the last one,
 * and the swap arrows reorder steps. Tapping a step edits it, with empty text deleting it, but two
 * steps always remain. The free version caps a file at ten steps.
 */
package es.pelvifen.creativity.techscreens

import android.widget.TextView
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.TrIdea
import es.pelvifen.creativity.techscreens.TechScreens.fab
import es.pelvifen.creativity.techscreens.TechScreens.tap
import es.pelvifen.creativity.techscreens.TechScreens.texts
import es.pelvifen.creativity.techscreens.TechScreens.write
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.transformation.view.TrActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrTest {

    @Test
    fun transformationFromDashboard() {
        val tr: TrActivity = TechScreens.newFile(Techniques.TRANSFORMATION, "steps", "Seed to tree")
        assertTrue(TechScreens.dialogText(), TechScreens.dialogText().contains("Transformation"))
        TechScreens.dialog().dismiss()
        assertEquals("Initial state\nFinal state\n", texts(tr))

        fab(tr)
        write(tr, "Sprout")
        assertEquals("Initial state\nSprout\nFinal state\n", texts(tr))
        // The arrows of a step swap it with the one above.
        TechScreens.find(tr.findViewById(R.id.content)) { it.id == R.id.change_button_circle }!!.performClick()
        Host.idle()
        assertEquals("Sprout\nInitial state\nFinal state\n", texts(tr))
        // Clicking the first shown arrow again puts "Sprout" back between the fixed steps.
        TechScreens.find(tr.findViewById(R.id.content)) { it.id == R.id.change_button_circle }!!.performClick()
        Host.idle()
        tap(tr, "Sprout")
        write(tr, "Young plant")
        assertEquals("Initial state\nYoung plant\nFinal state\n", texts(tr))
        tap(tr, "Young plant")
        write(tr, "")
        assertEquals("Initial state\nFinal state\n", texts(tr))
        // Two steps always remain.
        tap(tr, "Final state")
        // Emptying "Final state" is ignored, since only two steps are left.
        write(tr, "")
        assertEquals("Initial state\nFinal state\n", texts(tr))

        tr.findViewById<TextView>(R.id.topic_text).performClick(); Host.idle()
        write(tr, "Seed to forest")
        assertEquals("Seed to forest", TechScreens.topic(tr))

        val next = TechScreens.leaveWithoutSaving(tr, tr.getString(R.string.guardar_antes))
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun tenStepsInTheFreeVersion() {
        // Ten steps numbered 0 to 9 fill the free limit, so the fab is refused.
        val steps = ArrayList((0..9).map { TrIdea(it, "Step $it") })
        val tr: TrActivity = TechScreens.savedFile(Techniques.TRANSFORMATION, "tr_limit", steps)
        fab(tr)
        assertTrue(TechScreens.snacks(tr).contains("The free version allows 10 steps"))
    }
}
