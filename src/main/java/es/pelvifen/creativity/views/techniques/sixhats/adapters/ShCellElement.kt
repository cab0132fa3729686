/*
 * Pairs an idea with the kind of list cell it fills.
 */
package es.pelvifen.creativity.views.techniques.sixhats.adapters

import es.pelvifen.creativity.model.ideaslists.ShIdea

class ShCellElement(var cellType: ShCellType, var shIdea: ShIdea) {
    enum class ShCellType {
        HAT_HEADER, SH_IDEA, ADD_BUTTON
    }
}
