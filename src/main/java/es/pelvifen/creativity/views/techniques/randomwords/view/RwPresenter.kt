/*
 * Holds the random-words technique's state (generated words as numbered RwIdea items, your words
 * and a temporal word) and turns it into shared text, PDF lines and list positions. File data
 * comes in through linesToList, which ideaAddedSuccess and updateReloadedIdeas call before sorting
 * by number and refreshing the view. setListIdea edits the list and clears guardado.
 * compartirArchivo and exportToPDF refuse to run until guardado is true again and show a snack bar
 * instead. orderIdeas and getNextIdea keep idea numbers unique and rising, and updateListPosition
 * maps an idea to the index the list should show.
 */
package es.pelvifen.creativity.views.techniques.randomwords.view

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.PDFIdeaLine
import es.pelvifen.creativity.model.PDFIdeaLine.LineType
import es.pelvifen.creativity.model.ideaslists.RwIdea
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.datafiles.FileOperations

class RwPresenter : TechBasePresenter() {

    /**
     * Sorted by number after loads, reloads and orderIdeas; setListIdea appends new ideas at the
     * end without sorting.
     */
    internal var ideasList: MutableList<RwIdea> = mutableListOf()
    var mTemporalWord: String = ""
    var mEditCollaboratingIdea: String = ""

    /**
     * Only an Array or ArrayList of ideas replaces ideasList; any other value, including null,
     * leaves the current list in place, while mYourWords is overwritten every time.
     */
    override fun linesToList(data: FileData) {
        mYourWords = data.yourWords
        val list: Any? = data.ideas
        if (list is Array<*>) {
            @Suppress("UNCHECKED_CAST")
            ideasList = (list as Array<RwIdea>).toMutableList()
        } else if (list is ArrayList<*>) {
            @Suppress("UNCHECKED_CAST")
            ideasList = (list as ArrayList<RwIdea>).toMutableList()
        }
    }

    /**
     * Gives new numbers to ideas that share a number, starting from the last non-zero number,
     * then sorts the list by number.
     */
    override fun orderIdeas() {
        var order = 1
        // Scans from the end and skips zero numbers. If every number is zero, renumbering starts
        // at 1. Numbers already used are skipped.
        loop@ for (i in ideasList.indices.reversed()) {
            if (ideasList[i].number != 0) {
                order = ideasList[i].number
                break@loop
            }
        }
        // Example: numbers [1, 1, 2] start with order 2. The duplicate at index 1 skips the taken
        // 2 and becomes 3, and the sort then gives [1, 2, 3].
        for (i in ideasList.indices) {
            val comparable = ideasList[i]
            for (j in ideasList.indices) {
                if (i != j && comparable.number == ideasList[j].number) {
                    // Moves order past any number still in use, so a renumbered idea never creates
                    // a new clash.
                    while (ideasList.any { it.number == order }) order++
                    ideasList[j].number = order
                    order += 1
                }
            }
        }
        if (ideasList.size > 1) {
            ideasList.sortBy { it.number }
        }
    }

    override fun getIdeasList(): Any? {
        return ideasList
    }

    /**
     * Replaces the idea with the same number as [newIdea], or removes it when the new text is empty.
     * If no idea has that number, a non-empty [newIdea] is added.
     */
    fun setListIdea(newIdea: RwIdea) {
        // Each removal or replacement inside the loop is followed by an immediate return, so the
        // iteration never goes on over the changed list.
        for (idea in ideasList) {
            if (idea.number == newIdea.number) {
                if (newIdea.idea.isEmpty()) {
                    ideasList.remove(idea)
                } else {
                    ideasList[ideasList.indexOf(idea)] = newIdea
                }
                // Any change marks the document unsaved, which blocks sharing and PDF export until
                // it is saved again.
                guardado = false
                return
            }
        }
        if (newIdea.idea.isNotEmpty()) {
            ideasList.add(newIdea)
            guardado = false
        }
    }

    fun compartirArchivo(){
        if (!guardado) {
            @Suppress("DEPRECATION")
            mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
        } else {
            // The shared text is built as the technique title and topic, a blank line, the
            // optional your-words block, then each generated word on its own dash-prefixed line,
            // and it ends with the getModified text.
            var share = mView?.context?.getString(R.string.aleatorias) + ": "+mTopic
            if (mTopic.isEmpty()) {
                share += "-"
            }
            share += "\n\n"
            if (mYourWords.isNotEmpty()) {
                share +=
                    "    " + mView?.context?.getString(R.string.tus_palabras) + "\n" + "-" + mYourWords + "\n\n"
            }
            share += "    " + mView?.context?.getString(R.string.palabras_generadas) + "\n"
            if (ideasList.isEmpty()) {
                share += "-" + mView?.context?.getString(R.string.aun_sin_palabras_generadas) + "\n"
            } else {
                for (i in ideasList.indices) {
                    share += "-" + ideasList[i].idea + "\n"
                }
            }
            share += "\n"
            share += getModified()
            FileOperations.shareFile(mView?.context, mFileName, share)
        }
    }

    fun exportToPDF() {
        if (!guardado) {
            @Suppress("DEPRECATION")
            mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
        } else {
            exportToPdf(getPDFLines())
        }
    }



