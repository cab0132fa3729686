package es.pelvifen.creativity.views.techniques.exquisitecorpse.view

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.PDFIdeaLine
import es.pelvifen.creativity.model.ideaslists.EcIdea
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.datafiles.FileOperations

/** Presenter for Cadaver Exquisito / Exquisite Corpse */
class EcPresenter: TechBasePresenter()  {

    /** Collection of ideas */
    internal var ideasList :MutableList<EcIdea> = mutableListOf()

    override fun linesToList(data :FileData) {
        // The ideas may arrive as an Array or an ArrayList. Any other type leaves the current list
        // unchanged.
        if (data.ideas is Array<*>) {
            ideasList = (data.ideas as Array<EcIdea>).toMutableList()
        } else if (data.ideas is ArrayList<*>) {
            ideasList = (data.ideas as ArrayList<EcIdea>).toMutableList()
        }
    }

    override fun orderIdeas() {
        // Stays 1 when the list is empty or every number is zero.
        var n = 1

        // Search for the highest number
        for (i in ideasList.indices.reversed()) {
            if (ideasList[i].number >= n) {
                n = ideasList[i].number + 1 // Numbering goes on after it, so no number is reused
            }
        }

        // Renumber the ideas that share a number with another one
        for (i in ideasList.indices) {
            for (ii in ideasList.indices) {
                // Pairs are compared in both directions, so each duplicate gets the next free
                // number. For example, numbers [1, 1, 2] start with n = 3 and become [1, 3, 2].
                if (i != ii && ideasList[i].number == ideasList[ii].number) {
                    ideasList[ii].number = n
                    n++
                }
            }
        }

        // Order the list
        if (ideasList.size > 1) {
            ideasList.sortBy { it.number }
        }

        for (idea in ideasList) {
            idea.corpseTurns = idea.corpseTurns.sortedBy { it.turnNumber }
        }
    }

    override fun getIdeasList(): Any? {
        return ideasList
    }

    override fun getNextIdea(fileIdea: Any, ideasList: Any?): Any? {
        return 0
    }

    override fun updateReloadedIdeas(data :FileData) {
    }

    override fun getNumberOfIdeas(data :FileData) :Int {
        return 0
    }

    override fun ideaAddedSuccess(data :FileData) {
    }

    /**
     * Receive an idea from a handler and add it to the list, or update an existent idea
     */
    fun setListIdea(newIdea :EcIdea) {
        // Returning right after the remove or replace keeps the loop from iterating over a changed
        // list.
        for (idea in ideasList) {
            if (idea.number == newIdea.number) {
                // An idea with no turns deletes the stored idea with the same number.
                if (newIdea.corpseTurns.isEmpty()) {
                    ideasList.remove(idea)
                } else {
                    ideasList[ideasList.indexOf(idea)] = newIdea
                }
                // Marks the file as unsaved, so sharing and PDF export are refused until it is
                // saved again.
                guardado = false
                return
            }
        }
        // A new idea with no turns is never added.
        if (newIdea.corpseTurns.isNotEmpty()) {
            ideasList.add(newIdea)
            guardado = false
        }
    }

    /**
     * Sets text as the context to share, verifies if the file was saved and sends the text to be shared
     */
    fun compartirArchivo() {
        if (!guardado) {
            mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
            return
        }
        var textToShare = "" + mView?.context?.getString(R.string.cadaver_exquisito) + ": " + mTopic
        // An empty topic is shown as "-".
        if(mTopic.isEmpty())
            textToShare += "-"
        textToShare += "\n\n"

        if (ideasList.isEmpty()) {
            textToShare += "-" + mView?.context?.getString(R.string.aun_sin_texto) + "\n\n"
        } else {
            for (idea in ideasList) {
                textToShare += "-"
                for(turn in idea.corpseTurns) {
                    textToShare += turn.firstPart + turn.toNext + " "
                }
                textToShare += "\n\n"
            }
        }

        textToShare += getModified()

        FileOperations.shareFile(mView?.context, mFileName, textToShare)
    }

    /**
     * Verifies if the file was saved and prepares the text to save in PDF
     */
    fun exportToPDF() {
        if(guardado) {
            exportToPdf(getPDFLines())
        } else {
            mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
        }
    }

    /**
     * Returns the list composed by the ideas, to be used by the file operations
     */
    fun getPDFLines() :List<PDFIdeaLine> {
        val list = mutableListOf<PDFIdeaLine>()
        if (ideasList.isEmpty()) {
            // An empty list still produces one placeholder line.
            list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, mView?.context?.getString(R.string.aun_sin_texto).toString()))
        }  else {
            for (idea in ideasList) {
                var ideaText = "- "
                for(turn in idea.corpseTurns) {
                    ideaText += turn.firstPart + turn.toNext + " "
                }
                list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, ideaText))
            }
        }

        // Returns a read-only copy, so callers cannot change the built lines.
        return list.toList()
    }
}
