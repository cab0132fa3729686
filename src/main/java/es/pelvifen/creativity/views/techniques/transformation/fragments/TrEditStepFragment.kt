package es.pelvifen.creativity.views.techniques.transformation.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.EditIdeaBaseFragment
import es.pelvifen.creativity.model.ideaslists.TrIdea
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.views.CustomFontRegular
import es.pelvifen.creativity.views.techniques.transformation.interfaces.TrFragmentDelegate

class TrEditStepFragment: EditIdeaBaseFragment() {

    lateinit internal var mView: View
    /**
     * Stays -2 until onCreateView reads the idea; -1 marks a topic being validated rather than a
     * step.
     */
    internal var mIdeaNumber: Int = -2
    var mDelegate: TrFragmentDelegate? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? { mView = inflater.inflate(R.layout.tr_nuevo_paso, container, false)
        setHasOptionsMenu(true) // Set to true to display the options menu.
        // The IDEA_OBJECT argument is required; if it is missing, the cast of null to TrIdea
        // throws.
        val idea = arguments?.getSerializable(Bundles.IDEA_OBJECT) as TrIdea
        mIdeaNumber = idea.number
        var textoanterior = getString(R.string.paso_inicial)
        var textosiguiente = getString(R.string.paso_final)
        // Si el idea number es negativo, el paso no existe en la lista y sirve para validar un
        // nuevo tema en Crear nuevo o Importar tema (el valor es -1)
        if (mIdeaNumber==-1){
            mView.findViewById<CustomFontRegular>(R.id.nuevo_paso).setText(R.string.edita_tema_transformacion)
            mView.findViewById<CustomFontRegular>(R.id.siguiente).visibility =View.GONE
            mView.findViewById<CustomFontRegular>(R.id.anterior).visibility =View.GONE
            mView.findViewById<EditText>(R.id.editText).setText(idea.stepText)
            mView.findViewById<EditText>(R.id.editText).setSelection(mView.findViewById<EditText>(R.id.editText).text.length)
            // A text of "-" is selected whole so that typing replaces it.
            if (idea.stepText =="-")
                mView.findViewById<EditText>(R.id.editText).selectAll()
        }

        // En otro caso, el paso existe en la lista y sirve para editar ese paso
        // (el valor es igual al número de paso)
        else{
            // Miramos si hay algún paso con el mismo número, para desplazar el paso siguiente
            var stepselectionoffset=0
            if (mDelegate != null) {
                val ideas = mDelegate!!.getIdeasList()
                if (ideas != null) {
                    val pasos = ideas.filter { it.number == idea.number }
                    // When the list already has a step with this number, the "next" label skips
                    // one entry so it never shows the edited step itself.
                    if (!pasos.isEmpty()) stepselectionoffset = 1
                    // Calculamos los nombres de paso anterior y siguiente
                    val trideaslistsize = ideas.size
                    // Stops at the first step whose number is at least idea.number, or at the last
                    // one. With numbers 0,1,2,3 and step 2 edited, the labels show step 1 and step
                    // 3. With numbers 0,1,3 and a new step 2, they show step 1 and step 3. An
                    // empty list keeps the initial and final defaults.
                    for (i in 0..trideaslistsize - 1) {
                        if ((i+stepselectionoffset)<ideas.size)
                                textosiguiente = getString(R.string.paso_siguiente) + " " + ideas[i+stepselectionoffset].stepText
                        else textosiguiente = getString(R.string.paso_siguiente) + " " + getString(R.string.paso_final)
                        if (i>0)
                            textoanterior=getString(R.string.paso_anterior)+ " " + ideas[i-1].stepText
                        if ((ideas[i].number>=idea.number)||(i==trideaslistsize-1))
                            break
                    }
                }
            }
            mView.findViewById<CustomFontRegular>(R.id.anterior).text = textoanterior
            mView.findViewById<EditText>(R.id.editText).setText(idea.stepText)

            // El cursor se va al final del texto
            mView.findViewById<EditText>(R.id.editText).setSelection(mView.findViewById<EditText>(R.id.editText).text.length)
            mView.findViewById<CustomFontRegular>(R.id.siguiente).text = textosiguiente
        }
        // si el texto del paso es el de paso inicial o paso final, se selecciona todo
        if ((mView.findViewById<EditText>(R.id.editText).text.toString()==getString(R.string.paso_inicial))||
                (mView.findViewById<EditText>(R.id.editText).text.toString()==getString(R.string.paso_final)))
            mView.findViewById<EditText>(R.id.editText).selectAll()
        // Long text wraps onto up to five lines instead of scrolling sideways.
        mView.findViewById<EditText>(R.id.editText).setHorizontallyScrolling(false)
        mView.findViewById<EditText>(R.id.editText).setMaxLines(5)
        mView.findViewById<EditText>(R.id.editText).requestFocus()
        showKeyboard(mView)
        return mView
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clear the existing menu before inflating our own
        menu?.clear()
        inflater!!.inflate(R.menu.edit_idea_validation, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item!!.itemId) {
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

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host that does not implement TrFragmentDelegate leaves mDelegate null; the labels then
        // keep their defaults, and OK only hides the keyboard.
        if (context is TrFragmentDelegate) {
            mDelegate = context
        }
    }

    fun okPulsado(){
        hideKeyboard(mView)
        if (mDelegate!=null)
            // Sends a new TrIdea with the original number, so -1 still marks a topic edit.
            mDelegate!!.editIdeaOfList(TrIdea(mIdeaNumber,mView.findViewById<EditText>(R.id.editText).text.toString()))
    }
}
