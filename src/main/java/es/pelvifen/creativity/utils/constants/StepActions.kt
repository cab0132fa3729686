/*
 * Names three step operations: insert, swap two, edit.
 */
package es.pelvifen.creativity.utils.constants

enum class StepActions {
    INSERT_STEP, SWAP_STEPS, EDIT_STEP
}
