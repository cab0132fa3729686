/*
 * Represents one Six Thinking Hats idea and converts legacy plain-text exports of that technique
 * into the app's JSON data. txtToCrty calls loadTxtData, which reads the file lines, takes the
 * title from the first line and the modified date from the last line, and turns each non-empty
 * line in between into a ShIdea tagged by its hat marker. The resulting FileData is then passed to
 * LoadJsonData.createJson. The companion also maps stored hat keys to HatColor values and
 * drawables, and rebuilds an idea from a key/value map.
 */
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

/**
 *  Only the backing fields are mapped to Json.
 *
 *  Getters are marked as @Exclude
 */
class ShIdea(var number: Int, @SerializedName("idea") var _idea: String?, var type: String) : Serializable {
    /**
     * Each key is the literal marker that prefixes an idea line in the text format, and the same
     * string is stored in ShIdea.type.
     */
    enum class HatColor(val key: String) {
        HAT_WHITE("xxxWHITExxx"),
        HAT_RED("xxxREDxxx"),
        HAT_BLACK("xxxBLACKxxx"),
        HAT_YELLOW("xxxYELLOWxxx"),
        HAT_GREEN("xxxGREENxxx"),
        HAT_BLUE("xxxBLUExxx")
    }

    companion object {
        /**
         * Indexes every HatColor by its key, so getHatColorByKey returns null for any type string
         * that matches no key.
         */
        private val hatsMap = HatColor.values().associateBy(HatColor::key)

        fun getHatColorByKey(key: String) = hatsMap[key]

        /**
         * The when has no else branch, so adding a HatColor value requires a new branch here and
         * in getHatWhiteBGImageResource.
         */
        fun getHatImageResource(hatColor: HatColor): Int {
            return when (hatColor) {
                HatColor.HAT_WHITE -> R.drawable.hat_white
                HatColor.HAT_RED -> R.drawable.hat_red
                HatColor.HAT_BLACK -> R.drawable.hat_black
                HatColor.HAT_YELLOW -> R.drawable.hat_yellow
                HatColor.HAT_GREEN -> R.drawable.hat_green
                HatColor.HAT_BLUE -> R.drawable.hat_blue
            }
        }

        fun getHatWhiteBGImageResource(hatColor: HatColor): Int {
            return  when (hatColor) {
                HatColor.HAT_WHITE -> R.drawable.hat_white_white_bg
                HatColor.HAT_RED -> R.drawable.hat_red_white_bg
                HatColor.HAT_BLACK -> R.drawable.hat_black_white_bg
                HatColor.HAT_YELLOW -> R.drawable.hat_yellow_white_bg
                HatColor.HAT_GREEN -> R.drawable.hat_green_white_bg
                HatColor.HAT_BLUE -> R.drawable.hat_blue_white_bg
            }
        }

        /**
         * Reads the backing-field names as keys. A missing "_idea" or "type" becomes the text
         * "null", and a "number" that is not integer text makes toInt throw NumberFormatException.
         */
        fun hasMapToClass(hashMap: HashMap<String, Any>): ShIdea {
            return ShIdea(hashMap["number"].toString().toInt(), hashMap["_idea"].toString(), hashMap["type"].toString())
        }

        fun txtToCrty(context: Context, oldFileName: String, newFileName: String): String {
            val fileData = loadTxtData(context, oldFileName, newFileName)
            return LoadJsonData.createJson(fileData)
        }

        /**
         * FORMAT:
         *
         * Six Thinking Hats: Project 25
         * Categories:
         *
         * xxxWHITExxxWhite hat idea
         * xxxREDxxxRed hat idea
         * xxxYELLOWxxxYellow hat idea
         *
         * Modified: Jul 16, 2019 12:15 AM (Modified: Jul 16, 2019 12:15 AM)
         */
        fun loadTxtData(context: Context, oldFileName: String, newFileName: String): FileData {
            // Everything below indexes into these lines, so an empty list falls through to the "-"
            // title, an empty date and no ideas.
            val textArr = FileOperations.getFileLines(context, oldFileName, true, false)
            var projectTitle = "-" // Default title, in case the file is empty
            val shIdeasList = ArrayList<ShIdea>()
            var lastModified = ""

            if (textArr.size> 0) {
                // For example, "Six Thinking Hats: Project 25" gives "Project 25". A title of "-"
                // is stored as empty.
                projectTitle = textArr[0].replace("Six Thinking Hats: ", "")
                if (projectTitle == "-") {
                    projectTitle = ""
                }
                // The last line carries the "Modified:" text, which is stripped and then
                // normalized into lastModified.
                lastModified = DateOperations.normalizeStringData(ChangeFileFormat.removeModifiedText(textArr[textArr.size-1]))

                // Add only if height of array is higher than 4
                // cause first two and last two lines are dropped
                if (textArr.size > 4) {
                    // The counter advances on every middle line, including empty ones. For
                    // example, lines "A", "" and "B" are numbered 0 and 2.
                    var counter = 0
                    textArr.drop(2).dropLast(2).forEach {
                        if (it.isNotEmpty()) {
                            when {
                                // Markers are tested in this order and the first match wins. A
                                // line with no known marker becomes a white-hat idea with its text
                                // unchanged.
                                it.contains("xxxREDxxx", ignoreCase = false) ->
                                    shIdeasList.add(ShIdea(counter, it.replace("xxxREDxxx", ""), "xxxREDxxx"))
                                it.contains("xxxYELLOWxxx", ignoreCase = false) ->
                                    shIdeasList.add(ShIdea(counter, it.replace("xxxYELLOWxxx", ""), "xxxYELLOWxxx"))
                                it.contains("xxxBLACKxxx", ignoreCase = false) ->
                                    shIdeasList.add(ShIdea(counter, it.replace("xxxBLACKxxx", ""), "xxxBLACKxxx"))
                                it.contains("xxxGREENxxx", ignoreCase = false) ->
                                    shIdeasList.add(ShIdea(counter, it.replace("xxxGREENxxx", ""), "xxxGREENxxx"))
                                it.contains("xxxBLUExxx", ignoreCase = false) ->
                                    shIdeasList.add(ShIdea(counter, it.replace("xxxBLUExxx", ""), "xxxBLUExxx"))
                                else -> // HAT_WHITE
                                    shIdeasList.add(ShIdea(counter, it.replace("xxxWHITExxx", ""), "xxxWHITExxx"))
                            }
                        }
                        counter++
                    }
                }
            }

            // Only the technique key, the new file name, the title, the ideas and the date vary
            // here. The other arguments are fixed empty strings or null.
            return FileData(
                JsonKeys.APP_NAME,
                JsonKeys.TEC_SH,
                newFileName,
                projectTitle,
                "",
                shIdeasList,
                lastModified,
                "",
                null,
                "")
        }
    }

    /**
     * Firebase skips this accessor, so only _idea is stored. A null _idea reads as "", and the
     * setter writes straight to _idea.
     */
    @get:Exclude
    var idea: String
        get() = if (_idea != null) { _idea!! } else { "" }
        set(value) { _idea = value}
}
