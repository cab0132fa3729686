/*
 * Edits one forced-relationship idea in a fragment that reads an FrIdea from its arguments and
 * picks one of four layouts from it. A number of -1 edits the topic, -2 edits the user's own word
 * list, a non-empty idea edits an existing relation, and anything else writes a new relation. In
 * the new-relation layout, three word slots are filled from the user's words or from a word list
 * in string resources, emptied by delete icons, and sent to the delegate after every click. The ok
 * menu item and the keyboard's done action both call okPulsado, which hands the delegate a rebuilt
 * FrIdea with the same number. The delegate is set in onAttach when the context implements
 * FrFragmentDelegate; without one, its calls are skipped.
 */
package es.pelvifen.creativity.views.techniques.forcedrelationship.fragments

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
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
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.EditIdeaBaseFragment
import es.pelvifen.creativity.model.ideaslists.FrIdea
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.views.CustomFontRegular
import es.pelvifen.creativity.views.techniques.forcedrelationship.interfaces.FrFragmentDelegate

class FrEditForcedFragment : EditIdeaBaseFragment(), View.OnClickListener {
    internal lateinit var mIdeaToEdit: FrIdea
    /**
     * The three slot words, where an empty string marks an empty slot. They stay empty in the
     * topic and word-list modes, so okPulsado sends blank words there.
     */
    internal var palabra1 = ""
    internal var palabra2 = ""
    internal var palabra3 = ""
    internal var ideaEscrita = ""
    internal lateinit var button1: Button
    internal lateinit var button2: Button
    internal lateinit var word1: TextView
    internal lateinit var word2: TextView
    internal lateinit var word3: TextView
    internal lateinit var borrar1: ImageView
    internal lateinit var borrar2: ImageView
    internal lateinit var borrar3: ImageView
    internal lateinit var mView: View
    /**
     * Set by onAttach. When it is null, every call made through it is skipped and the slots fall
     * back to three empty words.
     */
    public var mDelegate: FrFragmentDelegate? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fr_nueva_forzada, container, false)
        // Without this, the menu callbacks below are not invoked and the ok item never appears.
        setHasOptionsMenu(true)
        // The argument is required, because a missing one makes the cast to a non-null FrIdea
        // throw.
        mIdeaToEdit = arguments?.getSerializable(Bundles.IDEA_OBJECT) as FrIdea

        // The number picks the mode. The -1 and -2 checks come before the idea text, so those
        // modes apply even when the text is empty.
        if (mIdeaToEdit.number == -1) {
            //editar tema
            mView.findViewById<ConstraintLayout>(R.id.ponerPalabras).visibility = View.GONE
            mView.findViewById<CustomFontRegular>(R.id.header).text=getString(R.string.edita_tema_forzada)
            mView.findViewById<EditText>(R.id.editText).setHorizontallyScrolling(false)
            mView.findViewById<EditText>(R.id.editText).maxLines = 3
            mView.findViewById<EditText>(R.id.editText).setText(mIdeaToEdit.idea)
            // Places the cursor after the existing text.
            mView.findViewById<EditText>(R.id.editText).setSelection(mView.findViewById<EditText>(R.id.editText).getText().length)
            mView.findViewById<EditText>(R.id.editText).requestFocus()
            // A lone "-" placeholder is selected whole, so the first keystroke replaces it.
            if(mIdeaToEdit.idea=="-") mView.findViewById<EditText>(R.id.editText).selectAll()
            showKeyboard(mView)
        } else if (mIdeaToEdit.number == -2) {
            mView.findViewById<ConstraintLayout>(R.id.ponerPalabras).visibility = View.GONE
            mView.findViewById<CustomFontRegular>(R.id.header).text=getString(R.string.escribe_tus_palabras)
            mView.findViewById<EditText>(R.id.editText).setHorizontallyScrolling(false)
            mView.findViewById<EditText>(R.id.editText).maxLines = 5
            val editFilters = arrayOfNulls<InputFilter>(1)
            // Caps input at the limit, and the listener below warns once the text reaches that
            // limit.
            editFilters[0] = InputFilter.LengthFilter(Limits.MAX_CARACTERES_PERMITIDOS_FR)
            mView.findViewById<EditText>(R.id.editText).filters = editFilters
            mView.findViewById<EditText>(R.id.editText).setText(mIdeaToEdit.idea)
            mView.findViewById<EditText>(R.id.editText).setSelection(mView.findViewById<EditText>(R.id.editText).getText().length)
            mView.findViewById<EditText>(R.id.editText).requestFocus()

            mView.findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    // Fires when the length is at least the limit. With a limit of N, typing the
                    // Nth character shows the snackbar, and the filter rejects character N + 1.
                    if (s.length > Limits.MAX_CARACTERES_PERMITIDOS_FR - 1) {
                        mDelegate?.showSnackBar(SnackText.MAX_CHARACTERS_IN_TEXT)
                    }
                }
            })
            showKeyboard(mView)
        } else if (mIdeaToEdit.idea.length != 0) {
            //editar palabra
            mView.findViewById<ConstraintLayout>(R.id.ponerPalabras).visibility = View.GONE
            // The header shows the three words joined by spaces; okPulsado passes them on unchanged.
            palabra1 = mIdeaToEdit.word1
            palabra2 = mIdeaToEdit.word2
            palabra3 = mIdeaToEdit.word3
            var msg=getString(R.string.edita_forzada_entre)+"\n-"+getString(R.string.palabras)+" "+palabra1+" "+palabra2+" "+palabra3
            // Without a first word, the header shows a dash instead of the word list.
            if(mIdeaToEdit.word1.length==0) msg=getString(R.string.edita_forzada_entre)+"\n-"+getString(R.string.palabras)+" -"
            mView.findViewById<CustomFontRegular>(R.id.header).text=msg
            mView.findViewById<EditText>(R.id.editText).setHorizontallyScrolling(false)
            mView.findViewById<EditText>(R.id.editText).maxLines = 5
            mView.findViewById<EditText>(R.id.editText).setText(mIdeaToEdit.idea)
            mView.findViewById<EditText>(R.id.editText).setSelection(mView.findViewById<EditText>(R.id.editText).getText().length)
            mView.findViewById<EditText>(R.id.editText).requestFocus()
            showKeyboard(mView)
        } else {

            mView.findViewById<CustomFontRegular>(R.id.header).text=getString(R.string.escribe_relacion)
            // Restores slot words kept by the delegate, so picks made before the view was
            // recreated show again. The list must have at least three entries.
            val temporary = mDelegate?.getTemporalWords() ?: listOf("", "", "")
            palabra1 = temporary[0]
            palabra2 = temporary[1]
            palabra3 = temporary[2]

            button1 = mView.findViewById<Button>(R.id.button1)
            button2 = mView.findViewById<Button>(R.id.button2)
            word1 = mView.findViewById<TextView>(R.id.palabra1)
            borrar1 = mView.findViewById<ImageView>(R.id.borrar1)
            // Empty slots are hidden with INVISIBLE rather than GONE, which keeps their space in
            // the layout.
            if (palabra1 != "") {
                word1.text = palabra1
            } else {
                word1.visibility = View.INVISIBLE
                borrar1.visibility = View.INVISIBLE
                mView.findViewById<ImageView>(R.id.imageView1).visibility = View.INVISIBLE
            }
            word2 = mView.findViewById<TextView>(R.id.palabra2)
            borrar2 = mView.findViewById<ImageView>(R.id.borrar2)
            if (palabra2 != "") {
                word2.text = palabra2
            } else {
                word2.visibility = View.INVISIBLE
                borrar2.visibility = View.INVISIBLE
                mView.findViewById<ImageView>(R.id.imageView2).visibility = View.INVISIBLE
            }
            word3 = mView.findViewById<TextView>(R.id.palabra3)
            borrar3 = mView.findViewById<ImageView>(R.id.borrar3)
            if (palabra3 != "") {
                word3.text = palabra3
            } else {
                word3.visibility = View.INVISIBLE
                borrar3.visibility = View.INVISIBLE
                mView.findViewById<ImageView>(R.id.imageView3).visibility = View.INVISIBLE
            }

            // isNullOrEmpty also covers a missing delegate. button1 is dimmed and gets no listener
            // unless the user has saved words.
            if(mDelegate?.getYourWords().isNullOrEmpty()){
                button1.alpha=.3f
                button1.isEnabled=false
            }
            else {
                button1.setOnClickListener(this)
            }
            button2.setOnClickListener(this)
            borrar1.setOnClickListener(this)
            borrar2.setOnClickListener(this)
            borrar3.setOnClickListener(this)

            mView.findViewById<EditText>(R.id.editText).setHorizontallyScrolling(false)
            mView.findViewById<EditText>(R.id.editText).maxLines = 5
            mView.findViewById<EditText>(R.id.editText).setText(mIdeaToEdit.idea)
            mView.findViewById<EditText>(R.id.editText).setSelection(mView.findViewById<EditText>(R.id.editText).getText().length)
            showKeyboard(mView)
            mView.findViewById<EditText>(R.id.editText).requestFocus()
        }

        // Pressing done on the keyboard saves the same way the ok menu item does. Returning false
        // leaves the action unconsumed.
        mView.findViewById<EditText>(R.id.editText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    okPulsado()
                }
                return false
            }
        })
        return mView
    }

    /**
     * Only the new-relation branch registers these listeners, so the lateinit slot views are bound
     * whenever this runs.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.button1 -> {
                //palabras
                if (palabra1 == "") palabra1 = tusPalabras()
                else if (palabra2 == "") palabra2 = tusPalabras()
                else if (palabra3 == "") palabra3 = tusPalabras()
            }
            R.id.button2 -> {
                //diccionario
                if (palabra1 == "") palabra1 = palabMetodo()
                else if (palabra2 == "") palabra2 = palabMetodo()
                else if (palabra3 == "") palabra3 = palabMetodo()
            }
            // Removing a slot moves the later words up. For example, deleting the first of a, b, c
            // gives b, c and an empty third slot.
            R.id.borrar1 -> {
                palabra1 = palabra2
                palabra2 = palabra3
                palabra3 = ""
            }
            R.id.borrar2 -> {
                palabra2 = palabra3
                palabra3 = ""
            }
            R.id.borrar3 -> {
                palabra3 = ""
            }
        }
        // Redraws all three slots from the fields after any click, because a delete also changes
        // the slots after it.
        if (palabra1 != "") {
            word1.visibility = View.VISIBLE
            word1.text = palabra1
            borrar1.visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.imageView1).visibility = View.VISIBLE
        } else {
            word1.visibility = View.INVISIBLE
            borrar1.visibility = View.INVISIBLE
            mView.findViewById<ImageView>(R.id.imageView1).visibility = View.INVISIBLE
        }
        if (palabra2 != "") {
            word2.visibility = View.VISIBLE
            word2.text = palabra2
            borrar2.visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.imageView2).visibility = View.VISIBLE
        } else {
            word2.visibility = View.INVISIBLE
            borrar2.visibility = View.INVISIBLE
            mView.findViewById<ImageView>(R.id.imageView2).visibility = View.INVISIBLE
        }
        if (palabra3 != "") {
            word3.visibility = View.VISIBLE
            word3.text = palabra3
            borrar3.visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.imageView3).visibility = View.VISIBLE
        } else {
            word3.visibility = View.INVISIBLE
            borrar3.visibility = View.INVISIBLE
            mView.findViewById<ImageView>(R.id.imageView3).visibility = View.INVISIBLE
        }
        // Keeps the delegate's copy in step, so onCreateView can restore the slots later.
        mDelegate?.setTemporalWords(palabra1, palabra2, palabra3)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first leaves only the validation menu's items in the menu.
        menu?.clear()
        inflater?.inflate(R.menu.edit_idea_validation, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the ok item is handled here, and any other item goes to the base implementation.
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
        // Hides the keyboard that onCreateView opened with showKeyboard once the fragment is
        // paused.
        hideKeyboard(mView)
    }


    /**
     * Picks a random entry from the user's comma-separated words that differs from all three
     * slots. It returns an empty string when the list is empty or no new word is left.
     */
    fun tusPalabras(): String {
        var palabra = ""
        // The text is split on a comma followed by a space, so "sun, sea" gives sun and sea. With
        // no delegate or no words, the array is empty.
        val words = mDelegate?.getYourWords()?.split("""\, """.toRegex())?.toTypedArray() ?: arrayOf<String>()
        if (words.size > 0) {
            // If the one or two listed words already fill the slots, the loop below could never
            // find a new word. In that case a snackbar is shown and "" is returned, which leaves
            // the slot empty. A single word may sit in the first or the second slot.
            if (words.size == 1 && (palabra1 == words[0] || palabra2 == words[0])) {
                mDelegate?.showSnackBar(SnackText.FR_NO_OTHER_WORDS)
            }
            else if (words.size == 2 && ((palabra1 == words[0] && palabra2 == words[1]) || (palabra1 == words[1] && palabra2 == words[0]))) {
                mDelegate?.showSnackBar(SnackText.FR_NO_OTHER_WORDS)
            }
            else {
                // palabra starts as an empty string, which matches the empty slot being filled, so
                // the loop draws at least once. Math.random() times the size, truncated, gives an
                // index from 0 to size - 1. With three words, a random value of 0.7 gives 2.1,
                // which truncates to index 2.
                while (palabra == palabra1 || palabra == palabra2 || palabra == palabra3) {
                    val indice = (Math.random() * words.size).toInt()
                    palabra = words[indice]
                }
            }
        }
        return palabra
    }

    /**
     * Draws a random word from the two word-list string resources and retries until the word
     * differs from all three slots. Like tusPalabras, it enters the loop because the starting
     * empty string matches the empty slot.
     */
    fun palabMetodo(): String {
        var palabra = ""
        // The two texts are joined by a space and split on single whitespace characters.
        // dropLastWhile removes any empty pieces left by whitespace at the end.
        val lista = (getString(R.string.forzada_lista1)+" "+getString(R.string.forzada_lista2)).split("""\s""".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        while (palabra == palabra1 || palabra == palabra2 || palabra == palabra3) {
            val indice = (Math.random() * lista.size).toInt()
            palabra = lista[indice]
        }
        return palabra
    }

    /**
     * Saves by handing the delegate a new FrIdea that keeps the original number and carries the
     * current slot words and the text typed in the box.
     */
    fun okPulsado() {
        hideKeyboard(mView)
        ideaEscrita = mView.findViewById<EditText>(R.id.editText).text.toString()
        mDelegate?.editIdeaOfList(FrIdea(mIdeaToEdit.number, palabra1, palabra2, palabra3, ideaEscrita))
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A context that does not implement the interface leaves mDelegate null.
        if (context is FrFragmentDelegate) {
            mDelegate = context
        }
    }
}
