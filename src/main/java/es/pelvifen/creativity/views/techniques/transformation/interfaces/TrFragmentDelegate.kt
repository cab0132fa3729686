/*
 * Operations the steps list fragment calls on its host: reading the step list, inserting after a
 * step, writing back an edited step, showing a snackbar and opening the step editor.
 */
package es.pelvifen.creativity.views.techniques.transformation.interfaces

import es.pelvifen.creativity.base.TechBaseInterface
import es.pelvifen.creativity.model.ideaslists.TrIdea
import es.pelvifen.creativity.utils.constants.SnackText

interface TrFragmentDelegate : TechBaseInterface {
    fun insertAfter(step: TrIdea)
    fun getIdeasList(): MutableList<TrIdea>
    fun editIdeaOfList(ideaEdited: TrIdea)
    fun showSnackBar(snackText: SnackText)
    fun launchEditIdeaFragment(idea: TrIdea)
}
