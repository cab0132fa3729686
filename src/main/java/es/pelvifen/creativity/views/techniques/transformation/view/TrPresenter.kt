/*
 * Holds the transformation technique's steps as a list of TrIdea kept ordered by step number.
 * Loaded file data fills stepsList, then createInitialSteps makes sure there are at least a start
 * and an end step. setListIdea and renumberStepsToInsert change the list, and orderIdeas gives
 * duplicate numbers fresh ones before sorting. Sharing and PDF export both require the guardado
 * flag, which setListIdea clears whenever it changes the list, and both number their output by
 * list position rather than by step number.
 */
package es.pelvifen.creativity.views.techniques.transformation.view

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.PDFIdeaLine
import es.pelvifen.creativity.model.ideaslists.TrIdea
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.datafiles.FileOperations

class TrPresenter : TechBasePresenter() {

    override fun linesToList(data: FileData) {
        // Ideas may arrive as an Array or an ArrayList; any other type leaves stepsList as it was.
        when (data.ideas) {
            is Array<*> -> stepsList = (data.ideas as Array<TrIdea>).toMutableList()
            is ArrayList<*> -> stepsList = (data.ideas as ArrayList<TrIdea>).toMutableList()
        }
        createInitialSteps()
    }

    internal var stepsList = mutableListOf<TrIdea>()

    fun createInitialSteps() {
        // With no steps, adds number 0 as the start; with one, adds an end numbered one above the
        // first step. Without a context the texts fall back to "1" and "2".
        if (stepsList.size < 1) stepsList.add(TrIdea(0, mView?.context?.getString(R.string.paso_inicial) ?: "1"))
        if (stepsList.size < 2) stepsList.add(TrIdea(stepsList[0].number + 1, mView?.context?.getString(R.string.paso_final) ?: "2"))
    }

    override fun getNumberOfIdeas(data: FileData): Int {
        return 0
    }

    override fun getNextIdea(fileIdea: Any, ideasList: Any?): Any? {
        return 0
    }

    /**
     * Example: numbers [1, 2, 2] start newNumber at 2; the second 2 matches, newNumber skips to 3,
     * that step becomes 3 and the sort gives [1, 2, 3].
     */
    override fun orderIdeas() {
        var newNumber = 1
        // Renumbering of duplicates starts at the last non-zero number, found by scanning from the
        // end, and skips numbers already used.
        for (i in stepsList.lastIndex downTo 0) {
            if (stepsList[i].number != 0) {
                newNumber = stepsList[i].number
                break
            }
        }
        for ((index, level1) in stepsList.withIndex()) {
            for (level2 in 0..stepsList.lastIndex) {
                if (index != level2) {
                    if (level1.number == stepsList[level2].number) {
                        while (stepsList.any { it.number == newNumber }) newNumber++
                        stepsList[level2].number = newNumber
                        newNumber++
                    }
                }
            }
        }
        if (stepsList.size > 1) stepsList.sortBy { it.number }
    }

    override fun getIdeasList(): Any? {
        return stepsList
    }

    override fun updateReloadedIdeas(data: FileData) {
    }

    override fun ideaAddedSuccess(data: FileData) {
    }

    /**
     * If the number after step is taken, every later step moves up by one so step.number + 1 is
     * free; the returned empty step takes that number.
     */
    fun renumberStepsToInsert(step: TrIdea): TrIdea {
        val renumber = stepsList.filter { it.number == step.number + 1 }.isNotEmpty()
        return if (renumber) {
            for (s in stepsList) {
                if (s.number > step.number) s.number += 1
            }
            TrIdea(step.number + 1,"")
        } else {
            TrIdea(step.number + 1, "")
        }
    }

    /**
     * A matching number with empty text removes that step and restores the minimum two steps;
     * otherwise the step is replaced. Both paths return before the sort.
     */
    fun setListIdea(newIdea: TrIdea) {
        for (idea in stepsList) {
            if (idea.number == newIdea.number) {
                if (newIdea.stepText.isEmpty()) {
                    stepsList.remove(idea)
                    createInitialSteps()
                } else stepsList[stepsList.indexOf(idea)] = newIdea
                guardado = false
                return
            }
        }
        // A new step is added only if it has text; the sort after it places the step by its
        // number.
        if (newIdea.stepText.isNotEmpty()) {
            stepsList.add(newIdea)
            guardado = false
        }
        if (stepsList.size > 1) stepsList.sortBy { it.number }
    }

    fun compartirArchivo() {
        if (!guardado) mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
        else {
            var text = "" + mView?.context?.getString(R.string.transformacion) + ": $mTopic"
            if (mTopic.isEmpty()) text += "-"
            text += "\n\n"
            // Steps are numbered by their list position, e.g. the third step prints as "3.- "
            // followed by its text, whatever its number field holds.
            for ((idx, idea) in stepsList.withIndex()) text += "${idx + 1}.- ${idea.stepText}\n\n"
            text += getModified()
            // Compartir archivo
            FileOperations.shareFile(mView?.context, mFileName, text)
        }
    }

    fun exportToPDF() {
        if (guardado) exportToPdf(getPDFLines())
        else mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
    }

    fun getPDFLines(): List<PDFIdeaLine> {
        val lista = mutableListOf<PDFIdeaLine>()
        // Each step gives one IDEA line and two empty SEPARATOR lines, so three steps give nine
        // lines.
        for ((idx, idea) in stepsList.withIndex()) {
            lista.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, "${idx + 1}.- ${idea.stepText}"))
            lista.add(PDFIdeaLine(PDFIdeaLine.LineType.SEPARATOR, ""))
            lista.add(PDFIdeaLine(PDFIdeaLine.LineType.SEPARATOR, ""))
        }
        return lista.toList()
    }

    interface TrPresenterInterface {
        fun editReNumberedStep(step: TrIdea)
    }
}
