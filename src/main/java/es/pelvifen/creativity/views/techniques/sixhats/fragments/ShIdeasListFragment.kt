/*
 * Shows Six Hats ideas in a RecyclerView, grouped into six hat sections, each a header cell
 * followed by that hat's ideas. onAttach takes the delegate from the host; onCreateView reads the
 * arguments, builds mListOfIdeas through createGroupList, attaches the adapter and scrolls to and
 * highlights a requested idea. dataChanged rebuilds the cells and either swaps in a new adapter,
 * highlighting added ideas, or hands the adapter the new cells. The menu forwards save, guests and
 * drawer actions to the delegate. mListOfIdeas is only assigned by createGroupList when mDelegate
 * is set, so the delegate must be attached before the view is created.
 */
package es.pelvifen.creativity.views.techniques.sixhats.fragments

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
import es.pelvifen.creativity.model.ideaslists.ShIdea
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.views.techniques.sixhats.adapters.ShCellElement
import es.pelvifen.creativity.views.techniques.sixhats.adapters.ShCellElement.ShCellType
import es.pelvifen.creativity.views.techniques.sixhats.adapters.ShIdeasListAdapter
import es.pelvifen.creativity.views.techniques.sixhats.interfaces.ShFragmentDelegate

class ShIdeasListFragment: Fragment() {

    /**
     * Set in onAttach only when the host implements ShFragmentDelegate; every call through it uses
     * ?., so without a host delegate clicks and menu actions do nothing.
     */
    var mDelegate: ShFragmentDelegate? = null
    lateinit var shView: View

    internal lateinit var mListOfIdeas: MutableList<ShCellElement>
    /**
     * Replaced from the arguments in onCreateView; passed to the adapter and used to choose which
     * menu items are visible.
     */
    internal var mTecUses = TecUses.NORMAL

    lateinit var expListAdapter: ShIdeasListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        shView = inflater.inflate(R.layout.ideas_list_fragment, container, false)
        setHasOptionsMenu(true)

        val listPos = arguments?.getInt(Bundles.LIST_POSITION, 0)?:0
        val tecUse = arguments?.getString(Bundles.TECH_USE)?:"NORMAL"
        // valueOf throws IllegalArgumentException for a string that is not a TecUses constant
        // name.
        mTecUses = TecUses.valueOf(tecUse)

        createGroupList()

        expListAdapter = ShIdeasListAdapter(context!!, mTecUses, mListOfIdeas) {
            mDelegate?.launchEditIdeaFragment(it)
        }

        shView.findViewById<RecyclerView>(R.id.ideas_recycler).layoutManager = LinearLayoutManager(shView.context)


        shView.findViewById<RecyclerView>(R.id.ideas_recycler).adapter = expListAdapter

        if (mListOfIdeas.size>0 && listPos >= 0 && mDelegate != null && listPos < mDelegate!!.getIdeasList().size) {
            // listPos indexes the delegate's unsorted list, not mListOfIdeas, so the cell is found
            // by matching number, and only when that list holds the position.
            val idea = mDelegate!!.getIdeasList().get(listPos)
            // scroll to the cell of the idea at the given list position
            for (i in mListOfIdeas.withIndex()) {
                if (i.value.shIdea._idea != null && i.value.shIdea.number == idea.number) {
                    // Scrolls to the hat header above the idea rather than to the idea itself,
                    // then highlights the idea's own cell.
                    shView.findViewById<RecyclerView>(R.id.ideas_recycler).scrollToPosition(getIndexOfIdeaHat(i.index))
                    animatePosition(i.index)
                }
            }
        }

