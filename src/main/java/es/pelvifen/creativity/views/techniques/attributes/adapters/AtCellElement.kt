/*
 * One row of the attributes list: kind, shown text and numbers.
 */
package es.pelvifen.creativity.views.techniques.attributes.adapters

class AtCellElement(var cellType: CellType, var text: String, var atNumber: Int, var impNumber: Int) {
    enum class CellType { ATTRIBUTE, IMPROVEMENT, ADD_BUTTON }
}
