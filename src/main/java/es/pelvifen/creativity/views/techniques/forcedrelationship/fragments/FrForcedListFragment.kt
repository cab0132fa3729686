/*
 * Shows the forced-relationship word combinations and their ideas as a scrolling list, with every
 * piece of data coming from the host activity through FrFragmentDelegate, which onAttach sets.
 * onCreateView reads the start position and use mode from the arguments, builds the display
 * strings in setIdeasList, binds them in fillRecycler, then scrolls to and highlights one row.
 * refreshIdeasList rebuilds the strings, hands them to the adapter and scrolls to any entry that
 * was not there before. The use mode decides whether editing, row taps, saving and the guests menu
 * are available. mView must be inflated before setIdeasList or fillRecycler runs, because both
 * look up views inside it.
 */
package es.pelvifen.creativity.views.techniques.forcedrelationship.fragments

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
import android.widget.ImageView

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.model.ideaslists.FrIdea
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.views.CustomFontRegular
import es.pelvifen.creativity.views.techniques.brainstorming.adapters.SimpleTextAdapter
import es.pelvifen.creativity.views.techniques.forcedrelationship.interfaces.FrFragmentDelegate

class FrForcedListFragment : Fragment() {

    internal lateinit var mView: View
    /**
     * Set only when the attached context implements FrFragmentDelegate; otherwise it stays null
     * and every delegate call below is skipped by its safe call.
     */
    var mDelegate: FrFragmentDelegate? = null

    internal var mTecUses = TecUses.NORMAL
    /**
     * Holds display text, one entry per delegate idea in the same order, so a row index maps
     * straight back to getIdeasList.
     */
    var ideasList: MutableList<String> = mutableListOf()
    lateinit var mAdapter: SimpleTextAdapter

