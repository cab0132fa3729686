/*
 * Keeps an attributes technique as a list of AtIdea, where each attribute holds its own
 * improvements. linesToList loads the list from FileData, orderIdeas fixes duplicate attribute
 * numbers and sorts attributes and their improvements, and setListIdea applies single edits from
 * the view. Any change made through setListIdea sets the inherited guardado flag to false.
 * compartirArchivo and exportToPDF turn the same list into share text or PDF lines, and they only
 * do so once guardado is true; otherwise they show a snackbar.
 */
package es.pelvifen.creativity.views.techniques.attributes.view

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.PDFIdeaLine
import es.pelvifen.creativity.model.ideaslists.AtIdea
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.datafiles.FileOperations

class AtPresenter : TechBasePresenter() {

    internal var ideasList: MutableList<AtIdea> = ArrayList() //Lista con las mejoras, agrupadas en los atributos

    override fun getIdeasList(): Any? = ideasList

    @Suppress("UNCHECKED_CAST")
    override fun linesToList(data: FileData) {
        val datos = data.ideas

        //Se verifica si es array o si es array list
        if (datos is Array<*>) {
            // Both branches copy into a new mutable list. If ideas is neither an array nor an
            // ArrayList, the current list stays unchanged.
            ideasList = (data.ideas as Array<AtIdea>).toMutableList()
        } else if (datos is ArrayList<*>) {
            ideasList = (data.ideas as ArrayList<AtIdea>).toMutableList()
        }
    }

    override fun orderIdeas() {
        // Takes the last nonzero number from the end of the list, which is not always the largest.
        // For [1,1,2] this is 2. It stays 1 when the list is empty or every number is 0.
        var numIdeaMayor = 1

        //Se obtiene el número de la última idea numerada
        for (i in ideasList.indices.reversed()) {
            if (ideasList[i].number != 0) {
                numIdeaMayor = ideasList[i].number
                break
            }
        }

        var atrib = 0
        // atrib is the one-based position of x, so atrib-1 skips comparing x with itself. The
        // other element of a duplicate pair is renumbered, not x. Example: [1,1,2] starts from 2,
        // the while loop moves to 3 because 2 is taken, and index 1 becomes 3, giving [1,3,2].
        for (x in ideasList) {
            atrib++
            if (ideasList.isNotEmpty()) {
                for (i in ideasList.indices) {
                    if ((atrib - 1) != i) {
                        if (x.number == ideasList[i].number) {
                            //si el uno es igual al otro, se actualiza el i con un número libre
                            while (ideasList.any { it.number == numIdeaMayor }) numIdeaMayor++
                            ideasList[i].number = numIdeaMayor
                            numIdeaMayor++
                        }
                    }
                }
            }
        }
        if (ideasList.size > 1) {
            // Sorting by number turns the example into [1,2,3].
            ideasList.sortBy { it.number }
        }
        for (i in ideasList) {
            // Replaces each improvements list with a new list sorted by impNum.
            i.improvementsList = i.improvementsList.sortedWith(compareBy { it.impNum })
        }
    }

    override fun getNextIdea(fileIdea: Any, ideasList: Any?): Any? = 0

    override fun getNumberOfIdeas(data: FileData): Int = 0

    override fun ideaAddedSuccess(data: FileData) {}

    override fun updateReloadedIdeas(data: FileData) {}

