/*
 * Edits the text of one TxIdea in a single EditText and passes the result back to the host
 * activity through TxFragmentDelegate. onAttach runs before onCreateView and stores the activity
 * as mDelegate when it implements the interface. onCreateView reads the idea from the IDEA_OBJECT
 * argument, sets up the field according to the idea number, fills it in and shows the keyboard.
 * The ok menu item calls okPulsado, which builds a new TxIdea from the stored number and the
 * current text.
 */
package es.pelvifen.creativity.views.techniques.writetext.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.EditIdeaBaseFragment
import es.pelvifen.creativity.model.ideaslists.TxIdea
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.views.techniques.writetext.interfaces.TxFragmentDelegate

class TxEditTextFragment: EditIdeaBaseFragment() {

    internal lateinit var mView: View
    internal lateinit var mEditarTexto: EditText
    /**
     * Starts at -2 and is always replaced from the argument in onCreateView; the value -1 switches
     * the field to single-line input and turns on the "-" placeholder selection below.
     */
    internal var mIdeaNumber = -2
    var mDelegate: TxFragmentDelegate? = null

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.tx_editar_texto, container, false)
        setHasOptionsMenu(true)

        /* Datos previos */
        // Throws if the IDEA_OBJECT argument is missing or is not a TxIdea, because the cast does
        // not accept null.
        val idea = arguments?.getSerializable(Bundles.IDEA_OBJECT) as TxIdea
        mIdeaNumber = idea.number

        /* Elementos de la interfaz */
        mEditarTexto = mView.findViewById(es.pelvifen.creativitybasic.R.id.editText)
        if (mIdeaNumber == -1) {
            // Una sola línea: se consume la tecla Enter
            mEditarTexto.setOnKeyListener { _, keyCode, event -> event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER }
        }else{
            // Any number other than -1 lets the text wrap onto several lines instead of scrolling
            // sideways.
            mEditarTexto.setHorizontallyScrolling(false)
        }
        // The filter is set before setText, so stored text longer than the limit is cut when it is
        // loaded.
        mEditarTexto.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(Limits.MAX_CARACTERES_PERMITIDOS_TX))
        mEditarTexto.requestFocus()
        mEditarTexto.setText(idea.writtenText)
        // A -1 idea holding exactly "-" has all its text selected, so the first keystroke replaces
        // it; in every other case the cursor goes to the end.
        if (idea.number == -1 && idea.writtenText == "-"){
            mEditarTexto.selectAll()
        }else {
            mEditarTexto.setSelection(mEditarTexto.text.length)
        }
        showKeyboard(mView)
        // The watcher is added after setText, so loading the stored text does not trigger the
        // warning.
        mEditarTexto.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Warns one character before the cap: with a limit of 100, any change that leaves
                // 99 or 100 characters shows the snackbar again.
                if (s.length >= Limits.MAX_CARACTERES_PERMITIDOS_TX -1)
                    mDelegate?.showSnackBar(SnackText.MAX_CHARACTERS_IN_TEXT)
            }
        })

        return mView
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.clear()
        inflater?.inflate(R.menu.edit_idea_validation, menu)
    }
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item throws here because of the !! operator.
        when (item!!.itemId) {
            R.id.ok -> {
                okPulsado()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard(mView)
    }

    fun okPulsado() {
        hideKeyboard(mView)
        val texto = mEditarTexto.text.toString()
        mDelegate?.editIdeaOfList(TxIdea(mIdeaNumber, texto))
    }

    /**
     * Returns the same pair as okPulsado without hiding the keyboard or telling the delegate; it
     * needs onCreateView to have run, since mEditarTexto is lateinit.
     */
    fun getTemporalIdea(): TxIdea {
        val texto = mEditarTexto.text.toString()
        return TxIdea(mIdeaNumber, texto)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is TxFragmentDelegate)
            mDelegate = context
    }

}
