package es.pelvifen.creativity.views.techniques.brainstorming.view

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.PDFIdeaLine
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.datafiles.FileOperations

/**
 * Presenter of the Brainstorming technique
 */
class BsPresenter : TechBasePresenter(){
    //Local Variables
    internal var ideasList: MutableList<BsIdea>  = arrayListOf()    //List where the loaded Ideas are stored
    /**
     * -5 is the value meaning "no list update needed"; other values are list indexes to scroll to.
     */
    internal var listPosition = -5                                  //Used to tell the "Update List" what idea is added

    /**
     * Transforms the ideas of [data] into a list of [BsIdea] that replaces the ideasList,
     * not saved yet.
     */
    override fun linesToList(data: FileData){
        // Only Array and ArrayList payloads are read; any other type leaves ideasList unchanged.
        if (data.ideas is Array<*>) {
            ideasList = (data.ideas as Array<BsIdea>).toMutableList()
        }else if (data.ideas is ArrayList<*>){
            ideasList = (data.ideas as ArrayList<BsIdea>).toMutableList()
        }
    }

    /**
     * Makes sure the [ideasList] is sorted by number and that no two ideas share a number.
     * Repeated numbers are renumbered starting after the highest number of the list.
     */
    override fun orderIdeas(){
        //Ordena la lista de ideas por su campo número
        var last = 1
        // Starts renumbering after the highest number, or from 1 when every idea is numbered 0.
        for (i in ideasList.lastIndex downTo 0){
            if (ideasList[i].number >= last){
                last = ideasList[i].number + 1
            }
        }
        // A renumbered idea never clashes with another, as no idea has a number that high. For
        // numbers [1,2,2,5]: the second 2 becomes 6, giving [1,2,5,6] once sorted.
        for((xint, xidea) in ideasList.withIndex()){
            for (yint in ideasList.indices){
                if (xint != yint && xidea.number == ideasList[yint].number){
                    ideasList[yint].number = last
                    last ++
                }
            }
        }
        if (ideasList.size > 1){
            ideasList.sortBy { idea -> idea.number }
        }
    }

    override fun getIdeasList(): Any? = ideasList

    /**
     * Alters the specified idea's text.
     *
     * If same number already exists, it is edited, or removed when the new text is empty.
     * Otherwise, if the text is not empty, the idea is added to [ideasList] with its number.
     *
     * @param idea [BsIdea]
     */
    fun setListIdea(idea: BsIdea){
        // Returns after the first match, so the list is not iterated again after the removal.
        for (ideaExisiting in ideasList){
            if (ideaExisiting.number == idea.number){
                if (idea.idea.isEmpty()){
                    ideasList.remove(ideaExisiting) //borra la frase que contiene a la Idea borrada
                }
                ideaExisiting.idea = idea.idea  //edita la idea
                // Any edit or removal marks the file as unsaved, which blocks sharing and PDF
                // export until it is saved.
                guardado = false
                return
            }
        }
        // An empty text with an unknown number adds nothing.
        if (idea.idea.isNotEmpty()) {
            val ideaNew = BsIdea(idea.number, idea.idea, "")
            ideasList.add(ideaNew)
            guardado = false
        }
    }

    /**
     * Get the number of the new idea, and gives [listPosition] the value needed to always scroll
     * to the correct element
     *
     * @param idea [BsIdea]
     */
    fun updateListPosition(idea: BsIdea){
        val list = ideasList.filter { it.number == idea.number }
        if (list.isEmpty()){
            //If numbers do not match, be sure scroll is at the end of the list
            listPosition = when {
                // For numbers [1,2,3] and a new idea 4, this gives index 2, the last row. A list
                // of one idea or a lower number scrolls to 0.
                ideasList.size > 1 && ideasList[ideasList.size - 1].number < idea.number -> ideasList.size - 1
                else -> 0
            }
        }else{
            //Numbers match; scroll to that position of the list
            listPosition = ideasList.indexOf(list[0])
        }
        // Runs last so it overrides any index computed above.
        if(idea.idea.isEmpty() || idea.number < 0){
            //If text of the idea is empty or number is less than 0, send -5 so no updates are done
            listPosition = -5
        }
    }