    /**
     * A null impr means the attribute itself is edited. Both paths find the attribute by number,
     * and blank text deletes the entry instead of storing it.
     */
    fun setListIdea(impr: AtIdea.Improvement?, atrib: AtIdea) {
        //Se verifica si es una mejora, o un atributo
        if (impr == null) {
            var existe = false
            //es un atributo

            //Se comprueba si se está modificando el texto de un atributo
            for (i in ideasList) {
                if (i.number == atrib.number) {
                    existe = true
                    //Si el atributo está en blanco, se borra
                    if (atrib.attribute.isEmpty()) {
                        // Removing inside the for-each is only allowed because break follows at
                        // once. Another iteration would throw ConcurrentModificationException.
                        ideasList.remove(i)
                    } else {
                        ideasList[ideasList.indexOf(i)] = atrib
                    }
                    guardado = false
                    break
                }
            }

            //Si no existía, y no está en blanco, se añade
            if (!existe && atrib.attribute.isNotEmpty()) {
                ideasList.add(atrib)
                guardado = false
            }
        } else {
            //es una mejora

            //Se comprueba si se está modificando el texto de una mejora
            for (i in ideasList) {
                if (i.number == atrib.number) {

                    // Edits a copy and then assigns it back, so the attribute's own list is never
                    // changed in place.
                    val mejoras = ArrayList(i.improvementsList)
                    for (j in mejoras) {
                        if (j.impNum == impr.impNum) {
                            //Si la mejora está en blanco, se borra
                            if (impr.improvement.isEmpty()) {
                                // Removing from mejoras while looping over it only works because
                                // return follows without another iteration.
                                mejoras.remove(j)
                            } else {
                                mejoras[mejoras.indexOf(j)] = impr
                            }
                            ideasList[ideasList.indexOf(i)].improvementsList = ArrayList(mejoras)
                            guardado = false
                            return
                        }
                    }

                    //Si no existía, y no está en blanco, se añade
                    if (impr.improvement.isNotEmpty()) {
                        mejoras.add(impr)
                        ideasList[ideasList.indexOf(i)].improvementsList = ArrayList(mejoras)
                        guardado = false
                    }
                }
            }
        }
    }

    fun compartirArchivo() {
        if (guardado) {
            var message = mView?.context?.getString(R.string.atributos_mejoras) + ": " + mTopic
            // An empty topic is shown as "-".
            message += if (mTopic.isEmpty()) "-" else ""

            message += "\n\n"
            if (ideasList.isEmpty()) {
                message += mView?.context?.getString(R.string.aun_sin_atributos) + "\n\n"
            } else {
                // Each attribute gets an indented line, then one "-" line per improvement or a
                // placeholder, then a blank line.
                for (atrib in ideasList) {
                    message += "    " + atrib.attribute + "\n"
                    if (atrib.improvementsList.isNotEmpty()) {
                        for (mejora in atrib.improvementsList) {
                            message += "-" + mejora.improvement + "\n"
                        }
                    } else {
                        message += "-" + mView?.context?.getString(R.string.aun_sin_mejoras) + "\n"
                    }
                    message += "\n"
                }
            }
            // The getModified() text goes after all attributes, at the end of the message.
            message += getModified()
            FileOperations.shareFile(mView?.context, mFileName, message)
        } else
            mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
    }

    fun exportToPDF() {
        if (guardado) exportToPdf(getPDFLines())
        else mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
    }

    /**
     * Uses the same layout as the share text: an ATTRIBUTE line, IDEA lines, and a SEPARATOR per
     * attribute. An empty list gives a single IDEA placeholder.
     */
    fun getPDFLines(): List<PDFIdeaLine> {

        val pdfLines = mutableListOf<PDFIdeaLine>()

        if (ideasList.isEmpty()) {
            pdfLines.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, mView?.context?.getString(R.string.aun_sin_atributos).toString()))
        } else {
            ideasList.forEach { at ->
                pdfLines.add(PDFIdeaLine(PDFIdeaLine.LineType.ATTRIBUTE, "    " + at.attribute))
                if (at.improvementsList.isNotEmpty()) {
                    at.improvementsList.forEach { bm ->
                        pdfLines.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, bm.improvement))
                    }
                } else pdfLines.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, mView?.context?.getString(R.string.aun_sin_mejoras) ?: ""))
                pdfLines.add(PDFIdeaLine(PDFIdeaLine.LineType.SEPARATOR, ""))
            }
        }
        // Returns a read-only copy of the built lines.
        return pdfLines.toList()
    }
}
