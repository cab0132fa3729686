/*
 * Pairs a cell kind with the idea it shows, for one row of a list.
 */
package es.pelvifen.creativity.views.techniques.scamper.adapters

import es.pelvifen.creativity.model.ideaslists.ScIdea

class ScCellElement
(
    var cellType: ScCellType,
    var scIdea: ScIdea) {

        enum class ScCellType {
            ACTION_HEADER,
            SC_IDEA,
            ADD_BUTTON
        }
    }
