package es.pelvifen.creativity.views.techniques.scamper.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.EditIdeaBaseFragment
import es.pelvifen.creativity.model.ideaslists.ScIdea
import es.pelvifen.creativity.model.ideaslists.ScIdea.ScamperActions.CHAR_A
import es.pelvifen.creativity.model.ideaslists.ScIdea.ScamperActions.CHAR_C
import es.pelvifen.creativity.model.ideaslists.ScIdea.ScamperActions.CHAR_E
import es.pelvifen.creativity.model.ideaslists.ScIdea.ScamperActions.CHAR_M
import es.pelvifen.creativity.model.ideaslists.ScIdea.ScamperActions.CHAR_P
import es.pelvifen.creativity.model.ideaslists.ScIdea.ScamperActions.CHAR_R
import es.pelvifen.creativity.model.ideaslists.ScIdea.ScamperActions.CHAR_S
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.views.CustomFontRegular
import es.pelvifen.creativity.views.techniques.scamper.interfaces.ScFragmentDelegate

/**
 * FRAGMENT PARA AÑADIR O EDITAR IDEAS
 * IMPLEMENTA DELEGADO PARA COMUNICARSE CON LA ACTIVITY QUE ALOJA ESTA VISTA
 */
class ScEditIdeaFragment: EditIdeaBaseFragment() {

    var mDelegate: ScFragmentDelegate? = null
    internal lateinit var mView: View
    /**
     * Stays -2 until onCreateView reads the argument. -1 marks the theme.
     */
    internal var mIdeaNumber = -2
    internal var currentChar: ScIdea.ScamperActions? = null

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        //CONFIGURAR LA TOOLBAR
        mView = inflater.inflate(R.layout.sc_nueva_idea, container, false)
        // Without this, onCreateOptionsMenu is never called.
        setHasOptionsMenu(true)

        //CREA LA IDEA RECUPERANDO EL BUNDLE
        val obtainedIdea = arguments?.getSerializable(Bundles.IDEA_OBJECT) as ScIdea
        mIdeaNumber = obtainedIdea.number
        currentChar = ScIdea.getActionByKey(obtainedIdea.type)

        //AÑADIR FUNCIONALIDADES A LAS VISTAS
        //EDIT TEXT
        mView.findViewById<EditText>(R.id.editText).setHorizontallyScrolling(false)
        // Without horizontal scrolling the text wraps, showing up to three lines.
        mView.findViewById<EditText>(R.id.editText).maxLines = 3
        mView.findViewById<EditText>(R.id.editText).requestFocus()

        //MARCA EL BOTON DE LA ACCION ACTUAL
        setCheckedButtons(currentChar)
        //PONE EL TEXTO DE LA IDEA
        mView.findViewById<EditText>(R.id.editText).setText(obtainedIdea.idea)
        //COLOCAR EL CURSOR AL FINAL DE LO ESCRITO
        mView.findViewById<EditText>(R.id.editText)
                .setSelection(mView.findViewById<EditText>(R.id.editText).text.length)
        //MUESTRA EL TECLADO
        showKeyboard(mView)

        //COMPRUEBA SI LA IDEA ESTA REPETIDA EN LA LISTA SI LO ESTA PONE EL TEXTVIEW EN EDITAR
        var repeated = false
        // If the list already holds an idea with this number, the screen is titled as an edit
        // rather than a new idea.
        mDelegate?.getIdeasList()?.filter { it.number == obtainedIdea.number }?.apply {
            repeated = this.isNotEmpty()
        }
        if (repeated) mView.findViewById<CustomFontRegular>(R.id.typeTextView).text = getString(R.string.edita_idea_scamper)


        //SI EL NUMERO ES -1 ES PORQUE ES EL TEMA
        if (obtainedIdea.number == -1 && obtainedIdea.idea == "-")
            mView.findViewById<EditText>(R.id.editText).selectAll()

