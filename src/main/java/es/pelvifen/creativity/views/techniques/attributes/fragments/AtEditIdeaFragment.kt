/*
 * Edits the text of an attribute, of one of its improvements, or of the entry whose number is -1
 * (the theme), then hands the changed object back through the delegate. onCreateView reads the
 * improvement and the attribute from the arguments, fills the edit box and picks a header. Both
 * the keyboard Done action and the ok menu item run okPulsado, which writes the typed text into
 * the right object and calls editIdeaOfList. The keyboard is shown on creation and hidden on
 * confirm and on pause.
 */
package es.pelvifen.creativity.views.techniques.attributes.fragments

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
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
import es.pelvifen.creativity.model.ideaslists.AtIdea
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.views.techniques.attributes.interfaces.AtFragmentDelegate

import kotlinx.android.synthetic.main.at_nueva_idea.view.*

class AtEditIdeaFragment:EditIdeaBaseFragment() {
    internal lateinit var mView: View
    /*Objeto compartido con el que nos comunicamos con la actividad. Lo recibimos*/
    var mDelegate: AtFragmentDelegate? = null
    /*Si queremos CREAR o EDITAR una mejora este objeto estará inicializado*/
    internal var mImprovemet:AtIdea.Improvement?=null
    // Assigned in onCreateView. An attribute with number -1 is treated as the theme in every
    // branch below.
    internal lateinit var mAtribute:AtIdea

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.at_nueva_idea,container, false)
        setHasOptionsMenu(true)
        mImprovemet = arguments?.getSerializable(Bundles.IDEA_OBJECT) as AtIdea.Improvement?
        mAtribute = arguments?.getSerializable(Bundles.FROM_OBJECT) as AtIdea
        // Shows the improvement's text when an improvement is being edited, otherwise the
        // attribute's own text.
        val textoRecibido = mImprovemet?.improvement ?: mAtribute.attribute
        mView.editText.setHorizontallyScrolling(false);//Permite q haya varias lineas
        mView.editText.maxLines=8
        mView.editText.requestFocus()
        mView.editText.setText(textoRecibido)
        mView.editText.setSelection(mView.editText.text.length)
        showKeyboard(mView)//Se muestra el teclado
        // The header checks run in order and later ones win. For an existing improvement with text
        // "x", the header is first set to the new-improvement title, then replaced by the edit
        // title. If number is -1, the theme title replaces both.
        if (mImprovemet==null)
            mView.typeTextView.text=getString(R.string.nuevo_atributo)
        else {
            var mejoraPara= getString(R.string.nueva_mejora_para)+ " "+ mAtribute.attribute
            mView.typeTextView.text=mejoraPara
        }
        if (textoRecibido!=""){
            //Vamos a editar
            mView.typeTextView.text=getString(R.string.edita_texto_atributos)
        }
        if (mAtribute.number==-1) {
            mView.typeTextView.text = getString(R.string.edita_tema)
        }
        // When the theme still holds "-", selecting it all lets the first keystroke replace it.
        if (mAtribute.number==-1 && textoRecibido=="-") mView.editText.selectAll()
        mView.editText.setOnEditorActionListener(
                TextView.OnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        okPulsado()
                        hideKeyboard(mView);
                    }
                    // Returning false leaves the Done action to the editor's default handling as
                    // well.
                    false
                })
        return mView
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clears the items already in the menu, so only the validation menu is shown.
        menu?.clear()
        inflater?.inflate(R.menu.edit_idea_validation, menu)//Crea nuestro menu personalizado
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.ok -> {
                //Validamos la entrada
                okPulsado()
                return true;
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    // Al salir del fragment: Oculta cualquier teclado que se pudiera haber mostrado
    override fun onPause() {
        super.onPause()
        hideKeyboard(mView)
    }

    fun okPulsado(){
        hideKeyboard(mView)
        val textoIntroducido= mView.editText.text.toString()
        // Theme edits are saved as typed, even if empty. The other two branches update either the
        // attribute or the improvement.
        if (mAtribute.number==-1){
            mAtribute.attribute=textoIntroducido
            mDelegate?.editIdeaOfList(null,mAtribute)
        }else
        if (mImprovemet==null) {
            // Emptying an attribute that still has improvements asks for confirmation first. An
            // attribute with no improvements is saved empty straight away.
            if (textoIntroducido.isEmpty() && mAtribute.improvementsList.isNotEmpty()) {
                askForRemoveAtribute()
            }else {
                mAtribute.attribute = textoIntroducido
                mDelegate?.editIdeaOfList(null,mAtribute)
            }
        }else{
            mImprovemet?.improvement=textoIntroducido
            mDelegate?.editIdeaOfList(mImprovemet,mAtribute)
        }
    }

    //Hay que borrar el atributo completamente
    fun askForRemoveAtribute(){
        // Needs the fragment to be attached, because activity is forced non-null.
        val builder = AlertDialog.Builder(activity!!, R.style.AppCompatAlertDialogStyle)
        builder.setMessage(getString(R.string.borrar_atributo))

        builder.setPositiveButton(getString(R.string.dialog_borrar),
                { _, _ ->
                    mAtribute.attribute=mView.editText.text.toString()
                    mDelegate?.editIdeaOfList(null,mAtribute) })

        builder.setNegativeButton(getString(R.string.dialog_cancel),
                { dialog, _ -> dialog.cancel() })

        builder.show()
    }



    /*En el onAttach tomamos la referencia al objeto Compartido*/
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // If the host does not implement AtFragmentDelegate, mDelegate stays null and every save
        // is silently skipped by the safe calls.
        if (context is AtFragmentDelegate)
            mDelegate = context
    }
}
