/*
 * Shows the question-and-answer ideas written so far as one formatted text block, plus a hint
 * saying whether a question or an answer comes next. onCreateView reads the scroll flag and
 * technique mode from the arguments and takes the list from the delegate set in onAttach.
 * setupViews then builds the display from that list. In EXAMPLE and ONLINE_FILE modes the turn
 * hint and the save item are hidden, and the menu items go to the delegate as file actions.
 */
package es.pelvifen.creativity.views.techniques.questionanswer.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.QaIdea
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.views.CustomFontBold
import es.pelvifen.creativity.utils.views.CustomFontRegular
import es.pelvifen.creativity.views.techniques.questionanswer.interfaces.QaFragmentDelegate

/**
 * Fragmento que muestra la lista de preguntas y respuestas hasta el momento
 */
class QaWrittenListFragmet : Fragment() {

    internal var mIdeasList: MutableList<QaIdea> = mutableListOf()
    internal lateinit var view: View
    /**
     * Set in onAttach only when the host context implements the interface; while null, the list
     * stays empty and the save and drawer items do nothing.
     */
    var mDelegate : QaFragmentDelegate? = null
    internal var mTecUses = TecUses.NORMAL

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.qa_lista_pregresp, container, false)

        setHasOptionsMenu(true)

        var scroll = false
        arguments?.let {
            scroll = it.getBoolean(Bundles.SCROLL_BOTTOM, false)
        }
        // Falls back to "NORMAL" when there are no arguments or no key; valueOf throws if the
        // stored string is not a TecUses name.
        val usesString = arguments?.getString(Bundles.TECH_USE) ?: "NORMAL"
        mTecUses = TecUses.valueOf(usesString)

        mIdeasList = mDelegate?.getIdeasList()?: mutableListOf()

        setupViews(scroll)

        return view
    }

    /**
     * Needs view to be inflated first, because it is lateinit; onCreateView calls this right after
     * inflating.
     */
    fun setupViews(scroll : Boolean) {

        //Si está vacía dejo en pregunta lo de empezar
        if(mIdeasList.isEmpty()) {
            view.findViewById<CustomFontRegular>(R.id.title).text = getString(R.string.comienza_pregunta)
            view.findViewById<CustomFontRegular>(R.id.todaspregutas).visibility = View.GONE
            view.findViewById<CustomFontBold>(R.id.turno).visibility = View.GONE
        }else{
            view.findViewById<CustomFontRegular>(R.id.todaspregutas).visibility = View.VISIBLE
            view.findViewById<CustomFontRegular>(R.id.title).visibility = View.VISIBLE

            //Preparo todo el texto de pregunta y respuestas que lleva
            var todas = ""
            // Each question is bold with one break and each answer gets two, so Q1, A1, Q2 gives
            // "<b>Q1</b><br>A1<br><br><b>Q2</b><br>". The text is put in as HTML without escaping.
            for (idea in mIdeasList) {
                todas += if (idea.type == JsonKeys.QUESTION){
                    "<b>" + idea.qaText + "</b><br>"
                }else{
                    idea.qaText + "<br><br>"
                }
            }

            // The two-argument fromHtml exists only from API 24; flag 0 is the legacy mode.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.findViewById<CustomFontRegular>(R.id.todaspregutas).text = Html.fromHtml(todas,0) // for 24 api and more
            } else {
                view.findViewById<CustomFontRegular>(R.id.todaspregutas).text = Html.fromHtml(todas) // or for older api
            }

            //Según si el último fue de pregunta o respuesta continua haciendo una respuesta pregunta
            if (mIdeasList.last().type == JsonKeys.ANSWER) {
                // last() is safe here because this branch runs only for a non-empty list; after an
                // answer it is a question's turn, otherwise an answer's.
                view.findViewById<CustomFontBold>(R.id.turno).setText(R.string.turno_pregunta)
            } else {
                view.findViewById<CustomFontBold>(R.id.turno).setText(R.string.turno_respuesta)
            }
            view.findViewById<CustomFontBold>(R.id.turno).visibility = View.VISIBLE
        }

        // Runs after both branches, so in these modes it overrides them and shows the text even
        // when the list is empty.
        if(mTecUses == TecUses.EXAMPLE || mTecUses == TecUses.ONLINE_FILE){
            view.findViewById<CustomFontBold>(R.id.turno).visibility = View.GONE
            view.findViewById<CustomFontRegular>(R.id.todaspregutas).visibility = View.VISIBLE
        }

        //Sirve para hacer scroll hacia abajo en la caja del texto si hay mucha cantidad
        if(scroll) {
            view.findViewById<ScrollView>(R.id.scrollView1).isSmoothScrollingEnabled = false
            // Posting waits until layout is done, so fullScroll sees the final content height;
            // with smooth scrolling off it jumps straight to the bottom.
            view.findViewById<ScrollView>(R.id.scrollView1).post {
                view.findViewById<ScrollView>(R.id.scrollView1).fullScroll(View.FOCUS_DOWN)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clears items already in the menu so that only this fragment's items remain.
        menu?.clear()
        inflater?.inflate(R.menu.save_and_drawer, menu)

        if(mTecUses == TecUses.EXAMPLE || mTecUses == TecUses.ONLINE_FILE) menu?.findItem(R.id.guardar)?.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item throws here.
        when (item!!.itemId) {
            R.id.guardar -> {
                mDelegate?.fileAction(FileActions.SAVE)
                return true
            }
            R.id.open_drawer ->{
                mDelegate?.fileAction(FileActions.OPEN_DRAWER)
                return true
            }
        }

        // Items other than save and drawer go to the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is QaFragmentDelegate) {
            mDelegate = context
        }
    }
}
