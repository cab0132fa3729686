/*
 * Edits one RwIdea in one of two ways: a free-text field, or a panel of buttons that builds a word
 * from random letters, digits, spaces and pieces of the user's own words. onCreateView picks the
 * mode from the idea's number and whether the delegate's list already holds that number. Each
 * change to the built word is pushed to the delegate with setTemporalWord, and that stored word is
 * read back when the panel opens again. okPulsado takes either the built word or the field text,
 * writes it into the idea and passes the idea to the delegate's editIdeaOfList.
 */
package es.pelvifen.creativity.views.techniques.randomwords.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.EditIdeaBaseFragment
import es.pelvifen.creativity.model.ideaslists.RwIdea
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.views.techniques.randomwords.interfaces.RwFragmentDelegate
import kotlinx.android.synthetic.main.rw_nueva_cadena.view.*
import java.util.Locale

class RwEditWordFragment : EditIdeaBaseFragment() {

    /**
     * Assigned in onAttach only when the host context implements RwFragmentDelegate. When it stays
     * null, every delegate call is skipped through the safe calls, and the mode check below falls
     * through to the button panel because of its "?: true".
     */
    var mDelegate: RwFragmentDelegate? = null

    internal lateinit var mIdeaToEdit: RwIdea
    internal lateinit var mView: View
    /**
     * Empty means nothing was built with the buttons. okPulsado uses that to decide between this
     * value and the text field.
     */
    internal var mGeneratedWord: String = ""
    /**
     * The button handlers read this when each letter is added, so a change of radio button only
     * affects letters added after it; letters already in the word keep their case.
     */
    internal var minMay = "min" //modos posibles: min, may y otra (cualquier otro valor equivale al modo aleatorio)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.rw_nueva_cadena, container, false)
        setHasOptionsMenu(true)

        // Precondition: the arguments must hold an RwIdea under Bundles.IDEA_OBJECT. Casting a
        // missing value to the non-null RwIdea type throws here.
        mIdeaToEdit = arguments?.getSerializable(Bundles.IDEA_OBJECT) as RwIdea

