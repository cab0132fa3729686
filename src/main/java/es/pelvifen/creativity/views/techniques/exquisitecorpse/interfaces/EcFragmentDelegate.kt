/*
 * Declares the callbacks an implementer of TechBaseInterface must provide so callers can read the
 * mutable EcIdea list, start or apply an idea edit, and show snackbar feedback.
 */
package es.pelvifen.creativity.views.techniques.exquisitecorpse.interfaces

import es.pelvifen.creativity.base.TechBaseInterface
import es.pelvifen.creativity.model.ideaslists.EcIdea
import es.pelvifen.creativity.utils.constants.SnackText

interface EcFragmentDelegate: TechBaseInterface {
    fun editIdeaOfList(ideaEdited: EcIdea)
    fun launchEditIdeaFragment(idea: EcIdea)
    fun showSnackBar(snackText: SnackText)
    fun getIdeasList(): MutableList<EcIdea>
}
