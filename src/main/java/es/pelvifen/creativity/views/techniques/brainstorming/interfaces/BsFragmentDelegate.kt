package es.pelvifen.creativity.views.techniques.brainstorming.interfaces

import es.pelvifen.creativity.base.TechBaseInterface
import es.pelvifen.creativity.model.ideaslists.BsIdea

/**
 * Interface to allow the Brainstorming fragments to communicate with their View
 */
interface BsFragmentDelegate : TechBaseInterface{
    /**
     * Opens the editing screen for the given idea.
     */
    fun launchEditIdeaFragment(idea: BsIdea)
    /**
     * Returns the Brainstorming ideas list that the fragments work on.
     */
    fun getIdeasList(): MutableList<BsIdea>
    fun editIdeaOfList(ideaEdited: BsIdea)
}
