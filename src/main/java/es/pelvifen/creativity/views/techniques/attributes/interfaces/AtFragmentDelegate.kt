package es.pelvifen.creativity.views.techniques.attributes.interfaces

import es.pelvifen.creativity.base.TechBaseInterface
import es.pelvifen.creativity.model.ideaslists.AtIdea
import es.pelvifen.creativity.utils.constants.SnackText

interface AtFragmentDelegate : TechBaseInterface {

    /**
     * The fragment reads this list in order to build its cells, so the order here is the display
     * order.
     */
    fun getIdeasList(): List<AtIdea>
    /** Lanza el fragment que permite editar la mejora/atributo seleccionados  */
    fun launchEditAtrImpFragment(impr: AtIdea.Improvement?, atrib: AtIdea)
    /** Método usado por los distintos fragment para pedir que se muestre un Snackbar de advertencia  */
    fun showSnackBar(snackText: SnackText)

    fun editIdeaOfList(impr: AtIdea.Improvement?, atrib: AtIdea)

}
