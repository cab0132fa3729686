/*
 * Holds the question-and-answer entries of one technique session in ideasList, which is filled
 * from loaded file data by linesToList and grown by setListIdea. orderIdeas gives clashing numbers
 * fresh values and then sorts the list by number. Sharing and PDF export both run only when
 * guardado is true, and otherwise show a snackbar asking the user to save first. Both walk
 * ideasList in its current order.
 */
package es.pelvifen.creativity.views.techniques.questionanswer.view

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.PDFIdeaLine
import es.pelvifen.creativity.model.ideaslists.QaIdea
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.datafiles.FileOperations

class QaPresenter : TechBasePresenter() {

    internal var ideasList: MutableList<QaIdea> = mutableListOf()

    override fun getNextIdea(fileIdea: Any, ideasList: Any?): Any? {
        return 0
    }

    override fun linesToList(data: FileData) {
        // Any other runtime type of data.ideas leaves ideasList as it was.
        when (data.ideas) {
            is Array<*> -> {
                ideasList = (data.ideas as Array<QaIdea>).toMutableList()
            }
            is ArrayList<*> -> {
                ideasList = (data.ideas as ArrayList<QaIdea>).toMutableList()
            }
        }
    }

    override fun orderIdeas() {
        // CHECK LAST NO EMPTY NUMBER
        var maxIdeaNumber = 1
        // Scans from the end for the first nonzero number, which need not be the largest. It stays
        // 1 when the list is empty or all numbers are zero.
        for (i in ideasList.lastIndex downTo 0) {
            if (ideasList[i].number != 0) {
                maxIdeaNumber = ideasList[i].number
                break
            }
        }

        // RENUMBER REPEATED NUMBERS
        for ((i, idea) in ideasList.withIndex()) {
            // Every other idea sharing this number gets the next unused number counted up from
            // maxIdeaNumber.
            for (j in 0..ideasList.lastIndex) {
                // For example, numbers [1,2,2] start with maxIdeaNumber 2. At i=1 the match at j=2
                // bumps the counter past 2 to 3, so that entry becomes 3 and the result is
                // [1,2,3]. Entries numbered zero are renumbered the same way.
                if (i != j && idea.number == ideasList[j].number) {
                    while (ideasList.any { it.number == maxIdeaNumber }) maxIdeaNumber++
                    ideasList[j].number = maxIdeaNumber
                    maxIdeaNumber++
                }
            }
        }

        // SORT IDEAS
        if (ideasList.size > 1) {
            // sortBy is stable, so entries with equal numbers keep their relative order.
            ideasList.sortBy { it.number }
        }
    }

    override fun getIdeasList(): Any? {
        return ideasList
    }

    override fun getNumberOfIdeas(data: FileData): Int {
        return 0
    }

    override fun updateReloadedIdeas(data: FileData) {
    }

    override fun ideaAddedSuccess(data: FileData) {
    }

    //=====================================================================

    fun setListIdea(newIdea: QaIdea) {
        // Entries with empty text are dropped and leave the saved flag untouched. Any accepted
        // entry marks the session as unsaved.
        if (newIdea.qaText.isNotEmpty()){
            ideasList.add(newIdea)
            guardado = false
        }
    }

    fun getNextType(): String {
        var nextType = JsonKeys.QUESTION
        // last() throws on an empty list, so at least one entry must exist. After a question the
        // next type is an answer, and after anything else it is a question.
        if(ideasList.last().type == JsonKeys.QUESTION) nextType = JsonKeys.ANSWER
        return nextType
    }

    //=====================================================================

    fun compartirArchivo() {
        if (!guardado) mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
        else {
            var textoCopiado = "${mView?.context?.getString(R.string.pregunta_respuesta)}: $mTopic"

            // An empty topic is shown as "-" after the label.
            if (mTopic.isEmpty()) textoCopiado += "-"
            textoCopiado += "\n"

            if (ideasList.isEmpty()) {
                textoCopiado +=
                    "-${mView?.context?.getString(R.string.aun_sin_preguntas)}" + "\n"
            } else {
                var idea = ""
                for (element in ideasList) {
                    // Each question opens a block after a blank line with an indented dash, and
                    // each answer follows on its own line. For example, "Why?" then "Because"
                    // gives "\n    -Why?\nBecause\n".
                    idea = if (element.type == JsonKeys.QUESTION) {
                        "$idea" + "\n    -${element.qaText}" + "\n"
                    } else {
                        "$idea${element.qaText}" + "\n"
                    }
                }
                textoCopiado += idea
            }
            textoCopiado += "\n"
            textoCopiado += getModified()


            FileOperations.shareFile(mView?.context, mFileName, textoCopiado)
        }
    }

    fun exportToPDF() {
        if (guardado) exportToPdf(getPDFLines())
        else mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
    }

    fun getPDFLines(): List<PDFIdeaLine> {

        val listOfLines = mutableListOf<PDFIdeaLine>()
        // An empty list still yields one IDEA line holding the placeholder text.
        if (ideasList.isEmpty()) {
            listOfLines.add(
                PDFIdeaLine(
                    PDFIdeaLine.LineType.IDEA,
                    mView?.context?.getString(R.string.aun_sin_preguntas).toString()
                )
            )
        } else {
            for (element in ideasList) {
                // Questions become QUESTION lines. Each answer becomes an IDEA line followed by a
                // SEPARATOR, which closes its block.
                if (element.type == JsonKeys.QUESTION) listOfLines.add(
                    PDFIdeaLine(PDFIdeaLine.LineType.QUESTION, element.qaText)
                ) else {
                    listOfLines.add(
                        PDFIdeaLine(PDFIdeaLine.LineType.IDEA, element.qaText)
                    )
                    listOfLines.add(
                        PDFIdeaLine(PDFIdeaLine.LineType.SEPARATOR, "")
                    )
                }
            }
        }
        return listOfLines.toList()
    }
}