        // Branches are tested in order, so -1 and -2 win over the list lookup. Any other number
        // opens the button panel only when no idea in the delegate's list has that number;
        // otherwise the existing idea is edited as text.
        when {
            mIdeaToEdit.number == -1 -> { // Estamos editando una idea generada aleatoriamente
                mView.botones.visibility = View.GONE
                mView.pulsa.text = getString(R.string.edita_idea_aleatorias)
                mView.editText.setHorizontallyScrolling(false)
                mView.editText.maxLines = 3
                mView.editText.setText(mIdeaToEdit.idea)
                mView.editText.setSelection(mView.editText.text.length)

                showKeyboard(mView)
                mView.editText.requestFocus()
                // When the idea text is exactly "-", all of it is selected, so the first keystroke
                // replaces it.
                if (mIdeaToEdit.idea == "-")
                    mView.editText.selectAll()
            }
            mIdeaToEdit.number == -2 -> { // Estamos editando una idea creada desde cero
                mView.botones.visibility = View.GONE
                mView.pulsa.text = getString(R.string.escribe_tus_palabras)
                mView.editText.setHorizontallyScrolling(false)
                mView.editText.maxLines = 5
                // The length filter stops input at the limit, so the watcher below can only ever
                // see a length equal to the limit, never above it.
                mView.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(Limits.MAX_CARACTERES_PERMITIDOS_RW))
                mView.editText.setText(mIdeaToEdit.idea)
                mView.editText.setSelection(mView.editText.text.length)

                showKeyboard(mView)
                mView.editText.requestFocus()

                mView.editText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        // "> MAX - 1" means the length has reached the limit. The snack bar is
                        // shown again after every change made while the text is at that length.
                        if (s.length > Limits.MAX_CARACTERES_PERMITIDOS_RW - 1) {
                            mDelegate?.showSnackBar(SnackText.MAX_CHARACTERS_IN_TEXT)
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    }

                })
            }
            // A null delegate or a null list gives true through the elvis operator, so the panel
            // is also used when no list is available.
            mDelegate?.getIdeasList()?.filter { it.number == mIdeaToEdit.number }?.isEmpty() ?: true -> { // Estamos generando una palabra nueva con los botones
                mView.editText.visibility = View.GONE
                mView.pulsa.text = getString(R.string.pulsa_botones)

                //Distinguir entre mayúsculas, minúsculas o mixto
                mView.radioGroup.setOnCheckedChangeListener { radioGroup, checkedId ->
                    if (checkedId == R.id.radio_minus) {
                        minMay = "min"
                    } else if (checkedId == R.id.radio_mayus) {
                        minMay = "may"
                    } else {
                        minMay = "otra"
                    }
                }

                // Lets the generated-word TextView scroll once the built word is longer than its
                // visible area.
                mView.generada.movementMethod = ScrollingMovementMethod()

                //If the user clicked "Edit" before yet and didn't cancel, we get the last temporal word and continue working with them
                mGeneratedWord = mDelegate?.getTemporalWord() ?: ""
                // The trailing underscore is only a cursor mark on screen. It is never stored in
                // mGeneratedWord or sent to the delegate.
                mView.generada.text = "${mGeneratedWord}_"

                mView.button_vocal.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // "> MAX - 1" means length >= MAX. At the limit, the click only shows the
                        // snack bar and nothing is appended.
                        if (mGeneratedWord.length > Limits.MAX_LETRAS_PERMITIDAS_RW - 1) {
                            mDelegate?.showSnackBar(SnackText.MAX_CHARS_IN_RW)
                        } else {
                            var letra: String
                            var letraCase: String
                            letra = generaVocal()
                            if (minMay == "may") {
                                letraCase = letra.toUpperCase()
                            } else if (minMay == "min") {
                                letraCase = letra.toLowerCase()
                            } else { // modo aleatorio
                                // Math.random() * 2 truncated to Int is 0 or 1 with equal chance,
                                // so each letter in random mode is lower or upper case on a coin
                                // flip.
                                if (Math.random().times(2).toInt() == 0) {
                                    letraCase = letra.toLowerCase()
                                } else {
                                    letraCase = letra.toUpperCase()
                                }
                            }

                            mGeneratedWord += letraCase
                            // Saved after every change so a later opening of the panel resumes
                            // from this word through getTemporalWord.
                            mDelegate?.setTemporalWord(mGeneratedWord)

                            mView.generada.text = "${mGeneratedWord}_"
                        }
                    }
                })
                mView.button_conso.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (mGeneratedWord.length > Limits.MAX_LETRAS_PERMITIDAS_RW - 1) {
                            mDelegate?.showSnackBar(SnackText.MAX_CHARS_IN_RW)
                        } else {
                            var letra: String
                            var letraCase: String
                            letra = generaConso()
                            if (minMay == "may") {
                                letraCase = letra.toUpperCase()
                            } else if (minMay == "min") {
                                letraCase = letra.toLowerCase()
                            } else {    // modo aleatorio
                                if (Math.random().times(2).toInt() == 0) {
                                    letraCase = letra.toLowerCase()
                                } else {
                                    letraCase = letra.toUpperCase()
                                }
                            }

                            mGeneratedWord += letraCase
                            mDelegate?.setTemporalWord(mGeneratedWord)
                            mView.generada.text = "${mGeneratedWord}_"
                        }
                    }
                })
                mView.button_numer.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (mGeneratedWord.length > Limits.MAX_LETRAS_PERMITIDAS_RW - 1) {
                            mDelegate?.showSnackBar(SnackText.MAX_CHARS_IN_RW)
                        } else {
                            var letra: String
                            // Digits have no case, so the minMay mode is not consulted here.
                            letra = generaNumer()
                            mGeneratedWord += letra
                            mDelegate?.setTemporalWord(mGeneratedWord)
                            mView.generada.text = "${mGeneratedWord}_"
                        }
                    }
                })
                mView.button_espac.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (mGeneratedWord.length > Limits.MAX_LETRAS_PERMITIDAS_RW - 1) {
                            mDelegate?.showSnackBar(SnackText.MAX_CHARS_IN_RW)
                        } else {
                            // A space counts toward the same length limit as a letter.
                            mGeneratedWord += " "
                            mDelegate?.setTemporalWord(mGeneratedWord)
                            mView.generada.text = "${mGeneratedWord}_"
                        }
                    }
                })
                // Mantener pulsado el botón borra letras repetidamente cada 350 ms
                mView.button_borra.setOnTouchListener(object : View.OnTouchListener {
                    // Each run deletes one character and reposts itself, so deletion repeats every
                    // 350 ms until ACTION_UP or ACTION_CANCEL removes the callback.
                    var mAction: Runnable = object : Runnable {
                        override fun run() {
                            mGeneratedWord = borrar(mGeneratedWord)
                            mDelegate?.setTemporalWord(mGeneratedWord)
                            mView.generada.text = "${mGeneratedWord}_"
                            mHandler?.postDelayed(this, 350)
                        }
                    }
                    // Non-null only while a press is active. It serves both as the flag for an
                    // ongoing press and as the owner of the repeating runnable.
                    private var mHandler: Handler? = null
                    override fun onTouch(view: View, event: MotionEvent): Boolean {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                // The first character is removed on ACTION_DOWN itself, so a quick
                                // tap deletes exactly one character before the 350 ms repeat can
                                // start.
                                mGeneratedWord = borrar(mGeneratedWord)
                                mDelegate?.setTemporalWord(mGeneratedWord)
                                mView.generada.text = "${mGeneratedWord}_"

                                // If a second ACTION_DOWN arrives without an UP in between, no
                                // second runnable is posted, so at most one repeat chain runs.
                                if (mHandler != null) return true
                                mHandler = Handler()
                                mHandler?.postDelayed(mAction, 350)
                            }
                            // CANCEL is handled like UP so the repetition also stops when the
                            // gesture is taken from the view.
                            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                                if (mHandler == null) return true
                                else {
                                    mHandler?.removeCallbacks(mAction)
                                    mHandler = null
                                }
                        }
                        // Returning false lets the view's own touch handling run after this
                        // listener.
                        return false
                    }
                })
                //Si se especificaron "tus palabras", se activan los dos botones
                if (mDelegate?.getYourWords().isNullOrEmpty()) {
                    // Dimmed to 0.2 alpha and given empty listeners, so taps on these two buttons
                    // do nothing when there are no words of the user's own.
                    mView.button_compl.alpha = 0.2F
                    mView.button_compl.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                        }
                    })
                    mView.button_corta.alpha = 0.2F
                    mView.button_corta.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                        }
                    })
                } else {
                    mView.button_compl.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (mGeneratedWord.length > Limits.MAX_LETRAS_PERMITIDAS_RW - 1) {
                                mDelegate?.showSnackBar(SnackText.MAX_CHARS_IN_RW)
                            } else {
                                var palabra = palabCompl()

                                mGeneratedWord += palabra
                                mDelegate?.setTemporalWord(mGeneratedWord)
                                mView.generada.text = "${mGeneratedWord}_"
                            }
                        }
                    })
                    mView.button_corta.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (mGeneratedWord.length > Limits.MAX_LETRAS_PERMITIDAS_RW - 1) {
                                mDelegate?.showSnackBar(SnackText.MAX_CHARS_IN_RW)
                            } else {
                                var palabra = palabCorta()
                                mGeneratedWord += palabra
                                mDelegate?.setTemporalWord(mGeneratedWord)
                                mView.generada.text = "${mGeneratedWord}_"
                            }
                        }
                    })
                }
            }
            else -> { // Estamos editando una idea que ya está en la lista
                mView.botones.visibility = View.GONE
                mView.pulsa.text = getString(R.string.edita_idea_aleatorias)
                mView.editText.setHorizontallyScrolling(false)
                mView.editText.maxLines = 3
                mView.editText.setText(mIdeaToEdit.idea)
                mView.editText.setSelection(mView.editText.text.length)

                showKeyboard(mView)
                mView.editText.requestFocus()
            }
        }

        // Attached in every mode; in panel mode the field is GONE, so this only matters for the
        // text modes. Returning false leaves the IME's default Done handling in place.
        mView.editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    okPulsado()
                }
                return false
            }
        })

        return mView
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Cleared first so the menu shows only the items of edit_idea_validation.
        menu?.clear()
        inflater?.inflate(R.menu.edit_idea_validation, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.ok -> {
                // This return exits onOptionsItemSelected with true, marking the item as handled.
                okPulsado()
                return true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard that showKeyboard opened in the text modes, so it does not stay
        // on screen after the fragment pauses.
        hideKeyboard(mView)
    }

    fun okPulsado() {
        hideKeyboard(mView)

        // Example: after the buttons build "aB3", the idea becomes "aB3" and the field is ignored.
        // With nothing built, the field text is used, even if it is empty.
        if (mGeneratedWord.length == 0) {
            //Significa que el usuario ha usado el campo de texto
            mIdeaToEdit.idea = mView.editText.text.toString()
        } else {
            mIdeaToEdit.idea = mGeneratedWord
        }

        // The same RwIdea instance received in the arguments is changed in place and then handed
        // over.
        mDelegate?.editIdeaOfList(mIdeaToEdit)
    }

    /**
     * Weighted random pick. The weights sum to 435, cual falls in 0..434, and the cumulative
     * ranges are a 0-114, e 115-244, i 245-309, o 310-389 and u 390-434. Example: random 0.3 gives
     * 130, which lands in e's range.
     */
    fun generaVocal(): String {
        var a = ""
        val vocalesArray: Array<String>
        val numerVocalesArray = intArrayOf(115, 130, 65, 80, 45)
        vocalesArray = arrayOf("a", "e", "i", "o", "u")
        var sum = 0


        for (x in numerVocalesArray.indices) {
            sum += numerVocalesArray[x]
        }

        val aleatorio = Math.random()
        // Math.random() is below 1, so cual is below sum and always falls in some range. Because
        // of that, the empty default is never returned.
        val cual = (aleatorio * sum).toInt()

        var cont = 0

        for (x in numerVocalesArray.indices) {
            if (cual >= cont && cual < cont + numerVocalesArray[x]) {
                a = vocalesArray[x]
                break
            } else {
                cont += numerVocalesArray[x]
            }
        }

        return a
    }

    fun generaConso(): String {
        var a = ""
        val consoArray: Array<String>
        // The weights must have the same count and order as consoArray (22 each). They sum to 582;
        // for example ñ covers 572-581 and b covers 0-14.
        val numerConsoArray = intArrayOf(15, 36, 50, 18, 15, 20, 5, 3, 45, 27, 67, 23, 4, 62, 72, 70, 9, 8, 4, 15, 4, 10)
        consoArray = arrayOf("b", "c", "d", "f", "g", "h", "j", "k", "l", "m", "n", "p", "q", "r", "s", "t", "v", "w", "x", "y", "z", "ñ")
        var sum = 0


        for (x in numerConsoArray.indices) {
            sum += numerConsoArray[x]
        }

        val aleatorio = Math.random()
        val cual = (aleatorio * sum).toInt()

        var cont = 0

        for (x in numerConsoArray.indices) {
            if (cual >= cont && cual < cont + numerConsoArray[x]) {
                a = consoArray[x]
                break
            } else {
                cont += numerConsoArray[x]
            }
        }

        val contextLocale: Locale
        contextLocale = Locale.getDefault()
        val language = contextLocale.language

        // Outside a default locale with language "es", ñ is turned into w. That gives w its own 8
        // plus ñ's 10, so 18 of 582.
        if (language != "es") {
            if (a == "ñ") {
                a = "w"
            }
        }

        return a

    }

    fun generaNumer(): String {
        var a = ""
        val numerArray: Array<String>
        numerArray = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")

        val aleatorio = Math.random()
        // Truncating a value in [0, 10) gives an index in 0..9 with equal chance, so it always
        // stays within numerArray.
        val cual = (aleatorio * 10).toInt()

        a = numerArray[cual]

        return a
    }

    /**
     * Drops the last character. An empty word is returned unchanged, so holding delete on an empty
     * word just repeats an empty result.
     */
    fun borrar(palabra: String): String {
        var a = palabra

        if (a.length > 0) {
            a = a.substring(0, a.length - 1)
        }

        return a
    }

    fun palabCompl(): String {
        val palabraSalida: String
        val del = ", "
        val yourWords = mDelegate?.getYourWords() ?: ""
        // Splits only on the exact ", " sequence, so "sol,luna" stays one token. dropLastWhile
        // removes trailing empties: "sol, luna, " gives [sol, luna], and "" gives an empty list.
        val tokens = yourWords.split(del.toRegex()).dropLastWhile { it.isEmpty() }
        // Uniform index in 0..size-1. An empty token list yields an empty string, which the caller
        // appends without effect.
        palabraSalida = if (tokens.isNotEmpty()) tokens[Math.random().times(tokens.size).toInt()] else ""
        return palabraSalida
    }

    /**
     * Picks one of the user's words the same way as palabCompl. A word longer than 4 characters is
     * then cut at the front or the back, each with equal chance.
     */
    fun palabCorta(): String {
        val palabraSalida: String
        val del = ", "
        val yourWords = mDelegate?.getYourWords() ?: ""
        val tokens = yourWords.split(del.toRegex()).dropLastWhile { it.isEmpty() }
        palabraSalida = if (tokens.isNotEmpty()) {
            val word = tokens[Math.random().times(tokens.size).toInt()]
            var returnedWord = word
            if (word.length > 4) {
                if ((Math.random() * 2).toInt() == 0) {
                    // part is between 1 and length - 4, so at least 4 characters remain. Example:
                    // "mariposa" (8) gives part 1..4; with part 3, the front cut yields "iposa"
                    // and the back cut yields "marip".
                    var part = (Math.random() * (word.length - 4).toDouble() + 1).toInt()
                    returnedWord = word.substring(part, word.length)
                } else {
                    var part = (Math.random() * (word.length - 4).toDouble() + 1).toInt()
                    returnedWord = word.substring(0, word.length - part)
                }
            }
            returnedWord
        } else {
            ""
        }
        return palabraSalida
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Any other context leaves mDelegate unchanged, so a value assigned directly through the
        // public property is kept.
        if (context is RwFragmentDelegate) {
            mDelegate = context
        }
    }
}
