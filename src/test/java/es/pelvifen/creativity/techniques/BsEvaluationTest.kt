/*
 * Robolectric tests of the evaluation screen reached from a saved Brainstorming file. Each rating
 * round opens BsEvRateFragment with the fab, sets a score for each row through its spinner's
 * listener and confirms with ok; BsEvListFragment then lists each idea with its average. The tests
 * check the averages, sorting by score and by written number, that a score survives its row being
 * rebuilt, renumbering of repeated numbers in the presenter alone, and the free limit on rounds.
 */
package es.pelvifen.creativity.techniques

import android.view.View
import android.widget.ListView
import android.widget.Spinner
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.techscreens.TechScreens
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.fragments.BsEvListFragment
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.fragments.BsEvRateFragment
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.view.BsEvaluationActivity
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.view.BsEvaluationPresenter
import es.pelvifen.creativity.views.techniques.brainstorming.view.BsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BsEvaluationTest {

    /** Opens a saved Brainstorming file with these ideas, then its evaluation screen. */
    private fun evaluation(name: String, vararg ideas: BsIdea): BsEvaluationActivity {
        val bs = TechScreens.savedFile<BsActivity>(Techniques.BRAINSTORMING, name, arrayOf(*ideas))
        // The EVALUATE_IDEAS file action starts the evaluation, and TechScreens.started returns
        // the evaluation activity that bs started.
        bs.fileAction(FileActions.EVALUATE_IDEAS)
        return TechScreens.started(bs)
    }

    private fun listed(ev: BsEvaluationActivity): List<String> {
        val list = (ev.supportFragmentManager.findFragmentById(R.id.content) as BsEvListFragment).listView
        // Footer rows are left out so only ideas are read; each row's texts are joined with a
        // space, e.g. "Alpha 3.0".
        return (0 until list.adapter.count - list.footerViewsCount).map { i ->
            TechScreens.viewTexts(list.adapter.getView(i, null, list)).joinToString(" ")
        }
    }

    /**
     * Scores are spinner positions in row order, the first for row 0. The listener is called
     * directly with the score as both position and id, then ok closes the round.
     */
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
        val ev = evaluation("bs_rate", BsIdea(1, "Alpha", ""), BsIdea(2, "Beta", ""))
        assertTrue(TechScreens.dialogText().lines().contains(ev.getString(R.string.evaluacion)))

        // Alpha gets 2 then 4 and averages 3.0; Beta gets 5 then 0 and shows 5.0, so position 0
        // does not count as a score.
        rate(ev, 2, 5)
        rate(ev, 4, 0)
        assertEquals(listOf("Alpha 3.0", "Beta 5.0"), listed(ev))

        // Score order puts the higher average first.
        ev.findViewById<View>(R.id.ordenpuntuacion).performClick()
        Host.idle()
        assertEquals(listOf("Beta 5.0", "Alpha 3.0"), listed(ev))
        ev.findViewById<View>(R.id.ordenescrito).performClick()
        Host.idle()
        assertEquals(listOf("Alpha 3.0", "Beta 5.0"), listed(ev))
        // A second tap on the written order reverses it.
        ev.findViewById<View>(R.id.ordenescrito).performClick()
        Host.idle()
        assertEquals(listOf("Beta 5.0", "Alpha 3.0"), listed(ev))
    }

    @Test
    fun aScoreSurvivesItsRowBeingMadeAgainAndRepeatedNumbersAreRenumberedApart() {
        val ev = evaluation("bs_rescroll", BsIdea(1, "Alpha", ""), BsIdea(2, "Beta", ""))
        ev.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        val list: ListView = (ev.supportFragmentManager.findFragmentById(R.id.content) as BsEvRateFragment).listView
        val row = list.adapter.getView(0, null, list)
        row.findViewById<Spinner>(R.id.puntos).let { it.onItemSelectedListener.onItemSelected(it, row, 4, 4) }
        // Scrolled off and back: the row is made again, and its new spinner reports what it shows.
        val again = list.adapter.getView(0, null, list).findViewById<Spinner>(R.id.puntos)
        // The rebuilt spinner reports its own shown position; Alpha still shows 4.0 below, so that
        // report did not wipe the score.
        again.onItemSelectedListener.onItemSelected(again, again, again.selectedItemPosition, again.selectedItemId)
        shadowOf(ev).clickMenuItem(R.id.ok)
        Host.idle()
        // Beta got no score in this round and shows "-".
        assertEquals(listOf("Alpha 4.0", "Beta -"), listed(ev))

        // The presenter is used without a view: linesToList loads the ideas from FileData and
        // orderIdeas sorts them, and the repeated 2 must not survive, giving 1 to 4.
        val presenter = BsEvaluationPresenter()
        presenter.linesToList(FileData(JsonKeys.APP_NAME, "", "f", "", "", arrayListOf(BsIdea(2, "a", ""),
                BsIdea(2, "b", ""), BsIdea(3, "c", ""), BsIdea(1, "d", "")), "", "", "", ""))
        presenter.orderIdeas()
        assertEquals(listOf(1, 2, 3, 4), (presenter.getIdeasList() as List<BsIdea>).map { it.number })
    }

    @Test
    fun freeLimitOfEightRounds() {
        // With the data Alpha starts with, one more round reaches the free limit of eight rounds,
        // after which the fab shows the snackbar and the list stays.
        val ev = evaluation("bs_rounds", BsIdea(1, "Alpha", "1234512"), BsIdea(2, "Beta", ""))
        rate(ev, 3, 3)
        ev.findViewById<View>(R.id.fab).performClick()
        assertTrue(TechScreens.snacks(ev).lines().contains(ev.getString(R.string.maximo_valoraciones_basic)))
        assertTrue(ev.supportFragmentManager.findFragmentById(R.id.content) is BsEvListFragment)
    }
}
