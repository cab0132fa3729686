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
class TxIdea(var number: Int, @SerializedName("written_text") val _writtenText: String?): Serializable {
    companion object {
        fun hasMapToClass(hashMap: HashMap<String, Any>): TxIdea {
            // The keys are backing field names. A missing "_writtenText" stays null, read as "".
            return TxIdea(hashMap["number"].toString().toInt(), hashMap["_writtenText"]?.toString())
        }

        fun txtToCrty(context: Context, oldFileName: String, newFileName: String): String {
            val fileData = loadTxtData(context, oldFileName, newFileName)
            return LoadJsonData.createJson(fileData)
        }

        /**
         * FORMAT:
         *
         * Write text: Project name
         * Categories:
         * Text in one line or more
         * Text with lines
         *
         * Modified: Jul 16, 2019 12:50 AM (Modified: Jul 16, 2019 12:50 AM)
         *
         * In this case, all text is only one idea
         */
        fun loadTxtData(context: Context, oldFileName: String, newFileName: String): FileData {
            val textArr = FileOperations.getFileLines(context, oldFileName, true, false)
            var projectTitle = "-" // Default title, in case the file is empty
            val txIdeasList = ArrayList<TxIdea>()
            var lastModified = ""

            if (textArr.size > 0) {
                projectTitle = textArr[0].replace("Write text: ", "")
                if (projectTitle == "-") {
                    projectTitle = ""
                }
                lastModified = DateOperations.normalizeStringData(ChangeFileFormat.removeModifiedText(textArr[textArr.size-1]))

                // Add only if height of array is higher than 4
                // cause first two and last two lines are dropped
                if (textArr.size > 4) {
                    // In this case all lines have one only category so we add al data lines (textArr) to this category
                    var txIdeaText = ""
                    // Every middle line, blank ones included, gets a trailing newline. Two lines
                    // "a" and "b" give "a\nb\n".
                    textArr.drop(2).dropLast(2).forEach {
                        txIdeaText += "$it\n"
                    }
                    // There is always exactly one idea, numbered 0, even when every middle line is
                    // blank. With 4 lines or fewer, the list stays empty.
                    txIdeasList.add(TxIdea(0, txIdeaText))
                }
            }

            return FileData(
                JsonKeys.APP_NAME,
                JsonKeys.TEC_TX,
                newFileName,
                projectTitle,
                "",
                txIdeasList,
                lastModified,
                "",
                null,
                "")
        }
    }

    /**
     * Excluded so that Firebase does not map it as an extra property. A null backing field reads
     * as "".
     */
    val writtenText: String
        @Exclude get() {
            return if (_writtenText != null) { _writtenText } else { "" }
        }
}
