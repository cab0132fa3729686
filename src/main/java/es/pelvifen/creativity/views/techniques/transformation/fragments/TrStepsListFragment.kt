/*
 * Shows the transformation technique's steps as a list and sends each user action on a step to the
 * host delegate. On creation it copies the delegate's step list into pasosList, builds an adapter
 * over that copy, and routes insert, swap and edit callbacks from the adapter to the matching
 * methods here. A swap writes both changed steps back through the delegate and then reloads the
 * copy, so the delegate's list stays the source of the data. The options menu raises save and
 * drawer actions, and hides save for EXAMPLE and ONLINE_FILE uses.
 */
package es.pelvifen.creativity.views.techniques.transformation.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.ListFragment
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.TrIdea
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.StepActions
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.views.techniques.transformation.adapters.TrStepsAdapter
import es.pelvifen.creativity.views.techniques.transformation.interfaces.TrFragmentDelegate

class TrStepsListFragment : ListFragment() {

    /**
     * Set in onAttach only when the host context implements TrFragmentDelegate; every call through
     * it is null-safe, so without such a host the step actions do nothing.
     */
    var mDelegate: TrFragmentDelegate? = null

    internal lateinit var adapter: TrStepsAdapter
    /**
     * Local copy of the delegate's steps that backs the adapter; when it is replaced, the new list
     * must also be given to adapter.datos.
     */
    internal var pasosList = mutableListOf<TrIdea>()

    internal var mTecUses = TecUses.NORMAL

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.onActivityCreated(savedInstanceState)

        setHasOptionsMenu(true)

        val bundle = arguments
        // Missing arguments fall back to position 0 and NORMAL; valueOf throws if the stored
        // string names no TecUses constant.
        val listPosition = bundle?.getInt(Bundles.LIST_POSITION, 0) ?: 0
        mTecUses = TecUses.valueOf(bundle?.getString(Bundles.TECH_USE) ?: "NORMAL")

        // Items are added one by one, so pasosList is a separate list from the one the delegate
        // returns.
        mDelegate?.getIdeasList()?.forEach {
            pasosList.add(it)
        }

        listView.setSelector(R.drawable.tr_selector)
        listView.divider = null

        // Empty footer so the last step is not hidden behind overlapping controls
        val footerView = View(activity as Context)
        // Footer is 180 pixels tall and added as not selectable.
        footerView.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 180)
        listView.addFooterView(footerView, null, false)

        // The adapter passes secondIdea for every action, but only SWAP_STEPS uses it.
        adapter = TrStepsAdapter(context, mTecUses, pasosList) { idea, secondIdea, action ->
            when (action) {
                StepActions.INSERT_STEP -> insertStep(idea)
                StepActions.SWAP_STEPS -> swapSteps(idea, secondIdea)
                StepActions.EDIT_STEP -> editStep(idea)
            }
        }
        listAdapter = adapter

        // Runs after listAdapter is set so the position refers to loaded rows.
        setPosition(listPosition)
    }

    private fun setPosition(position: Int) {
        listView.setSelection(position)
    }

    fun insertStep(step: TrIdea) {
        // The limit is checked against the local copy; at or above it a snackbar is shown and
        // nothing is inserted.
        if (pasosList.size >= Limits.MAX_PASOS_PERMITIDOS) mDelegate?.showSnackBar(SnackText.TR_MAX_STEPS)
        else {
            mDelegate?.insertAfter(step)
        }
    }

    /**
     * Exchanges texts while keeping numbers, e.g. step 1 "A" and step 2 "B" become step 1 "B" and
     * step 2 "A"; a null second step does nothing.
     */
    fun swapSteps(firstStep: TrIdea, secondStep: TrIdea?) {
        if (secondStep != null) {
            mDelegate?.editIdeaOfList(TrIdea(firstStep.number, secondStep.stepText))
            mDelegate?.editIdeaOfList(TrIdea(secondStep.number, firstStep.stepText))
            // Rebuilt from the delegate after both edits so the list shown reflects them.
            pasosList = mutableListOf()
            mDelegate?.getIdeasList()?.forEach {  pasosList.add(it) }
            adapter.datos = pasosList
            adapter.notifyDataSetChanged()
        }
    }

    fun editStep(step: TrIdea) {
        mDelegate?.launchEditIdeaFragment(step)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Cleared first so the inflated items replace any already in the menu.
        menu?.clear()
        inflater?.inflate(R.menu.save_and_drawer, menu)
        if (mTecUses == TecUses.EXAMPLE || mTecUses == TecUses.ONLINE_FILE) {
            menu?.findItem(R.id.guardar)?.isVisible = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item!!.itemId) {
            R.id.guardar -> {
                mDelegate?.fileAction(FileActions.SAVE)
                true
            }
            R.id.open_drawer -> {
                mDelegate?.fileAction(FileActions.OPEN_DRAWER)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is TrFragmentDelegate) {
            mDelegate = context
        }
    }

}
