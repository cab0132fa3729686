/*
 * Keeps the forced-relationship ideas in memory and turns them into shared text or PDF lines.
 * Loaded FileData fills ideasList through linesToList, which ideaAddedSuccess and
 * updateReloadedIdeas call before sorting by number. setListIdea edits the list and clears
 * guardado, and sharing or PDF export then only shows a snack bar until guardado is set again.
 * listPosition records which row the list should point at, with -5 meaning none. mView supplies
 * the context for string resources and receives snack bars.
 */
package es.pelvifen.creativity.views.techniques.forcedrelationship.view

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.PDFIdeaLine
import es.pelvifen.creativity.model.PDFIdeaLine.LineType
import es.pelvifen.creativity.model.ideaslists.FrIdea
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.datafiles.FileOperations

class FrPresenter : TechBasePresenter() {
    internal var ideasList:MutableList<FrIdea> = mutableListOf()
    var tempWord1 = ""
    var tempWord2 = ""
    var tempWord3 = ""
    /**
     * -5 means no row; updateListPosition falls back to it for an empty idea or a negative number.
     */
    internal var listPosition = -5

    /**
     * Copies data.ideas into a new mutable list when it is an array or an ArrayList; any other
     * type keeps the previous ideasList, while mYourWords is replaced in every case.
     */
    override fun linesToList(data: FileData) {
        mYourWords = data.yourWords
        when (data.ideas) {
            is Array<*> -> {
                ideasList = (data.ideas as Array<FrIdea>).toMutableList()
            }
            is ArrayList<*> -> {
                ideasList = (data.ideas as ArrayList<FrIdea>).toMutableList()
            }
        }
    }

    /**
     * After this runs, no two ideas share a number and the list is in ascending number order.
     */
    override fun orderIdeas(){
        //Renumerar si hay ideas con el mismo número
        var nextRightNumber = 1
        // Renumbering starts after the highest number, or stays 1 if every number is zero or the
        // list is empty, so no renumbered idea takes a number in use.
        for (i in ideasList.indices.reversed())
            if (ideasList[i].number >= nextRightNumber) {
                nextRightNumber = ideasList[i].number + 1
            }
        for (i in ideasList.indices)
            for (j in ideasList.indices)
                // Each later copy of a repeated number gets the next counter value, e.g. [1,1,2]
                // starts at 3 and becomes [1,3,2].
                if (i!=j && ideasList[i].number == ideasList[j].number)
                    ideasList[j].number = nextRightNumber++
        if (ideasList.size > 1) {
            ideasList.sortBy { it.number }
        }
    }

    /**
     * Hands out the field itself, not a copy, so callers see and make live changes.
     */
    override fun getIdeasList(): Any? {
        return ideasList
    }

    /**
     * Matching is by number: an empty idea text deletes the match and a non-empty one replaces it.
     * With no match, only a non-empty idea is appended. guardado is cleared only when the list
     * changed, and returning right after the change stops the forEach before it walks the modified
     * list again.
     */
    fun setListIdea (newIdea:FrIdea){
        ideasList.forEach {
            if (it.number == newIdea.number) {
                if (newIdea.idea.isEmpty())
                    ideasList.remove(it)
                else
                    ideasList[ideasList.indexOf(it)] = newIdea
                guardado=false
                return
            }
        }
        if (newIdea.idea.isNotEmpty()) {
            ideasList.add(newIdea)
            guardado=false
        }
    }

    /**
     * Example: numbers [1,2,4] and an idea numbered 7 give index 2. An idea numbered 3 in the same
     * list gives 0.
     */
    fun updateListPosition(idea:FrIdea){
        val ideaWithNumberSelected = ideasList.filter { it.number == idea.number }
        if (ideaWithNumberSelected.isEmpty()) {
            //Ninguna idea tiene ese número
            if (ideasList.size > 1 && ideasList[ideasList.size-1].number < idea.number)
                listPosition = ideasList.size-1
            else
                listPosition = 0
        } else {
            listPosition = ideasList.indexOf(ideaWithNumberSelected[0])
        }
        // This check runs last, so it overrides any position found above.
        if (idea.idea.isEmpty() || idea.number < 0) {
            listPosition = -5
        }
    }

