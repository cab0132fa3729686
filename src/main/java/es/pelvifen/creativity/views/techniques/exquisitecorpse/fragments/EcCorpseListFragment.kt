/*
 * Lists the exquisite-corpse ideas, joining each chain's turns into one line, and opens a dialog
 * with the underlined turns when a row is tapped. The host activity, if it implements
 * EcFragmentDelegate, is captured in onAttach and supplies the ideas and handles saving, the
 * drawer, editing and deleting. onCreateView reads the usage mode from the arguments before
 * initView builds the list. In EXAMPLE and ONLINE_FILE modes the save item and the dialog's
 * continue and delete buttons are hidden.
 */
package es.pelvifen.creativity.views.techniques.exquisitecorpse.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.EcIdea
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.views.techniques.brainstorming.adapters.SimpleTextAdapter
import es.pelvifen.creativity.views.techniques.exquisitecorpse.adapters.EcUnderlinedListAdapter
import es.pelvifen.creativity.views.techniques.exquisitecorpse.interfaces.EcFragmentDelegate

/**
 * Fragmento que muestra la lista de ideas
 */
class EcCorpseListFragment : Fragment() {

    internal lateinit var view: View
    /**
     * This mode is read when the dialog is built and when the menu is built.
     */
    internal var mTecUses: TecUses = TecUses.NORMAL
    /**
     * This list is assigned only from the delegate inside initView, and it must hold a value
     * before initView reads it.
     */
    internal lateinit var ideasList: List<EcIdea>
    var mDelegate: EcFragmentDelegate? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.ideas_list_fragment, container, false)

        // This call makes the fragment's onCreateOptionsMenu and onOptionsItemSelected take part
        // in the menu.
        setHasOptionsMenu(true)

        // Comprobamos si hay algún argumento
        // Missing arguments or a missing TECH_USE key fall back to NORMAL. valueOf throws
        // IllegalArgumentException for a name that is not a TecUses constant.
        val usesName = arguments?.getString(Bundles.TECH_USE) ?: "NORMAL"
        mTecUses = TecUses.valueOf(usesName)

        initView()

        return view
    }

    /**
     * Inicia la vista y muestra las ideas en pantalla
     */
    fun initView() {

        // The list is fetched again on every call, so the rebuild after a delete shows the
        // delegate's current ideas.
        if (mDelegate != null) {
            ideasList = mDelegate!!.getIdeasList()
        }

        val ideas = ArrayList<String>()

        // With no ideas, a single prompt row is shown. Tapping it opens nothing because the click
        // handler requires a non-empty list.
        if (ideasList.isEmpty()) {
            ideas.add(getString(R.string.toca_lapiz_empezar))
        } else {
            for (idea in ideasList) {
                // The summary line orders turns by turnNumber. For example, turns numbered 2 and 1
                // show turn 1 first.
                val turnosOrdenados = idea.corpseTurns.sortedBy { it.turnNumber }
                // Each line starts with "- ", and each turn adds its two parts plus a space. For
                // example, turns ("a","b") and ("c","d") give "- ab cd ".
                var textoYa = "- "
                for (parte in turnosOrdenados) {
                    textoYa += parte.firstPart + parte.toNext + " "
                }
                ideas.add(textoYa)
            }
        }

        // There is one row per idea, so the clicked position is used directly as an index into
        // ideasList.
        val adapter = SimpleTextAdapter(activity!!, ideas, fun(position) {
            // Select in case of click.
            if (mDelegate != null && mDelegate!!.getIdeasList() != null) {
                if (ideasList.size > 0) {

                    var stringItem = ""
                    for (turn in ideasList[position].corpseTurns) {
                        stringItem += turn.firstPart + turn.toNext + " "
                    }

                    val inflater = LayoutInflater.from(activity)
                    val layout = inflater.inflate(R.layout.ec_chain_dialog, null)
                    val dialog = AlertDialog.Builder(activity!!).setView(layout)
                    val listView = layout.findViewById<ListView>(R.id.chain_list)
                    listView.divider = null
                    layout.findViewById<ListView>(R.id.chain_list).dividerHeight = 0
                    layout.findViewById<ListView>(R.id.chain_list).setSelector(R.color.transparent)

                    layout.findViewById<ListView>(R.id.chain_list).adapter = EcUnderlinedListAdapter(activity!!, ideasList[position].corpseTurns)

                    dialog.setPositiveButton(getString(R.string.dialog_ok)) { dialogi, _ ->
                        dialogi.cancel()
                    }
                    // In EXAMPLE and ONLINE_FILE modes, the dialog offers only the OK button.
                    if (mTecUses != TecUses.EXAMPLE && mTecUses != TecUses.ONLINE_FILE) {
                        // The continue button appears only while the chain has fewer turns than
                        // MAX_TURNOS_PERMITIDOS.
                        if (ideasList[position].corpseTurns.size < Limits.MAX_TURNOS_PERMITIDOS) {
                            dialog.setNegativeButton(getString(R.string.continuar)) { _, _ ->
                                mDelegate?.launchEditIdeaFragment(ideasList[position])
                            }
                        }
                        // Delete sends the delegate an idea with the same number and no turns,
                        // then rebuilds the list from the delegate's updated ideas.
                        dialog.setNeutralButton(getString(R.string.dialog_borrar)) { _, _ ->
                            mDelegate?.editIdeaOfList(EcIdea(ideasList[position].number, listOf()))
                            initView()
                        }
                    }
                    dialog.show()
                }
            }

        })

        val recycler = view.findViewById<RecyclerView>(R.id.ideas_recycler)
        recycler.layoutManager = LinearLayoutManager(view.context)
        view.findViewById<RecyclerView>(R.id.ideas_recycler).adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // The menu is cleared first so only the items from save_and_drawer remain.
        menu?.clear()
        inflater?.inflate(R.menu.save_and_drawer, menu)

        // Hiding the save item keeps example and online content from being saved through the menu.
        if (mTecUses == TecUses.EXAMPLE || mTecUses == TecUses.ONLINE_FILE) {
            menu?.findItem(R.id.guardar)?.isVisible = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        return when (item!!.itemId) {
            R.id.guardar -> {
                // Both handled items return true even when there is no delegate to receive the
                // action.
                mDelegate?.fileAction(FileActions.SAVE)
                true
            }
            R.id.open_drawer -> {
                mDelegate?.fileAction(FileActions.OPEN_DRAWER)
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // If the activity does not implement the interface, mDelegate stays null and every
        // delegate call in this fragment is skipped.
        if (context is EcFragmentDelegate) {
            mDelegate = context
        }
    }

}
