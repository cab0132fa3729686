/*
 * Keeps the editable list of six-hats ideas for one file and turns it into shareable text or PDF
 * lines. The loading methods (linesToList, ideaAddedSuccess, updateReloadedIdeas) replace
 * ideasList from FileData and, except linesToList, sort it by number. setListIdea edits the list
 * in place and clears guardado, and both sharing and PDF export refuse to run until guardado is
 * true again. Each idea's type is one of six hat keys, unknown types fall back to the white key,
 * and both exports group ideas per key in list order.
 */
package es.pelvifen.creativity.views.techniques.sixhats.view

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.PDFIdeaLine
import es.pelvifen.creativity.model.ideaslists.ShIdea
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.datafiles.FileOperations

/**
 * The unchecked casts assume that whatever array or list FileData.ideas holds contains ShIdea
 * elements; with erased generics a wrong element type only fails when an element is read as
 * ShIdea.
 */
@Suppress("UNCHECKED_CAST")
class ShPresenter : TechBasePresenter() {

    /**
     * Working list that every method reads and edits; linesToList replaces it with a new list
     * rather than clearing it, and getIdeasList hands out this same reference.
     */
    internal var ideasList: MutableList<ShIdea> = ArrayList()
    /**
     * -5 means no position: it is both the start value and the value updateListPosition writes for
     * an empty or negative-numbered idea.
     */
    internal var listPosition = -5

    override fun linesToList(data: FileData) {
        // Only an Array or an ArrayList replaces the list; any other value, null included, keeps
        // the previous ideasList, which still goes through the white-hat fallback below.
        if (data.ideas is Array<*>) {
            ideasList = (data.ideas as Array<ShIdea>).toMutableList()
        } else if (data.ideas is ArrayList<*>) {
            ideasList = (data.ideas as ArrayList<ShIdea>).toMutableList()
        }
        //Las ideas con un tipo desconocido pasan al sombrero blanco
        ideasList
                        .filterNot {
                            // These six keys are the only types the share text and PDF sections
                            // read, so an idea with any other type would otherwise vanish from
                            // both exports.
                            it.type in listOf("xxxWHITExxx", "xxxREDxxx",
                                "xxxBLACKxxx", "xxxGREENxxx", "xxxYELLOWxxx",
                                "xxxBLUExxx")
                        }
                        .forEach { it.type = "xxxWHITExxx" }
    }

    /**
     * Makes numbers unique before sorting: the first idea holding a number keeps it and every
     * later idea with the same number is renumbered.
     */
    override fun orderIdeas() {
        //Hay que asegurarse de que no haya ideas con el mismo número
        var newNumber = 1

        //Toma el último número distinto de cero, o uno si no lo hay.
        for (l in ideasList.lastIndex downTo 0) {
            // Scanning from the end makes the last non-zero number the counter start; zeros are
            // skipped, and an all-zero list starts the counter at 1.
            if (ideasList[l].number != 0) {
                newNumber = ideasList[l].number
                break
            }
        }

        //Asigna nuevos valores
        for ((k, i) in ideasList.withIndex()) {
            // Every other idea sharing i's number gets the next unused counter value. Example:
            // numbers [0, 0, 5] start the counter at 5 and become [0, 6, 5].
            for (j in 0..ideasList.lastIndex) {
                if (k != j)
                    if (i.number == ideasList[j].number) {
                        // Skips every value already in use, so a renumbered idea can never collide
                        // with an idea that is checked later in the loop.
                        while (ideasList.any { it.number == newNumber }) newNumber++
                        ideasList[j].number = newNumber
                        newNumber++
                    }
            }
        }

        //Reordena según el número de línea
        if (ideasList.size > 1)
            // After renumbering no two numbers are equal, so this sort gives one strict order by
            // number.
            ideasList.sortBy { it.number }
    }

    override fun getIdeasList(): Any? {
        // Returns the live list, not a copy, so callers see later edits made here.
        return ideasList
    }

