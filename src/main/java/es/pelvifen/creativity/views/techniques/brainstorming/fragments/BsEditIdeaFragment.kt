/*
 * Shows one brainstorming idea in an editable text field and hands the edited text to the host
 * delegate. onCreateView reads the idea from the arguments, fills the field with the cursor at the
 * end, opens the keyboard and picks a header from the delegate's list and the idea's number. Both
 * the keyboard's Done action and the ok menu item call okPulsado. The delegate is set in onAttach
 * only when the host context implements BsFragmentDelegate. onPause closes the keyboard again.
 */
package es.pelvifen.creativity.views.techniques.brainstorming.fragments

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.EditIdeaBaseFragment
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.views.CustomFontRegular
import es.pelvifen.creativity.views.techniques.brainstorming.interfaces.BsFragmentDelegate

class BsEditIdeaFragment : EditIdeaBaseFragment() {
    var mDelegate: BsFragmentDelegate? = null
    internal lateinit var mIdeaToEdit: BsIdea
    internal lateinit var mView: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.bs_nueva_idea, container, false)
        setHasOptionsMenu(true)
        // The caller must put a BsIdea under Bundles.IDEA_OBJECT; a null or missing argument makes
        // this non-null cast throw.
        mIdeaToEdit = arguments?.getSerializable(Bundles.IDEA_OBJECT) as BsIdea
        mView.findViewById<EditText>(R.id.new_bs_idea_edittext).setHorizontallyScrolling(false)
        mView.findViewById<EditText>(R.id.new_bs_idea_edittext).maxLines = 10
        mView.findViewById<EditText>(R.id.new_bs_idea_edittext).requestFocus()
        mView.findViewById<EditText>(R.id.new_bs_idea_edittext).setText(mIdeaToEdit.idea)
        // Puts the cursor after the prefilled text, so for "abc" the selection is at 3.
        mView.findViewById<EditText>(R.id.new_bs_idea_edittext).setSelection(
            mView.findViewById<EditText>(
                R.id.new_bs_idea_edittext
            ).text.length
        )


        showKeyboard(mView)

        // The idea stays new when the delegate or its list is null, or when no listed item shares
        // its number.
        var isNewIdea = true
        mDelegate?.getIdeasList()?.let {
            isNewIdea =
                it.filter { it.number == mIdeaToEdit.number }.isEmpty()
        }

        if (!isNewIdea)
            mView.findViewById<CustomFontRegular>(R.id.typeTextView).text =
                getString(R.string.edita_idea)
        // This check runs after the edita_idea one, so number -1 always gets the edita_tema
        // header, even when it is listed.
        if (mIdeaToEdit.number == -1)
            mView.findViewById<CustomFontRegular>(R.id.typeTextView).text =
                getString(R.string.edita_tema)

        mView.findViewById<EditText>(R.id.new_bs_idea_edittext).setOnEditorActionListener(object: TextView.OnEditorActionListener{
            // Only IME_ACTION_DONE confirms. Returning false leaves the action unconsumed, so the
            // editor still does its default handling.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Identifier of the action. This will be either the identifier you supplied,
                // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                   okPulsado()
                }
                // Return true if you have consumed the action, else false.
                return false
            }})

        // With number -1 and text "-", the whole text is selected so the first keystroke replaces
        // the "-".
        if (mIdeaToEdit.number == -1)
            if (mIdeaToEdit.idea == "-")
                mView.findViewById<EditText>(R.id.new_bs_idea_edittext).selectAll()
        return mView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.edit_idea_validation, menu)
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item == null) {
            return super.onOptionsItemSelected(item)
        }


        when (item.itemId) {
            R.id.ok ->
                // Confirm the edited idea
                okPulsado()


            else ->
                return super.onOptionsItemSelected(item)


        }
        // Reached only for R.id.ok, marking that item as handled.
        return true
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard(mView)
    }

    fun okPulsado() {
        val newIdea = mView.findViewById<EditText>(R.id.new_bs_idea_edittext).text.toString()
        // This changes the instance taken from the arguments, and that same object goes to the
        // delegate.
        mIdeaToEdit.idea = newIdea
        mDelegate?.editIdeaOfList(mIdeaToEdit)

    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Otherwise mDelegate stays null: okPulsado then passes the edit to no one, and the idea
        // always counts as new.
        if (context is BsFragmentDelegate) {
            mDelegate = context
        }

    }
}
