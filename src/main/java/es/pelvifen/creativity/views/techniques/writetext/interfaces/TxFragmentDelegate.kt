/*
 * Contract a writing-technique screen offers its fragments: read the ideas list, open an idea for
 * editing, return an edited idea, and show snackbars.
 */
package es.pelvifen.creativity.views.techniques.writetext.interfaces

import es.pelvifen.creativity.base.TechBaseInterface
import es.pelvifen.creativity.model.ideaslists.TxIdea
import es.pelvifen.creativity.utils.constants.SnackText

interface TxFragmentDelegate : TechBaseInterface {
    val ideasList: List<TxIdea>

    fun launchEditIdeaFragment(idea: TxIdea)

    fun editIdeaOfList(ideaEdited: TxIdea)

    fun showSnackBar(snackText: SnackText)
}
