package es.pelvifen.creativity.views.techniques.brainstorming.evaluation.view

import es.pelvifen.creativity.base.TechBasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.ideaslists.BsIdea

class BsEvaluationPresenter : TechBasePresenter() {

    internal var ideasList: MutableList<BsIdea> = ArrayList()

    override fun linesToList(data: FileData) {
        // Copies the ideas into a new mutable list. Any other type leaves ideasList as it was.
        when (data.ideas) {
            is Array<*> -> ideasList = (data.ideas as Array<BsIdea>).toMutableList()
            is ArrayList<*> ->                 ideasList = (data.ideas as ArrayList<BsIdea>).toMutableList()

        }


    }

    /**
     * Gives each idea that shares its number with another a fresh number, then sorts. Numbering
     * resumes after the highest number, or from 1 if there is none, so a fresh number is never
     * one in use. For numbers [1,2,2] the counter starts at 3, so the result is [1,2,3].
     */
    override fun orderIdeas() {
        // Ajustamos el numero y evitamos repetidos
        var number = 1
        // partimos del número siguiente al mayor asignado
        if (ideasList.isNotEmpty()) {
            for (i in ideasList.lastIndex downTo 0) {
                if (ideasList[i].number >= number) {
                    number = ideasList[i].number + 1
                }
            }
        }
        for ((position, idea) in ideasList.withIndex()) {
            for (i in 0..ideasList.lastIndex) {
                if (position != i) {
                    if (idea.number == ideasList[i].number) {
                        ideasList[i].number = number
                        number += 1
                    }
                }
                // This runs once per outer pass. Stripping "null" again changes nothing after the
                // first pass.
                ideasList[i].rates = ideasList[i].rates.replace("null", "")
            }
        }

        if (ideasList.size > 1) {
            ideasList.sortBy { it.number }
        }
    }

    override fun getIdeasList(): Any? {
        return ideasList
    }

    fun setListIdea(idea: BsIdea) {
        for (actualIdea in ideasList) {
            if (actualIdea.number == idea.number) {
                if (idea.idea.isEmpty()) {
                    // Returning straight after the removal stops the loop, so the list is not
                    // iterated again after it changes.
                    ideasList.remove(actualIdea)
                }
                actualIdea.idea = idea.idea
                this.guardado = false
                return
            }
        }
        if (idea.idea.isNotEmpty()) {
            ideasList.add(BsIdea(idea.number, idea.idea, ""))
            this.guardado = false
        }
    }

    override fun updateReloadedIdeas(data: FileData) {

    }

    override fun ideaAddedSuccess(data: FileData) {

    }

    /**
     * Gives the length of the longest rates string, or 0 when the list is empty or every rates
     * string is empty.
     */
    fun getEvaluationsNumber(): Int {

        var evaluationsNumber = 0

        for (idea in ideasList) {
            if (idea.rates.length > evaluationsNumber)
                evaluationsNumber = idea.rates.length

        }
        return evaluationsNumber
    }

    override fun getNextIdea(fileIdea: Any, ideasList: Any?): Any? {
        return 0
    }

    override fun getNumberOfIdeas(data: FileData): Int {
        return 0
    }

}
