/*
 * Holds one file's ideas as a mutable list and keeps that list consistent as ideas are loaded,
 * edited, renumbered and exported. linesToList replaces the list from FileData and resets any type
 * outside the seven known keys to the first key; ideaAddedSuccess and updateReloadedIdeas then
 * sort by number and refresh the view. setListIdea matches ideas by number, so the number serves
 * as an idea's identity, and an idea with empty text removes the match. Sharing and PDF export
 * both group ideas by type in the same fixed key order, and they run only while guardado is true;
 * otherwise they show a snackbar.
 */
package es.pelvifen.creativity.views.techniques.scamper.view

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.PDFIdeaLine
import es.pelvifen.creativity.model.ideaslists.ScIdea
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.datafiles.FileOperations

class ScPresenter : TechBasePresenter() {

    /**
     * Sorted by number after a load or reload, but setListIdea appends new ideas at the end
     * without sorting.
     */
    internal var ideasList: MutableList<ScIdea> = mutableListOf()

    /**
     * updateListPosition sets this to an index into ideasList, or back to -5 for an idea with
     * empty text or a negative number.
     */
    internal var listPosition = -5

    override fun linesToList(data: FileData) {
        // If data.ideas is neither an Array nor an ArrayList, ideasList keeps its previous
        // contents and only the type check below runs.
        when (data.ideas) {
            is Array<*> -> {
                ideasList = (data.ideas as Array<ScIdea>).toMutableList()
            }
            is ArrayList<*> -> {
                ideasList = (data.ideas as ArrayList<ScIdea>).toMutableList()
            }
        }
        for (i in ideasList) {
            // Every idea loaded here ends up under one of the seven keys that compartirArchivo and
            // getPDFLines export.
            if ((i.type != "xxxSxxx") && (i.type != "xxxCxxx") && (i.type != "xxxAxxx") && (i.type != "xxxMxxx") && (i.type != "xxxPxxx") && (i.type != "xxxExxx") && (i.type != "xxxRxxx")) {
                i.type = "xxxSxxx"
            }
        }

    }

    override fun orderIdeas() {
        // Las ideas con número repetido se renumeran a partir
        // del último número distinto de cero de la lista,
        // saltando los números ya usados.
        var lastNumber : Int = if (ideasList.size>0){
            var tmp = 1
            // If every number is 0, tmp stays 1.
            for (i in ideasList.lastIndex downTo 0) {
                if (ideasList[i].number != 0){
                    tmp = ideasList[i].number
                    break
                }
            }
            tmp
        }else{
            1
        }
        // Example: numbers [1,2,2,5] give lastNumber 5; the second 2 is found, 5 is taken so it
        // becomes 6, and sorting yields [1,2,5,6]. With [3,3,3], the later two become 4 and 5.
        var index = 0
        for (i in ideasList) {
            for (j in 0..ideasList.lastIndex) {
                // Only number fields change while iterating, never the list's structure, so both
                // loops stay valid. index tracks the position of i, so an idea is never compared with
                // itself.
                if (index != j && (i.number == ideasList[j].number)){
                    while (ideasList.any { it.number == lastNumber }) lastNumber++
                    ideasList[j].number = lastNumber
                    lastNumber++
                }
            }
            index++
        }
        if (ideasList.size>1){
            ideasList.sortBy { it.number }
        }
    }

    /**
     * Returns the presenter's own list object, so a caller that sorts or edits it changes this
     * presenter's state.
     */
    override fun getIdeasList(): Any? = ideasList

    /**
     * Only the first idea with the same number is replaced, or removed if the new text is empty.
     * With no match, only an idea with non-empty text is added, so an empty idea with a new number
     * changes nothing and leaves guardado as it was.
     */
    fun setListIdea(newIdea: ScIdea) {
        for (i in ideasList) {
            if (i.number == newIdea.number) {
                if (newIdea.idea.isEmpty()) {
                    ideasList.remove(i)
                } else {
                    ideasList[ideasList.indexOf(i)] = newIdea
                }
                guardado = false
                // Returning right after the list is changed stops the for-each loop from
                // continuing over a modified list, which would throw
                // ConcurrentModificationException.
                return
            }
        }
        if (newIdea.idea.isNotEmpty()) {
            ideasList.add(newIdea)
            guardado = false
        }
    }