        return shView
    }

    fun createGroupList() {
        if (mDelegate != null) {
            val ideasList = mDelegate!!.getIdeasList()

            // The key order from groupBy is not used: the six lookups below fix the hat order.
            val ideasSorted = ideasList.groupBy { it.type } //type == group data

            val myMap:MutableMap<String, List<ShIdea>> = emptyMap<String, List<ShIdea>>().toMutableMap()
            ideasSorted.forEach {
                val ideasOfMap = mutableListOf<ShIdea>()
                ideasOfMap.addAll(it.value)
                myMap[it.key] = ideasOfMap
            }

            mListOfIdeas = mutableListOf<ShCellElement>()
            // Each header carries its hat's idea count, 0 when the hat has none; ideas of any
            // other type get no cell. Example: types WHITE, RED, WHITE give a header(2), two
            // ideas, a header(1), one idea, then four header(0) cells, 9 cells in all.
            mListOfIdeas.add(ShCellElement(ShCellType.HAT_HEADER, ShIdea(myMap["xxxWHITExxx"]?.count()?:0, null, "xxxWHITExxx")))
            myMap["xxxWHITExxx"]?.forEach { mListOfIdeas.add(ShCellElement(ShCellType.SH_IDEA, it))}
            mListOfIdeas.add(ShCellElement(ShCellType.HAT_HEADER, ShIdea(myMap["xxxREDxxx"]?.count()?:0, null, "xxxREDxxx")))
            myMap["xxxREDxxx"]?.forEach { mListOfIdeas.add( ShCellElement(ShCellType.SH_IDEA, it))}
            mListOfIdeas.add(ShCellElement(ShCellType.HAT_HEADER, ShIdea(myMap["xxxBLACKxxx"]?.count()?:0, null, "xxxBLACKxxx")))
            myMap["xxxBLACKxxx"]?.forEach { mListOfIdeas.add( ShCellElement(ShCellType.SH_IDEA, it))}
            mListOfIdeas.add(ShCellElement(ShCellType.HAT_HEADER, ShIdea(myMap["xxxYELLOWxxx"]?.count()?:0, null, "xxxYELLOWxxx")))
            myMap["xxxYELLOWxxx"]?.forEach { mListOfIdeas.add( ShCellElement(ShCellType.SH_IDEA, it))}
            mListOfIdeas.add(ShCellElement(ShCellType.HAT_HEADER, ShIdea(myMap["xxxGREENxxx"]?.count()?:0, null, "xxxGREENxxx")))
            myMap["xxxGREENxxx"]?.forEach { mListOfIdeas.add( ShCellElement(ShCellType.SH_IDEA, it))}
            mListOfIdeas.add(ShCellElement(ShCellType.HAT_HEADER, ShIdea(myMap["xxxBLUExxx"]?.count()?:0, null, "xxxBLUExxx")))
            myMap["xxxBLUExxx"]?.forEach { mListOfIdeas.add( ShCellElement(ShCellType.SH_IDEA, it))}
        }
    }

    fun getIndexOfIdeaHat(ideaIndex:Int): Int {
        // find the nearest hat header above the idea
        for (j in ideaIndex downTo ideaIndex - 10) {
            if (mListOfIdeas[j].shIdea._idea == null)
                return  j
        }
        return ideaIndex
    }

    fun dataChanged() {
        // createGroupList assigns a fresh list, so this reference still holds the old cells for
        // the comparison below.
        val ideasBefore = mListOfIdeas
        createGroupList()
        val ideasAfter = mListOfIdeas
        // check size, if eq no add no remove: the adapter just takes the new cells
        if (ideasBefore.size != ideasAfter.size) {

            // A new adapter and layout manager reset the scroll position, and checkNewData then
            // scrolls to the added ideas.
            expListAdapter = ShIdeasListAdapter(context!!,mTecUses, mListOfIdeas) {
                mDelegate?.launchEditIdeaFragment(it)
            }

            shView.findViewById<RecyclerView>(R.id.ideas_recycler).layoutManager = LinearLayoutManager(shView.context)
            shView.findViewById<RecyclerView>(R.id.ideas_recycler).adapter = expListAdapter

            checkNewData(ideasBefore, ideasAfter)
        } else {
            expListAdapter.setData(mListOfIdeas)
        }
    }

    private fun checkNewData(ideasBefore:List<ShCellElement>, ideasAfter:List<ShCellElement>) {
        // Ideas are compared with contains, so matching uses the equality of _idea; header cells
        // map to null and are skipped below.
        val setIdeasBefore = ideasBefore.map { shCellElement -> shCellElement.shIdea._idea  }

        val setIdeasAfter = ideasAfter.map { shCellElement -> shCellElement.shIdea._idea }

        for (i in setIdeasAfter.withIndex()) {
            if (i.value != null && !setIdeasBefore.contains(i.value)) {
                shView.findViewById<RecyclerView>(R.id.ideas_recycler).scrollToPosition(getIndexOfIdeaHat(i.index))
                animatePosition(i.index)
            }
        }
    }

    fun animatePosition(position:Int) {
        // Handler() posts to the current thread's looper; the 40 ms delay lets the RecyclerView
        // lay out after the scroll, since findViewByPosition returns null for a position with no
        // laid-out view.
        Handler().postDelayed({
            expListAdapter.animatePosition(shView.findViewById<RecyclerView>(R.id.ideas_recycler).layoutManager.findViewByPosition(position), R.color.traslucent_end_palette_sh )
        }, 40)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first stops items already in the menu from showing twice when this menu is
        // inflated.
        menu?.clear()
        inflater?.inflate(R.menu.save_and_drawer, menu)

        // Save is hidden for example, online and collaborative files, and guests is shown only for
        // collaborative ones.
        if (mTecUses == TecUses.EXAMPLE || mTecUses == TecUses.ONLINE_FILE || mTecUses == TecUses.COLLABORATE_FILE) {
            menu?.findItem(R.id.guardar)?.isVisible = false
            if (mTecUses == TecUses.COLLABORATE_FILE)
                menu?.findItem(R.id.guests)?.isVisible = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // A null item throws here.
        return when (item!!.itemId) {
            R.id.guardar -> {
                mDelegate?.fileAction(FileActions.SAVE)
                true
            }
            R.id.guests -> {
                mDelegate?.fileAction(FileActions.SHOW_GUESTS)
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
        if (context is ShFragmentDelegate) {
            mDelegate = context
        }
    }
}
