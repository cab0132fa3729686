/*
 * Declares what the forced-relationship screens need from their host: the FrIdea list and its
 * edits, the online file status, the stored words, three temporary words and snack bar messages.
 */
package es.pelvifen.creativity.views.techniques.forcedrelationship.interfaces

import es.pelvifen.creativity.base.TechBaseInterface
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.model.ideaslists.FrIdea
import es.pelvifen.creativity.utils.constants.SnackText

interface FrFragmentDelegate : TechBaseInterface {
    fun getIdeasList(): List<FrIdea>
    fun editIdeaOfList(ideaEdited: FrIdea)
    fun getOnlineStatus(): OnlineFileStatus?
    fun getYourWords(): String
    fun getTemporalWords():List<String>
    fun setTemporalWords(tempWord1:String,tempWord2:String,tempWord3:String)
    fun launchEditIdeaFragment(idea:FrIdea)
    fun showSnackBar(snackText: SnackText)
}
