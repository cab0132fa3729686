/*
 * Robolectric tests of the questions and answers screen through the TechScreens helpers. The fab
 * alternates a question turn and an answer turn, the toolbar OK confirms the text, and an empty
 * answer adds nothing. The second test checks the question-prefix spinner and the free version's
 * cap.
 */
package es.pelvifen.creativity.techscreens

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.QaIdea
import es.pelvifen.creativity.techscreens.TechScreens.fab
import es.pelvifen.creativity.techscreens.TechScreens.texts
import es.pelvifen.creativity.techscreens.TechScreens.write
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.techniques.questionanswer.view.QaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QaTest {

    @Test
    fun questionsAndAnswersFromDashboard() {
        val qa: QaActivity = TechScreens.newFile(Techniques.QUESTIONS_ANSWERS, "questions", "Traffic")
        assertTrue(TechScreens.dialogText(), TechScreens.dialogText().contains("Questions"))
        TechScreens.dialog().dismiss()
        // An empty file shows only the prompt to start with a question.
        assertEquals("Start with a question\n", texts(qa))

        fab(qa)
        assertTrue(texts(qa), texts(qa).startsWith("Question turn\n"))
        write(qa, "Why is it slow?")
        // Empty text views add a bare newline, which is why the dump starts and ends rows with
        // "\n".
        assertEquals("\nWhy is it slow?\n\nAnswer turn\n", texts(qa))

        // An empty answer adds nothing.
        fab(qa)
        // The answer turn quotes the previous question.
        assertTrue(texts(qa), texts(qa).startsWith("Answer turn\nPrevious question: \"Why is it slow?\"\n"))
        write(qa, "")
        assertEquals("\nWhy is it slow?\n\nAnswer turn\n", texts(qa))
        fab(qa)
        write(qa, "Too many cars")
        assertEquals("\nWhy is it slow?\nToo many cars\n\n\nQuestion turn\n", texts(qa))

        qa.findViewById<TextView>(R.id.topic_text).performClick(); Host.idle()
        write(qa, "City traffic")
        assertEquals("City traffic", TechScreens.topic(qa))

        val next = TechScreens.leaveWithoutSaving(qa, qa.getString(R.string.guardar_antes))
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun questionPrefixesAndTwentyQuestionsInTheFreeVersion() {
        // 18 entries numbered 0 to 17, questions on even numbers and answers on odd ones: 9 of
        // each.
        val ideas = ArrayList((0..17).map { QaIdea(it, "Text $it", if (it % 2 == 0) JsonKeys.QUESTION else JsonKeys.ANSWER) })
        val qa: QaActivity = TechScreens.savedFile(Techniques.QUESTIONS_ANSWERS, "qa_limit", ideas)
        fab(qa)
        qa.findViewById<EditText>(R.id.editText).setText("is it slow")
        // Spinner position 5 turns "is it slow" into "Why is it slow?".
        qa.findViewById<Spinner>(R.id.spinnerpreguntas).setSelection(5); Host.idle()
        assertEquals("Why is it slow?", qa.findViewById<EditText>(R.id.editText).text.toString())
        TechScreens.menu(qa, R.id.ok)
        fab(qa)
        write(qa, "Too many cars")
        assertTrue(texts(qa), texts(qa).contains("Why is it slow?\nToo many cars"))

        fab(qa)
        // After the question and its answer the file holds 20 entries, 10 questions and 10
        // answers, and the next fab is refused.
        assertTrue(TechScreens.snacks(qa).contains("The free version allows 20 questions"))
    }
}
