package es.pelvifen.creativity.views.techniques.writetext.view

import com.google.gson.Gson

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.PDFIdeaLine
import es.pelvifen.creativity.model.ideaslists.TxIdea
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.Techniques

/**
 * Presentador del Fragment Tx.
 */
class TxPresenter: TechBasePresenter() {

    internal var ideasList: MutableList<TxIdea> = mutableListOf()

    override fun linesToList(data: FileData) {
        // Ideas may arrive as an array or as an ArrayList; any other type, or null, leaves the
        // current list unchanged. Both branches copy into a new mutable list.
        when (data.ideas) {
            is Array<*> -> {
                @Suppress("UNCHECKED_CAST")
                this.ideasList = (data.ideas as Array<TxIdea>).toMutableList()
            }
            is ArrayList<*> -> {
                @Suppress("UNCHECKED_CAST")
                this.ideasList = (data.ideas as ArrayList<TxIdea>).toMutableList()
            }
        }
    }

    override fun orderIdeas() {
        // obtener el siguiente idea número a colocar cuando hayan números repetidos
        var nextNumber = 1
        // Renumbering starts from the last nonzero number in the list, or from 1 when the list is
        // empty or all numbers are zero.
        for (i in this.ideasList.lastIndex downTo 0) {
            if (this.ideasList[i].number != 0) {
                nextNumber = this.ideasList[i].number
                break
            }
        }
        // With numbers [1,2,2,3], nextNumber starts at 3. The second 2 skips the used 3 and
        // becomes 4, giving [1,2,4,3] before the sort.
        for (i in this.ideasList.indices) {
            // buscar ideas con el mismo número
            val idea = this.ideasList[i]
            for (j in this.ideasList.indices) {
                if (i != j && idea.number == this.ideasList[j].number) {
                    while (this.ideasList.any { it.number == nextNumber }) nextNumber++
                    this.ideasList[j].number = nextNumber
                    nextNumber++
                }
            }
        }
        if (this.ideasList.size > 1) {
            this.ideasList.sortBy { it.number }
        }
    }

    public override fun getIdeasList(): Any? {
        return this.ideasList
    }

    public override fun getNumberOfIdeas(data: FileData): Int {
        return 0
    }

    override fun updateReloadedIdeas(data: FileData) {

    }

    override fun ideaAddedSuccess(data: FileData) { }

    override fun getNextIdea(fileIdea: Any, ideasList: Any?): Any? {
        return 0
    }

    /**
     * Añadir una nueva idea a la lista de ideas del fichero cuando se está añadiendo texto.
     * @param newIdea TxIdea Objeto de datos con la nueva idea añadida o modificada.
     */
    fun setListIdea(newIdea: TxIdea) {
        var modified = false
        for (idea in this.ideasList) {
            if (idea.number == newIdea.number) {
                // Empty text deletes the stored idea with that number instead of replacing it.
                if (newIdea.writtenText.isEmpty()) {
                    // The break right after the removal is required, because continuing the
                    // for-each after remove would throw ConcurrentModificationException.
                    this.ideasList.remove(idea)
                }else {
                    this.ideasList[this.ideasList.indexOf(idea)] = newIdea
                }
                this.guardado = false
                modified = true
                break
            }
        }
        // An empty idea with an unknown number changes nothing and leaves guardado as it was.
        if (!modified) {
            // Si la idea es nueva la añadimos a la listaIdeas cuando no esté vacía.
            if (!newIdea.writtenText.isEmpty()) {
                this.ideasList.add(newIdea)
                this.guardado = false
            }
        }
    }

    /**
     * Compartir el fichero.
     *
     * Escritura del texto desde la lista de ideas en una sola línea unida por saltos de línea,
     * seguida de la información de modificación.
     */
    fun compartirArchivo() {
        // Sharing is only allowed once saved, so the shared text matches the file.
        if (this.guardado) {
            // The text is "label: topic", or "label: -" when the topic is empty. A blank line
            // follows, then one line per idea with a placeholder for empty text, then a blank line
            // and the modification info.
            var textLines = "${mView?.context?.getString(R.string.texto)}: $mTopic"
            if (this.mTopic.isEmpty()) {
                textLines = "$textLines-"
            }
            textLines = "$textLines\n\n"
            if (this.ideasList.isNotEmpty()) {
                for (idea in ideasList) {
                    if (idea.writtenText.isEmpty()) {
                        textLines =
                            "$textLines${mView?.context?.getString(R.string.aun_sin_texto)}\n"
                    }else {
                        textLines = "$textLines${idea.writtenText}\n"
                    }
                }
            }else {
                textLines = "$textLines${mView?.context?.getString(R.string.aun_sin_texto)}\n"
            }
            textLines = "$textLines\n"
            textLines = "$textLines${getModified()}"
            FileOperations.shareFile(mView?.context, this.mFileName, textLines)
        }else {
            mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
        }
    }

    /**
     * Se genera el PDF si el fichero está guardado.
     */
    fun exportToPDF() {
        if (this.guardado) {
            exportToPdf(pdfLines)
        }else {
            mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
        }
    }

    /**
     * Generar las líneas de texto del PDF.
     * @return List Lista de tipo clase con las líneas de texto preparadas.
     */
    val pdfLines: List<PDFIdeaLine>
        get() {
            // The list always holds at least one line, using the placeholder when there are no
            // ideas.
            val list = mutableListOf<PDFIdeaLine>()
            if (this.ideasList.isEmpty()) {
                list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA,
                    mView?.context?.getString(R.string.aun_sin_texto).toString()))
            }else {
                for (idea in this.ideasList) {
                    if (idea.writtenText.isEmpty()) {
                        list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA,
                            mView?.context?.getString(R.string.aun_sin_texto).toString()))
                    }else {
                        list.add(PDFIdeaLine(PDFIdeaLine.LineType.IDEA, idea.writtenText))
                    }
                }
            }
            return list.toList()
        }

    /**
     * Guardado temporal del texto mientras se escribe para
     * evitar pérdidas de información.
     */
    fun saveTemporalText(idea: TxIdea) {
        var topic = this.mTopic
        @Suppress("UNCHECKED_CAST")
        val ideasList = ArrayList(this.getIdeasList() as ArrayList<TxIdea>)
        // Number -1 marks the topic text; any other idea always goes into slot 0 of a copy, so
        // the live list keeps only confirmed edits.
        if (idea.number == -1) {
            topic = idea.writtenText
        }else {
            if (ideasList.isEmpty()) {
                ideasList.add(idea)
            }else {
                ideasList[0] = idea
            }
        }
        val fileData = FileData(this.mLastSavedFileData.app,
            Techniques.getKeyByTechnique(this.mTechName),
            this.mFileName, topic, this.mYourWords, ideasList,
            this.mLastSavedFileData.lastmodified, this.mLastSavedFileData.onlinemodified,
            this.mLastSavedFileData.creationdate, this.mLastSavedFileData.databaseKey
        )
        // The whole FileData goes to preferences as JSON, reusing the metadata of the last save.
        val fileDataString: String = Gson().toJson(fileData)
        AppData.prefs?.temporalData = fileDataString
    }

}
