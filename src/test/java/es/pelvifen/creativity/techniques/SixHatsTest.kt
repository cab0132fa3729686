/*
 * Robolectric tests of the Six Thinking Hats screen, where each idea belongs to one hat and the
 * list shows each hat's heading followed by its ideas. ShEditIdeaFragment takes the text and a hat
 * radio button; picking a hat stores the idea, and ok does too once a hat is set, while ok with no
 * hat asks for one. Tapping an idea's text reopens it, and empty text deletes it. A second test
 * checks the free limit of eight ideas per hat.
 */
package es.pelvifen.creativity.techniques

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.ShIdea
import es.pelvifen.creativity.techscreens.TechScreens
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.sixhats.fragments.ShEditIdeaFragment
import es.pelvifen.creativity.views.techniques.sixhats.fragments.ShIdeasListFragment
import es.pelvifen.creativity.views.techniques.sixhats.view.ShActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SixHatsTest {

    /**
     * Throws if R.id.content does not hold the idea editor.
     */
    private fun editor(sh: ShActivity) = sh.supportFragmentManager.findFragmentById(R.id.content) as ShEditIdeaFragment

    private fun type(sh: ShActivity, text: String) = editor(sh).view!!.findViewById<EditText>(R.id.editText).setText(text)

    private fun hat(sh: ShActivity, radio: Int) {
        editor(sh).view!!.findViewById<RadioButton>(radio).performClick()
        Host.idle()
    }

    private fun ok(sh: ShActivity) {
        shadowOf(sh).clickMenuItem(R.id.ok)
        Host.idle()
    }

    private fun rows(sh: ShActivity) = TechScreens.rowTexts(sh.findViewById(R.id.ideas_recycler))

    @Test
    fun newFileHelpHatsEditDeleteTopicAndLeave() {
        val sh = TechScreens.newFile<ShActivity>(Techniques.SIX_THINKING_HATS, "sh_new", "Topic")
        assertTrue(TechScreens.dialogText().lines().contains(sh.getString(R.string.seis_sombreros)))
        // The list opened without a position while the file has no ideas yet.
        sh.supportFragmentManager.beginTransaction().replace(R.id.content, ShIdeasListFragment()).commitNow()
        // Even with no ideas the list shows the hat headings, the red one among them.
        assertTrue(rows(sh).contains(sh.getString(R.string.sombrero_rojo)))

        sh.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        type(sh, "Facts")
        hat(sh, R.id.radio0)
        sh.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        type(sh, "Feeling")
        ok(sh)
        // Ok without a chosen hat keeps the editor and asks for a hat.
        assertTrue(TechScreens.snacks(sh).lines().contains(sh.getString(R.string.choose_a_hat)))
        hat(sh, R.id.radio1)
        val listed = rows(sh)
        // Facts, on radio0, falls between the first heading and the red one; Feeling, on radio1,
        // falls after the red heading.
        assertTrue(listed.indexOf("Facts") in 1 until listed.indexOf(sh.getString(R.string.sombrero_rojo)))
        assertTrue(listed.indexOf("Feeling") > listed.indexOf(sh.getString(R.string.sombrero_rojo)))

        // The lambda picks the idea text inside row 1, the first idea after the first heading, as
        // the view to tap.
        TechScreens.tapRow(sh.findViewById(R.id.ideas_recycler), 1) { it.findViewById(R.id.idea) }
        type(sh, "Facts edited")
        ok(sh)
        assertTrue(rows(sh).contains("Facts edited"))
        TechScreens.tapRow(sh.findViewById(R.id.ideas_recycler), 1) { it.findViewById(R.id.idea) }
        // Empty text deletes Facts edited while Feeling stays.
        type(sh, "")
        ok(sh)
        assertFalse(rows(sh).contains("Facts edited"))
        assertTrue(rows(sh).contains("Feeling"))

        sh.findViewById<View>(R.id.topic_text).performClick()
        Host.idle()
        type(sh, "New topic")
        ok(sh)
        assertEquals("New topic", sh.findViewById<TextView>(R.id.topic_text).text.toString())

        val next = TechScreens.leaveWithoutSaving(sh, sh.getString(R.string.guardar_antes))
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun freeLimitOfEightIdeasPerHat() {
        // Eight red ideas fill that hat's free limit.
        val ideas = Array(8) { ShIdea(it + 1, "Red $it", ShIdea.HatColor.HAT_RED.key) }
        val sh = TechScreens.savedFile<ShActivity>(Techniques.SIX_THINKING_HATS, "sh_full", ideas)
        sh.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        type(sh, "One more")
        // radio1 is the full red hat: picking it is refused with a snackbar and leaves it
        // unchecked, while radio5 stores the idea.
        hat(sh, R.id.radio1)
        assertTrue(TechScreens.snacks(sh).lines().contains(sh.getString(R.string.maximo_ideas_sombrero_basic)))
        assertFalse(editor(sh).view!!.findViewById<RadioButton>(R.id.radio1).isChecked)
        hat(sh, R.id.radio5)
        assertTrue(rows(sh).contains("One more"))
    }
}
