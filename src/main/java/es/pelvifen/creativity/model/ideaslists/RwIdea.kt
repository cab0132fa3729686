package es.pelvifen.creativity.model.ideaslists

import android.content.Context

import com.google.firebase.database.Exclude
import com.google.gson.annotations.SerializedName

import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.DateOperations
import es.pelvifen.creativity.utils.common.WordOperations
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.txtToCrty.ChangeFileFormat

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class RwIdea(
    var number: Int,
    @SerializedName("idea")
    var _idea: String?,
) : Serializable {

    /**
     * Reads back an empty string when _idea is null; the getter carries Firebase's Exclude so that
     * only _idea, which Gson names "idea", is written and this property is not stored a second
     * time.
     */
    var idea: String
        @Exclude get() = _idea ?: ""
        set(value) { _idea = value }

    companion object {
        fun rwIdeasArray(listaPalabras:Array<String?>):ArrayList<RwIdea> {
            val palabrasAleatorias = ArrayList<RwIdea>()

            // Numbers are array positions and the loop stops at the first null, so ["a", "", null,
            // "b"] gives ideas 0 "a" and 1 "" and never reaches "b".
            var palabreariaIdx = 0
            while (palabreariaIdx < listaPalabras.size && listaPalabras[palabreariaIdx] != null){
                val palabraValor = if (listaPalabras[palabreariaIdx]!!.isNotEmpty()) listaPalabras[palabreariaIdx]!! else ""
                palabrasAleatorias.add(RwIdea(palabreariaIdx, palabraValor))
                palabreariaIdx ++
            }
            return palabrasAleatorias
        }

        // Convert a HashMap to this class
        fun hasMapToClass(hashMap: HashMap<String, Any>): RwIdea {
            // A missing key turns into the text "null", which makes toInt throw here and becomes
            // the idea text on the next line.
            val newNumber = hashMap["number"].toString().toInt()
            val newIdea = hashMap["_idea"].toString()

            return RwIdea(number = newNumber, _idea = newIdea)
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
            var fileTecName = JsonKeys.TEC_RW
            var fileName = newFileName
            var fileRandomWords = "-"
            var fileStaticWords = ""
            val fileIdeas = ArrayList<RwIdea>()
            var fileLastModif = ""

            // Get the data from each line
            if (fileLines.size > 0) {
                // Line [0] = Random words: <cW>, <W>, <W>
                val randomcWords = fileLines[0].replace("Random words: ", "")
                // A "-" topic means none and is stored as empty; the "-" default survives only
                // when the file has no lines at all.
                fileRandomWords = if (randomcWords == "-") "" else randomcWords

                // Line [2] = Your words: <$Words>
                if (fileLines.size > 2) {
                    // Spaces become commas and doubled commas are merged, so "a, b" becomes "a,,b"
                    // and then "a,b" before formatting.
                    val yourWords = fileLines[2].replace("Your words: ", "")
                        .replace(" ", ",")
                        .replace(",,", ",")
                    fileStaticWords = WordOperations.formatYourWords(yourWords)
                }

                // Last line = modification date
                val lastModif = fileLines[(fileLines.size - 1)]
                val lastModifiedDate = ChangeFileFormat.removeModifiedText(lastModif)
                fileLastModif = DateOperations.normalizeStringData(lastModifiedDate)

                // Line [4] = ideas separated by ", "
                if (fileLines.size > 4) {
                    var itemNumber = 0
                    val auxStrList = fileLines[4].replace("Random words: ", "")
                    // Splitting on a comma plus whitespace turns "cat, , dog" into "cat", "" and
                    // "dog"; empty parts are skipped without taking a number, so the ideas are 0
                    // "cat" and 1 "dog".
                    val auxIdeasList = auxStrList.split(Regex(",\\s")).dropLastWhile { it.isEmpty() }.toTypedArray()
                    auxIdeasList.forEach {
                        if (it.isNotEmpty()) {
                            fileIdeas.add(RwIdea(itemNumber, it))
                            itemNumber++
                        }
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
