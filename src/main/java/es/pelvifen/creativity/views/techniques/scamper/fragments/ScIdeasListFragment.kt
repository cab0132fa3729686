/*
 * Shows the delegate's ideas in a RecyclerView, grouped under seven fixed type headers.
 * createGroupList flattens the ideas into header and idea rows. onCreateView builds that list and
 * its adapter, then scrolls to and highlights the idea at the passed position. dataChanged
 * rebuilds the rows and either swaps in a new adapter or hands the same adapter the new list. The
 * delegate comes from onAttach and must be set before onCreateView, because the list is only
 * filled when a delegate exists.
 */
package es.pelvifen.creativity.views.techniques.scamper.fragments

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
import es.pelvifen.creativity.model.ideaslists.ScIdea
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.views.techniques.scamper.adapters.ScCellElement
import es.pelvifen.creativity.views.techniques.scamper.adapters.ScIdeasListAdapter
import es.pelvifen.creativity.views.techniques.scamper.interfaces.ScFragmentDelegate

class ScIdeasListFragment: Fragment() {

    /**
     * Set by onAttach when the host context implements ScFragmentDelegate; it supplies the ideas
     * and receives edit and file actions.
     */
    var mDelegate: ScFragmentDelegate? = null

    lateinit var mView: View

    /**
     * Read from the arguments; it picks which menu items show and is passed to the adapter.
     */
    internal var mTecUses: TecUses = TecUses.NORMAL

    /**
     * A flat list in which each header row is followed by the idea rows of its type.
     */
    internal lateinit var mListOfIdeas: MutableList<ScCellElement>

