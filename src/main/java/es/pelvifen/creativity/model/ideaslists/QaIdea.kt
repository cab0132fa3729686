/*
 * Holds one question or answer with its position and type, and builds lists of them from a text
 * file or a string array. The file parser reads a title from the first line and a date from the
 * last line. It tags each body line by its "Q: " or "A: " prefix and, through isDifferentType,
 * keeps only the first of consecutive lines with the same type. loadTxtData wraps the result in
 * FileData, which txtToCrty turns into JSON.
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

class  QaIdea(
	var number: Int,
	@field:SerializedName("qa_text") var _qaText: String?,
	var type: String
) : Serializable {

	var qaText: String
		/**
		 * A null text reads as empty, and the getter is hidden from Firebase so that only _qaText
		 * is mapped.
		 */
		@Exclude get() = _qaText ?: ""
		set(value) {
			_qaText = value
		}

	companion object {
		/**
		 * Keys are the property names, and number must parse as an Int or toInt throws.
		 */
		fun hasMapToClass(hashMap: HashMap<String, Any>): QaIdea {
			val numberH = hashMap["number"].toString()
			val qaTextH = hashMap["_qaText"].toString()
			val typeH = hashMap["type"].toString()

			return QaIdea(
				number = numberH.toInt(),
				_qaText = qaTextH,
				type = typeH
			)
		}

		fun txtToCrty(context: Context, oldFileName: String, newFileName: String): String {
			val data = loadTxtData(context, oldFileName, newFileName)
			return LoadJsonData.createJson(data)
		}

	  	fun loadTxtData(context: Context, oldFileName: String, newFileName: String): FileData {
			val fileLines = FileOperations.getFileLines(context, oldFileName, true, false)
			var title = "-"
			val qaIdeas = ArrayList<QaIdea>()
			var mDateString = ""

			fileLines.let {
				if (fileLines.size > 0) {
					title = fileLines[0].replace("Questions and answers: ", "")
					if (title == "-") title = ""
				}
				val fileLinesSize = fileLines.size
				if (fileLines.size > 0) mDateString = fileLines[fileLinesSize - 1]
					.run {
						ChangeFileFormat.removeModifiedText(this)
					}.run {
						DateOperations.normalizeStringData(this)
					}
				// The body lies between a two-line header and a two-line footer, so more than four
				// lines leaves at least one body line.
				val fileReduce = it.drop(2).dropLast(2)
				// Only added ideas are numbered
				var ideaNumber = 0
				if (fileLines.size > 4) fileReduce.forEach { line ->
					if(line.isNotEmpty()){
						var linePart = ""
						var type = ""
						// replace removes every "Q: " in the line, not only the prefix. A line
						// with neither prefix keeps an empty type and empty text.
						if (line.startsWith("Q: ")) {
							type = JsonKeys.QUESTION
							linePart = line.replace("Q: ", "")
						}
						if (line.startsWith("A: ")) {
							type = JsonKeys.ANSWER
							linePart = line.replace("A: ", "")
						}
						// For example, lines Q, Q, A give entries 0 (the first question) and 1
						// (the answer). The second question is dropped and does not use up a
						// number.
						if (isDifferentType(qaIdeas, type)) {
							qaIdeas.add(
								QaIdea(
									number = ideaNumber,
									_qaText = linePart,
									type = type
								)
							)
							ideaNumber++
						}
					}
				}
			}
			return FileData(
				JsonKeys.APP_NAME,
				JsonKeys.TEC_QA,
				newFileName,
				title,
				"",
				qaIdeas,
				mDateString,
				"",
				null,
				""
			)
		}

		fun isDifferentType(ideasLoaded: List<QaIdea>, thisType: String) =
			ideasLoaded.isEmpty() || ideasLoaded.last().type != thisType

		fun qaIdeasArray(listaPreguntas: Array<String?>): ArrayList<QaIdea> {
			val qaIdeas = ArrayList<QaIdea>()

			listaPreguntas.forEachIndexed { index, _ ->
				if (listaPreguntas[index] != null && listaPreguntas[index] != "") {

					// The type comes from position, with even indexes as questions and odd indexes
					// as answers. number keeps the array index, so skipped null or empty entries
					// leave gaps: ["Q: a", null, "Q: b"] gives numbers 0 and 2, both questions.
					val type = if(index % 2 == 0) JsonKeys.QUESTION else JsonKeys.ANSWER
					val qaText = listaPreguntas[index]
						?.replace("Q: ","")
						?.replace("A: ","")

					qaIdeas.add(
						QaIdea(
							number = index,
							_qaText = qaText,
							type = type
						)
					)
				}
			}
			return qaIdeas
		}
	}
}
