/*
 * Lets the user type a new question or answer, or a change of theme, for a question-and-answer
 * technique, and passes the finished text to a host delegate. onAttach picks up the delegate, and
 * onCreateView then reads a QaIdea from the arguments and sets up one of three layouts from the
 * idea's number, its type and the size of the delegate's list. In the question layout, a spinner
 * puts a chosen opening phrase in front of the typed text. The menu's ok item and the keyboard's
 * Done action both end in okPulsado, which sends a QaIdea with the original number and type but
 * the edited text. positionBasica sits in the companion object, so every instance shares it.
 */
package es.pelvifen.creativity.views.techniques.questionanswer.fragments

import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.EditIdeaBaseFragment
import es.pelvifen.creativity.model.ideaslists.QaIdea
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.views.CustomFontBold
import es.pelvifen.creativity.utils.views.CustomFontRegular
import es.pelvifen.creativity.views.techniques.questionanswer.interfaces.QaFragmentDelegate
import java.util.Locale

class QaNewTextFragment : EditIdeaBaseFragment() {

    internal lateinit var mView: View
    var mDelegate: QaFragmentDelegate? = null
    /**
     * Placeholder until onCreateView copies the number from the argument idea; a value of -1
     * switches the screen to the change-of-theme layout.
     */
    internal var mIdeaNumber = -2
    internal var mIdeaType: String = JsonKeys.QUESTION

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.qa_nueva_pregresp, container, false)

        setHasOptionsMenu(true)

        val args = arguments
        // Precondition: the arguments must hold a QaIdea under Bundles.IDEA_OBJECT, or this cast
        // throws.
        val idea = args?.getSerializable(Bundles.IDEA_OBJECT) as QaIdea
        mIdeaNumber = idea.number
        mIdeaType = idea.type
        // Stored in the shared companion field, which the spinner listener reads and normalises on
        // every selection.
        positionBasica = args!!.getInt("positionBasica", 0)

        // -1 marks a change of theme
        if (mIdeaNumber == -1) {
            mView.findViewById<LinearLayout>(R.id.layoutbasicas).visibility = View.GONE
            mView.findViewById<CustomFontBold>(R.id.turnode).visibility = View.GONE
            mView.findViewById<CustomFontRegular>(R.id.anterior).setText(R.string.cambia_tema_preguntas)
            mView.findViewById<EditText>(R.id.editText).setText(idea.qaText)
            // Puts the cursor after the existing text so typing continues it.
            mView.findViewById<EditText>(R.id.editText).setSelection(mView.findViewById<EditText>(R.id.editText).text.length)
            // A lone "-" is selected in full, so the first key the user types replaces it.
            if (idea.qaText == "-")
                mView.findViewById<EditText>(R.id.editText).selectAll()
        } else {
            // Becomes 0 when there is no delegate or no list, which leads to the empty-hint
            // question layout below.
            val size = mDelegate?.getIdeasList()?.size ?: 0
            if (size > 0) {
                // On an answer turn the last idea in the list is the question being answered, so
                // its text is shown as context.
                if (mIdeaType == JsonKeys.ANSWER) {
                    //Es turno de respuesta
                    val hint = getString(R.string.previous_question) + ": \"" + (mDelegate?.getIdeasList()?.last()?.qaText ?: "") + "\""
                    mView.findViewById<CustomFontRegular>(R.id.anterior).text = hint
                    setViewsForAnswer(idea.qaText)
                } else {
                    //Es turno de pregunta
                    val hint = getString(R.string.previous_answer) + ": \"" + (mDelegate?.getIdeasList()?.last()?.qaText ?: "") + "\""
                    mView.findViewById<CustomFontRegular>(R.id.anterior).text = hint
                    setViewsForQuestion()
                }
                // Lets a long previous question or answer scroll inside its view.
                mView.findViewById<CustomFontRegular>(R.id.anterior).movementMethod = ScrollingMovementMethod.getInstance()
            }
            else {
                mView.findViewById<CustomFontRegular>(R.id.anterior).text = ""
                setViewsForQuestion()
            }
        }
        // Wraps the input and lets it grow to at most 8 lines.
        mView.findViewById<EditText>(R.id.editText).setHorizontallyScrolling(false)
        mView.findViewById<EditText>(R.id.editText).maxLines = 8
        mView.findViewById<EditText>(R.id.editText).requestFocus()
        showKeyboard(mView)

        // Returns false, so the keyboard still does its default Done handling after the idea is
        // submitted.
        mView.findViewById<EditText>(R.id.editText).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                okPulsado()
            }
            false
        }

        return mView
    }

    fun setViewsForQuestion() {
        mView.findViewById<CustomFontBold>(R.id.turnode).setText(R.string.turno_pregunta)
        mView.findViewById<LinearLayout>(R.id.layoutbasicas).visibility = View.VISIBLE
        // Spinner positions 0 to 8; positions 1 to 8 map to the openers preg1 to preg8 in the
        // listener, and position 0 maps to no opener.
        val opciones = arrayOf<String>(
                getString(R.string.pregunta0),
                getString(R.string.pregunta1),
                getString(R.string.pregunta2),
                getString(R.string.pregunta3),
                getString(R.string.pregunta4),
                getString(R.string.pregunta5),
                getString(R.string.pregunta6),
                getString(R.string.pregunta7),
                getString(R.string.pregunta8)
        )
        val adaptador = ArrayAdapter(activity!!,
                android.R.layout.simple_spinner_item, opciones)
        mView.findViewById<Spinner>(R.id.spinnerpreguntas).adapter = adaptador

        //Que hace cuando se selecciona un item dentro del spinner
        val listener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                var pos = position
                // Brings a stored position above 9 down by tens and uses it in place of the tapped
                // one, e.g. 23 becomes 13 and then 3, so pos is 3. A stored value of 9 or less
                // leaves pos as the tapped position.
                while (positionBasica > 9) {
                    positionBasica -= 10
                    pos = positionBasica
                }
                mView.findViewById<Spinner>(R.id.spinnerpreguntas).setSelection(pos)
                positionBasica = pos
                // Takes out any opener added before, and every question mark, so that choosing
                // options one after another swaps the opener rather than stacking openers.
                var questionText = mView.findViewById<EditText>(R.id.editText).text.toString()
                questionText = questionText.replace(getString(R.string.preg1) + " ", "")
                questionText = questionText.replace(getString(R.string.preg2) + " ", "")
                questionText = questionText.replace(getString(R.string.preg3) + " ", "")
                questionText = questionText.replace(getString(R.string.preg4) + " ", "")
                questionText = questionText.replace(getString(R.string.preg5) + " ", "")
                questionText = questionText.replace(getString(R.string.preg7) + " ", "")
                questionText = questionText.replace(getString(R.string.preg6) + " ", "")
                questionText = questionText.replace(getString(R.string.preg8) + " ", "")
                questionText = questionText.replace(getString(R.string.preg0), "")
                questionText = questionText.replace("?", "")
                var opcion = ""
                when (pos) {
                    1 -> opcion = getString(R.string.preg1) + " "
                    2 -> opcion = getString(R.string.preg2) + " "
                    3 -> opcion = getString(R.string.preg3) + " "
                    4 -> opcion = getString(R.string.preg4) + " "
                    5 -> opcion = getString(R.string.preg5) + " "
                    6 -> opcion = getString(R.string.preg6) + " "
                    7 -> opcion = getString(R.string.preg7) + " "
                    8 -> opcion = getString(R.string.preg8) + " "
                    else -> opcion = if (Locale.getDefault().language == "es") "\u00bf" else ""
                }
                opcion += questionText + "?"
                mView.findViewById<EditText>(R.id.editText).setText(opcion)
                // The text always ends with "?", so length - 1 is never negative and the cursor
                // lands just before the closing mark.
                mView.findViewById<EditText>(R.id.editText).setSelection(mView.findViewById<EditText>(R.id.editText).text.length - 1)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        mView.findViewById<Spinner>(R.id.spinnerpreguntas)?.onItemSelectedListener = listener
    }

    /**
     * Hides the opener spinner, fills in the given text and puts the cursor after it.
     */
    fun setViewsForAnswer(text: String) {
        mView.findViewById<CustomFontBold>(R.id.turnode).setText(R.string.turno_respuesta)
        mView.findViewById<LinearLayout>(R.id.layoutbasicas).visibility = View.GONE
        mView.findViewById<EditText>(R.id.editText).setText(text)
        mView.findViewById<EditText>(R.id.editText).setSelection(mView.findViewById<EditText>(R.id.editText).text.length)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clears items added by other fragments or the activity, so only the validation menu is
        // shown.
        menu?.clear()
        inflater?.inflate(R.menu.edit_idea_validation, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the ok item is handled here; every other item goes to the default handling.
        return when(item!!.itemId) {
            R.id.ok -> {
                okPulsado()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes the keyboard that onCreateView opened once the fragment is no longer in the
        // foreground.
        hideKeyboard(mView)
    }

    fun okPulsado() {
        hideKeyboard(mView)
        val textNewIdea = mView.findViewById<EditText>(R.id.editText).text.toString()
        // Keeps the number and type from the arguments and sends only the new text; if no delegate
        // is set, nothing is sent.
        mDelegate?.editIdeaOfList(QaIdea(mIdeaNumber, textNewIdea, mIdeaType))
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // mDelegate is set only when the host context implements QaFragmentDelegate; otherwise it
        // stays null unless code outside assigns it.
        if (context is QaFragmentDelegate) {
            mDelegate = context
        }
    }
    /**
     * The value is shared by all instances and lasts beyond any single fragment.
     */
    companion object {
        internal var positionBasica = 0
    }
}
