package es.pelvifen.creativity.views.techniques.questionanswer.interfaces

import es.pelvifen.creativity.base.TechBaseInterface
import es.pelvifen.creativity.model.ideaslists.QaIdea
import es.pelvifen.creativity.utils.constants.SnackText

/**
 * Lógica de negocio para la toma de las ideas en la técnica de las preguntas y respuestas
 */
interface QaFragmentDelegate : TechBaseInterface {

    fun showSnackBar(snackText: SnackText)

    /**
     * Entries are shown in list order, and the last entry decides whose turn it is.
     */
    fun getIdeasList(): MutableList<QaIdea>

    fun editIdeaOfList(ideaEdited: QaIdea)

    fun launchEditIdeaFragment(idea: QaIdea)

}