    /**
     * Works only on saved data. It builds text with the topic ("-" when empty), the words if any,
     * and each idea with its three words, then appends getModified() and passes it to
     * FileOperations.shareFile under mFileName.
     */
    fun compartirArchivo() {
        val nl = "\n\n"
        if (guardado) {
            var content = ""
            content += mView?.context?.getString(R.string.relaciones_forzadas) + ": " + mTopic
            if (mTopic.isEmpty())
                content += "-"
            content += nl
            if (mYourWords.isNotEmpty())
                content += "    " + mView?.context?.getString(R.string.tus_palabras) + "\n" +
                        "-" + mYourWords + nl
            content += "    " + mView?.context?.getString(R.string.relaciones_hechas) + "\n"
            if (ideasList.isEmpty())
                content += "-" + mView?.context?.getString(R.string.aun_sin_relaciones) + nl
            else
                for (ln in ideasList) {
                    content += "-" + mView?.context?.getString(R.string.palabras) +
                            " ${ln.word1} ${ln.word2} ${ln.word3}\n" +
                            ln.idea +
                            nl
                }
            content += getModified()

            FileOperations.shareFile(mView?.context, mFileName, content)
        } else
            mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
    }

    fun exportToPDF() {
        if (guardado)
            exportToPdf(getPDFLines())
        else
            mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
    }

    /**
     * Holds the same content as the shared text without topic and modified info, and puts a
     * separator after the words block and after each idea.
     */
    fun getPDFLines(): List<PDFIdeaLine> {
        val lines = mutableListOf<PDFIdeaLine>()
        if (mYourWords.isNotEmpty()) {
            lines.add(PDFIdeaLine(LineType.ATTRIBUTE, mView?.context?.getString(R.string.tus_palabras) ?: ""))
            lines.add(PDFIdeaLine(LineType.IDEA, mYourWords))
        }
        lines.add(PDFIdeaLine(LineType.SEPARATOR, ""))
        lines.add(PDFIdeaLine(LineType.ATTRIBUTE, mView?.context?.getString(R.string.relaciones_hechas) ?: ""))
        if (ideasList.isEmpty())
            lines.add(PDFIdeaLine(LineType.IDEA, mView?.context?.getString(R.string.aun_sin_relaciones).toString()))
        else
            ideasList.forEach {  idea ->
                lines.add(PDFIdeaLine(LineType.IDEA, "-" + mView?.context?.getString(R.string.palabras) +
                        " ${idea.word1} ${idea.word2} ${idea.word3}"))
                lines.add(PDFIdeaLine(LineType.IDEA, idea.idea))
                lines.add(PDFIdeaLine(LineType.SEPARATOR, ""))
            }
        return lines.toList()
    }

    /**
     * Sorts the passed ArrayList in place; that list is the parameter, not the field. The
     * candidate is the larger of the last number and size-1, plus one. Example: numbers [1,2,5]
     * give 6. An idea numbered 3 comes back as a copy numbered 6, while one numbered 9 comes back
     * unchanged. Any other argument types also return fileIdea unchanged.
     */
    override fun getNextIdea(fileIdea: Any, ideasList: Any?): Any? {
        return when {
            fileIdea is FrIdea && ideasList is ArrayList<*> -> {
                ideasList as ArrayList<FrIdea>
                when {
                    ideasList.isEmpty() -> fileIdea
                    ideasList.isNotEmpty() -> {
                        if (ideasList.size > 1) {
                            ideasList.sortBy { it.number }
                        }
                        var nextPosition = ideasList.last().number
                        if (ideasList.size > 0 && nextPosition + 1 < ideasList.size)
                            nextPosition = ideasList.size - 1
                        nextPosition++
                        if (nextPosition < fileIdea.number) {
                            fileIdea
                        } else {
                            FrIdea(
                                nextPosition, fileIdea.word1, fileIdea.word2,
                                fileIdea.word3, fileIdea.idea
                            )
                        }
                    }
                    else -> fileIdea
                }
            }
            else -> fileIdea
        }
    }

    override fun ideaAddedSuccess(data: FileData){
        linesToList(data)
        if (ideasList.size > 1)
            ideasList.sortBy { it.number }
        if (ideasList.isNotEmpty())
            // After the sort the last entry has the highest number, so the list points at the
            // newest idea.
            updateListPosition(ideasList.last())
        mView?.launchListFragment()
        mView?.dialog?.hide()
    }

    /**
     * Counts without copying; null or any other type counts as 0.
     */
    override fun getNumberOfIdeas(data: FileData): Int {
        return when (data.ideas) {
            is Array<*> -> {
                (data.ideas as Array<*>).size
            }
            is ArrayList<*> -> {
                (data.ideas as ArrayList<*>).size
            }
            else -> 0
        }
    }

    /**
     * Reloads and sorts before refreshing the view, then records the sorted list as the last saved
     * ideas.
     */
    override fun updateReloadedIdeas(data: FileData) {
        linesToList(data)
        if (ideasList.size > 1) {
            ideasList.sortBy { it.number }
        }
        mView?.reloadIdeasList()
        mLastSavedFileData.ideas = ideasList
    }
}
