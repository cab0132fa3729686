/*
 * Robolectric tests of the Random Words screen. The user keeps a text of their own words, edited
 * through editar, and builds words in RwEditWordFragment, whose buttons add a vowel, consonant,
 * digit, space or one of those words, and whose delete button removes characters while pressed; ok
 * stores the word as a list row. Tapping a row reopens it, and saving empty text deletes it. A
 * second test checks the free limits on the user's words, letters per word and number of words,
 * and that the example is read-only.
 */
package es.pelvifen.creativity.techniques

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.RwIdea
import es.pelvifen.creativity.techscreens.TechScreens
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.randomwords.fragments.RwEditWordFragment
import es.pelvifen.creativity.views.techniques.randomwords.view.RwActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RandomWordsTest {

    /**
     * Throws if R.id.content does not hold the word editor.
     */
    private fun editor(rw: RwActivity) = (rw.supportFragmentManager.findFragmentById(R.id.content) as RwEditWordFragment).view!!

    /**
     * Each click looks the button up again; times repeats it, e.g. 21 taps to pass the letter
     * limit.
     */
    private fun tap(rw: RwActivity, id: Int, times: Int = 1) = repeat(times) { editor(rw).findViewById<View>(id).performClick() }

    /**
     * The built word is shown with a trailing "_", which is dropped before comparing.
     */
    private fun built(rw: RwActivity) = editor(rw).findViewById<TextView>(R.id.generada).text.toString().removeSuffix("_")

    /**
     * Sets the field and commits with ok; used for the user's words, the topic and row edits.
     */
    private fun write(rw: RwActivity, text: String) {
        editor(rw).findViewById<EditText>(R.id.editText).setText(text)
        ok(rw)
    }

    private fun ok(rw: RwActivity) {
        shadowOf(rw).clickMenuItem(R.id.ok)
        Host.idle()
    }

    private fun rows(rw: RwActivity) = TechScreens.rowTexts(rw.findViewById(R.id.listView))

    @Test
    fun newFileHelpYourWordsBuilderEditDeleteTopicAndLeave() {
        val rw = TechScreens.newFile<RwActivity>(Techniques.RANDOM_WORDS, "rw_new", "Topic")
        assertTrue(TechScreens.dialogText().lines().contains(rw.getString(R.string.aleatorias)))

        rw.findViewById<View>(R.id.editar).performClick()
        Host.idle()
        write(rw, "sunflower, river")
        assertEquals("sunflower, river", rw.findViewById<TextView>(R.id.tuspalabras).text.toString())

        rw.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        // With upper case chosen, the four taps must give an upper-case vowel, a consonant, a
        // digit and a space, in that order.
        editor(rw).findViewById<RadioButton>(R.id.radio_mayus).performClick()
        tap(rw, R.id.button_vocal)
        tap(rw, R.id.button_conso)
        tap(rw, R.id.button_numer)
        tap(rw, R.id.button_espac)
        val word = built(rw)
        assertTrue(word, Regex("[AEIOU][B-ZÑ][0-9] ").matches(word))
        val delete = editor(rw).findViewById<View>(R.id.button_borra)
        // A short press, down then up, removes one character.
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals(word.dropLast(1), built(rw))
        // A held delete whose gesture the screen takes over stops deleting.
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
        Host.idle()
        // The cancelled press removed one character, two in all from the built word, and no more
        // after the cancel.
        assertEquals(word.dropLast(2), built(rw))
        // button_compl adds one of the user's words; which one is not fixed, so either is
        // accepted.
        tap(rw, R.id.button_compl)
        val withYours = built(rw)
        assertTrue(withYours, withYours.endsWith("sunflower") || withYours.endsWith("river"))
        ok(rw)
        assertEquals(listOf("- $withYours"), rows(rw))

        TechScreens.tapRow(rw.findViewById(R.id.listView), 0)
        assertEquals(withYours, editor(rw).findViewById<EditText>(R.id.editText).text.toString())
        write(rw, "edited")
        assertEquals(listOf("- edited"), rows(rw))
        TechScreens.tapRow(rw.findViewById(R.id.listView), 0)
        // Empty text deletes the only row, and the list then shows its hint row.
        write(rw, "")
        assertEquals(listOf(rw.getString(R.string.crea_aleatorias)), rows(rw))

        rw.findViewById<View>(R.id.topic_text).performClick()
        Host.idle()
        write(rw, "New topic")
        assertEquals("New topic", rw.findViewById<TextView>(R.id.topic_text).text.toString())

        val next = TechScreens.leaveWithoutSaving(rw, rw.getString(R.string.guardar_antes))
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun freeLimitsOnWordsLettersAndYourWords() {
        val words = Array(9) { RwIdea(it + 1, "word$it") }
        // The user's-words text is 200 characters, so editar is refused with the pro-version
        // message.
        val rw = TechScreens.savedFile<RwActivity>(Techniques.RANDOM_WORDS, "rw_full", words, yourWords = "long ".repeat(40))
        rw.findViewById<View>(R.id.editar).performClick()
        assertTrue(TechScreens.snacks(rw).lines().contains(rw.getString(R.string.texto_pro)))

        rw.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        tap(rw, R.id.button_vocal, 21)
        // Twenty-one vowel taps leave 20 letters and the limit snackbar.
        assertEquals(20, built(rw).length)
        assertTrue(TechScreens.snacks(rw).lines().contains(rw.getString(R.string.maximo_letras_aleatorias_basic)))
        ok(rw)
        // Nine stored words plus the one saved make ten rows, after which the fab refuses another
        // word.
        assertEquals(10, rows(rw).size)

        rw.findViewById<View>(R.id.fab).performClick()
        assertTrue(TechScreens.snacks(rw).lines().contains(rw.getString(R.string.maximo_palabras_aleatorias_basic)))

        // In the example the fab is gone and editar is invisible.
        val example = TechScreens.exercise<RwActivity>(Techniques.RANDOM_WORDS, "creativity_example")
        assertEquals(View.GONE, example.findViewById<View>(R.id.fab).visibility)
        assertEquals(View.INVISIBLE, example.findViewById<View>(R.id.editar).visibility)
    }
}
