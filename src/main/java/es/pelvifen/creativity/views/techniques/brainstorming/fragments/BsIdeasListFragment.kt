/*
 * Shows the delegate's brainstorming ideas as numbered lines in a RecyclerView and highlights
 * entries that appear after a refresh. The host activity becomes the delegate in onAttach when it
 * implements BsFragmentDelegate. onCreateView builds the display list from that delegate, and
 * dataChanged rebuilds it after the host's ideas change. Tapping a line asks the delegate to edit
 * that idea, and menu items pass file actions to it. The example, online and collaborate modes are
 * read-only: they hide saving and block editing.
 */
package es.pelvifen.creativity.views.techniques.brainstorming.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.views.techniques.brainstorming.adapters.SimpleTextAdapter
import es.pelvifen.creativity.views.techniques.brainstorming.interfaces.BsFragmentDelegate

class BsIdeasListFragment : Fragment() {

    internal lateinit var view: View
    /**
     * Stays null when the host does not implement the interface, so the list is empty and taps and
     * menu items do nothing.
     */
    var mDelegate: BsFragmentDelegate? = null
    lateinit var mAdapter: SimpleTextAdapter
    /**
     * Row i here is idea i in the delegate's list, because both are built in the same order; the
     * tap listener relies on this.
     */
    internal var mIdeasList: List<String> = mutableListOf<String>()
    internal var mTecUses = TecUses.NORMAL

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        view = inflater.inflate(R.layout.ideas_list_fragment, container, false)

        setHasOptionsMenu(true)

        var listPosition = 0

        arguments?.let {
            listPosition = it.getInt(Bundles.LIST_POSITION, 0)
        }
        // A missing argument falls back to NORMAL, but a string that names no TecUses constant
        // makes valueOf throw.
        mTecUses = TecUses.valueOf(arguments?.getString(Bundles.TECH_USE) ?: "NORMAL")

        getIdeasList()

        // The cast holds because getIdeasList always assigns a mutableListOf. The tap listener
        // checks the first row for this placeholder text to block editing.
        if (mIdeasList.isEmpty()) {
            (mIdeasList as MutableList<String>).add(getString(R.string.toca_lapiz))
        }

        mAdapter = SimpleTextAdapter(context!!, mIdeasList,
            mListener = {
                // Ideas can only be edited when the list holds real ideas and the technique is editable
                if (!mIdeasList[0].contains(getString(R.string.toca_lapiz))
                    && mTecUses != TecUses.EXAMPLE
                    && mTecUses != TecUses.ONLINE_FILE
                    && mTecUses != TecUses.COLLABORATE_FILE
                ) {
                    val bsIdea = mDelegate?.getIdeasList()?.get(it) ?: BsIdea(-1, "","")
                    mDelegate?.launchEditIdeaFragment(bsIdea)
                }
            }
        )
        view.findViewById<RecyclerView>(R.id.ideas_recycler).layoutManager = LinearLayoutManager(view.context)
        view.findViewById<RecyclerView>(R.id.ideas_recycler).adapter = mAdapter
        view.findViewById<RecyclerView>(R.id.ideas_recycler).scrollToPosition(listPosition)

        // With no LIST_POSITION argument, listPosition is 0, so the first row is highlighted on
        // open.
        if (mIdeasList.size > 0 && listPosition >= 0) {
            view.findViewById<RecyclerView>(R.id.ideas_recycler).scrollToPosition(listPosition)
            animatePosition(listPosition)
        }

        return view
    }

    /**
     * A fresh list is assigned each time, so dataChanged can keep the old one for comparison. For
     * example, ideas "a" and "b" become "1.- a" and "2.- b".
     */
    private fun getIdeasList() {
        val newList = mutableListOf<String>()
        mIdeasList = newList
        val ideasList = mDelegate?.getIdeasList() ?: listOf()
        // Ideas are numbered by their position in the list, starting at 1
        for (i in ideasList.indices) {
            newList.add("${i + 1}.- ${ideasList[i].idea}")
        }
    }

    fun dataChanged() {
        val before = mIdeasList
        getIdeasList()
        val actual = mIdeasList
        mAdapter.setData(mIdeasList)
        // Rows are compared by their full text, numbers included. Deleting "a" from "1.- a" and
        // "2.- b" leaves "1.- b", which counts as new, so row 0 is highlighted.
        checkNewData(before, actual)
    }

    fun checkNewData(ideasBefore: List<String>, ideasAfter: List<String>) {
        // When several rows are new, each is highlighted, and the scroll ends at the last of them.
        for ((i, data) in ideasAfter.withIndex()) {
            if (!ideasBefore.contains(data)) {
                view.findViewById<RecyclerView>(R.id.ideas_recycler).scrollToPosition(i)
                animatePosition(i)
            }
        }
    }

    fun animatePosition(position: Int) {
        val handler = Handler()
        // Short delay so the recycler has laid out the item before animating it
        handler.postDelayed(
            {
                mAdapter.animatePosition(view.findViewById<RecyclerView>(R.id.ideas_recycler).layoutManager.findViewByPosition(position), R.color.traslucent_end_palette_bs)
            }, 20
        )
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.clear()
        inflater?.inflate(R.menu.save_and_drawer, menu)

        // Read-only modes hide saving, and only collaborate mode shows the guests item.
        if (mTecUses == TecUses.EXAMPLE || mTecUses == TecUses.ONLINE_FILE || mTecUses == TecUses.COLLABORATE_FILE) {
            menu?.findItem(R.id.guardar)?.isVisible = false
            if (mTecUses == TecUses.COLLABORATE_FILE) {
                menu?.findItem(R.id.guests)?.isVisible = true
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item!!.itemId) {
            // Each handled item returns true. Any other id goes to the superclass.
            R.id.guardar -> {
                mDelegate?.fileAction(FileActions.SAVE)
                return true
            }
            R.id.guests -> {
                mDelegate?.fileAction(FileActions.SHOW_GUESTS)
                return true
            }
            R.id.open_drawer -> {
                mDelegate?.fileAction(FileActions.OPEN_DRAWER)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        if (context is BsFragmentDelegate) {
            mDelegate = context
        }
    }
}
