package es.pelvifen.creativity.techniques

import android.view.View
import android.widget.ListView
import android.widget.Spinner
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.fragments.BsEvListFragment
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.fragments.BsEvRateFragment
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.view.BsEvaluationActivity
import es.pelvifen.creativity.views.techniques.brainstorming.view.BsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BsEvaluationTest {

    private fun listed(ev: BsEvaluationActivity): List<String> {
        val list = (ev.supportFragmentManager.findFragmentById(R.id.content) as BsEvListFragment).listView
        return (0 until list.adapter.count - list.footerViewsCount).map { i ->
            Screens.texts(list.adapter.getView(i, null, list)).joinToString(" ")
        }
    }

    private fun rate(ev: BsEvaluationActivity, vararg scores: Int) {
        ev.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        val list: ListView = (ev.supportFragmentManager.findFragmentById(R.id.content) as BsEvRateFragment).listView
        scores.forEachIndexed { i, score ->
            val row = list.adapter.getView(i, null, list)
            val spinner = row.findViewById<Spinner>(R.id.puntos)
            spinner.onItemSelectedListener.onItemSelected(spinner, row, score, score.toLong())
        }
        shadowOf(ev).clickMenuItem(R.id.ok)
        Host.idle()
    }

    @Test
    fun rateIdeasAndSortByNumberOrAverage() {
        val bs = Screens.savedFile(Techniques.BRAINSTORMING, BsActivity::class.java,
                arrayOf(BsIdea(1, "Alpha", ""), BsIdea(2, "Beta", "")))
        bs.fileAction(FileActions.EVALUATE_IDEAS)
        val ev = Screens.next(bs, BsEvaluationActivity::class.java)
        assertTrue(Screens.dialogTexts().contains(ev.getString(R.string.evaluacion)))

        rate(ev, 2, 5)
        rate(ev, 4, 0)
        assertEquals(listOf("Alpha 3.0", "Beta 5.0"), listed(ev))

        ev.findViewById<View>(R.id.ordenpuntuacion).performClick()
        Host.idle()
        assertEquals(listOf("Beta 5.0", "Alpha 3.0"), listed(ev))
        ev.findViewById<View>(R.id.ordenescrito).performClick()
        Host.idle()
        assertEquals(listOf("Alpha 3.0", "Beta 5.0"), listed(ev))
        ev.findViewById<View>(R.id.ordenescrito).performClick()
        Host.idle()
        assertEquals(listOf("Beta 5.0", "Alpha 3.0"), listed(ev))
    }

    @Test
    fun freeLimitOfEightRounds() {
        val bs = Screens.savedFile(Techniques.BRAINSTORMING, BsActivity::class.java,
                arrayOf(BsIdea(1, "Alpha", "1234512"), BsIdea(2, "Beta", "")))
        bs.fileAction(FileActions.EVALUATE_IDEAS)
        val ev = Screens.next(bs, BsEvaluationActivity::class.java)
        rate(ev, 3, 3)
        ev.findViewById<View>(R.id.fab).performClick()
        assertTrue(Screens.snacks(ev).contains(ev.getString(R.string.maximo_valoraciones_basic)))
        assertTrue(ev.supportFragmentManager.findFragmentById(R.id.content) is BsEvListFragment)
    }
}
