/*
 * Lets the user edit an exquisite-corpse idea: either the chain's topic, when the idea's number is
 * -1, or the next turn of the chain. onCreateView reads the EcIdea from the arguments and picks
 * the mode, and initTurn prepares the layout for each new turn. While the user types, a
 * TextWatcher picks the tail of the text that is passed on to the next player; the arrow buttons
 * then grow or shrink that tail. The next button appends a CorpseTurn and either starts another
 * turn or hands the finished idea to the host through mDelegate.
 */
package es.pelvifen.creativity.views.techniques.exquisitecorpse.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.EditIdeaBaseFragment
import es.pelvifen.creativity.model.ideaslists.EcIdea
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.views.techniques.exquisitecorpse.interfaces.EcFragmentDelegate

import kotlinx.android.synthetic.main.ec_nueva_cadena.view.*

class EcNewChainFragment : EditIdeaBaseFragment() {

    // Var

    var mDelegate: EcFragmentDelegate? = null
    // Inflated in onCreateView and used by every other method, so none of them may run before
    // onCreateView.
    internal lateinit var mView: View

    // Auxiliary var

    internal lateinit var mIdeaToEdit: EcIdea
    // Number of characters at the end of the text passed on to the next turn; addTurnToIdea drops
    // this many characters to get the kept part. For "the red fox" it becomes 3 ("fox").
    internal var mNumberCharsToNext = 1
    // Kept between initTurn calls so the watcher of the previous turn can be found and removed.
    internal var mTextWatcher: TextWatcher? = null

    // LifeCycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.ec_nueva_cadena, container, false)
        setHasOptionsMenu(true)

        // The non-null cast throws if the arguments hold no idea under this key.
        mIdeaToEdit = arguments?.getSerializable(Bundles.IDEA_OBJECT) as EcIdea

        mView.editText.setHorizontallyScrolling(false)
        mView.editText.maxLines = 3

        mView.editText.requestFocus()

        // A number of -1 marks topic editing: only the text field is shown, prefilled with the
        // current topic.
        if (mIdeaToEdit.number == -1) {

            mView.write_text_instructions.text = getString(R.string.edita_tema)
            mView.previous_text_layout.visibility = View.GONE
            mView.selected_text_layout.visibility = View.GONE

            // Reads turn 0, so a topic idea must already hold at least one turn.
            mView.editText.setText(mIdeaToEdit.corpseTurns[0].firstPart)
            mView.editText.setSelection(mView.editText.text.length)

            // When the topic is just "-", the whole text is selected so the first keystroke
            // replaces it.
            if (mIdeaToEdit.corpseTurns[0].firstPart == "-") mView.editText.selectAll()

            // Muestra teclado

            showKeyboard(mView)

        } else {

            // Moviemtoento por los turnos

            initTurn()

        }