    /**
     * Comparte las ideas del archivo como texto, una vez guardado.
     * <br></br>Shares the Ideas of the file as text, once it is saved.
     */
    fun compartirArchivo(){
        // Sharing works only on saved data.
        if (!guardado){
            mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
            return
        }
        //Texto donde se van a añadir las ideas
        var text = "${mView?.context?.getString(R.string.brainstorming)}: $mTopic"
        if (mTopic.isEmpty())
            text += "-"
        text += "\n\n"

        /*Revisa cada uno de las ideas de la lista y las pasa a texto*/
        if (ideasList.isEmpty()){
            text += "-${mView?.context?.getString(R.string.aun_sin_ideas)}\n"
        }else{
            var idea = 0
            for (data in ideasList){
                // Lines use the position in the list, not the idea number: numbers [2,7] are
                // shared as "1.- " and "2.- ".
                idea ++
                text += "$idea.- " + data.idea + "\n"
            }
        }

        text += "\n"
        text += getModified()

        FileOperations.shareFile(mView?.context, mFileName, text)
    }

    /**
     * Export created Ideas to printable PDF.
     */
    fun exportToPDF(){
        if (guardado){
            exportToPdf(getPDFLines())
        }else{
            mView?.showSnackBar(SnackText.SAVE_BEFORE_ACTION)
        }
    }

    /**
     * Obtain [List] of [PDFIdeaLine] for an output PDF document, including only the ideas created.
     *
     * @return [List] of the idea lines
     */
    fun getPDFLines(): List<PDFIdeaLine>{
        val listaPDF: MutableList<PDFIdeaLine> = mutableListOf()

        //Si está vacía, setea como un solo texto "aun sin ideas"
        if (ideasList.isEmpty()) {
            listaPDF.add(
                    PDFIdeaLine(
                            PDFIdeaLine.LineType.IDEA,
                            mView?.context?.getString(R.string.aun_sin_ideas).toString()
                    )
            )
        }else {
            //revisa cada una de las ideas de la lista
            var idea = 0
            for (data in ideasList) {
                // Numbered by position, as in the shared text.
                idea++
                listaPDF.add(
                        PDFIdeaLine(
                                PDFIdeaLine.LineType.IDEA,
                                "$idea.- ${data.idea}"
                        )
                )
            }
        }
        return listaPDF.toList()
    }

    /**
     * Obtains the next idea to edit, allowing no ideas to be empty, no matter if
     * there are new of old ideas
     *
     * @param fileIdea [BsIdea]
     * @param ideasList [ArrayList]
     * @return [BsIdea]
     */
    override fun getNextIdea(fileIdea: Any, ideasList: Any?): Any?{
        // Sorts the caller's list in place.
        if (fileIdea is BsIdea && ideasList is ArrayList<*>){
            val list = ideasList as ArrayList<BsIdea>
            //If list is empty the idea is returned as it is
            if (list.isNotEmpty()){
                //Sort list order by idea number
                if (list.size > 1)
                    list.sortBy { it.number }
                //Get last number known
                var last = list[list.size - 1].number
                //If the last number is lower than the list size, number is list size, not idea number
                if (last + 1 < list.size) last = list.size - 1
                //Next possible number is last + 1
                last++
                if (last < (fileIdea).number){
                    return fileIdea
                } else{
                    return BsIdea(last, (fileIdea).idea, (fileIdea).rates)
                }
            }
        }
        return fileIdea
    }

    /**
     * Obtains FileData and do all methods for adding new data to [ideasList], such as
     * ordering them, update position, launch the list Fragment, and dismiss Progress Dialog
     *
     * @param data [FileData]
     */
    override fun ideaAddedSuccess(data: FileData) {
        linesToList(data)
        //Si la lista tiene más de un elemento, se ordena
        if (ideasList.size > 1){
            ideasList.sortBy { idea -> idea.number }
        }
        // Scroll position follows the highest-numbered idea after sorting.
        updateListPosition(ideasList.last())
        mView?.launchListFragment()
        mView?.dialog?.hide()
    }

    /**
     * Obtain number of ideas contained in [data]
     *
     * @param data [FileData]
     * @return [Int]
     */
    override fun getNumberOfIdeas(data: FileData): Int {
        // Any payload other than Array or ArrayList counts as 0 ideas.
        return when (data.ideas) {
            is Array<*> -> (data.ideas as Array<BsIdea>).size
            is ArrayList<*> -> (data.ideas as ArrayList<BsIdea>).size
            else -> 0
        }
    }

    /**
     * When Ideas are Reloaded from file, set them in [ideasList], reload the list of the View
     * and keep them as the last saved data
     *
     * @param data [FileData]
     */
    override fun updateReloadedIdeas(data: FileData) {
        linesToList(data)
        //Si la lista tiene más de un elemento, se ordena
        if (ideasList.size > 1){
            ideasList.sortBy { idea -> idea.number }
        }
        mView?.reloadIdeasList()
        // Assigns the same list object, so later in-place edits to ideasList also show in the
        // saved data until ideasList is replaced.
        mLastSavedFileData.ideas = ideasList
    }
}
