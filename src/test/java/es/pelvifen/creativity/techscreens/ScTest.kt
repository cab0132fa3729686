/*
 * Robolectric tests of the SCAMPER screen through the TechScreens helpers. An idea is written
 * first and then filed under an action by a radio button. The list shows each action with an
 * "(Ideas: n)" line and its ideas, and tapping an idea edits it, with empty text deleting it. The
 * tests also cover duplicate idea numbers, a list fragment opened with no arguments, and the free
 * version's cap of 8 ideas per action.
 */
package es.pelvifen.creativity.techscreens

import android.content.DialogInterface
import android.widget.RadioButton
import android.widget.TextView
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.ScIdea
import es.pelvifen.creativity.techscreens.TechScreens.fab
import es.pelvifen.creativity.techscreens.TechScreens.tap
import es.pelvifen.creativity.techscreens.TechScreens.texts
import es.pelvifen.creativity.techscreens.TechScreens.write
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.scamper.fragments.ScIdeasListFragment
import es.pelvifen.creativity.views.techniques.scamper.view.ScActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScTest {

    @Test
    fun scamperFromDashboard() {
        val sc: ScActivity = TechScreens.newFile(Techniques.SCAMPER, "scamper", "A bike")
        assertTrue(TechScreens.dialogText(), TechScreens.dialogText().contains("SCAMPER"))
        TechScreens.dialog().dismiss()

        fab(sc)
        write(sc, "Bamboo frame")
        // Confirming before an action is chosen only brings a snackbar; the text waits for the
        // choice.
        assertTrue(TechScreens.snacks(sc).contains("Choose an action first"))
        // radio0 is Substitute, which files the pending idea there.
        sc.findViewById<RadioButton>(R.id.radio0).performClick(); Host.idle()
        assertTrue(texts(sc), texts(sc).startsWith("Substitute\n(Ideas: 1)\nBamboo frame\nCombine\n"))
        tap(sc, "Bamboo frame")
        write(sc, "Wooden frame")
        assertTrue(texts(sc).contains("Wooden frame"))
        tap(sc, "Wooden frame")
        write(sc, "")
        assertTrue(!texts(sc).contains("Wooden frame"))

        sc.findViewById<TextView>(R.id.topic_text).performClick(); Host.idle()
        write(sc, "A city bike")
        assertEquals("A city bike", TechScreens.topic(sc))

        val next = TechScreens.leaveWithoutSaving(sc, sc.getString(R.string.guardar_antes))
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        // The positive button of the latest dialog writes the file with the edited topic before
        // going to the dashboard.
        TechScreens.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(TechScreens.userFile("scamper.crty").readText().contains("\"topic\":\"A city bike\""))
        assertEquals(DashboardActivity::class.java.name, shadowOf(sc).nextStartedActivity.component!!.className)
    }

    @Test
    fun ideasSharingANumberStaySeparateAndAnEmptyListOpens() {
        val s = ScIdea.ScamperActions.CHAR_S.key
        // Two ideas share the number 1.
        val sc: ScActivity = TechScreens.savedFile(Techniques.SCAMPER, "sc_numbers", arrayListOf(ScIdea(1, "A", s), ScIdea(2, "B", s), ScIdea(1, "C", s)))
        tap(sc, "B")
        write(sc, "Bee")
        // Editing "B" leaves "A" and "C" alone despite the shared number, and the count stays at
        // 3.
        assertTrue(texts(sc), texts(sc).startsWith("Substitute\n(Ideas: 3)\nA\nBee\nC\n"))

        // The list opened without a position on a file with no ideas yet.
        val empty: ScActivity = TechScreens.newFile(Techniques.SCAMPER, "sc_empty", "Nothing yet")
        // The fragment gets no arguments, and commitNow runs the replace at once so the recycler
        // exists on the next line.
        empty.supportFragmentManager.beginTransaction().replace(R.id.content, ScIdeasListFragment()).commitNow()
        // rowTexts lays the list out at 1080 by 4000 so its rows are bound before their texts are
        // read.
        assertTrue(TechScreens.rowTexts(empty.findViewById(R.id.ideas_recycler)).contains("Substitute"))
    }

    @Test
    fun eightIdeasInEachActionInTheFreeVersion() {
        // Eight ideas numbered 0 to 7 fill Substitute to the free limit.
        val ideas = ArrayList((0..7).map { ScIdea(it, "Idea $it", ScIdea.ScamperActions.CHAR_S.key) })
        val sc: ScActivity = TechScreens.savedFile(Techniques.SCAMPER, "sc_limit", ideas)
        fab(sc)
        write(sc, "Ninth")
        // Substitute refuses the ninth idea, and it stays pending.
        sc.findViewById<RadioButton>(R.id.radio0).performClick(); Host.idle()
        assertTrue(TechScreens.snacks(sc).contains("The free version allows 8 ideas in each action"))
        // Choosing Combine instead files the pending idea there as its first.
        sc.findViewById<RadioButton>(R.id.radio1).performClick(); Host.idle()
        assertTrue(texts(sc), texts(sc).contains("Combine\n(Ideas: 1)\nNinth\n"))
    }
}
