/*
 * Robolectric tests drive the Brainstorming screen through its views the way a user would. Tapping
 * the floating button or a row puts BsEditIdeaFragment into R.id.content, the text goes into its
 * field, and the ok menu item commits it. Each action is followed by Host.idle() before the
 * recycler or topic view is read. TechScreens opens new, saved or example files and reads rows
 * back as text. The tests cover adding, editing and deleting ideas, the topic, leaving without
 * saving, the free idea limit, read-only examples and renumbering of repeated idea numbers.
 */
package es.pelvifen.creativity.techniques

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.techscreens.TechScreens
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.brainstorming.fragments.BsEditIdeaFragment
import es.pelvifen.creativity.views.techniques.brainstorming.view.BsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrainstormingTest {

    /**
     * The edit fragment must already be in R.id.content, or the cast throws. Writing and pressing
     * ok is the same step for ideas and the topic, and an empty text is how the tests delete an
     * idea.
     */
    private fun type(bs: BsActivity, text: String) {
        val edit = bs.supportFragmentManager.findFragmentById(R.id.content) as BsEditIdeaFragment
        edit.view!!.findViewById<EditText>(R.id.new_bs_idea_edittext).setText(text)
        shadowOf(bs).clickMenuItem(R.id.ok)
        Host.idle()
    }

    private fun rows(bs: BsActivity) = TechScreens.rowTexts(bs.findViewById(R.id.ideas_recycler))

    @Test
    fun newFileHelpAddEditDeleteTopicAndLeave() {
        // newFile opens a new file of this technique with topic "Topic"; its help dialog must name
        // the technique.
        val bs = TechScreens.newFile<BsActivity>(Techniques.BRAINSTORMING, "bs_new", "Topic")
        assertTrue(TechScreens.dialogText().lines().contains(bs.getString(R.string.brainstorming)))

        bs.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        type(bs, "First idea")
        bs.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        type(bs, "Second idea")
        // Each row starts with its idea number and "1.- ", so two saved ideas read 1 and 2.
        assertEquals(listOf("1.- First idea", "2.- Second idea"), rows(bs))

        TechScreens.tapRow(bs.findViewById(R.id.ideas_recycler), 0)
        type(bs, "Edited idea")
        assertEquals(listOf("1.- Edited idea", "2.- Second idea"), rows(bs))
        TechScreens.tapRow(bs.findViewById(R.id.ideas_recycler), 1)
        // Saving an edit with empty text deletes the idea rather than keeping a blank row, so only
        // one row is left.
        type(bs, "")
        assertEquals(listOf("1.- Edited idea"), rows(bs))

        bs.findViewById<View>(R.id.topic_text).performClick()
        Host.idle()
        type(bs, "New topic")
        assertEquals("New topic", bs.findViewById<TextView>(R.id.topic_text).text.toString())

        // leaveWithoutSaving expects the save prompt and returns the next started intent, which
        // must open the dashboard.
        val next = TechScreens.leaveWithoutSaving(bs, bs.getString(R.string.guardar_antes))
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun freeIdeaLimitAndExampleIsReadOnly() {
        // Twenty-five ideas, numbered 1 to 25, are enough for the fab to refuse a new idea with a
        // snackbar and leave the editor closed.
        val full = Array(25) { BsIdea(it + 1, "Idea $it", "") }
        val bs = TechScreens.savedFile<BsActivity>(Techniques.BRAINSTORMING, "bs_full", full)
        bs.findViewById<View>(R.id.fab).performClick()
        assertTrue(TechScreens.snacks(bs).lines().contains(bs.getString(R.string.maximo_ideas_basic)))
        assertTrue(bs.supportFragmentManager.findFragmentById(R.id.content) !is BsEditIdeaFragment)

        // The bundled example is read-only: the fab is gone and tapping a row opens no editor.
        val example = TechScreens.exercise<BsActivity>(Techniques.BRAINSTORMING, "creativity_example")
        assertEquals(View.GONE, example.findViewById<View>(R.id.fab).visibility)
        val list = example.findViewById<RecyclerView>(R.id.ideas_recycler)
        assertTrue(list.adapter!!.itemCount > 1)
        TechScreens.tapRow(list, 0)
        assertTrue(example.supportFragmentManager.findFragmentById(R.id.content) !is BsEditIdeaFragment)
    }

    @Test
    fun repeatedNumbersInAFileAreRenumberedSoAnEditChangesOneIdea() {
        // The repeated 2 is renumbered after the highest number, 3, not onto it.
        val bs = TechScreens.savedFile<BsActivity>(Techniques.BRAINSTORMING, "bs_renumber",
                arrayOf(BsIdea(2, "a", ""), BsIdea(2, "b", ""), BsIdea(3, "c", ""), BsIdea(1, "d", "")))
        // Sorted by number after renumbering: d keeps 1, a keeps the first 2, c keeps 3, and b,
        // the second 2, becomes 4.
        assertEquals(listOf("1.- d", "2.- a", "3.- c", "4.- b"), rows(bs))
        // Row 2 is c; only it changes, which shows the edit reaches a single idea.
        TechScreens.tapRow(bs.findViewById(R.id.ideas_recycler), 2)
        type(bs, "c edited")
        assertEquals(listOf("1.- d", "2.- a", "3.- c edited", "4.- b"), rows(bs))
    }
}