    /**
     * The number is the key: a match with empty text deletes that idea, a match with text replaces
     * it at the same index, and no match with text appends it at the end without sorting; an empty
     * idea with an unknown number changes nothing and leaves guardado as it is.
     */
    fun setListIdea(newIdea: ShIdea) {
        for (i in ideasList) {
            if (i.number == newIdea.number) {
                if (newIdea.idea.isEmpty()) {
                    ideasList.remove(i)
                } else {
                    ideasList[ideasList.indexOf(i)] = newIdea
                }
                guardado = false
                // Returning right after remove also stops the for loop before its iterator
                // advances over a changed ArrayList, which would throw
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
     * Example with numbers [1, 2, 3]: idea 2 gives index 1; unknown idea 7 is above the last
     * number and gives 2; unknown idea 0 gives 0. The last-element check assumes the list is
     * sorted ascending.
     */
    fun updateListPosition(idea: ShIdea) {
        //Calcula la posición del Java.util.List según el número
        val newIdea = ideasList.filter {
            it.number == idea.number
        }
        when {
            // With one idea or none, an unmatched number always lands on 0, which is also the last
            // index of a one-item list.
            newIdea.isEmpty() -> if (ideasList.size > 1 &&
                ideasList[ideasList.size - 1].number < idea.number) {
                listPosition = ideasList.size - 1
            } else {
                listPosition = 0
            }
            else -> listPosition = ideasList.indexOf(newIdea[0])
        }
        // This check runs last, so an idea with empty text or a negative number yields -5 even
        // when a matching idea was found.
        if (idea.idea.isEmpty() || idea.number < 0) listPosition = -5
    }

    /**
     * Builds the share body only from saved state; sections run white, red, black, yellow, green,
     * blue, each as an indented localized name and explanation, then one dash-prefixed line per
     * idea or a placeholder line, then a blank line.
     */
    fun compartirArchivo() {
        if (!guardado) {
            mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
        } else {
            // groupBy keeps list order within each type, so ideas appear in number order whenever
            // ideasList is sorted.
            val ideasByType = ideasList.groupBy { it.type }.mapValues { item -> item.value.toList() }
            
            // Row 0: Título del Tema
            val title = mView?.context?.getString(R.string.seis_sombreros) + ": $mTopic"
            // With an empty topic the title ends in ": -" instead of a bare colon.
            var fullText = if (mTopic.isEmpty()) {
                "$title-\n\n"
            } else {
                "$title\n\n"
            }

            // 1. Sombrero Blanco
            fullText += "    ${mView?.context?.getString(R.string.sombrero_blanco)}: ${mView?.context?.getString(R.string.explica_blanco)}\n"
            val whiteIdeas = ideasByType["xxxWHITExxx"]
            if (whiteIdeas.isNullOrEmpty()) {
                fullText += "-${mView?.context?.getString(R.string.aun_sin_ideas_en_sombrero)}\n"
            } else {
                whiteIdeas.forEach { idea -> fullText += "-${idea.idea}\n" }
            }
            fullText += "\n"

            // 2. Sombrero Rojo
            fullText += "    ${mView?.context?.getString(R.string.sombrero_rojo)}: ${mView?.context?.getString(R.string.explica_rojo)}\n"
            val redIdeas = ideasByType["xxxREDxxx"]
            if (redIdeas.isNullOrEmpty()) {
                fullText += "-${mView?.context?.getString(R.string.aun_sin_ideas_en_sombrero)}\n"
            } else {
                redIdeas.forEach { idea -> fullText += "-${idea.idea}\n" }
            }
            fullText += "\n"

            // 3. Sombrero Negro
            fullText += "    ${mView?.context?.getString(R.string.sombrero_negro)}: ${mView?.context?.getString(R.string.explica_negro)}\n"
            val blackIdeas = ideasByType["xxxBLACKxxx"]
            if (blackIdeas.isNullOrEmpty()) {
                fullText += "-${mView?.context?.getString(R.string.aun_sin_ideas_en_sombrero)}\n"
            } else {
                blackIdeas.forEach { idea -> fullText += "-${idea.idea}\n" }
            }
            fullText += "\n"

            // 4. Sombrero Amarillo
            fullText += "    ${mView?.context?.getString(R.string.sombrero_amarillo)}: ${mView?.context?.getString(R.string.explica_amarillo)}\n"
            val yellowIdeas = ideasByType["xxxYELLOWxxx"]
            if (yellowIdeas.isNullOrEmpty()) {
                fullText += "-${mView?.context?.getString(R.string.aun_sin_ideas_en_sombrero)}\n"
            } else {
                yellowIdeas.forEach { idea -> fullText += "-${idea.idea}\n" }
            }
            fullText += "\n"

            // 5. Sombrero Verde
            fullText += "    ${mView?.context?.getString(R.string.sombrero_verde)}: ${mView?.context?.getString(R.string.explica_verde)}\n"
            val greenIdeas = ideasByType["xxxGREENxxx"]
            if (greenIdeas.isNullOrEmpty()) {
                fullText += "-${mView?.context?.getString(R.string.aun_sin_ideas_en_sombrero)}\n"
            } else {
                greenIdeas.forEach { idea -> fullText += "-${idea.idea}\n" }
            }
            fullText += "\n"

            // 6. Sombrero Azul
            fullText += "    ${mView?.context?.getString(R.string.sombrero_azul)}: ${mView?.context?.getString(R.string.explica_azul)}\n"
            val blueIdeas = ideasByType["xxxBLUExxx"]
            if (blueIdeas.isNullOrEmpty()) {
                fullText += "-${mView?.context?.getString(R.string.aun_sin_ideas_en_sombrero)}\n"
            } else {
                blueIdeas.forEach { idea -> fullText += "-${idea.idea}\n" }
            }
            fullText += "\n"

            // The getModified text follows all six sections, and the whole body goes to shareFile
            // under the current file name.
            fullText += getModified()
            
            FileOperations.shareFile(mView?.context, mFileName, fullText)
        }
    }

    /**
     * Uses the same save gate as compartirArchivo before handing the lines to exportToPdf.
     */
    fun exportToPDF() {
        if (guardado) {
            exportToPdf(getPDFLines())
        } else {
            mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
        }
    }

    /**
     * Each section yields a SECTION_HEADER carrying the raw type key, at least one IDEA line and a
     * SEPARATOR with empty text, so even an empty list gives 18 lines. Sections run white, red,
     * yellow, black, green, blue, so yellow comes before black here but after it in the share
     * text.
     */
    fun getPDFLines(): List<PDFIdeaLine> {
        val list: MutableList<PDFIdeaLine> = mutableListOf()
        val ideasByType = ideasList.groupBy { it.type }.mapValues { item -> item.value.toList() }

        // 1. Sombrero Blanco
        list.add(PDFIdeaLine(PDFIdeaLine.LineType.SECTION_HEADER, "xxxWHITExxx"))
        val whiteIdeas = ideasByType["xxxWHITExxx"]
        if (whiteIdeas.isNullOrEmpty()) {
            // Without a view or context the placeholder becomes an empty IDEA line rather than
            // being dropped, which keeps three lines per empty section.
            val noIdeas = mView?.context?.getString(R.string.aun_sin_ideas_en_sombrero) ?: ""
            list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, noIdeas))
        } else {
            whiteIdeas.forEach { idea -> list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, idea.idea)) }
        }
        list.add(PDFIdeaLine(PDFIdeaLine.LineType.SEPARATOR, ""))

