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

/**
 *  Only the backing fields are mapped to Json.
 *
 *  Getters are marked as @Exclude
 */
class TrIdea(var number: Int, @SerializedName("step_text") var _stepText: String?): Serializable {
    companion object {
        fun hasMapToClass(hashMap: HashMap<String, Any>): TrIdea {
            // The keys are backing field names. A missing "_stepText" becomes the text "null".
            return TrIdea(hashMap["number"].toString().toInt(), hashMap["_stepText"].toString())
        }

        fun txtToCrty(context: Context, oldFileName: String, newFileName: String): String {
            val fileData = loadTxtData(context, oldFileName, newFileName)
            return LoadJsonData.createJson(fileData)
        }

        /**
         * FORMAT:
         *
         * Transformation: Project name
         * Categories:
         * -STEP: 0
         * Text in one line or more
         * -STEP: 1
         * Text with lines
         *
         * Modified: Jul 16, 2019 12:45 AM (Modified: Jul 16, 2019 12:45 AM)
         */
        fun loadTxtData(context: Context, oldFileName: String, newFileName: String): FileData {
            val textArr = FileOperations.getFileLines(context, oldFileName, true, false)
            var projectTitle = "-" // Default title, in case the file is empty
            val trIdeasList = ArrayList<TrIdea>()
            var lastModified = ""

            if (textArr.size > 0) {
                projectTitle = textArr[0].replace("Transformation: ", "")
                if (projectTitle == "-") {
                    projectTitle = ""
                }
                lastModified = DateOperations.normalizeStringData(ChangeFileFormat.removeModifiedText(textArr[textArr.size-1]))

                // Add only if height of array is higher than 4
                // cause first two and last two lines are dropped
                if (textArr.size > 4) {
                    // Lines are grouped into steps, each one starting with a "-STEP: n" marker
                    var counter = 0
                    // Holds the lines of the step currently being read.
                    var trIdeaText = ""
                    textArr.drop(2).dropLast(2).forEach {
                        if (it.contains("-STEP: $counter", ignoreCase = false)) {
                            // add previous step (except in the first case)
                            if (counter > 0) {
                                // The step that just ended is counter - 1. A step with no text is
                                // still added here.
                                trIdeasList.add(TrIdea(counter - 1, trIdeaText))
                            }
                            // Text found before the first marker is thrown away.
                            trIdeaText = ""
                            counter++
                        } else {
                            // No newline is added while the text is still empty, so blank lines at
                            // the start of a step are dropped.
                            if (trIdeaText.isNotEmpty())
                                trIdeaText += "\n"
                            trIdeaText += it
                        }
                    }
                    // last step
                    if (trIdeaText.isNotEmpty())
                        // The last step is kept only if it has text. For the format above, this
                        // gives step 0 "Text in one line or more" and step 1 "Text with lines".
                        // With no marker at all, the text is saved as step -1.
                        trIdeasList.add(TrIdea(counter - 1, trIdeaText))
                }
            }

            return FileData(
                JsonKeys.APP_NAME,
                JsonKeys.TEC_TR,
                newFileName,
                projectTitle,
                "",
                trIdeasList,
                lastModified,
                "",
                null,
                "")
        }
    }

    @get:Exclude
    var stepText: String
        get() = if (_stepText != null) { _stepText!! } else { "" }
        set(value) { _stepText = value }
}