        if (obtainedIdea.number == -1) {
            //EL TEMA NO TIENE ACCIONES, SE OCULTA EL LAYOUT DE ACCIONES
            mView.findViewById<CustomFontRegular>(R.id.typeTextView).text = getString(R.string.edita_tema)
            // INVISIBLE hides the actions but keeps their space in the layout.
            mView.findViewById<LinearLayout>(R.id.layoutAcciones).visibility = View.INVISIBLE
        }
        else {
            mView.findViewById<LinearLayout>(R.id.layoutAcciones).visibility = View.VISIBLE
            //AL HACER CLIC EN EL LAYOUT DE ACCIONES DEBE DE DESAPARECER TECLADO
            mView.findViewById<LinearLayout>(R.id.layoutAcciones).setOnClickListener {

                hideKeyboard(mView)
            }
            mView.findViewById<RadioGroup>(R.id.radioGroup).setOnClickListener { hideKeyboard(mView) }
        }

        //SI LA IDEA ES EL TEMA DEBE DE CAMBIAR EL TEXTO DEL TYPE TEXT VIEW
        if (obtainedIdea.number == -1) mView.findViewById<CustomFontRegular>(R.id.typeTextView).text = getString(R.string.edita_tema)
        //SELECCIONA TODO EL TEXTO
        if (obtainedIdea.number == -1 && obtainedIdea.idea == "-") mView.findViewById<EditText>(R.id.editText).selectAll()

