/*
 * Callbacks the evaluation fragments use to read and update their host's ideas and to switch
 * between its list and rating screens.
 */
package es.pelvifen.creativity.views.techniques.brainstorming.evaluation.interfaces

import es.pelvifen.creativity.base.TechBaseInterface
import es.pelvifen.creativity.model.ideaslists.BsIdea

interface BsEvFragmentDelegate : TechBaseInterface {

    fun editIdeaOfList(ideaEdited: BsIdea)
    fun launchRateFragment()
    fun launchListFragment()
    fun getIdeasList(): List<BsIdea>

}
