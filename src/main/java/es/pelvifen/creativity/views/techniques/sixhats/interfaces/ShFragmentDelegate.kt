/*
 * Declares what a six-hats fragment asks of its host: open an idea for editing, save an edited
 * idea, read the ideas and online status, and show a snackbar.
 */
package es.pelvifen.creativity.views.techniques.sixhats.interfaces

import es.pelvifen.creativity.base.TechBaseInterface
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.model.ideaslists.ShIdea
import es.pelvifen.creativity.utils.constants.SnackText

interface ShFragmentDelegate : TechBaseInterface{
    fun launchEditIdeaFragment (idea: ShIdea)
    fun editIdeaOfList (ideaEdited : ShIdea)
    fun getIdeasList() : List<ShIdea>
    fun getOnlineStatus() : OnlineFileStatus?
    fun showSnackBar (snackText: SnackText)
}
