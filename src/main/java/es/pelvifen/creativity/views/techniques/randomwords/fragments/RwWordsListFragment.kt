/*
 * Shows the random-words technique's word list in a RecyclerView and connects its edit button and
 * toolbar menu to a host delegate. onCreateView reads the list position and usage mode from the
 * arguments, builds the display list from the delegate, fills the recycler and highlights the
 * requested row. The usage mode and the online file status decide whether editing and saving are
 * offered. refreshIdeasList rebuilds the list after changes and flashes the rows that were not
 * there before. The delegate comes from the host in onAttach, so if the host does not implement
 * it, it stays null and the delegate calls are skipped.
 */
package es.pelvifen.creativity.views.techniques.randomwords.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.model.ideaslists.RwIdea
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.views.techniques.brainstorming.adapters.SimpleTextAdapter
import es.pelvifen.creativity.views.techniques.randomwords.interfaces.RwFragmentDelegate
import kotlinx.android.synthetic.main.rw_lista_palabras.view.*

class RwWordsListFragment : Fragment() {

    internal lateinit var mView: View
    var mDelegate: RwFragmentDelegate? = null
    lateinit var mAdapter: SimpleTextAdapter
    // Decides which actions are offered. It is overwritten from the TECH_USE argument in
    // onCreateView, and an unknown name makes valueOf throw.
    internal var mTecUses: TecUses = TecUses.NORMAL
    // Display strings, each prefixed with "- ", in the same order as the delegate's ideas, so a
    // clicked row index also indexes the delegate list.
    var ideasList: MutableList<String> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.rw_lista_palabras, container, false)
        setHasOptionsMenu(true)

        val listPos = arguments?.getInt(Bundles.LIST_POSITION, 0) ?: 0
        val techUseString = arguments?.getString(Bundles.TECH_USE) ?: TecUses.NORMAL.name
        // The mode must be set before loadIdeasList and fillRecycler, because both read it.
        mTecUses = TecUses.valueOf(techUseString)
        loadIdeasList()
        fillRecycler()
        if (ideasList.size > 0 && listPos >= 0) {
            mView.listView.scrollToPosition(listPos)
            animatePosition(listPos)
        }
        return mView
    }

    // Rebuilds ideasList as a new list object rather than clearing the old one, and
    // refreshIdeasList relies on this to compare the old and new contents.
    fun loadIdeasList() {
        // Título lista de ideas
        var tuspalabras = getString(R.string.mas_palabras)
        // Falls back to the default title when the delegate is missing or returns an empty string.
        // The !! below is only reached when the delegate is present.
        if ((mDelegate?.getYourWords() ?: "").isNotEmpty()) {
            tuspalabras = mDelegate!!.getYourWords()
        }
        mView.tuspalabras.text = tuspalabras

        // Botón para editar ideas
        if (mTecUses == TecUses.EXAMPLE || mTecUses == TecUses.ONLINE_FILE) {
            mView.editar.visibility = View.INVISIBLE
        } else if (mTecUses == TecUses.COLLABORATE_FILE
                && mDelegate?.getOnlineStatus() != OnlineFileStatus.COLLABORATIVE_CREATED) {
            mView.editar.visibility = View.INVISIBLE
        } else {
            mView.editar.setOnClickListener {
                // The status is checked again on click because a file can become closed after the
                // button was set up. In that case the button hides itself instead of opening the
                // editor.
                if (mDelegate?.getOnlineStatus() != OnlineFileStatus.COLLABORATIVE_CREATED_CLOSED) {
                    // No abrimos si el tamaño es muy grande
                    if ((mDelegate?.getYourWords()?.length ?: 0) > Limits.MAX_CARACTERES_PERMITIDOS_RW + 15 && !Limits.PRO_VERSION) {
                        mDelegate?.showSnackBar(SnackText.TEXT_TOO_LONG_TO_EDIT)
                    } else {
                        mDelegate?.launchEditIdeaFragment(RwIdea(-2, ""))
                    }
                } else {
                    mView.editar.visibility = View.INVISIBLE
                }
            }
        }

        ideasList = mutableListOf()
        mDelegate?.getIdeasList()?.let {
            (it.onEach { randomWord -> ideasList.add("- " + randomWord.idea) })
        }
        // An empty list shows one placeholder row. The click handler compares row 0 with this text
        // to avoid editing the placeholder.
        if (ideasList.isEmpty()) {
            ideasList.add(getString(R.string.crea_aleatorias))
        }
    }

    private fun fillRecycler() {
        mAdapter = SimpleTextAdapter(activity!!, ideasList, { clickPosition ->
            // Only open editor if you are not viewing an example
            if (mTecUses != TecUses.EXAMPLE && mTecUses != TecUses.ONLINE_FILE && ideasList[0] != getString(R.string.crea_aleatorias)) {
                // A null status opens the editor directly. Any other status opens it unless the
                // file is closed for its creator or guest.
                if (mDelegate?.getOnlineStatus() != null) {
                    if (mDelegate?.getOnlineStatus() != OnlineFileStatus.COLLABORATIVE_CREATED_CLOSED
                            && mDelegate?.getOnlineStatus() != OnlineFileStatus.COLLABORATIVE_INVITED_CLOSED) {
                        mDelegate?.let { mDelegate ->
                            val rwItem = mDelegate.getIdeasList()?.get(clickPosition) ?: RwIdea(-2, "")
                            mDelegate.launchEditIdeaFragment(rwItem)
                        }
                    }
                } else {
                    mDelegate?.let { mDelegate ->
                        val rwItem = mDelegate.getIdeasList()?.get(clickPosition) ?: RwIdea(-2, "")
                        mDelegate.launchEditIdeaFragment(rwItem)
                    }
                }
            }
        })
        mView.listView.layoutManager = LinearLayoutManager(mView.context)
        mView.listView.adapter = mAdapter
    }

    fun refreshIdeasList() {
        // Keeps a reference to the old list object, since loadIdeasList replaces ideasList with a
        // new one.
        val beforeList = ideasList
        loadIdeasList()
        val afterList = ideasList
        mAdapter.setData(ideasList)
        checkNewData(beforeList, afterList)
    }

    // Each string in the new list that the old list lacks is scrolled to and animated. When
    // several are new, the view ends scrolled to the last one.
    fun checkNewData(ideasBefore: MutableList<String>, ideasAfter: MutableList<String>) {
        ideasAfter.forEachIndexed { index, item ->
            if (!ideasBefore.contains(item)) {
                mView.listView.scrollToPosition(index)
                animatePosition(index)
            }
        }
    }

    fun animatePosition(insertPosition: Int) {
        // Waits 20 ms so the recycler can lay out the scrolled-to row before findViewByPosition
        // looks it up.
        Handler().postDelayed({
            mAdapter.animatePosition(mView.listView.layoutManager.findViewByPosition(insertPosition), R.color.traslucent_end_palette_rw)
        }, 20)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clears any items already in the menu before inflating, so the items are not duplicated.
        menu?.clear()
        inflater?.inflate(R.menu.save_and_drawer, menu)
        // Saving is hidden for the three file modes, and the guests item is made visible only for
        // collaborative files.
        if (mTecUses == TecUses.EXAMPLE || mTecUses == TecUses.ONLINE_FILE || mTecUses == TecUses.COLLABORATE_FILE) {
            menu?.findItem(R.id.guardar)?.setVisible(false)
            if (mTecUses == TecUses.COLLABORATE_FILE) {
                menu?.findItem(R.id.guests)?.setVisible(true)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.guardar -> mDelegate?.fileAction(FileActions.SAVE)
            R.id.guests -> mDelegate?.fileAction(FileActions.SHOW_GUESTS)
            R.id.open_drawer -> mDelegate?.fileAction(FileActions.OPEN_DRAWER)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    // The delegate is set only when the host context implements RwFragmentDelegate.
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if(context is RwFragmentDelegate) {
            this.mDelegate = context
        }
    }
}
