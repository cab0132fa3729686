/*
 * Robolectric tests of the forced relationships screen, driven through the TechScreens helpers.
 * The pencil (editar) edits the user's own comma-separated words. The fab opens a relationship, in
 * which button1 draws one of those words into palabra1 and button2 draws a dictionary word into
 * palabra2, and write then stores the text under a " -Words:" row. The second test checks the free
 * version's limits: five relationships, a message when no other own word is left, and own words
 * too long to edit.
 */
package es.pelvifen.creativity.techscreens

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.FrIdea
import es.pelvifen.creativity.techscreens.TechScreens.fab
import es.pelvifen.creativity.techscreens.TechScreens.texts
import es.pelvifen.creativity.techscreens.TechScreens.write
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.forcedrelationship.view.FrActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FrTest {

    @Test
    fun relationshipsFromDashboard() {
        val fr: FrActivity = TechScreens.newFile(Techniques.FORCED_RELATIONSHIPS, "relations", "Chairs")
        // A new file opens with a help dialog naming the technique, which is dismissed before the
        // screen is used.
        assertTrue(TechScreens.dialogText(), TechScreens.dialogText().contains("Forced Relationships"))
        TechScreens.dialog().dismiss()

        // Your words, then a relationship between one of them and a word of the dictionary.
        fr.findViewById<ImageView>(R.id.editar).performClick(); Host.idle()
        // The own words are split at the comma, so "sun, sea" gives "sun" and "sea".
        write(fr, "sun, sea")
        fab(fr)
        fr.findViewById<Button>(R.id.button1).performClick()
        fr.findViewById<Button>(R.id.button2).performClick()
        val mine = fr.findViewById<TextView>(R.id.palabra1).text.toString()
        val dictionary = fr.findViewById<TextView>(R.id.palabra2).text.toString()
        assertTrue(mine, mine == "sun" || mine == "sea")
        // The dictionary is the two string resources joined and split at spaces, so the drawn word
        // must be one of them.
        val words = (fr.getString(R.string.forzada_lista1) + " " + fr.getString(R.string.forzada_lista2)).split(" ")
        assertTrue(dictionary, dictionary in words)
        write(fr, "A chair that turns to the sun")
        // The row is " -Words: ", the own word, a space, the dictionary word and a trailing space,
        // then a newline and the relationship text.
        val row = " -Words: $mine $dictionary \nA chair that turns to the sun"
        assertEquals("sun, sea\n$row\n", texts(fr))

        // Edit it, then empty text deletes it.
        TechScreens.tap(fr, "A chair that turns to the sun")
        write(fr, "A chair on wheels")
        assertEquals("sun, sea\n -Words: $mine $dictionary \nA chair on wheels\n", texts(fr))
        TechScreens.tap(fr, "A chair on wheels")
        write(fr, "")
        // With its last relationship deleted, the list shows the placeholder line instead.
        assertEquals("sun, sea\nTap the pencil to create a relationship\n", texts(fr))

        fr.findViewById<TextView>(R.id.topic_text).performClick(); Host.idle()
        write(fr, "Armchairs")
        assertEquals("Armchairs", TechScreens.topic(fr))

        // The save prompt appears because the topic and the relationships changed.
        val next = TechScreens.leaveWithoutSaving(fr, fr.getString(R.string.guardar_antes))
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        // Pressing the negative button of the latest dialog a second time also leads to a
        // dashboard start.
        TechScreens.press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(DashboardActivity::class.java.name, shadowOf(fr).nextStartedActivity.component!!.className)
    }

    @Test
    fun fiveRelationshipsAndNoOtherWordsInTheFreeVersion() {
        // Four relationships numbered 1 to 4, with "sun" as the only own word.
        val ideas = ArrayList((1..4).map { FrIdea(it, "tree", "", "", "Idea $it") })
        val fr: FrActivity = TechScreens.savedFile(Techniques.FORCED_RELATIONSHIPS, "fr_limit", ideas, "sun")
        fab(fr)
        fr.findViewById<Button>(R.id.button1).performClick()
        // A second draw has no other own word to take, so palabra1 keeps "sun" and a snackbar says
        // so.
        fr.findViewById<Button>(R.id.button1).performClick()
        assertEquals("sun", fr.findViewById<TextView>(R.id.palabra1).text.toString())
        assertTrue(TechScreens.snacks(fr).contains("There are no other words to relate"))
        write(fr, "Idea 5")
        // With no dictionary word drawn, the row carries two spaces after "sun".
        assertTrue(texts(fr).contains(" -Words: sun  \nIdea 5"))

        fab(fr)
        // The fifth relationship filled the free quota, so the next fab is refused.
        assertTrue(TechScreens.snacks(fr).contains("The free version allows 5 relationships"))

        // The only own word taken after a dictionary word: asking again for one says so, and waits for nothing.
        val again: FrActivity = TechScreens.savedFile(Techniques.FORCED_RELATIONSHIPS, "fr_one_word", ArrayList<FrIdea>(), "sun")
        fab(again)
        // The dictionary word is drawn first, then the own word is asked for twice.
        again.findViewById<Button>(R.id.button2).performClick()
        again.findViewById<Button>(R.id.button1).performClick()
        again.findViewById<Button>(R.id.button1).performClick()
        // Here the own word shows in palabra2, and the second request only brings the message.
        assertEquals("sun", again.findViewById<TextView>(R.id.palabra2).text.toString())
        assertTrue(TechScreens.snacks(again).contains("There are no other words to relate"))
        // No third word slot is shown.
        assertEquals(View.INVISIBLE, again.findViewById<TextView>(R.id.palabra3).visibility)

        // Words longer than the free version writes (a pro file) are not opened for editing.
        val long: FrActivity = TechScreens.savedFile(Techniques.FORCED_RELATIONSHIPS, "fr_long", ArrayList<FrIdea>(), "word ".repeat(40))
        long.findViewById<ImageView>(R.id.editar).performClick(); Host.idle()
        assertTrue(TechScreens.snacks(long).contains("This text is too long to edit in the free version"))
    }
}
