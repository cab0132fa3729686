/*
 * Robolectric tests of the Write Text screen, where a file holds one text edited in
 * TxEditTextFragment and shown in the header. The fab opens the editor filled with the current
 * text, ok stores it, and an empty text brings back the hint. The first test also saves on leaving
 * and reads the written file back through EncodingString; the second checks the character limit on
 * an exercise.
 */
package es.pelvifen.creativity.techniques

import android.content.DialogInterface
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.techscreens.TechScreens
import es.pelvifen.creativity.utils.datafiles.EncodingString
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.writetext.fragments.TxEditTextFragment
import es.pelvifen.creativity.views.techniques.writetext.view.TxActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WriteTextTest {

    /**
     * Throws if R.id.content does not hold the text editor.
     */
    private fun field(tx: TxActivity) =
            (tx.supportFragmentManager.findFragmentById(R.id.content) as TxEditTextFragment).view!!.findViewById<EditText>(R.id.editText)

    private fun write(tx: TxActivity, text: String) {
        field(tx).setText(text)
        shadowOf(tx).clickMenuItem(R.id.ok)
        Host.idle()
    }

    private fun shown(tx: TxActivity) = tx.findViewById<TextView>(R.id.header).text.toString().trim()

    @Test
    fun newFileHelpWriteEditDeleteTopicAndLeave() {
        val tx = TechScreens.newFile<TxActivity>(Techniques.WRITE_TEXT, "tx_new", "Topic")
        assertTrue(TechScreens.dialogText().lines().contains(tx.getString(R.string.texto)))

        tx.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        write(tx, "Once upon a time")
        assertEquals("Once upon a time", shown(tx))
        tx.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        // The editor opens with the stored text, so the next write replaces it rather than adding
        // to it.
        assertEquals("Once upon a time", field(tx).text.toString())
        write(tx, "Once upon a time there was a king")
        assertEquals("Once upon a time there was a king", shown(tx))
        tx.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        write(tx, "")
        // Empty text shows the hint again.
        assertEquals(tx.getString(R.string.pulsa_lapiz_escribir), shown(tx))

        tx.findViewById<View>(R.id.topic_text).performClick()
        Host.idle()
        write(tx, "New topic")
        assertEquals("New topic", tx.findViewById<TextView>(R.id.topic_text).text.toString())

        // Back asks to save, and the positive button writes tx_new.crty under the external storage
        // folder; its decoded content must hold the new topic as JSON before the dashboard starts.
        tx.onBackPressed()
        Host.idle()
        assertTrue(TechScreens.dialogText().lines().contains(tx.getString(R.string.guardar_antes)))
        TechScreens.press(DialogInterface.BUTTON_POSITIVE)
        val saved = File(Environment.getExternalStorageDirectory(), "Creativity/Creativity files/tx_new.crty")
        assertTrue(EncodingString.decodeString(saved.readText()).contains("\"topic\":\"New topic\""))
        assertEquals(DashboardActivity::class.java.name, shadowOf(tx).nextStartedActivity.component!!.className)
    }

    @Test
    fun exerciseFreeLimitOfCharacters() {
        val tx = TechScreens.exercise<TxActivity>(Techniques.WRITE_TEXT, "creativity_exercise")
        tx.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        // 3100 characters are cut to 3000 with a snackbar.
        field(tx).setText("w".repeat(3100))
        assertEquals(3000, field(tx).text.length)
        assertTrue(TechScreens.snacks(tx).lines().contains(tx.getString(R.string.maximo_caracteres_texto_basic)))
    }
}
