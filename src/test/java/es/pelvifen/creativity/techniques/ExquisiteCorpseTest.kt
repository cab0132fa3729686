/*
 * Robolectric tests of the Exquisite Corpse screen, where a chain of text is written in turns and
 * each new turn shows only the tail of the one before. The fab, or the negative button of a row's
 * dialog, opens EcNewChainFragment; next_button moves to a new turn and the finalizar menu item
 * stores the chain, which the list shows joined on one line. The row dialog's neutral button
 * deletes a chain, and buttons are hidden for full chains and read-only examples. Other tests
 * check turn order, the free limits on chains, turns and characters, and building chains from
 * text.
 */
package es.pelvifen.creativity.techniques

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.EcIdea
import es.pelvifen.creativity.techscreens.TechScreens
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.exquisitecorpse.fragments.EcNewChainFragment
import es.pelvifen.creativity.views.techniques.exquisitecorpse.view.EcActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ExquisiteCorpseTest {

    /**
     * Throws if R.id.content does not hold the chain editor.
     */
    private fun editor(ec: EcActivity) = (ec.supportFragmentManager.findFragmentById(R.id.content) as EcNewChainFragment).view!!

    /**
     * Only sets the text; nothing is stored until next_button or a menu item is pressed.
     */
    private fun type(ec: EcActivity, text: String) = editor(ec).findViewById<EditText>(R.id.editText).setText(text)

    private fun menu(ec: EcActivity, id: Int) {
        shadowOf(ec).clickMenuItem(id)
        Host.idle()
    }

    /**
     * Row texts are compared trimmed, so spaces around them don't matter.
     */
    private fun rows(ec: EcActivity) = TechScreens.rowTexts(ec.findViewById(R.id.ideas_recycler)).map { it.trim() }

    @Test
    fun newFileHelpTurnsContinueDeleteTopicAndLeave() {
        val ec = TechScreens.newFile<EcActivity>(Techniques.EXQUISITE_CORPSE, "ec_new", "Topic")
        assertTrue(TechScreens.dialogText().lines().contains(ec.getString(R.string.cadaver_exquisito)))

        ec.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        assertEquals(ec.getString(R.string.primer_turno), editor(ec).findViewById<TextView>(R.id.write_text_instructions).text.toString())
        type(ec, "the cat sat")
        editor(ec).findViewById<View>(R.id.next_button).performClick()
        Host.idle()
        // After "the cat sat", the next turn sees only its last word, "sat".
        assertEquals("sat", editor(ec).findViewById<TextView>(R.id.previous_text).text.toString())
        type(ec, "on the mat")
        menu(ec, R.id.finalizar)
        // Both turns are joined into one row after "- ".
        assertEquals(listOf("- the cat sat on the mat"), rows(ec))

        TechScreens.tapRow(ec.findViewById(R.id.ideas_recycler), 0)
        // The negative button continues the chain, and the editor shows the last word written so
        // far, "mat".
        TechScreens.press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("mat", editor(ec).findViewById<TextView>(R.id.previous_text).text.toString())
        type(ec, "and slept")
        menu(ec, R.id.finalizar)
        assertEquals(listOf("- the cat sat on the mat and slept"), rows(ec))

        TechScreens.tapRow(ec.findViewById(R.id.ideas_recycler), 0)
        // The neutral button deletes the chain; with none left the list shows the hint row.
        TechScreens.press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(listOf(ec.getString(R.string.toca_lapiz_empezar)), rows(ec))

        ec.findViewById<View>(R.id.topic_text).performClick()
        Host.idle()
        type(ec, "New topic")
        // The topic is stored with ok, not finalizar.
        menu(ec, R.id.ok)
        assertEquals("New topic", ec.findViewById<TextView>(R.id.topic_text).text.toString())

        val next = TechScreens.leaveWithoutSaving(ec, ec.getString(R.string.guardar_antes))
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun turnsGoInTheirOrderToTheLastAndAOneTurnChainIsKept() {
        // A chain of 18 turns stored last turn first.
        val turns = List(18) { EcIdea.CorpseTurn(it, "part $it ", "p$it") }.reversed()
        // The chain is stored reversed, yet continuing shows "p17", the tail of turn 17, so turns
        // are taken by number, not by stored position.
        val ec = TechScreens.savedFile<EcActivity>(Techniques.EXQUISITE_CORPSE, "ec_order", arrayOf(EcIdea(1, turns)))
        TechScreens.tapRow(ec.findViewById(R.id.ideas_recycler), 0)
        TechScreens.press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("p17", editor(ec).findViewById<TextView>(R.id.previous_text).text.toString())
        type(ec, "the last one")
        editor(ec).findViewById<View>(R.id.next_button).performClick()
        Host.idle()
        // The typed text is a nineteenth turn, and next opens no further turn: the max-turns
        // instructions show, with "one", the last word of that turn.
        assertEquals(ec.getString(R.string.maximo_turnos), editor(ec).findViewById<TextView>(R.id.write_text_instructions).text.toString())
        assertEquals("one", editor(ec).findViewById<TextView>(R.id.previous_text).text.toString())
        menu(ec, R.id.finalizar)

        // A new chain of a single turn is still kept and listed last.
        ec.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        type(ec, "the cat sat")
        menu(ec, R.id.finalizar)
        assertEquals("- the cat sat", rows(ec).last())
    }

    @Test
    fun freeLimitsOnChainsTurnsAndCharacters() {
        // The first chain has 19 turns and the other three two each; four chains are enough for
        // the fab to refuse another with a snackbar.
        val turns = List(19) { EcIdea.CorpseTurn(it, "part $it ", "x") }
        val chains = Array(4) { EcIdea(it + 1, if (it == 0) turns else turns.take(2)) }
        val ec = TechScreens.savedFile<EcActivity>(Techniques.EXQUISITE_CORPSE, "ec_full", chains)
        ec.findViewById<View>(R.id.fab).performClick()
        assertTrue(TechScreens.snacks(ec).lines().contains(ec.getString(R.string.maximo_textos_cadaver_basic)))

        // Continuing chain 1, which has two turns, 40 typed characters are cut to 30 with a
        // snackbar.
        TechScreens.tapRow(ec.findViewById(R.id.ideas_recycler), 1)
        TechScreens.press(DialogInterface.BUTTON_NEGATIVE)
        type(ec, "a".repeat(40))
        assertEquals(30, editor(ec).findViewById<EditText>(R.id.editText).text.length)
        assertTrue(TechScreens.snacks(ec).lines().contains(ec.getString(R.string.maximo_caracteres_texto_basic)))

        // Back closes the editor so the list rows can be tapped again.
        ec.onBackPressed()
        Host.idle()
        // Chain 0, with 19 turns, cannot be continued: its dialog hides the negative button.
        TechScreens.tapRow(ec.findViewById(R.id.ideas_recycler), 0)
        val full = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(View.GONE, full.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)

        // The example is read-only: no fab, and its row dialog hides the delete button.
        val example = TechScreens.exercise<EcActivity>(Techniques.EXQUISITE_CORPSE, "creativity_example")
        assertEquals(View.GONE, example.findViewById<View>(R.id.fab).visibility)
        TechScreens.tapRow(example.findViewById(R.id.ideas_recycler), 0)
        val readOnly = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(View.GONE, readOnly.getButton(DialogInterface.BUTTON_NEUTRAL).visibility)
    }

    @Test
    fun chainsFromTextNumberTheirTurnsInOrder() {
        // Turns are numbered from 0 in the order they appear in the text, and firstPart plus
        // toNext gives each turn back as written.
        val chain = EcIdea.ecIdeasArray(arrayOf("The cat x2NEXTxsatxNEWxon the x2NEXTxmat"))[0]
        assertEquals(listOf(0 to "The cat sat", 1 to "on the mat"), chain.corpseTurns.map { it.turnNumber to it.firstPart + it.toNext })
    }
}
