/*
 * Models an attribute-and-improvements list, where each AtIdea is a numbered attribute holding
 * numbered Improvement entries. Nullable underscore fields store the raw values, while the
 * Exclude-marked getters of the plain properties turn null or empty values into an empty string or
 * list and keep those properties out of Firebase mapping. The companion either rebuilds an AtIdea
 * from a database map or parses an old tagged text file line by line. That parse produces a
 * FileData, which txtToCrty hands to LoadJsonData.createJson.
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

class AtIdea(var number: Int,
             @SerializedName("attribute") var _attribute: String?,
             @SerializedName("improvement_list") var _improvementsList: List<Improvement>?) : Serializable {

    var attribute: String
        @Exclude get() = if (_attribute.isNullOrEmpty()) "" else _attribute as String
        set(att) { _attribute = att }

    var improvementsList: List<Improvement>
        @Exclude get() = if (_improvementsList.isNullOrEmpty()) listOf<Improvement>() else _improvementsList as List<Improvement>
        set(improvementsList) { _improvementsList = improvementsList }

    /**
     * impNum is the improvement's position within its attribute, counted from 0 when built by
     * loadTxtData.
     */
    class Improvement(@SerializedName("improvement_number") var impNum: Int,
                      improvement: String?): Serializable {
        @SerializedName("improvement_text") var _improvement: String? = improvement

        var improvement: String
            @Exclude get() = if (_improvement.isNullOrEmpty()) "" else _improvement as String
            set(improvement) { _improvement = improvement }
    }

    companion object {
        // Builds an AtIdea from the map form stored in the database
        fun hasMapToClass(hashMap: HashMap<String, Any>): AtIdea {
            // Keys are the backing field names (_improvementsList, impNum, _improvement), not the
            // SerializedName keys; a missing or non-list value yields an attribute with no
            // improvements.
            val listMap: ArrayList<HashMap<String, Any>>? =
                    hashMap["_improvementsList"] as? ArrayList<HashMap<String, Any>>
            val _improvementsList = mutableListOf<Improvement>()
            if (listMap != null) {
                for (improvement in listMap)
                    // Values are turned into strings before parsing, so a missing number becomes
                    // the text "null" and toInt throws NumberFormatException.
                    _improvementsList.add(Improvement("${improvement["impNum"]}".toInt(),
                            "${improvement["_improvement"]}"))
            }
            return AtIdea("${hashMap["number"]}".toInt(),
                    "${hashMap["_attribute"]}", _improvementsList)
        }
        fun txtToCrty(context: Context, oldFileName: String, newFileName: String) =
                LoadJsonData.createJson(loadTxtData(context, oldFileName, newFileName))
        /**
         * Expects "Attributes and improvements: <name>" on the first line, the modified date on
         * the last line, and tagged body lines between a two-line header and a two-line footer.
         */
        fun loadTxtData(context: Context, oldFileName: String, newFileName: String): FileData {
            val fileLines: List<String> = FileOperations.getFileLines(context,
                    oldFileName, true , false)
            val listAttributes = mutableListOf<AtIdea>()
            var attName = "-"
            var lastReviewDate = ""

            if (fileLines.size>0) {
                attName = fileLines[0].replace("Attributes and improvements: ", "")
                // A lone dash marks an unnamed list, which is stored as an empty name.
                if (attName=="-") attName = ""
                lastReviewDate = DateOperations.normalizeStringData (
                        ChangeFileFormat.removeModifiedText(fileLines[fileLines.size-1]))
                if (fileLines.size > 4) { // If there is at least one line between header and footer
                    // Drops the first two and last two lines; with 6 lines, only indices 2 and 3
                    // remain.
                    val listLines = fileLines.subList(2, fileLines.size - 2)
                    var auxNumImp = 0
                    var auxNumAt = 0
                    var auxImprovements = mutableListOf<Improvement>()
                    var auxAttribute: String?
                    var attribute: AtIdea? = null
                    for (line in listLines){
                        // An attribute line carries the tag of the next expected attribute number,
                        // while an improvement line carries the number of the attribute opened
                        // last. For example, with auxNumAt at 2 an improvement must hold "
                        // xxxIm1xxx". Lines with neither tag, including improvements before any
                        // attribute, are skipped.
                        val atTag = " xxxAt${auxNumAt}xxx"
                        val imTag = " xxxIm${auxNumAt-1}xxx"
                        when {
                            line.contains(atTag) -> {
                                // A new attribute closes the previous one, and a fresh list is
                                // started so the next attribute does not share the improvements
                                // already collected.
                                if (attribute!=null) {
                                    attribute.improvementsList = auxImprovements
                                    listAttributes.add(attribute)
                                    auxNumImp = 0
                                    auxImprovements = mutableListOf<Improvement>()
                                }
                                auxAttribute = line.replace(atTag, "")
                                // The attribute keeps a reference to auxImprovements, so
                                // improvements added after this line still land in it.
                                attribute = AtIdea(auxNumAt, auxAttribute, auxImprovements)
                                auxNumAt++
                            }
                            line.contains(imTag) -> {
                                auxImprovements.add(Improvement(auxNumImp, line.replace(imTag, "")))
                                auxNumImp++
                            }
                        }
                    }
                    // Closes the last attribute, which no later attribute line flushed.
                    if (attribute!=null) attribute.improvementsList = auxImprovements
                    if (attribute!=null) listAttributes.add(attribute)
                }
            }

            return FileData(JsonKeys.APP_NAME, JsonKeys.TEC_AT, newFileName, attName,"",
                listAttributes, lastReviewDate, "", null, "")
        }
    }
}