        // 2. Sombrero Rojo
        list.add(PDFIdeaLine(PDFIdeaLine.LineType.SECTION_HEADER, "xxxREDxxx"))
        val redIdeas = ideasByType["xxxREDxxx"]
        if (redIdeas.isNullOrEmpty()) {
            val noIdeas = mView?.context?.getString(R.string.aun_sin_ideas_en_sombrero) ?: ""
            list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, noIdeas))
        } else {
            redIdeas.forEach { idea -> list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, idea.idea)) }
        }
        list.add(PDFIdeaLine(PDFIdeaLine.LineType.SEPARATOR, ""))

        // 3. Sombrero Amarillo
        list.add(PDFIdeaLine(PDFIdeaLine.LineType.SECTION_HEADER, "xxxYELLOWxxx"))
        val yellowIdeas = ideasByType["xxxYELLOWxxx"]
        if (yellowIdeas.isNullOrEmpty()) {
            val noIdeas = mView?.context?.getString(R.string.aun_sin_ideas_en_sombrero) ?: ""
            list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, noIdeas))
        } else {
            yellowIdeas.forEach { idea -> list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, idea.idea)) }
        }
        list.add(PDFIdeaLine(PDFIdeaLine.LineType.SEPARATOR, ""))

        // 4. Sombrero Negro
        list.add(PDFIdeaLine(PDFIdeaLine.LineType.SECTION_HEADER, "xxxBLACKxxx"))
        val blackIdeas = ideasByType["xxxBLACKxxx"]
        if (blackIdeas.isNullOrEmpty()) {
            val noIdeas = mView?.context?.getString(R.string.aun_sin_ideas_en_sombrero) ?: ""
            list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, noIdeas))
        } else {
            blackIdeas.forEach { idea -> list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, idea.idea)) }
        }
        list.add(PDFIdeaLine(PDFIdeaLine.LineType.SEPARATOR, ""))

        // 5. Sombrero Verde
        list.add(PDFIdeaLine(PDFIdeaLine.LineType.SECTION_HEADER, "xxxGREENxxx"))
        val greenIdeas = ideasByType["xxxGREENxxx"]
        if (greenIdeas.isNullOrEmpty()) {
            val noIdeas = mView?.context?.getString(R.string.aun_sin_ideas_en_sombrero) ?: ""
            list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, noIdeas))
        } else {
            greenIdeas.forEach { idea -> list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, idea.idea)) }
        }
        list.add(PDFIdeaLine(PDFIdeaLine.LineType.SEPARATOR, ""))

        // 6. Sombrero Azul
        list.add(PDFIdeaLine(PDFIdeaLine.LineType.SECTION_HEADER, "xxxBLUExxx"))
        val blueIdeas = ideasByType["xxxBLUExxx"]
        if (blueIdeas.isNullOrEmpty()) {
            val noIdeas = mView?.context?.getString(R.string.aun_sin_ideas_en_sombrero) ?: ""
            list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, noIdeas))
        } else {
            blueIdeas.forEach { idea -> list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, idea.idea)) }
        }
        list.add(PDFIdeaLine(PDFIdeaLine.LineType.SEPARATOR, ""))

        // toList returns a read-only copy, so later changes to the builder list do not alter the
        // returned lines.
        return list.toList()
    }

    /**
     * The ideasList parameter shadows the field, so only the passed list is read and sorted in
     * place; a fileIdea that is not a ShIdea, or a list that is not a non-empty ArrayList, returns
     * fileIdea unchanged.
     */
    override fun getNextIdea(fileIdea: Any, ideasList: Any?): Any? {
        var newItem: Any = fileIdea
        if (fileIdea is ShIdea && ideasList is ArrayList<*>) {
            if (ideasList.isNotEmpty()) {
                val aIdeasList = ideasList as ArrayList<ShIdea>
                if (aIdeasList.size > 1) aIdeasList.sortBy { it.number }
                val maxNumber = aIdeasList[aIdeasList.lastIndex].number
                // nextNumber is the larger of the list size and the highest number plus one.
                // Example: numbers [0, 1, 5] give 6; numbers [0, 0, 0, 0] give 4.
                val nextNumber = if (maxNumber + 1 < ideasList.size) ideasList.lastIndex + 1 else maxNumber + 1
                // fileIdea keeps its own number only when that number is above nextNumber;
                // otherwise a new ShIdea with the same text and type takes nextNumber.
                newItem = if (nextNumber < fileIdea.number) newItem else ShIdea(nextNumber, fileIdea.idea, fileIdea.type)
            }
        }
        return newItem
    }

    /**
     * Needs at least one idea after reloading, since ideasList.last() throws on an empty list.
     * After sorting, listPosition points at the first idea holding the highest number, or is -5 if
     * that last idea is empty or negative-numbered.
     */
    override fun ideaAddedSuccess(data: FileData) {
        linesToList(data)
        if (ideasList.size > 1) ideasList.sortBy { it.number }
        updateListPosition(ideasList.last())
        mView?.launchListFragment()
        mView?.dialog?.hide()
    }

    /**
     * Counts without touching ideasList; any value that is neither an Array nor an ArrayList, null
     * included, counts as 0.
     */
    override fun getNumberOfIdeas(data: FileData): Int {
        return when (data.ideas) {
            is Array<*> -> (data.ideas as Array<ShIdea>).size
            is ArrayList<*> -> (data.ideas as ArrayList<ShIdea>).size
            else -> 0
        }
    }

    /**
     * Sorts before reloadIdeasList runs so the list is already in number order, then records that
     * same list object as the last saved ideas.
     */
    override fun updateReloadedIdeas(data: FileData) {
        linesToList(data)
        if (ideasList.size > 1) ideasList.sortBy { it.number }
        mView?.reloadIdeasList()
        mLastSavedFileData.ideas = ideasList
    }

}