        return mView
    }


    // Other

    private fun initTurn() {

        // Cambia texto de instrucciones

        if (mIdeaToEdit.corpseTurns.size >= Limits.MAX_TURNOS_PERMITIDOS) {

            // At the turn limit the user writes one last turn, and the button is relabelled to
            // finish; nextTurnPressed then ends the chain.
            mView.write_text_instructions.text = getString(R.string.maximo_turnos)
            mView.next_button.text = getString(R.string.finalizar)

            mView.previous_text.text = mIdeaToEdit.corpseTurns.last().toNext
            mView.previous_text_layout.visibility = View.VISIBLE

        } else if (mIdeaToEdit.corpseTurns.size == 0) {

            // Primer turno

            mView.write_text_instructions.text = getString(R.string.primer_turno)
            // The first turn has no earlier tail to show.
            mView.previous_text_layout.visibility = View.GONE

        } else {

            // Turno normal
            mView.write_text_instructions.text = getString(R.string.escribe_texto)
            // Shows the tail that the previous turn passed on, which this turn continues.
            mView.previous_text.text = mIdeaToEdit.corpseTurns.last().toNext
            mView.previous_text_layout.visibility = View.VISIBLE


        }


        // Reinicia el editText

        mView.editText.setText("", TextView.BufferType.EDITABLE)
        mView.editText.setHorizontallyScrolling(false)
        mView.editText.maxLines = 3
        // Because the filter stops input at the cap, the watcher's check for length > MAX - 1
        // fires exactly when the text reaches that maximum.
        mView.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(Limits.MAX_CARACTERES_PERMITIDOS))

        mView.editText.requestFocus()

        // Muestra teclado

        showKeyboard(mView)


        // Observador de cambios en el texto. The previous turn's watcher is removed, so only one
        // watches the text.

        mTextWatcher?.let { mView.editText.removeTextChangedListener(it) }
        mTextWatcher = object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {

                // Control del máximo de caracteres

                if (s.length > Limits.MAX_CARACTERES_PERMITIDOS - 1) mDelegate?.showSnackBar(SnackText.MAX_CHARACTERS_IN_TEXT)

                // Saca ultima palabra si hay mas de una y no está al final

                if (s.contains(" ") && !(s.endsWith(" "))) {

                    // Passes on the last word, for example "once upon a" gives "a" and a count of
                    // 1.
                    val textToNext = s.subSequence(s.lastIndexOf(" ") + 1, s.length).toString()
                    mView.textoSiguiente.text = textToNext
                    mNumberCharsToNext = "$textToNext".length

                } else {

                    // With no space, or a trailing space, the last three characters are passed on:
                    // "hello" gives "llo", "hi" gives "hi" (count 2), "end " gives "nd ".
                    val textToNext = s.takeLast(3)
                    mView.textoSiguiente.text = textToNext
                    mNumberCharsToNext = "$textToNext".length

                }


                // Alpha del botón siguiente según esté o no vacío el editText

                if (s.isEmpty()) {

                    // Empty text resets the tail placeholder and disables the next button with a
                    // no-op listener and a dimmed alpha.
                    mView.textoSiguiente.text = "_"
                    mNumberCharsToNext = 1

                    mView.next_button.setOnClickListener {}
                    mView.next_button.alpha = 0.3f

                } else {

                    mView.next_button.setOnClickListener { nextTurnPressed() }
                    mView.next_button.alpha = 1.0f

                }

            }
        }
        mView.editText.addTextChangedListener(mTextWatcher)

        // Pulsación del botón de enter. Se oculta el teclado
        mView.editText.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_DONE) hideKeyboard(mView)
            // Returning false lets the default editor action still run.
            false
        }

        // The setText("") above ran before the new watcher was added, so the placeholder must be
        // set here by hand.
        mView.textoSiguiente.text = "_"


        // Si hemos pulsado el botón izquierdo.

        mView.imageIzq.setOnClickListener {

            // The left arrow extends the tail by one character, up to the whole text: in "red fox"
            // a tail of 3 ("fox") grows to 4 (" fox").
            val totalText = mView.editText.text.toString()

            // Comprobamos que la palabra sea menor al tamaño del texto total
            if (mNumberCharsToNext < totalText.length) mNumberCharsToNext++

            mView.textoSiguiente.text = totalText.takeLast(mNumberCharsToNext)

        }

        // Si hemos pulsado el botón derecho.
        mView.imageDer.setOnClickListener {

            // The right arrow shrinks the tail by one character, never below 1.
            val totalText = mView.editText.text.toString()

            // Comprobamos que la palabra sea mayor a una letra
            if (mNumberCharsToNext > 1) mNumberCharsToNext--

            mView.textoSiguiente.text = totalText.takeLast(mNumberCharsToNext)

        }

        // Botón siguiente desactivado hasta que haya texto
        mView.next_button.setOnClickListener {  }
        // Stays disabled until the watcher sees some text.
        mView.next_button.alpha = 0.3f

    }

    // Menu options **********************************************************************************

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {

        // The menu is cleared before inflating, so only this fragment's items remain.
        menu?.clear()

        if (mIdeaToEdit.number == -1) {
            inflater?.inflate(R.menu.edit_idea_validation, menu)
        } else {
            inflater?.inflate(R.menu.ec_nueva_cadena, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        return when (item?.itemId) {

            R.id.ok -> {
                okPulsado()
                true
            }
            // Saves the current text as a final turn and sends the whole idea, without waiting for
            // the turn limit.
            R.id.finalizar -> {
                addTurnToIdea()
                mDelegate?.editIdeaOfList(mIdeaToEdit)
                hideKeyboard(mView)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }

        }
    }

    // Pausa *****************************

    override fun onPause() {
        super.onPause()
        hideKeyboard(mView)
    }

    // Other *****************************

    fun okPulsado()  {

        hideKeyboard(mView)

        val editedText = mView.editText.text.toString()

        if (mIdeaToEdit.number == -1) {  // Sólo se puede cambiar si es un nuevo. Si no es nuevo, se siguen añadiendo turnos

            // Sends a new idea holding one turn with the edited text, rather than changing
            // mIdeaToEdit.
            mDelegate?.editIdeaOfList(EcIdea(-1, listOf(EcIdea.CorpseTurn(-1, editedText, ""))))

        }


    }

    // initTurn shows the finish label once the turn count equals the limit. The turn added here
    // then makes the count the limit plus 1, which sends the idea instead of starting another
    // turn.
    fun nextTurnPressed() {

        addTurnToIdea()

        if (mIdeaToEdit.corpseTurns.size > Limits.MAX_TURNOS_PERMITIDOS) {

            mDelegate?.editIdeaOfList(mIdeaToEdit)
            hideKeyboard(mView)

        } else {

            initTurn()

        }

    }

    private fun addTurnToIdea() {

        val textoPrimeraParte = mView.editText.text.toString()

        // Empty text adds no turn.
        if (textoPrimeraParte.isNotEmpty()) {

            // Keeps everything before the tail: "the red fox" with a count of 3 gives "the red ".
            val firstPart = textoPrimeraParte.dropLast(mNumberCharsToNext)
            // The tail is read from the label, which the arrows and the watcher keep in step with
            // mNumberCharsToNext.
            var secondPart = mView.textoSiguiente.text.toString()

            // Si el texto siguiente es un guión no se incluye
            if (secondPart == "-") secondPart = ""

            // Uses the current turn count as the index, so turns are numbered from 0.
            val nuevoTurno = EcIdea.CorpseTurn(mIdeaToEdit.corpseTurns.size, firstPart, secondPart)

            // A new list is built and reassigned instead of adding to the existing one.
            val turnsList = arrayListOf<EcIdea.CorpseTurn>()

            turnsList.addAll(mIdeaToEdit.corpseTurns)
            turnsList.add(nuevoTurno)

            mIdeaToEdit.corpseTurns = turnsList

        }

    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // If the host does not implement the interface, mDelegate stays null and every delegate
        // call is skipped.
        if (context is EcFragmentDelegate) mDelegate = context
    }

}