    /**
     * Adds the your-words header and text only when present. It then always adds a separator, a
     * header, and either a placeholder line or one numbered line per idea; with no context the
     * headers are empty.
     */
    fun getPDFLines(): List<PDFIdeaLine> {
        val pdfLines = ArrayList<PDFIdeaLine>()
        if (mYourWords.isNotEmpty()) {
            pdfLines.add(PDFIdeaLine(LineType.ATTRIBUTE, mView?.context?.getString(R.string.tus_palabras) ?: ""))
            pdfLines.add(PDFIdeaLine(LineType.IDEA, mYourWords))
        }
        pdfLines.add(PDFIdeaLine(LineType.SEPARATOR, ""))
        pdfLines.add(PDFIdeaLine(LineType.ATTRIBUTE, mView?.context?.getString(R.string.palabras_generadas) ?: ""))
        if (ideasList.isEmpty()) {
            pdfLines.add(PDFIdeaLine(LineType.IDEA,
                mView?.context?.getString(R.string.aun_sin_palabras_generadas).toString()))
        } else {
            var i = 0
            while (i < ideasList.size) {
                // Lines are numbered by 1-based position, not by the idea number, so gaps in numbers
                // never appear in the PDF.
                pdfLines.add(PDFIdeaLine(LineType.IDEA, (i + 1).toString() + ".- " + ideasList[i].idea))
                i++
            }
        }
        return pdfLines.toList()
    }

    override fun getNextIdea(fileIdea: Any, ideasList: Any?): Any? {
        // Anything other than an RwIdea with a non-empty ArrayList returns fileIdea as it is. The
        // given list is sorted in place by number as a side effect.
        if (fileIdea is RwIdea) {
            if (ideasList is ArrayList<*>) {
                @Suppress("UNCHECKED_CAST")
                val listIdeas: ArrayList<RwIdea> = ideasList as ArrayList<RwIdea>
                if (listIdeas.isNotEmpty()) {
                    var newIndex: Int = listIdeas.size - 1
                    if (listIdeas.size > 1){
                        listIdeas.sortBy { it.number }
                        newIndex = listIdeas.size - 1
                    }
                    val lastNumber = listIdeas[newIndex].number
                    // The next number is never lower than the list size
                    newIndex = (if (lastNumber + 1 < listIdeas.size) listIdeas.size - 1 else lastNumber) + 1
                    if (newIndex < fileIdea.number) {
                        return fileIdea
                    } else {
                        return RwIdea(newIndex, fileIdea.idea)
                    }
                }
            }

        }
        return fileIdea

    }

    override fun ideaAddedSuccess(data: FileData) {
        linesToList(data)
        if (ideasList.size > 1) {
            ideasList.sortBy { it.number }
        }
        // The list is moved to its last idea only when no collaborating idea is being edited;
        // otherwise listPosition keeps its previous value.
        if (mEditCollaboratingIdea.isEmpty()) {
            if (ideasList.isNotEmpty()) {
                updateListPosition(ideasList.last())
            }
        }
        mView?.launchListFragment()
        mView?.dialog?.hide()
    }

    /**
     * Counts ideas without touching ideasList; any value other than an Array or ArrayList counts
     * as zero.
     */
    override fun getNumberOfIdeas(data:FileData): Int {
        val ideasObject: Any? = data.ideas
        when (ideasObject) {
            is Array<*> -> {
                @Suppress("UNCHECKED_CAST")
                val ideas: Array<RwIdea> = ideasObject as Array<RwIdea>
                return ideas.size
            }
            is ArrayList<*> -> {
                @Suppress("UNCHECKED_CAST")
                val ideas: ArrayList<RwIdea> = ideasObject as ArrayList<RwIdea>
                return ideas.size
            }
            else -> {
                return 0
            }
        }
    }

    override fun updateReloadedIdeas(data: FileData) {
        linesToList(data)
        if (ideasList.size > 1) {
            ideasList.sortBy { it.number }
        }
        mView?.reloadIdeasList()
        // The reloaded and sorted list is stored as the last saved ideas.
        mLastSavedFileData.ideas = ideasList
    }


    /**
     * -5 is both the starting value and the value updateListPosition sets for an idea with empty
     * text or a negative number.
     */
    internal var listPosition: Int = -5


    fun updateListPosition(idea: RwIdea) {
        val tempList: List<RwIdea> = ideasList.filter { it.number == idea.number }
        if (tempList.isEmpty()) {
            // Example: with numbers [1, 2, 4], an unknown number 5 gives the last index 2, while
            // an unknown 3 gives 0. A list with one or no ideas always gives 0 here.
            listPosition =
                if ((ideasList.size > 1) && (ideasList[ideasList.size - 1].number < idea.number))
                    (ideasList.size - 1)
                else
                    0
        } else {
            // A known number maps to the index of the first idea that holds it.
            listPosition = ideasList.indexOf(tempList[0])
        }
        // This check runs last, so it overrides both results above.
        if (idea.idea.isEmpty() or (idea.number<0)) {
            listPosition = -5
        }
    }


}
