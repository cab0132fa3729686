/*
 * Shows the ideas obtained from the host activity, ordered by the "orden" argument, in a list of
 * BsEvListAdapter rows that is not clickable. The host must implement BsEvFragmentDelegate, which
 * onAttach picks up before onActivityCreated reads the ideas from it; without it the list stays
 * empty. orderBy sorts the list in place, using getValueByString to average each idea's score
 * digits, before the adapter is built, so the rows appear in that order. The menu offers opening
 * the drawer, which is passed back to the delegate.
 */
package es.pelvifen.creativity.views.techniques.brainstorming.evaluation.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.ListFragment
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.adapters.BsEvListAdapter
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.interfaces.BsEvFragmentDelegate

class BsEvListFragment : ListFragment()  {

    var mDelegate: BsEvFragmentDelegate? = null
    internal lateinit var adapter: BsEvListAdapter

    internal var mIdeasList: List<BsIdea> = arrayListOf()
    internal var orden = "esAs"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.onActivityCreated(savedInstanceState)

        setHasOptionsMenu(true)

        this.mIdeasList = this.mDelegate?.getIdeasList() ?: arrayListOf()

        // "punAs" and "punDes" sort by average score, "esDes" by number descending, and any other
        // value, including the default "esAs", by number ascending.
        this.orden = this.arguments?.getString("orden") ?: "esAs"
        orderBy()

        adapter = BsEvListAdapter(activity!!, mIdeasList)

        listView.divider = null
        val footerView = View(activity)
        // The footer is a 140-pixel blank, non-selectable spacer at the end of the list.
        footerView.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 140)
        listView.addFooterView(footerView, null, false)
        listView.setSelector(R.color.transparent)
        listView.isClickable = false
        listView.isFocusable = false

        setListAdapter(adapter)
    }

    fun orderBy() {
        when {
            // The cast requires the delegate's list to be mutable at runtime; lists of zero or one
            // idea are left alone.
            this.orden == "punAs" -> if (this.mIdeasList.size > 1) (this.mIdeasList as MutableList<BsIdea>).sortWith(Comparator { idea1, idea2 -> compareValues(this.getValueByString(idea1.rates), this.getValueByString(idea2.rates)) })
            this.orden == "punDes" -> if (this.mIdeasList.size > 1) (this.mIdeasList as MutableList<BsIdea>).sortWith(Comparator { idea1, idea2 -> compareValues(this.getValueByString(idea2.rates), this.getValueByString(idea1.rates)) })
            this.orden == "esDes" -> if (this.mIdeasList.size > 1) (this.mIdeasList as MutableList<BsIdea>).sortWith(compareByDescending { it.number })
            else -> if (this.mIdeasList.size > 1) (this.mIdeasList as MutableList<BsIdea>).sortWith(compareBy { it.number })
        }
    }

    /**
     * Averages the digits of rates: "52" gives 7 / 2 = 3.5, and an empty string gives 0.0, so
     * unscored ideas sort as if scored zero.
     */
    fun getValueByString(rates: String): Double {
        var result = 0
        for (rate in rates.toCharArray()) {
            result += Character.getNumericValue(rate)
        }
        if(rates.toCharArray().count() > 0) {
            return (result.toDouble() / rates.toCharArray().count())
        }
        else{
            return 0.0
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // The menu is cleared first so items already present are replaced, and the guardar item
        // from save_and_drawer is hidden.
        menu?.clear()
        inflater?.inflate(R.menu.save_and_drawer, menu)
        menu?.findItem(R.id.guardar)?.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem?) : Boolean{
        when (item?.itemId) {
            R.id.open_drawer -> {
                this.mDelegate?.fileAction(FileActions.OPEN_DRAWER)
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is BsEvFragmentDelegate) {
            mDelegate = context
        }
    }
}
