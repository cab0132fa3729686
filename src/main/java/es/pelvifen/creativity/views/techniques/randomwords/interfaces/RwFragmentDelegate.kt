/*
 * Declares what a random-words fragment can ask of its host: editing an idea or opening its
 * editor, showing a snack bar, reading the ideas list and online status, and reading or setting
 * the temporal word and your words.
 */
package es.pelvifen.creativity.views.techniques.randomwords.interfaces

import es.pelvifen.creativity.base.TechBaseInterface
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.model.ideaslists.RwIdea
import es.pelvifen.creativity.utils.constants.SnackText

interface RwFragmentDelegate : TechBaseInterface {

    fun editIdeaOfList(ideaEdited: RwIdea)

    fun launchEditIdeaFragment(idea: RwIdea)

    @Suppress("unused")
    fun showSnackBar(snackText: SnackText)

    fun getIdeasList(): List<RwIdea>

    fun getOnlineStatus(): OnlineFileStatus?

    fun getTemporalWord(): String

    fun getYourWords(): String

    fun setTemporalWord(temporalWord: String)

}
