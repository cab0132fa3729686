package es.pelvifen.creativity.views.techniques.scamper.interfaces

import es.pelvifen.creativity.base.TechBaseInterface
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.model.ideaslists.ScIdea
import es.pelvifen.creativity.utils.constants.SnackText

/**
 * The delegate that signals a Fragment that shows the list of ideas to its
 * hosting activity
 * It extends the parent interface [TechBaseInterface], so all its methods are
 * available
 */
interface ScFragmentDelegate: TechBaseInterface {

    /** Returns the [OnlineFileStatus], if any */
    val onlineStatus: OnlineFileStatus?

    /** Returns all the ideas of the ideas list managed in the Scamper Activity */
    fun getIdeasList(): List<ScIdea>

    /** Lauches the Idea edition or creation Fragment with the parameter idea */
    fun launchEditIdeaFragment(idea: ScIdea)

    /**
     * Signals the hosting activity that this idea was edited. The activity owns the list returned
     * by getIdeasList.
     */
    fun editIdeaOfList(ideaEdited: ScIdea)

    /**
     * Asks the hosting activity to show the snack bar message identified by snackText.
     */
    fun showSnackBar(snackText: SnackText)
}