        mView.findViewById<EditText>(R.id.editText).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(mView)
            }
            // Returning false leaves the editor action to the default handling after the keyboard
            // is hidden.
            false
        }
        //RECORRER LOS RADIOBUTTON PARA CONLOCAR SUS FUNCIONES AL PULSAR EL BOTON
        mView.findViewById<RadioButton>(R.id.radio0).setOnClickListener { _ -> radioButtonPressed(CHAR_S) }
        mView.findViewById<RadioButton>(R.id.radio1).setOnClickListener { _ -> radioButtonPressed(CHAR_C) }
        mView.findViewById<RadioButton>(R.id.radio2).setOnClickListener { _ -> radioButtonPressed(CHAR_A) }
        mView.findViewById<RadioButton>(R.id.radio3).setOnClickListener { _ -> radioButtonPressed(CHAR_M) }
        mView.findViewById<RadioButton>(R.id.radio4).setOnClickListener { _ -> radioButtonPressed(CHAR_P) }
        mView.findViewById<RadioButton>(R.id.radio5).setOnClickListener { _ -> radioButtonPressed(CHAR_E) }
        mView.findViewById<RadioButton>(R.id.radio6).setOnClickListener { _ -> radioButtonPressed(CHAR_R) }
        return mView
    }

    /**
     * A non-null online status selects the collaborative limit and its message. A null status or a
     * missing delegate falls back to the offline limit.
     */
    private fun radioButtonPressed(action: ScIdea.ScamperActions?) {
        //DETERMINA SI LA SESION ES ONLINE O OFFLINE PARA DEFINIR EL LIMITE DE IDEAS QUE HABRÁ
        val maxLimit =
        if (mDelegate?.onlineStatus != null) Limits.COLLABORATIVE_MAX_IDEAS_SC
        else Limits.MAX_IDEAS_PERMITIDAS_SC
        //COMPRUEBA EL NUMERO DE IDEAS EN EL SCAMPER CHAR CUANDO INTENTA AÑADIR UNA IDEA A UNA ACCION
        //SI SE HA LLEGADO AL MAXIMO NO PERMITE EL CAMBIO DE ACCION
        if (action != null && getNumberOfIdeasInAction(action) >= maxLimit && currentChar != action) {
            if (mDelegate?.onlineStatus != null)
                mDelegate?.showSnackBar(SnackText.COLLABORATIVE_MAX_IDEAS)
            else
                mDelegate?.showSnackBar(SnackText.MAX_IDEAS_IN_SCAMPER_CHAR)

            //VUELVE A MARCAR EL TIPO DE LA IDEA EN CURSO
            setCheckedButtons(currentChar)
        } else {
            //PERMITE EL CAMBIO DE ACCION
            setCheckedButtons(action)
            // A permitted change is saved at once. Pressing a button both picks the action and
            // confirms the idea.
            currentChar = action
            okPulsado()
        }
    }

    //MODIFICA LOS BOTONES PULSADOS
    private fun setCheckedButtons(realChar: ScIdea.ScamperActions?) {
        // Each button is set on its own, so a null action leaves all seven unchecked.
        mView.findViewById<RadioButton>(R.id.radio0).isChecked = (realChar == CHAR_S)
        mView.findViewById<RadioButton>(R.id.radio1).isChecked = (realChar == CHAR_C)
        mView.findViewById<RadioButton>(R.id.radio2).isChecked = (realChar == CHAR_A)
        mView.findViewById<RadioButton>(R.id.radio3).isChecked = (realChar == CHAR_M)
        mView.findViewById<RadioButton>(R.id.radio4).isChecked = (realChar == CHAR_P)
        mView.findViewById<RadioButton>(R.id.radio5).isChecked = (realChar == CHAR_E)
        mView.findViewById<RadioButton>(R.id.radio6).isChecked = (realChar == CHAR_R)
    }

    //RECIBE UNA ACCION EN FORMATO CHAR Y DEVUELVE EL NUMERO DE IDEAS QUE TIENE ESA ACCION
    fun getNumberOfIdeasInAction (action: ScIdea.ScamperActions): Int {
        // Counts ideas whose type equals the action key. Gives 0 when there is no delegate.
        var currentCounter = 0
        mDelegate?.getIdeasList()?.forEach {
            if (it.type == action.key) currentCounter ++
        }
        return currentCounter
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first leaves only the validation menu while this fragment is shown.
        menu?.clear()
        inflater?.inflate(R.menu.edit_idea_validation, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.ok -> okPulsado()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    fun okPulsado() {
        hideKeyboard(mView)
        //RECLAMAR LA INFO DEL MLAYOUT
        val ideaText = mView.findViewById<EditText>(R.id.editText).text.toString()
        // Number -1 is the theme. It is saved with an empty type and any text, even empty.
        if (mIdeaNumber == -1) {
            //PARA EDITAR ES POSIBLE ACEPTAR CUALQUIER TIPO DE IDEA
            mDelegate?.editIdeaOfList(ScIdea(mIdeaNumber,
                    ideaText, ""))
        } else if (ideaText.isEmpty()) {
            //SI ESTA VACIO EL TEXTO IGUALMENTE DEBE DE PERMITIR LA EDICIÓN, PODRÍA ELIMINARLA
            mDelegate?.editIdeaOfList(ScIdea(mIdeaNumber,
                    ideaText, ""))
        } else {
            //OCURRE EN EL SCAMPER CHAR QUE HA DE ELEGIRSE UNA ACCION, PARA ELLO LA ACCION
            //DEBE HABER SIDO SELECCIONADA DE ANTEMANO
            //OCURRE QUE EL LAYOUT APARECE POR PRIMERA VEZ
            //POR LO TANTO PARA QUE APAREZCA HAY QUE PULSAR
            if (mView.findViewById<LinearLayout>(R.id.layoutAcciones).visibility == View.VISIBLE) {
                //NO SE PERMITE AÑADIR SI NO HA HAY UN RADIO BUTTON SELECCIONADO
                if (currentChar != null) {
                    // An idea with text is only saved once an action is chosen. Otherwise a
                    // snackbar asks for one and nothing is stored.
                    mDelegate?.editIdeaOfList(ScIdea(mIdeaNumber,
                            ideaText, currentChar!!.key))
                } else {
                    mDelegate?.showSnackBar(SnackText.CHOOSE_ACTION)
                }
            } else {
                // The layout is made visible before the call, so the nested okPulsado takes the
                // visible branch instead of coming back here.
                mView.findViewById<LinearLayout>(R.id.layoutAcciones).visibility = View.VISIBLE
                radioButtonPressed(currentChar)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard so it does not stay open after the fragment leaves the screen.
        hideKeyboard(mView)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The delegate is set only when the host implements it. Without it every delegate call
        // does nothing, and no idea is saved.
        if (context is ScFragmentDelegate) {
            mDelegate = context
        }
    }

}
