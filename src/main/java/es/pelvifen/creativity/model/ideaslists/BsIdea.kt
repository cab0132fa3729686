/*
 * Models one brainstorming idea with its number, text and a rates string. The Exclude-marked idea
 * getter returns an empty string when the stored text is null or empty. The companion either
 * rebuilds an idea from a database map or parses an old text file into a FileData, which txtToCrty
 * hands to LoadJsonData.createJson.
 */
package es.pelvifen.creativity.model.ideaslists

import android.content.Context

import com.google.firebase.database.Exclude
import com.google.gson.annotations.SerializedName

import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.DateOperations
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.txtToCrty.ChangeFileFormat

import java.io.Serializable

class BsIdea(var number: Int, @SerializedName("idea") var _idea: String?, var rates: String) : Serializable {

    var idea: String
        @Exclude get() = if (_idea.isNullOrEmpty()) "" else _idea as String
        set(idea) { _idea = idea }

    companion object {
        /**
         * Reads backing field names as keys; a missing number becomes the text "null" and toInt
         * throws.
         */
        fun hasMapToClass(hashMap: HashMap<String, Any>): BsIdea {
            return BsIdea("${hashMap["number"]}".toInt(), "${hashMap["_idea"]}", "${hashMap["rates"]}")
        }
        fun txtToCrty(context: Context, oldFileName: String, newFileName: String) =
                LoadJsonData.createJson(loadTxtData(context, oldFileName, newFileName))
        /**
         * The first line holds "Brainstorming: <title>" and the last holds the modified date;
         * ideas sit between the two header lines and the two footer lines.
         */
        fun loadTxtData(context: Context, oldFileName: String, newFileName: String): FileData {
            var title = "-"
            val listIdeas = mutableListOf<BsIdea>()
            var lastReviewDate = ""
            val fileLines: List<String> = FileOperations.getFileLines(context,
                oldFileName, true , false)

            if (fileLines.size > 0) {
                title = fileLines[0].replace("Brainstorming: ", "")
                if (title == "-") title = ""
                lastReviewDate = DateOperations.normalizeStringData(
                    ChangeFileFormat.removeModifiedText(fileLines[fileLines.size - 1]))
                if (fileLines.size > 4) {
                    val listLines = fileLines.subList(2, fileLines.size - 2)
                    var index = 0
                    for (iterIdea in listLines) {
                        var ideaStr = iterIdea
                        // Empty lines are skipped and do not advance index, so ideas are numbered
                        // 0, 1, 2 in the order of the non-empty lines.
                        if (ideaStr.length > 0) {
                            if (ideaStr.contains(".- "))
                                // Strips the numbering prefix up to and including the first ".- ".
                                ideaStr = ideaStr.substring(ideaStr.indexOf(".- ") + 3)
                            if (!ideaStr.contains("xxRATE:"))
                                listIdeas.add(BsIdea(index, ideaStr, ""))
                            else {
                                // For example, "Idea xxRATE:5xx" splits into "Idea " and "5xx",
                                // giving rates "5"; any parts after a second marker are dropped.
                                val arrIdeaComp = ideaStr.split("xxRATE:")
                                listIdeas.add(BsIdea(index, arrIdeaComp[0], arrIdeaComp[1].replace("xx", "")))
                            }
                            index++
                        }
                    }
                }
            }

            return FileData(JsonKeys.APP_NAME, JsonKeys.TEC_BS, newFileName, title, "",
                listIdeas, lastReviewDate, "", null, "")
        }
    }
}
