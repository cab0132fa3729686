package es.pelvifen.creativity.model.ideaslists

import android.content.Context

import com.google.firebase.database.Exclude
import com.google.gson.annotations.SerializedName

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.DateOperations
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.txtToCrty.ChangeFileFormat

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * Pairs a position number and nullable idea text with a type that holds a ScamperActions key
 * string rather than the enum value; getActionByKey turns that string back into the enum.
 */
class ScIdea(
    var number: Int,
    @SerializedName("idea")
    var _idea: String?,
    var type: String,
) : Serializable {

    /**
     * Returns an empty string when _idea is null; the getter is marked with Firebase's Exclude so
     * only _idea, which Gson stores as "idea", is written.
     */
    var idea: String
        @Exclude get() = _idea ?: ""
        set(value) { _idea = value }

    enum class ScamperActions(val key: String) {
        CHAR_S("xxxSxxx"),      // Substitute
        CHAR_C("xxxCxxx"),      // Combine
        CHAR_A("xxxAxxx"),      // Adapt
        CHAR_M("xxxMxxx"),      // Modify
        CHAR_P("xxxPxxx"),      // Put to other uses
        CHAR_E("xxxExxx"),      // Eliminate
        CHAR_R("xxxRxxx"),      // Reverse
    }

    companion object {
        // Maps each action key to its action
        private val actionsMap: Map<String, ScamperActions> = ScamperActions.values().associateBy { it.key }
        /**
         * The map is built once from the enum, so this is a single lookup that returns null for a
         * type string matching no key.
         */
        fun getActionByKey(key: String): ScamperActions? = actionsMap[key]

        // Method to get image for scamper actions
        fun getActionImageResource(action: ScamperActions) = when (action) {
            // The when covers every enum value, so it needs no else branch, and adding an action
            // fails to compile until a drawable is given here and in the white-background variant
            // below.
            ScamperActions.CHAR_S -> R.drawable.sc_sigla_s
            ScamperActions.CHAR_C -> R.drawable.sc_sigla_c
            ScamperActions.CHAR_A -> R.drawable.sc_sigla_a
            ScamperActions.CHAR_M -> R.drawable.sc_sigla_m
            ScamperActions.CHAR_P -> R.drawable.sc_sigla_p
            ScamperActions.CHAR_E -> R.drawable.sc_sigla_e
            ScamperActions.CHAR_R -> R.drawable.sc_sigla_r
        }
        fun getActionWhiteBGImageResource(action: ScamperActions) = when (action) {
            ScamperActions.CHAR_S -> R.drawable.sc_sigla_s_white_bg
            ScamperActions.CHAR_C -> R.drawable.sc_sigla_c_white_bg
            ScamperActions.CHAR_A -> R.drawable.sc_sigla_a_white_bg
            ScamperActions.CHAR_M -> R.drawable.sc_sigla_m_white_bg
            ScamperActions.CHAR_P -> R.drawable.sc_sigla_p_white_bg
            ScamperActions.CHAR_E -> R.drawable.sc_sigla_e_white_bg
            ScamperActions.CHAR_R -> R.drawable.sc_sigla_r_white_bg
        }

        // Convert a HashMap to this class
        fun hasMapToClass(hashMap: HashMap<String, Any>): ScIdea {
            // A missing key becomes the text "null": toInt then throws, while a missing idea or
            // type is stored as the string "null".
            val newNumber = hashMap["number"].toString().toInt()
            val newIdea = hashMap["_idea"].toString()
            val newType = hashMap["type"].toString()

            return ScIdea(number = newNumber, _idea = newIdea, type = newType)
        }

        // Convert text file data to a JSON string
        fun txtToCrty(context: Context, oldFileName: String, newFileName: String): String {
            val fileIdeasData = loadTxtData(context, oldFileName, newFileName)
            return LoadJsonData.createJson(fileIdeasData)
        }

        // Load text data to a FileData
        fun loadTxtData(context: Context, oldFileName: String, newFileName: String): FileData {
            val fileLines = FileOperations.getFileLines(context, oldFileName,
                true, false
            )

            // Data to get
            var fileAppName = JsonKeys.APP_NAME
            // Static words are never read from the text file; they keep this default.
            var fileTecName = JsonKeys.TEC_SC
            var fileName = newFileName
            var fileRandomWords = "-"
            var fileStaticWords = ""
            val fileIdeas = ArrayList<ScIdea>()
            var fileLastModif = ""

            // Get the data from each line
            if (fileLines.size > 0) {
                // Line [0] = SCAMPER: <chars>
                val lineSChars = fileLines[0].replace("SCAMPER: ", "")
                // A "-" line means no letters and is stored as empty; the "-" default remains only
                // for a file with no lines.
                fileRandomWords = if (lineSChars == "-") "" else lineSChars

                // Last line = modification date
                val lastModif = fileLines[(fileLines.size - 1)]
                val lastModifiedDate = ChangeFileFormat.removeModifiedText(lastModif)
                fileLastModif = DateOperations.normalizeStringData(lastModifiedDate)

                // Lines [2] to [size - 3] = one idea each
                if (fileLines.size > 4) {
                    var itemNumber = 0
                    // Ideas are read only when more than 4 lines exist; with 6 lines, indexes 2
                    // and 3 are ideas, while the first two lines and the last two lines, the final
                    // one being the date, are left out.
                    val auxIdeasList = fileLines.drop(2).dropLast(2)
                    auxIdeasList.forEach {
                        if (it.isNotEmpty()) {
                            // Find the type of the scamper idea to save it
                            if (it.contains(ScamperActions.CHAR_C.key))
                                // Markers are tested in the order C, A, M, P, E, R, so a line
                                // holding two markers takes the first match and keeps the other
                                // marker in its text; a line with no marker falls through to the S
                                // type.
                                fileIdeas.add(ScIdea(itemNumber, it.replace(ScamperActions.CHAR_C.key,""), ScamperActions.CHAR_C.key))
                            else if (it.contains(ScamperActions.CHAR_A.key))
                                fileIdeas.add(ScIdea(itemNumber, it.replace(ScamperActions.CHAR_A.key,""), ScamperActions.CHAR_A.key))
                            else if (it.contains(ScamperActions.CHAR_M.key))
                                fileIdeas.add(ScIdea(itemNumber, it.replace(ScamperActions.CHAR_M.key,""), ScamperActions.CHAR_M.key))
                            else if (it.contains(ScamperActions.CHAR_P.key))
                                fileIdeas.add(ScIdea(itemNumber, it.replace(ScamperActions.CHAR_P.key,""), ScamperActions.CHAR_P.key))
                            else if (it.contains(ScamperActions.CHAR_E.key))
                                fileIdeas.add(ScIdea(itemNumber, it.replace(ScamperActions.CHAR_E.key,""), ScamperActions.CHAR_E.key))
                            else if (it.contains(ScamperActions.CHAR_R.key))
                                fileIdeas.add(ScIdea(itemNumber, it.replace(ScamperActions.CHAR_R.key,""), ScamperActions.CHAR_R.key))
                            else
                                fileIdeas.add(ScIdea(itemNumber, it.replace(ScamperActions.CHAR_S.key,""), ScamperActions.CHAR_S.key))
                        }
                        // The counter also advances on empty lines, so numbers keep line
                        // positions: ["xxxCxxxjoin", "", "plain"] yields 0 "join" with the C key
                        // and 2 "plain" with the S key.
                        itemNumber++
                    }
                }
            }

            return FileData(
                app = fileAppName,
                _technique = fileTecName,
                filename = fileName,
                _topic = fileRandomWords,
                _yourWords = fileStaticWords,
                ideas = fileIdeas,
                _lastmodified = fileLastModif,
                _onlinemodified = "",
                creationdate = null,
                _databaseKey = ""
            )
        }
    }
}