    /**
     * Example: with numbers [1,2,4], an idea numbered 7 gives position 2, one numbered 3 gives 0,
     * and one numbered 2 gives its index 1. With a single idea the result is 0, which is also its
     * last index.
     */
    fun updateListPosition(idea: ScIdea) {
        val position = ideasList.filter { it.number == idea.number}
        listPosition = if (position.isEmpty()){
            // Si no hay ninguna idea con ese número, la posición
            // es la última si su número es mayor que el de la
            // última idea; si no, es 0.
            if (ideasList.size > 1 && ideasList[ideasList.size-1].number < idea.number){
                ideasList.size-1
            }else {
                0
            }
        }else {
            ideasList.indexOf(position[0])
        }
        if (idea.idea.isEmpty() || idea.number < 0){
            listPosition = -5
        }
    }



    /**
     * The ideasList parameter shadows the field, and when it is an ArrayList it is sorted in
     * place. Any other input, or an empty list, returns fileIdea unchanged.
     */
    override fun getNextIdea(fileIdea: Any, ideasList: Any?): Any? {
        // Procedimiento para devolver el siguiente número
        // disponible correlativamente en el fichero
        // como opción por defecto.
        if ((fileIdea is ScIdea) && (ideasList is ArrayList<*>)) {
            val tmpIdeas = ideasList as ArrayList<ScIdea>
            if (tmpIdeas.isNotEmpty()) {
                if (tmpIdeas.size > 1) {
                    tmpIdeas.sortBy { it.number }
                }
                var nextNumber = (tmpIdeas.last()).number
                // Example: numbers [0,0,1] have last number 1, and 1+1 < 3, so nextNumber becomes
                // 2 and then 3 after the increment below.
                if (nextNumber + 1 < tmpIdeas.size) {
                    //Hay ideas adelante, se va a acceder a
                    //una de ellas.
                    //La siguiente disponible (n+1) es
                    //tmpIdeas.size-1
                    nextNumber = tmpIdeas.size - 1
                }

                // Se resguarda una idea creada antes que otras,
                // por ejemplo borrando una idea anterior.
                nextNumber++
                if (nextNumber < fileIdea.number) {
                    return fileIdea
                } else {
                    return ScIdea(
                        nextNumber,
                        fileIdea.idea,
                        fileIdea.type
                    )
                }
            } else {
                return fileIdea
            }
        } else {
            return fileIdea
        }
    }

    /**
     * Reloads from data, then points listPosition at the highest-numbered idea. data must yield at
     * least one idea, because last() throws on an empty list.
     */
    override fun ideaAddedSuccess(data: FileData) {
        linesToList(data)
        if (ideasList.size > 1) {
            ideasList.sortBy { it.number }
        }
        updateListPosition(ideasList.last())
        mView?.launchListFragment()
        mView?.dialog?.hide()
    }

    /**
     * Any other value of data.ideas, null included, counts as 0.
     */
    override fun getNumberOfIdeas(data: FileData) : Int {
        return when(data.ideas){
            is Array<*> -> {
                (data.ideas as Array<ScIdea>).size
            }
            is ArrayList<*> -> {
                (data.ideas as ArrayList<*>).size
            }
            else -> {
                0
            }
        }
    }

    /**
     * Reloads and sorts the ideas, then stores the presenter's list as the last saved ideas.
     */
    override fun updateReloadedIdeas(data: FileData) {
        linesToList(data)
        if (ideasList.size > 1) {
            ideasList.sortBy { it.number }
        }
        mView?.reloadIdeasList()
        mLastSavedFileData.ideas = ideasList
    }


