/*
 * Shows the ideas supplied by the delegate in a rating list and, once the user confirms, writes
 * every rated idea back through the delegate, asks it to save and returns to the list screen. The
 * delegate is the host activity when it implements the delegate interface, set in onAttach, so the
 * ideas are read in onActivityCreated only after attach has run.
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
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.adapters.BsEvRateAdapter
import es.pelvifen.creativity.views.techniques.brainstorming.evaluation.interfaces.BsEvFragmentDelegate

class BsEvRateFragment : ListFragment() {
    internal var mIdeasList: List<BsIdea> = emptyList()
    var mDelegate: BsEvFragmentDelegate? = null
    internal lateinit var adapter: BsEvRateAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.onActivityCreated(savedInstanceState)

        setHasOptionsMenu(true)

        // With no delegate attached, the list is empty and confirming only consumes the menu
        // event.
        mIdeasList = mDelegate?.getIdeasList() ?: emptyList()
        adapter = BsEvRateAdapter(activity!!, mIdeasList)

        listView.divider = null

        //Empty footer adds blank space after the last row
        val footer = View(activity)
        // The height is in pixels, so the blank space after the last row is 140 pixels tall.
        footer.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 140)
        // Not selectable, so tapping the blank space does nothing; it is added before the adapter
        // is set, the order older platform versions require.
        listView.addFooterView(footer, null, false)

        listAdapter = adapter

    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first leaves only this screen's confirm items, not the host activity's menu.
        menu?.clear()
        inflater?.inflate(R.menu.edit_idea_validation, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item!!.itemId) {
            R.id.ok -> {
                // Takes the values from the adapter, and each idea is handed to the delegate
                // before the save so the saved file holds the new ratings.
                mIdeasList = adapter.getIdeasWithValues()
                for (idea in mIdeasList) {
                    mDelegate?.editIdeaOfList(idea)
                }
                mDelegate?.fileAction(FileActions.SAVE)
                mDelegate?.launchListFragment()
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * If the host does not implement the delegate interface, mDelegate stays null and every
     * delegate call here is skipped.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is BsEvFragmentDelegate) {
            mDelegate = context
        }
    }
}