    internal lateinit var expListAdapter: ScIdeasListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.ideas_list_fragment, container, false)

        setHasOptionsMenu(true)

        // Falls back to 0 when there are no arguments or no stored position.
        val lastPosition = arguments?.getInt(Bundles.LIST_POSITION, 0) ?: 0

        // A missing value gives NORMAL, but a string that is not a TecUses name makes valueOf
        // throw.
        mTecUses = TecUses.valueOf(arguments?.getString(Bundles.TECH_USE) ?: TecUses.NORMAL.name)

        // Must run before the adapter is built, since it is what assigns mListOfIdeas.
        createGroupList()

        expListAdapter = ScIdeasListAdapter(context!!, mTecUses ,mListOfIdeas) { scIdea ->
            mDelegate?.launchEditIdeaFragment(scIdea)
        }

        mView.findViewById<RecyclerView>(R.id.ideas_recycler).apply {
            layoutManager = LinearLayoutManager(mView.context)
            adapter = expListAdapter
        }

        // lastPosition indexes the delegate's ungrouped list, not mListOfIdeas, so the row is
        // found by matching number, and only when that list holds the position. The _idea check
        // skips header rows.
        if (mListOfIdeas.size > 0 && lastPosition >= 0 && mDelegate != null && lastPosition < mDelegate!!.getIdeasList().size) {
            val ideas = mDelegate!!.getIdeasList()
            val element = ideas[lastPosition]
            // The loop does not stop at the first hit, so every idea row with a matching number
            // scrolls and animates.
            mListOfIdeas.forEachIndexed { index, cell ->
                if (cell.scIdea._idea != null && cell.scIdea.number == element.number) {
                    mView.findViewById<RecyclerView>(R.id.ideas_recycler).scrollToPosition(getIndexOfIdeaAction(index))
                    animatePosition(index)
                }
            }
        }

        return mView
    }

    fun createGroupList() {
        if (mDelegate != null) {
            // Obtener las ideas y agruparlas por tipo
            val ideas = mDelegate!!.getIdeasList()
            // groupBy keeps the delegate's order inside each type.
            val ideasByType = ideas.groupBy { it.type }.mapValues { (_, values) -> values.toMutableList() }

            // Pongo todo al mismo nivel (al mismo array)
            mListOfIdeas = mutableListOf()

            // Creo los grupos con el resto de elementos dentro
            mListOfIdeas.add(ScCellElement(ScCellElement.ScCellType.ACTION_HEADER, ScIdea(ideasByType["xxxSxxx"]?.size ?: 0, null, "xxxSxxx")))
            ideasByType["xxxSxxx"]?.forEach {idea -> mListOfIdeas.add(ScCellElement(ScCellElement.ScCellType.SC_IDEA, idea)) }

            mListOfIdeas.add(ScCellElement(ScCellElement.ScCellType.ACTION_HEADER, ScIdea(ideasByType["xxxCxxx"]?.size ?: 0, null, "xxxCxxx")))
            ideasByType["xxxCxxx"]?.forEach {idea -> mListOfIdeas.add(ScCellElement(ScCellElement.ScCellType.SC_IDEA, idea)) }

            mListOfIdeas.add(ScCellElement(ScCellElement.ScCellType.ACTION_HEADER, ScIdea(ideasByType["xxxAxxx"]?.size ?: 0, null, "xxxAxxx")))
            ideasByType["xxxAxxx"]?.forEach {idea -> mListOfIdeas.add(ScCellElement(ScCellElement.ScCellType.SC_IDEA, idea)) }

            mListOfIdeas.add(ScCellElement(ScCellElement.ScCellType.ACTION_HEADER, ScIdea(ideasByType["xxxMxxx"]?.size ?: 0, null, "xxxMxxx")))
            ideasByType["xxxMxxx"]?.forEach {idea -> mListOfIdeas.add(ScCellElement(ScCellElement.ScCellType.SC_IDEA, idea)) }

            mListOfIdeas.add(ScCellElement(ScCellElement.ScCellType.ACTION_HEADER, ScIdea(ideasByType["xxxPxxx"]?.size ?: 0, null, "xxxPxxx")))
            ideasByType["xxxPxxx"]?.forEach {idea -> mListOfIdeas.add(ScCellElement(ScCellElement.ScCellType.SC_IDEA, idea)) }

            mListOfIdeas.add(ScCellElement(ScCellElement.ScCellType.ACTION_HEADER, ScIdea(ideasByType["xxxExxx"]?.size ?: 0, null, "xxxExxx")))
            ideasByType["xxxExxx"]?.forEach {idea -> mListOfIdeas.add(ScCellElement(ScCellElement.ScCellType.SC_IDEA, idea)) }

            mListOfIdeas.add(ScCellElement(ScCellElement.ScCellType.ACTION_HEADER, ScIdea(ideasByType["xxxRxxx"]?.size ?: 0, null, "xxxRxxx")))
            ideasByType["xxxRxxx"]?.forEach {idea -> mListOfIdeas.add(ScCellElement(ScCellElement.ScCellType.SC_IDEA, idea)) }

        }
    }

    /**
     * Walks back at most ten rows from position to the nearest header, so scrolling shows the
     * group title. For example, position 5 with a header at 2 returns 2. If no header is found
     * within ten rows, it returns position. Row 0 is always a header, so the walk never reaches a
     * negative index.
     */
    fun getIndexOfIdeaAction(position: Int): Int {
        for (i in position downTo position-10) {
            if (mListOfIdeas[i].scIdea._idea == null) return i
            if (i == (position-10)) return position
        }
        return position
    }

    fun dataChanged() {
        // Tenemos que crear los grupos y que se actualice el adaptador
        val previousNList = mListOfIdeas.toList()
        createGroupList()

        // The adapter is rebuilt only when the row count changes; same-size edits hand the new
        // list to the adapter.
        if (previousNList.size != mListOfIdeas.size) {

            // A new adapter and layout manager replace the old ones, which also resets the scroll.
            expListAdapter = ScIdeasListAdapter(context!!, mTecUses, mListOfIdeas) { scIdea ->
                mDelegate?.launchEditIdeaFragment(scIdea)
            }

            mView.findViewById<RecyclerView>(R.id.ideas_recycler).apply {
                layoutManager = LinearLayoutManager(mView.context)
                adapter = expListAdapter
            }

            // Only runs when the row count changed, for example when an idea was added.
            checkNewData(previousNList, mListOfIdeas.toList())

        } else {
            // With the same count, the adapter gets the rebuilt list and no row is highlighted.
            expListAdapter.setData(mListOfIdeas)
        }
    }

    /**
     * Compares idea texts. Header rows map to null and are skipped, and any non-null text that was
     * absent before is scrolled to and animated.
     */
    private fun checkNewData(ideasBefore: List<ScCellElement>, ideasAfter: List<ScCellElement>): Unit {
        val ideaBefore = ideasBefore.map { it.scIdea._idea }
        val ideaAfter = ideasAfter.map { it.scIdea._idea }
        ideaAfter.forEachIndexed { index, ideaText ->
            if (ideaText != null && !ideaBefore.contains(ideaText)) {
                mView.findViewById<RecyclerView>(R.id.ideas_recycler).scrollToPosition(getIndexOfIdeaAction(index))
                animatePosition(index)
            }
        }
    }

    fun animatePosition(position: Int) {
        // The 40 ms delay gives the scroll time to lay out the row. findViewByPosition returns
        // null if the row is still not attached.
        Handler().postDelayed(object: Runnable{
            override fun run() {
                expListAdapter.animatePosition(mView.findViewById<RecyclerView>(R.id.ideas_recycler).layoutManager!!.findViewByPosition(position), R.color.traslucent_end_palette_sc)
            }
        }, 40)
    }

    /**
     * The menu is cleared before inflating. Save is hidden for EXAMPLE, ONLINE_FILE and
     * COLLABORATE_FILE, and guests is shown only for COLLABORATE_FILE.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.clear()
        inflater?.inflate(R.menu.save_and_drawer, menu)

        if (mTecUses == TecUses.EXAMPLE || mTecUses == TecUses.ONLINE_FILE || mTecUses == TecUses.COLLABORATE_FILE ) {
            menu?.findItem(R.id.guardar)?.isVisible = false
            if (mTecUses == TecUses.COLLABORATE_FILE) menu?.findItem(R.id.guests)?.isVisible = true
        }
    }

    /**
     * Each handled item forwards a FileActions value to the delegate and returns true; other items
     * go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.guardar -> {
                // Guardar el archivo actual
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
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // A context that does not implement the interface leaves mDelegate as it was.
        if (context is ScFragmentDelegate) {
            mDelegate = context
        }
    }

}
