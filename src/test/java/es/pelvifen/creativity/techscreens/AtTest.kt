/*
 * Robolectric tests of the Attributes and Improvements screen, using TechScreens helpers imported
 * by name: fab opens a new attribute, write fills and commits the open editor, tap opens the row
 * showing a text, and texts gives the shown texts one per line, each ending in a newline. Each
 * attribute row has an add button for a new improvement. The tests cover adding, editing and
 * deleting both, the topic, leaving without saving, and the free limits of four attributes and
 * eight improvements.
 */
package es.pelvifen.creativity.techscreens

import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.AtIdea
import es.pelvifen.creativity.techscreens.TechScreens.fab
import es.pelvifen.creativity.techscreens.TechScreens.tap
import es.pelvifen.creativity.techscreens.TechScreens.texts
import es.pelvifen.creativity.techscreens.TechScreens.write
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.attributes.view.AtActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AtTest {

    /**
     * find walks the views under R.id.content; the lambda collects every add button and returns
     * false, and index picks among the buttons collected.
     */
    private fun addImprovement(at: AtActivity, index: Int) {
        val buttons = mutableListOf<View>()
        TechScreens.find(at.findViewById(R.id.content)) { if (it.id == R.id.at_add_button) buttons.add(it); false }
        buttons[index].performClick(); Host.idle()
    }

    @Test
    fun attributesAndImprovementsFromDashboard() {
        val at: AtActivity = TechScreens.newFile(Techniques.ATTRIBUTES_IMPROVEMENTS, "attributes", "A chair")
        assertTrue(TechScreens.dialogText(), TechScreens.dialogText().contains("Attributes"))
        // The help dialog is dismissed before the screen is used.
        TechScreens.dialog().dismiss()
        assertEquals("No attributes yet", at.findViewById<TextView>(R.id.no_attributes_textview).text.toString())

        fab(at)
        write(at, "Weight")
        addImprovement(at, 0)
        write(at, "Lighter frame")
        assertEquals("Weight\nLighter frame\n", texts(at))
        tap(at, "Lighter frame")
        write(at, "Aluminium frame")
        assertEquals("Weight\nAluminium frame\n", texts(at))
        tap(at, "Aluminium frame")
        // Empty text deletes the improvement, then the attribute, and with none left the
        // no-attributes text shows.
        write(at, "")
        assertEquals("Weight\n", texts(at))
        tap(at, "Weight")
        write(at, "")
        assertEquals("", texts(at))
        assertTrue(at.findViewById<TextView>(R.id.no_attributes_textview).isShown)

        at.findViewById<TextView>(R.id.topic_text).performClick(); Host.idle()
        write(at, "An office chair")
        assertEquals("An office chair", TechScreens.topic(at))

        val next = TechScreens.leaveWithoutSaving(at, at.getString(R.string.guardar_antes))
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun fourAttributesAndEightImprovementsInTheFreeVersion() {
        // Attribute 0 has eight improvements, numbered 0 to 7, and the other three none.
        val ideas = ArrayList((0..3).map { n ->
            AtIdea(n, "Attribute $n", if (n == 0) (0..7).map { AtIdea.Improvement(it, "Improvement $it") } else listOf())
        })
        val at: AtActivity = TechScreens.savedFile(Techniques.ATTRIBUTES_IMPROVEMENTS, "at_limit", ideas)
        fab(at)
        assertTrue(TechScreens.snacks(at).contains("The free version allows 4 attributes"))
        val list = at.findViewById<RecyclerView>(R.id.ideas_recycler)
        // After scrolling, the first add button found must be refused, since only attribute 0 is
        // at its limit.
        list.scrollToPosition(9); Host.idle()
        addImprovement(at, 0)
        assertTrue(TechScreens.snacks(at).contains("The free version allows 8 improvements"))
        list.scrollToPosition(0); Host.idle()

        // An attribute with improvements is deleted only after the question.
        tap(at, "Attribute 0")
        write(at, "")
        // An attribute with improvements asks before deleting, and the positive button removes it
        // with them.
        assertTrue(TechScreens.dialogText().contains("Delete this attribute and its improvements?"))
        TechScreens.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Attribute 1\nAttribute 2\nAttribute 3\n", texts(at))
    }
}
