/*
 * Builds lists of EcIdea objects, each a numbered idea made of ordered turns that hold a firstPart
 * and a toNext text. They can be built from a generic hash map, from the lines of a text file, or
 * from an array of strings. In text, "xNEWx" separates the turns of an idea and "x2NEXTx"
 * separates a turn's two parts. For a file, loadTxtData wraps the ideas in a FileData, and
 * txtToCrty passes that FileData to LoadJsonData.createJson to get a JSON string.
 */
package es.pelvifen.creativity.model.ideaslists

import android.content.Context
import com.google.gson.annotations.SerializedName
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.DateOperations
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.txtToCrty.ChangeFileFormat
import java.io.Serializable

/**
 * The SerializedName keys set the JSON field names, and Serializable allows Java serialization of
 * an idea together with its turns.
 */
class EcIdea(var number: Int, @SerializedName("corpse_turns") var corpseTurns: List<CorpseTurn>) : Serializable {

    class CorpseTurn(@SerializedName("corpse_turns_number") var turnNumber: Int, @SerializedName("first_part") var firstPart: String, @SerializedName("to_next") var toNext: String) : Serializable

    companion object {

        /**
         * Reads the property-style keys "corpseTurns" and "number", not the SerializedName keys.
         * If "corpseTurns" is missing or is not an ArrayList, the idea gets no turns. A missing
         * "number" becomes "null" and toInt throws, and so does a Double such as 3.0, because its
         * text is "3.0".
         */
        fun hasMapToClass(hashMap: HashMap<String, Any>): EcIdea {

            val listTurns =
                hashMap["corpseTurns"] as? ArrayList<HashMap<String, Any?>> ?: arrayListOf()

            val listaTurnosFinal = arrayListOf<CorpseTurn>()

            for (turno in listTurns) {

                // Each turn map must have an integer-text "turnNumber", or toInt throws
                // NumberFormatException. A missing part becomes the text "null".
                val turnNumber = turno["turnNumber"].toString().toInt()
                val firstPart = turno["firstPart"].toString()
                val toNext = turno["toNext"].toString()

                listaTurnosFinal.add(CorpseTurn(turnNumber, firstPart, toNext))

            }

            val number = hashMap["number"].toString().toInt()

            return EcIdea(number, listaTurnosFinal)

        }

        fun txtToCrty(context: Context, oldFileName: String, newFileName: String): String {

            // The file is parsed fully into a FileData before any JSON is created.
            val fileData = loadTxtData(context, oldFileName, newFileName)
            return LoadJsonData.createJson(fileData)

        }

        fun loadTxtData(context: Context, oldFileName: String, newFileName: String): FileData {

            val lineasArchivo = FileOperations.getFileLines(context, oldFileName, true, false)

            // "-" is returned only when the file has no lines at all. A first line whose value is
            // "-" is cleared to an empty string below.
            var numeroDelCiclo = "-"

            var listaIdeas = arrayListOf<EcIdea>()

            var fecha = ""

            if (lineasArchivo.size > 0) {

                // For example, "Exquisit corpse: 7" gives "7".
                numeroDelCiclo = lineasArchivo[0].replace("Exquisit corpse: ", "")

                if (numeroDelCiclo == "-") {
                    numeroDelCiclo = ""
                }

                // The date is always taken from the last line. In a one-line file, that line is
                // both the header and the date.
                fecha = DateOperations.normalizeStringData(
                    ChangeFileFormat.removeModifiedText(
                        lineasArchivo[lineasArchivo.size - 1]
                    )
                )

                // The middle lines are read only when there are five or more lines, so a file of
                // exactly five lines yields one idea line.
                if (lineasArchivo.size > 4) {

                    val ideasMas4Lineas =
                        lineasArchivo.drop(2).dropLast(2) //Saltar 2 primeras y 2 últimas líneas

                    // Ideas are numbered consecutively, skipping empty lines
                    var numeroIdea = 0

                    for (index in ideasMas4Lineas.indices) {

                        val ideaActual = ideasMas4Lineas[index]

                        if (ideaActual.isNotEmpty()) {

                            val misTurnos = arrayListOf<CorpseTurn>()

                            // Trailing empty pieces are dropped, so "upx2NEXTxdownxNEWx" gives one
                            // turn. A line that is only "xNEWx" gives no pieces, and that idea is
                            // still added with an empty turn list.
                            val divisionIdea = ideaActual.split("xNEWx")
                                .dropLastWhile{ it.isEmpty() }
                                .toTypedArray()

                            if (divisionIdea.size > 0) {

                                var contador = 0

                                for (turno in divisionIdea) {

                                    var firstPart = ""
                                    var toNext = ""

                                    // "upx2NEXTxdown" gives firstPart "up" and toNext "down". Any
                                    // text after a second "x2NEXTx" is ignored.
                                    val divisionTurno = turno.split("x2NEXTx")
                                        .dropLastWhile { it.isEmpty() }
                                        .toTypedArray()

                                    val lstPartesTurno = listOf(*divisionTurno)

                                    if (lstPartesTurno.size > 0) {
                                        firstPart = lstPartesTurno[0]
                                    }

                                    if (lstPartesTurno.size > 1) {
                                        toNext = lstPartesTurno[1]
                                    } else if (lstPartesTurno.size > 0) {
                                        // With no "x2NEXTx" in the turn, its last character
                                        // becomes toNext: "abc" gives firstPart "ab" and toNext
                                        // "c". An empty turn keeps both parts empty.
                                        firstPart = lstPartesTurno[0].dropLast(1)
                                        toNext = lstPartesTurno[0].takeLast(1)
                                    }

                                    misTurnos.add(
                                        CorpseTurn(
                                            contador,
                                            firstPart,
                                            toNext
                                        )
                                    )

                                    // Turn numbers restart at 0 for each idea.
                                    contador++

                                }

                            }

                            listaIdeas.add(EcIdea(numeroIdea, misTurnos))

                            numeroIdea++

                        }

                    }

                }

            }

            // Only the cycle text, the new file name, the ideas and the date come from the file.
            // The other arguments are fixed values.
            return FileData(
                JsonKeys.APP_NAME,
                JsonKeys.TEC_EC,
                newFileName,
                numeroDelCiclo,
                "",
                listaIdeas,
                fecha,
                "",
                null,
                ""
            )

        }

        /**
         * Each string becomes one idea, and the idea's number is its array index, so an empty
         * string still produces an idea, with no turns.
         */
        fun ecIdeasArray(listaIdeas: Array<String>): ArrayList<EcIdea> {

            var listaIdeasFinal = arrayListOf<EcIdea>()

            for (index in listaIdeas.indices) {

                val idea = listaIdeas[index]

                val misTurnos = arrayListOf<CorpseTurn>()

                val divisionIdea = idea.split("xNEWx")
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()

            val lstTurnosGenerado = listOf(*divisionIdea)

                if (lstTurnosGenerado.size > 0) {

                var contador = 0

                for (turno in lstTurnosGenerado) {

                    var firstPart = ""
                    var toNext = ""

                    val divisionTurno = turno.split("x2NEXTx")
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()

                    val lstPartesTurno = listOf(*divisionTurno)

                    if (lstPartesTurno.size > 0) {
                        firstPart = lstPartesTurno[0]
                    }

                    // Unlike loadTxtData, a turn without "x2NEXTx" keeps all of its text in
                    // firstPart and leaves toNext empty.
                    if (lstPartesTurno.size > 1) {
                        toNext = lstPartesTurno[1]
                    }

                    misTurnos.add(CorpseTurn(contador, firstPart, toNext))

                    contador++

                }

            }

                listaIdeasFinal.add(EcIdea(index, misTurnos))

            }

            return listaIdeasFinal

        }

    }

}
