/*
 * Shows a technique's attributes and their improvements as one flat scrolling list, getting the
 * data from the hosting context through the AtFragmentDelegate picked up in onAttach. onCreateView
 * reads the list position and technique use from the arguments, flattens the delegate's ideas into
 * cells, gives them to the adapter and scrolls to the chosen attribute. Cell clicks come back
 * through the adapter callback and are either refused with a snackbar or passed to the delegate
 * for editing. The save and drawer menu items are forwarded to the delegate as file actions, and
 * in EXAMPLE and ONLINE_FILE use the add buttons and the save item are left out.
 */
package es.pelvifen.creativity.views.techniques.attributes.fragments

import android.content.Context
import android.os.Bundle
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
import es.pelvifen.creativity.model.ideaslists.AtIdea
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.views.techniques.attributes.adapters.AtCellElement
import es.pelvifen.creativity.views.techniques.attributes.adapters.AtIdeasListAdapter
import es.pelvifen.creativity.views.techniques.attributes.interfaces.AtFragmentDelegate

class AtIdeasListFragment : Fragment() {

    /**
     * Flat cell list shared with the adapter. createGroupList replaces it with a new list on each
     * build, but only while a delegate is attached.
     */
    internal var mIdeasCells: MutableList<AtCellElement> = mutableListOf()
    internal var mTecUses: TecUses = TecUses.NORMAL

    var mDelegate: AtFragmentDelegate? = null
    /**
     * Index in mIdeasCells of the attribute cell that matches the requested list position. If no
     * attribute matches, it keeps its earlier value.
     */
    var mListPosition = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.ideas_list_fragment, container, false)

        setHasOptionsMenu(true)

        val bundle = arguments
        var listPosition = 0
        var techUse = TecUses.NORMAL.name
        if (bundle != null) {
            listPosition = bundle.getInt(Bundles.LIST_POSITION, listPosition)
            techUse = bundle.getString(Bundles.TECH_USE) ?: TecUses.NORMAL.name
        }
        // valueOf throws IllegalArgumentException when the stored name matches no TecUses
        // constant.
        mTecUses = TecUses.valueOf(techUse)

        // This must run after mTecUses is set, because mTecUses decides whether add-button cells
        // are created.
        createGroupList(listPosition)

        val atribImpAdapter = AtIdeasListAdapter(this.context!!, mTecUses, mIdeasCells)
        { improv, atrib ->
            editAtributeImprovement(improv, atrib)
        }

        if (mDelegate != null) {
            atribImpAdapter.mAtImpList = mDelegate!!.getIdeasList()
        }

        view.findViewById<RecyclerView>(R.id.ideas_recycler).layoutManager = LinearLayoutManager(view.context)
        view.findViewById<RecyclerView>(R.id.ideas_recycler).adapter = atribImpAdapter
        // Scrolls to the cell index found by createGroupList, not to the raw argument value.
        view.findViewById<RecyclerView>(R.id.ideas_recycler).scrollToPosition(mListPosition)

        return view
    }

    /**
     * For each attribute, in delegate order, this adds an ATTRIBUTE cell with last field -1, then
     * one IMPROVEMENT cell per improvement carrying its impNum, then an ADD_BUTTON cell with -2
     * unless the use is EXAMPLE or ONLINE_FILE. For example, if attribute A has two improvements
     * and attribute B has none, NORMAL use gives A, imp, imp, add, B, add, and asking for B's
     * number sets mListPosition to 4.
     */
    private fun createGroupList(atribNumber: Int) {
        var posicion: Int
        var cellType: AtCellElement.CellType
        if (mDelegate != null) {
            mIdeasCells = mutableListOf()
            for (atribut in mDelegate!!.getIdeasList()) {
                val attrNumber = atribut.number
                cellType = AtCellElement.CellType.ATTRIBUTE

                mIdeasCells.add(AtCellElement(cellType, atribut.attribute, attrNumber, -1))

                if (attrNumber == atribNumber) {
                    posicion = mIdeasCells.size - 1
                    mListPosition = posicion
                }
                for (improv in atribut.improvementsList) {
                    cellType = AtCellElement.CellType.IMPROVEMENT

                    mIdeasCells.add(AtCellElement(cellType, improv.improvement, attrNumber, improv.impNum))
                }
                if (mTecUses != TecUses.EXAMPLE && mTecUses != TecUses.ONLINE_FILE) {
                    cellType = AtCellElement.CellType.ADD_BUTTON
                    mIdeasCells.add(AtCellElement(cellType, "", attrNumber, -2))
                }
            }
        }
    }

    private fun editAtributeImprovement(improv: AtIdea.Improvement?, atrib: AtIdea) {
        // A snackbar is shown only for a non-null improvement with empty text when the attribute
        // already has at least Limits.MAX_MEJORAS_PERMITIDAS improvements. Every other click,
        // including one with a null improvement, opens the edit fragment.
        if (improv != null && improv.improvement.length == 0 && atrib.improvementsList.size >= Limits.MAX_MEJORAS_PERMITIDAS) {
            mDelegate?.showSnackBar(SnackText.MAX_IMPROVEMENTS)
        } else {
            mDelegate?.launchEditAtrImpFragment(improv, atrib)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // The menu is cleared before inflating so that items already in it are not kept next to
        // save_and_drawer.
        menu?.clear()
        inflater?.inflate(R.menu.save_and_drawer, menu)
        // Save is hidden in the same uses where createGroupList leaves out the add buttons.
        if ((mTecUses == TecUses.EXAMPLE || mTecUses == TecUses.ONLINE_FILE) && menu != null) {
            val saveItem = menu.findItem(R.id.guardar)
            saveItem?.isVisible = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item!! throws if a null item is passed in.
        when (item!!.itemId) {
            R.id.guardar -> {
                mDelegate?.fileAction(FileActions.SAVE)
                return true
            }
            R.id.open_drawer -> {
                mDelegate?.fileAction(FileActions.OPEN_DRAWER)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * This runs before onCreateView in the fragment lifecycle, so a host that implements
     * AtFragmentDelegate is in place when the list is built. Otherwise mDelegate stays null and
     * the cell list is not rebuilt.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)

        //Si el contexto implementa AtFragmentDelegate lo usamos como delegate
        if (context is AtFragmentDelegate) {
            mDelegate = context
        }
    }
}