    /**
     * Builds plain text: a title line with the topic, then one block per key in fixed order, each
     * with a header string and one "-" line per idea or a single placeholder line; getModified()
     * is appended and the text is shared under mFileName.
     */
    fun compartirArchivo() {
        if(guardado) {
            // groupBy keeps list order within each group, so each block follows ideasList's order.
            val ideasTxt = ideasList.groupBy { it.type }.mapValues { it.value.toList() }

            var ideasExport = mView?.context?.getString(R.string.scamper) + ": " + mTopic

            // An empty topic leaves the title ending in ": -".
            if (mTopic.isEmpty()){
                ideasExport+="-"
            }

            ideasExport += "\n\n"

            ideasExport += "    " + mView?.context?.getString(R.string.explica_s) + ":\n"
            ideasTxt["xxxSxxx"]?.takeIf { it.isNotEmpty() }?.let {
                for (i in it) {
                    ideasExport += "-" + i.idea + "\n"
                }
            } ?: run {
                ideasExport += "-" + mView?.context?.getString(R.string.aun_sin_ideas_en_accion) + "\n"
            }

            ideasExport += "\n"

            ideasExport += "    " + mView?.context?.getString(R.string.explica_c) + ":\n"
            ideasTxt["xxxCxxx"]?.takeIf { it.isNotEmpty() }?.let {
                for (i in it) {
                    ideasExport += "-" + i.idea + "\n"
                }
            } ?: run {
                ideasExport += "-" + mView?.context?.getString(R.string.aun_sin_ideas_en_accion) + "\n"
            }

            ideasExport += "\n"

            ideasExport += "    " + mView?.context?.getString(R.string.explica_a) + ":\n"
            ideasTxt["xxxAxxx"]?.takeIf { it.isNotEmpty() }?.let {
                for (i in it) {
                    ideasExport += "-" + i.idea + "\n"
                }
            } ?: run {
                ideasExport += "-" + mView?.context?.getString(R.string.aun_sin_ideas_en_accion) + "\n"
            }

            ideasExport += "\n"

            ideasExport += "    " + mView?.context?.getString(R.string.explica_m) + ":\n"
            ideasTxt["xxxMxxx"]?.takeIf { it.isNotEmpty() }?.let {
                for (i in it) {
                    ideasExport += "-" + i.idea + "\n"
                }
            } ?: run {
                ideasExport += "-" + mView?.context?.getString(R.string.aun_sin_ideas_en_accion) + "\n"
            }

            ideasExport += "\n"

            ideasExport += "    " + mView?.context?.getString(R.string.explica_p) + ":\n"
            ideasTxt["xxxPxxx"]?.takeIf { it.isNotEmpty() }?.let {
                for (i in it) {
                    ideasExport += "-" + i.idea + "\n"
                }
            } ?: run {
                ideasExport += "-" + mView?.context?.getString(R.string.aun_sin_ideas_en_accion) + "\n"
            }

            ideasExport += "\n"

            ideasExport += "    " + mView?.context?.getString(R.string.explica_e) + ":\n"
            ideasTxt["xxxExxx"]?.takeIf { it.isNotEmpty() }?.let {
                for (i in it) {
                    ideasExport += "-" + i.idea + "\n"
                }
            } ?: run {
                ideasExport += "-" + mView?.context?.getString(R.string.aun_sin_ideas_en_accion) + "\n"
            }

            ideasExport += "\n"

            ideasExport += "    " + mView?.context?.getString(R.string.explica_r) + ":\n"
            ideasTxt["xxxRxxx"]?.takeIf { it.isNotEmpty() }?.let {
                for (i in it) {
                    ideasExport += "-" + i.idea + "\n"
                }
            } ?: run {
                ideasExport += "-" + mView?.context?.getString(R.string.aun_sin_ideas_en_accion) + "\n"
            }

            ideasExport += "\n"

            ideasExport += getModified()

            FileOperations.shareFile(
                this.mView?.context,
                this.mFileName,
                ideasExport
            )
        }else{
            mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
        }

    }

    /**
     * exportToPdf is reached only with the file saved; otherwise the same snackbar as
     * compartirArchivo is shown.
     */
    fun exportToPDF() {
        if(guardado) {
            exportToPdf(getPDFLines())
        }else{
            mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
        }
    }

    /**
     * Each of the seven keys yields a SECTION_HEADER holding the raw key, its ideas or one
     * placeholder IDEA line, and a SEPARATOR. An empty list therefore gives 21 lines; two ideas
     * under one key and none elsewhere give 22.
     */
    fun getPDFLines(): List<PDFIdeaLine> {
        val list: MutableList<PDFIdeaLine> = mutableListOf()

        val groupedList = ideasList.groupBy { it.type }.mapValues { it.value.toList() }
        val orderedKeys = listOf("xxxSxxx", "xxxCxxx", "xxxAxxx", "xxxMxxx", "xxxPxxx", "xxxExxx", "xxxRxxx")
        orderedKeys.forEach{ key ->
            // Header
            list += PDFIdeaLine(PDFIdeaLine.LineType.SECTION_HEADER, key)

            // Ideas
            groupedList[key]?.takeIf { it.isNotEmpty() }?.let {
                for (i in it) {
                    list += PDFIdeaLine(PDFIdeaLine.LineType.IDEA, i.idea)
                }
            } ?: run {
                // The placeholder text becomes "" when the view or its context is null.
                list += PDFIdeaLine(
                    PDFIdeaLine.LineType.IDEA,
                    this.mView?.context
                        ?.getString(R.string.aun_sin_ideas_en_accion) ?: ""
                )
            }
            list += PDFIdeaLine(PDFIdeaLine.LineType.SEPARATOR, "")
        }

        // toList returns a new read-only list, so callers cannot change the list built here.
        return list.toList()
    }

}
