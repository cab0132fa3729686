/*
 * Edits one six-hats idea, or the session topic, received as a serialized ShIdea in the fragment
 * arguments. onCreateView fills the text field and hat radio buttons from that idea and wires the
 * listeners. Picking a hat or tapping the menu OK item leads to okPulsado, which sends a rebuilt
 * ShIdea to the delegate set in onAttach. The field currentHat is shared between the radio
 * handlers and okPulsado. An mIdeaNumber of -1 marks topic mode, where no hat key is sent.
 */
package es.pelvifen.creativity.views.techniques.sixhats.fragments

import android.content.Context
import android.os.Bundle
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
import es.pelvifen.creativity.model.ideaslists.ShIdea
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.views.techniques.sixhats.interfaces.ShFragmentDelegate
import kotlinx.android.synthetic.main.sh_nueva_idea.view.*

class ShEditIdeaFragment : EditIdeaBaseFragment() {
    internal lateinit var mView: View
    // Overwritten from the argument idea in onCreateView; okPulsado treats -1 as topic mode.
    internal var mIdeaNumber: Int = -2
    // Stays null when the idea's type key maps to no color; okPulsado then asks the user to choose
    // a hat.
    internal var currentHat: ShIdea.HatColor? = null
    var mDelegate: ShFragmentDelegate? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? { // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.sh_nueva_idea, container, false)

    setHasOptionsMenu(true)

        // The cast throws if the arguments or this entry are missing, so callers must always
        // supply an ShIdea.
        val idea = arguments?.getSerializable(Bundles.IDEA_OBJECT) as ShIdea
        mIdeaNumber = idea.number

        currentHat = ShIdea.getHatColorByKey(idea.type)

        mView.editText.setHorizontallyScrolling(false)
        mView.editText.maxLines = 3
        mView.editText.requestFocus()

        setCheckedButtons(currentHat)
        mView.editText.setText(idea.idea)
        mView.editText.setSelection(mView.editText.text.length)
        showKeyboard(mView)

        // True when no listed idea has this number, or when there is no delegate or list; only
        // existing ideas get the edit heading.
        var newIdeaMode = mDelegate?.getIdeasList()?.filter { it.number == idea.number }?.isEmpty() ?: true

        if (!newIdeaMode) {
            mView.typeTextView.text = getString(R.string.edita_idea_sombreros)
        }
        // A topic still holding the "-" text is fully selected, so typing replaces it.
        if (idea.number == -1 && idea.idea == "-") { // 'Tema' mode
            mView.editText.selectAll()
        }

        if (idea.number == -1) { // 'Tema' mode?
            mView.typeTextView.text = getString(R.string.edita_tema)
            // INVISIBLE keeps the row's space; okPulsado also reads this visibility to tell
            // whether a hat can be chosen.
            mView.layoutSombreros.visibility = View.INVISIBLE
        } else {
            mView.layoutSombreros.visibility = View.VISIBLE
            mView.layoutSombreros.setOnClickListener {
                hideKeyboard(mView)
            }

            mView.radioGroup.setOnClickListener {
                hideKeyboard(mView)
            }
        }

        // Both paths return false, so the keyboard is hidden and the default handling of the
        // action still runs.
        mView.editText.setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(mView)
                return@OnEditorActionListener false
            }
            return@OnEditorActionListener false
        });

        mView.radio0.setOnClickListener { radioButtonPressed(ShIdea.HatColor.HAT_WHITE) }
        mView.radio1.setOnClickListener { radioButtonPressed(ShIdea.HatColor.HAT_RED) }
        mView.radio2.setOnClickListener { radioButtonPressed(ShIdea.HatColor.HAT_BLACK) }
        mView.radio3.setOnClickListener { radioButtonPressed(ShIdea.HatColor.HAT_YELLOW) }
        mView.radio4.setOnClickListener { radioButtonPressed(ShIdea.HatColor.HAT_GREEN) }
        mView.radio5.setOnClickListener { radioButtonPressed(ShIdea.HatColor.HAT_BLUE) }
        return mView
    }

    private fun radioButtonPressed(hatColor: ShIdea.HatColor?) {
        // A null online status selects the local per-hat limit; any other value selects the
        // collaborative limit.
        val maxIdeasPerHat =
            if (mDelegate?.getOnlineStatus() == null) Limits.MAX_IDEAS_PERMITIDAS_SH else Limits.COLLABORATIVE_MAX_IDEAS_SH

        // The limit only blocks moving to a different hat. Reselecting the current hat passes even
        // when it is full, because this idea is already counted there.
        if (hatColor != null && getNumberOfIdeasInHat(hatColor) >= maxIdeasPerHat && currentHat != hatColor) {

            if (mDelegate?.getOnlineStatus() == null) {
                mDelegate?.showSnackBar(SnackText.MAX_IDEAS_IN_HAT)
            } else {
                mDelegate?.showSnackBar(SnackText.COLLABORATIVE_MAX_IDEAS)
            }
            // The tapped button has already checked itself, so the previous selection is restored.
            setCheckedButtons(currentHat)
            currentHat = currentHat
        } else {
            setCheckedButtons(hatColor)
            currentHat = hatColor
            // An accepted hat choice saves the idea at once.
            okPulsado()
        }
    }

    // Setting every button keeps at most one checked; a null color unchecks all of them.
    private fun setCheckedButtons(realColor: ShIdea.HatColor?) {
        mView.radio0.isChecked = realColor == ShIdea.HatColor.HAT_WHITE
        mView.radio1.isChecked = realColor == ShIdea.HatColor.HAT_RED
        mView.radio2.isChecked = realColor == ShIdea.HatColor.HAT_BLACK
        mView.radio3.isChecked = realColor == ShIdea.HatColor.HAT_YELLOW
        mView.radio4.isChecked = realColor == ShIdea.HatColor.HAT_GREEN
        mView.radio5.isChecked = realColor == ShIdea.HatColor.HAT_BLUE
    }

    // Counts listed ideas whose type equals the hat's key; returns 0 when there is no delegate or
    // list.
    fun getNumberOfIdeasInHat(hatColor: ShIdea.HatColor): Int {
        var numberOfIdeas = 0
        mDelegate?.getIdeasList()?.let {
            for (idea in it) {
                if (idea.type == hatColor.key) {
                    numberOfIdeas++
                }
            }
        }
        return numberOfIdeas
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {

        // Cleared first so only the validation menu is shown while editing.
        menu?.clear()
        inflater?.inflate(R.menu.edit_idea_validation, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.ok -> {
                okPulsado()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard(mView)
    }

    fun okPulsado() {
        hideKeyboard(mView)
        val newIdeaString = mView.editText.text.toString()
        if (mIdeaNumber == -1) { // 'Tema' mode
            mDelegate?.editIdeaOfList(ShIdea(mIdeaNumber, newIdeaString, ""))
        } else if (newIdeaString.isEmpty()) {
            mDelegate?.editIdeaOfList(ShIdea(mIdeaNumber, newIdeaString, ""))
        } else {
            if (mView.layoutSombreros.visibility == View.VISIBLE) {
                currentHat?.let {
                    mDelegate?.editIdeaOfList(ShIdea(mIdeaNumber, newIdeaString, it.key))
                } ?: run {
                    mDelegate?.showSnackBar(SnackText.CHOOSE_HAT)
                }
            } else {
                // Showing the row and rerunning radioButtonPressed re-enters okPulsado with the
                // row visible. With a null currentHat, that pass shows the CHOOSE_HAT snackbar.
                // With a set hat, the idea is saved.
                mView.layoutSombreros.visibility = View.VISIBLE
                radioButtonPressed(currentHat)
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // If the host does not implement ShFragmentDelegate, mDelegate stays null and every
        // delegate call is skipped.
        if (context is ShFragmentDelegate) {
            mDelegate = context
        }
    }
}