    //Crear la vista del fragment
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.fr_lista_forzadas, container, false)
        setHasOptionsMenu(true)

        //Parsear argumentos
        var listPosition = 0
        arguments?.let {
            listPosition = it.getInt(Bundles.LIST_POSITION, 0)
        }
        val usos = arguments?.getString(Bundles.TECH_USE) ?: "NORMAL"
        // valueOf throws IllegalArgumentException if the argument is not a TecUses constant name;
        // a missing argument falls back to NORMAL.
        mTecUses = TecUses.valueOf(usos)

        setIdeasList()
        fillRecycler()
        // setIdeasList always leaves at least the placeholder entry, and listPosition defaults to
        // 0, so without arguments the first row is highlighted.
        if (ideasList.size > 0 && listPosition >= 0) {
            mView.findViewById<RecyclerView>(R.id.listView).scrollToPosition(listPosition)
            animatePosition(listPosition)
        }

        return mView
    }

    /**
     * Método para crear la lista que mostrará el recyclerview
     */
    fun setIdeasList () {

        var yourWords = getString(R.string.mas_palabras)
        val delegateWords = mDelegate?.getYourWords() ?: ""
        if (delegateWords.isNotEmpty()) {
            // mDelegate is non-null here, because delegateWords could only be non-empty through
            // the delegate.
            yourWords = mDelegate!!.getYourWords()
        }
        val tustextview = mView.findViewById<CustomFontRegular>(R.id.tuspalabras)
        tustextview.text = yourWords

        //Si es uno de ejemplo, no puede editar.
        if (mTecUses == TecUses.EXAMPLE || mTecUses == TecUses.ONLINE_FILE) {
            mView.findViewById<ImageView>(R.id.editar).visibility = View.INVISIBLE
        //Si es un archivo online del que somos colaboradores, solo podemos editarlo si está todavía abierto
        } else if (mTecUses == TecUses.COLLABORATE_FILE &&
                mDelegate?.getOnlineStatus() != OnlineFileStatus.COLLABORATIVE_CREATED) {
            // A collaborator can edit only while the file is still COLLABORATIVE_CREATED.
            mView.findViewById<ImageView>(R.id.editar).visibility = View.INVISIBLE
        } else {
            mView.findViewById<ImageView>(R.id.editar).setOnClickListener {
                //Si es un archivo online creado y cerrado, no puede editar
                if (mDelegate?.getOnlineStatus() == OnlineFileStatus.COLLABORATIVE_CREATED_CLOSED) {
                    // The closed state is checked at click time, so a file closed after the view
                    // was built hides the button instead of opening the editor.
                    mView.findViewById<ImageView>(R.id.editar).visibility = View.INVISIBLE
                } else {
                    // Words longer than the free limit (from a pro file) are only edited in the pro version
                    val tooLong =
                        mDelegate?.getYourWords()?.length ?: 0 > Limits.MAX_CARACTERES_PERMITIDOS_FR + 15
                    if (!Limits.PRO_VERSION && tooLong)
                        mDelegate?.showSnackBar(SnackText.TEXT_TOO_LONG_TO_EDIT)
                    else mDelegate?.launchEditIdeaFragment(FrIdea(-2, "", "", "", ""))
                }
            }
        }

        // A new list instance is assigned, so the reference that refreshIdeasList saved beforehand
        // keeps the old contents.
        ideasList = mutableListOf()

        mDelegate?.getIdeasList()?.forEach { forcedListItem ->

            var text = forcedListItem.word1 + " " + forcedListItem.word2 + " " + forcedListItem.word3
            if (forcedListItem.word1.isEmpty() && forcedListItem.word2.isEmpty() && forcedListItem.word3.isEmpty())
                text = "-"
            // For words "sol", "mar" and "" this gives " -" + palabras + " sol mar " and the idea
            // on the next line; three empty words show "-".
            ideasList.add(" -" + getString(R.string.palabras) + " " + text + "\n" + forcedListItem.idea)
        }

        if (ideasList.isEmpty()) {
            // The placeholder keeps the list non-empty, and the tap listener compares ideasList[0]
            // with it to ignore taps on it.
            ideasList.add(getString(R.string.crea_relacion))
        }
    }

    private fun fillRecycler() {

        // Throws if the fragment is not attached to an activity.
        val context = activity!!

        // Taps open the editor only outside EXAMPLE, ONLINE_FILE and COLLABORATE_FILE and only
        // when real ideas are listed.
        val listener : (Int) -> Unit = { posicion ->
            if (mTecUses != TecUses.EXAMPLE && mTecUses != TecUses.ONLINE_FILE &&
                    mTecUses != TecUses.COLLABORATE_FILE && ideasList[0] != getString(R.string.crea_relacion))
            mDelegate?.launchEditIdeaFragment(mDelegate?.getIdeasList()?.get(posicion) ?: FrIdea(-2, "", "", "", ""))
        }

        mAdapter = SimpleTextAdapter(context, ideasList, listener)
        mView.findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(mView.context)
        mView.findViewById<RecyclerView>(R.id.listView).adapter = mAdapter
    }

    fun refreshIdeasList () {
        // This keeps the old contents because setIdeasList assigns a fresh list rather than
        // clearing this one.
        val previousIdeas = this.ideasList
        setIdeasList()
        val currentIdeas = this.ideasList

        // Actualizar adapter
        mAdapter.setData(this.ideasList)

        // Comprobar si se han añadido palabras
        checkNewData(previousIdeas, currentIdeas)
    }

    /**
     * Comprobar posibles nuevas palabras añadidas y hacer scroll hasta su posición
     */
    fun checkNewData (ideasBefore: List<String>, ideasAfter: List<String>) {

        // Entries are matched by string equality, so a new entry identical to an old one is not
        // detected; when several are new, the last scroll wins.
        ideasAfter.forEachIndexed { index, word ->
            if (!ideasBefore.contains(word)) {
                mView.findViewById<RecyclerView>(R.id.listView).scrollToPosition(index)
                animatePosition(index)
            }
        }
    }

    fun animatePosition(position: Int) {

        // The 20 ms delay gives the RecyclerView time to lay out after scrollToPosition; if the
        // row is still not laid out, findViewByPosition returns null and that null goes to the
        // adapter.
        Handler().postDelayed({ mAdapter.animatePosition(
            mView.findViewById<RecyclerView>(R.id.listView).layoutManager!!.findViewByPosition(position),
            R.color.traslucent_end_palette_fr)
        }, 20)
    }

    //Menú superior derecha
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first drops items added elsewhere so only this menu shows.
        menu?.clear()
        inflater?.inflate(R.menu.save_and_drawer, menu)
        if (mTecUses == TecUses.EXAMPLE || mTecUses == TecUses.ONLINE_FILE
                || mTecUses == TecUses.COLLABORATE_FILE) {
            menu?.findItem(R.id.guardar)?.isVisible = false
            if (mTecUses == TecUses.COLLABORATE_FILE)
                menu?.findItem(R.id.guests)?.isVisible = true
        }
    }

    //Listener botones menú derecha
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // A null item throws here; ids other than the three below go to the default handling.
        when (item!!.itemId) {
            R.id.guardar -> mDelegate?.fileAction(FileActions.SAVE)
            R.id.open_drawer -> mDelegate?.fileAction(FileActions.OPEN_DRAWER)
            R.id.guests -> mDelegate?.fileAction(FileActions.SHOW_GUESTS)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is FrFragmentDelegate) {
            mDelegate = context
        }
    }
}
