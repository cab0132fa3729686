/*
 * Holds one forced-relationship idea (three words plus an idea text) and builds lists of them from
 * two sources: a text file read line by line, or an array of strings. Both parsers split an entry
 * on "+=> ", take up to three space-separated words from the left part, and take the idea from the
 * right part. loadTxtData also reads the header, word-list and date lines and wraps everything in
 * FileData, which txtToCrty turns into JSON.
 */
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

class FrIdea(
	var number: Int,
	//Without private param = getters and setter -> retrieve data name != value
	@field:SerializedName("word_1") var word1: String,
	@field:SerializedName("word_2") var word2: String,
	@field:SerializedName("word_3") var word3: String,
	@field:SerializedName("idea") var _idea: String?
) : Serializable {
	var idea: String
		/**
		 * A null idea reads as an empty string, and the getter is hidden from Firebase so that
		 * only _idea is mapped.
		 */
		@Exclude get() = _idea ?: ""
		set(value) {
			_idea = value
		}

	companion object {
		/**
		 * Rebuilds an idea from a map keyed by the property names, with the idea under "_idea".
		 * Every value goes through toString, so number must hold digits or toInt throws.
		 */
		fun hasMapToClass(hashMap: HashMap<String, Any>): FrIdea {
			val numberH = hashMap["number"].toString()
			val word1H = hashMap["word1"].toString()
			val word2H = hashMap["word2"].toString()
			val word3H = hashMap["word3"].toString()
			val ideaH = hashMap["_idea"].toString()

			return FrIdea(
				number = numberH.toInt(),
				word1 = word1H,
				word2 = word2H,
				word3 = word3H,
				_idea = ideaH
			)
		}

		fun txtToCrty(context: Context, oldFileName: String, newFileName: String): String {
			val data = loadTxtData(context, oldFileName, newFileName)
			return LoadJsonData.createJson(data)
		}

	  	fun loadTxtData(context: Context, oldFileName: String, newFileName: String): FileData {
			val fileLines = FileOperations.getFileLines(context, oldFileName, true, false)
			var frForcedRelationships = "-"
			var frWords = ""
			val frIdeas = ArrayList<FrIdea>()

			var mDateString = ""
			fileLines.let {
				val fileLinesSize = fileLines.size

				if (fileLines.size > 0) {
					frForcedRelationships = fileLines[0]
						.replace("Forced Relationships: ", "")

					// A header that reads only "-" means there is no title, and it becomes empty.
					if (frForcedRelationships == "-") frForcedRelationships = ""
				}

				// The third line holds the words, so "Your words: a b  c" becomes "a,b,c" before
				// formatYourWords.
				if (fileLines.size > 2) frWords = fileLines[2]
					.replace("Your words: ", "")
					.replace(" ", ",")
					.replace(",,", ",")
						.run {
							WordOperations.formatYourWords(this)
						}

				// The last line holds the date, which has its modified marker stripped and is then
				// normalized.
				if (fileLines.size > 0) mDateString = fileLines[fileLinesSize - 1]
					.run {
						ChangeFileFormat.removeModifiedText(this)
					}.run {
						DateOperations.normalizeStringData(this)
					}

				// Ideas lie between five header lines and two footer lines. The size check below
				// needs at least eight lines so that this range is not empty.
				val fileReduced = it.drop(5).dropLast(2)
				// Only non-empty lines are numbered
				var ideaNumber = 0
				if (fileLines.size > 7) fileReduced.forEach { line ->
					if(line.isNotEmpty()){
						// For example, "sun moon star +=> a lamp" gives the words sun, moon and
						// star and the idea "a lamp". The space before the arrow yields an empty
						// last word, which dropLastWhile removes.
						val lineParts = line.split(Regex("\\+=> ")).dropLastWhile { part -> part.isEmpty() }.toTypedArray()
						val lineWords = lineParts[0].split(Regex(" ")).dropLastWhile { word -> word.isEmpty() }.toTypedArray()
						val word3 = if (lineWords.size>2) lineWords[2] else ""
						val word2 = if (lineWords.size>1) lineWords[1] else ""
						val word1 = if (lineWords.isNotEmpty()) lineWords[0] else ""
						frIdeas.add(
							FrIdea(
								number = ideaNumber,
								word1 = word1,
								word2 = word2,
								word3 = word3,
								_idea = if (lineParts.size > 1) lineParts[1] else ""
							)
						)
						ideaNumber++
					}
				}
			}

			return FileData(
				JsonKeys.APP_NAME,
				JsonKeys.TEC_FR,
				newFileName,
				frForcedRelationships,
				frWords,
				frIdeas,
				mDateString,
				"",
				null,
				""
			)
		}

		/**
		 * Numbers each entry by its array index and stops at the first null, so anything after
		 * that null is ignored. Each entry is parsed the same way as a file line.
		 */
		fun frIdeasArray(listaRelaciones: Array<String?>): ArrayList<FrIdea> {
			val frIdeas = ArrayList<FrIdea>()

			// Reads entries until the first null one
			var index = 0
			while (index < listaRelaciones.size && listaRelaciones[index] != null) {
				var word1 = ""
				var word2 = ""
				var word3 = ""

				val relationsArray = listaRelaciones[index]
				val items = relationsArray!!.split(Regex("\\+=> ")).dropLastWhile { it.isEmpty() }.toTypedArray()

				val palabras = items[0]
				val palabrasArray = palabras.split(Regex(" ")).dropLastWhile { it.isEmpty() }.toTypedArray()

				if (palabrasArray.size > 2) {
					word3 = palabrasArray[2]
				}
				if (palabrasArray.size > 1) {
					word2 = palabrasArray[1]
				}
				if (palabrasArray.isNotEmpty()) {
					word1 = palabrasArray[0]
				}

				var idea = ""
				if (items.size > 1) {
					idea = items[1]
				}
				frIdeas.add(
					FrIdea(
						number = index,
						word1 = word1,
						word2 = word2,
						word3 = word3,
						_idea = idea
					)
				)
				index++
			}
			return frIdeas
		}
	}
}
