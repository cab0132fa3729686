/*
 * Turns text files named with a technique extension into .crty files. changeFiles loads the
 * existing .crty names into listaCrty. For each input it then asks newFileName for a name not yet
 * in that list and records it. createCrtyFile parses the text with the idea class of its
 * technique, saves the result and deletes the source. listaCrty is shared object state, so
 * newFileName only avoids clashes while changeFiles has filled it; it is emptied again before the
 * callback and the analytics report. loadOlderFiles finds candidate files by extension.
 */
package es.pelvifen.creativity.utils.txtToCrty

import android.content.Context
import android.util.Log

import es.pelvifen.creativity.model.ideaslists.AtIdea
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.model.ideaslists.EcIdea
import es.pelvifen.creativity.model.ideaslists.FrIdea
import es.pelvifen.creativity.model.ideaslists.QaIdea
import es.pelvifen.creativity.model.ideaslists.RwIdea
import es.pelvifen.creativity.model.ideaslists.ScIdea
import es.pelvifen.creativity.model.ideaslists.ShIdea
import es.pelvifen.creativity.model.ideaslists.TrIdea
import es.pelvifen.creativity.model.ideaslists.TxIdea
import es.pelvifen.creativity.utils.common.Analytics
import es.pelvifen.creativity.utils.constants.Endpoints
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.LoadCrtyFiles
import es.pelvifen.creativity.utils.datafiles.Techniques

import java.io.File

object ChangeFileFormat {

    /**
     * Names already taken, existing plus those assigned in the current batch; newFileName reads it
     * to pick unique names.
     */
    internal var listaCrty: MutableList<String> = ArrayList()

    /**
     * changed carries the outcome of the last file only; changes is the number of files attempted.
     */
    interface ChangeFileFormatCallback {
        fun fileChanged(changed: Boolean, changes: Int)
    }

    //////////////////////////////////////////////////////
    // CHANGE FILE FORMAT
    /////////////////////////////////////////////////////
    fun changeFiles(context: Context, files: MutableList<String>, callback: ChangeFileFormatCallback) {

        // Seeding with existing .crty names keeps a new file from overwriting one already on disk.
        listaCrty.addAll(LoadCrtyFiles.getCrtyFilesList(context, false))
        var result = false
        var cont = 0
        var fileOK = 0

        for (i in files.indices) {

            val createdFile = newFileName(files[i])
            // Recording the name here makes a later file in the same batch with the same base name
            // get a numbered suffix.
            listaCrty.add(createdFile)

            Log.d("debug", "Creado nombre:" + i + " /file: " + createdFile)

            var b = false
            if (createCrtyFile(context, files[i], createdFile)) b = true
            // Each iteration overwrites result. For three files where only the last fails, the
            // callback gets (false, 3).
            result = b
            cont++
            if (b) fileOK++

            try {
                Thread.sleep(1)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }

        //LIMPIAR LISTACRTY!!!!!!!!
        listaCrty = ArrayList()

        callback.fileChanged(result, cont)

        val fileSize = files.size

        //Analytics
        Analytics.txtToCrtyEvent(context, fileSize, fileOK, null)

    }

    //////////////////////////////////////////////////////
    // CREATE .CRTY FILE
    //////////////////////////////////////////////////////

    fun createCrtyFile(context: Context, oldFileName: String, newFileName: String): Boolean {

        // Names without a known technique extension return false without any analytics event.
        if (checkExtension(oldFileName)) {

            val ext = Techniques.getTecExtension(oldFileName)
            val tec = Techniques.getTecByKey(ext)

            // Each technique maps to its idea class, whose txtToCrty yields the string that gets
            // saved.
            val data = when (tec) {
                Techniques.BRAINSTORMING -> BsIdea.txtToCrty(context, oldFileName, newFileName)
                Techniques.FORCED_RELATIONSHIPS -> FrIdea.txtToCrty(context, oldFileName, newFileName)
                Techniques.SIX_THINKING_HATS -> ShIdea.txtToCrty(context, oldFileName, newFileName)
                Techniques.RANDOM_WORDS -> RwIdea.txtToCrty(context, oldFileName, newFileName)
                Techniques.WRITE_TEXT -> TxIdea.txtToCrty(context, oldFileName, newFileName)
                Techniques.ATTRIBUTES_IMPROVEMENTS -> AtIdea.txtToCrty(context, oldFileName, newFileName)
                Techniques.EXQUISITE_CORPSE -> EcIdea.txtToCrty(context, oldFileName, newFileName)
                Techniques.TRANSFORMATION -> TrIdea.txtToCrty(context, oldFileName, newFileName)
                Techniques.QUESTIONS_ANSWERS -> QaIdea.txtToCrty(context, oldFileName, newFileName)
                Techniques.SCAMPER -> ScIdea.txtToCrty(context, oldFileName, newFileName)
            }

            // Empty parsed data logs "parse_filedata_error" and falls through to false, leaving
            // the source file in place.
            if (!data.isEmpty()) return saveFile(context, newFileName, data, oldFileName)

            else {
                Analytics.txtToCrtyEvent(context, 0, 0, "parse_filedata_error")

            }
        }
        return false
    }

    //////////////////////////////////////////////////////
    // NEW FILE NAME: creates a new filename
    //////////////////////////////////////////////////////

    fun newFileName(fileName: String): String {

        // Every occurrence of the extension text is removed, not only the trailing one.
        var s = fileName.replace(Techniques.getTecExtension(fileName), "", false)

        //BUCLE PARA COMOPROBAR SI SE REPITE
        if (listaCrty.size > 0) {
            var repeat = true
            var name = s
            var cont = 0

            // With listaCrty holding "a"+CRTY and "a(1)"+CRTY, the first pass matches both in
            // turn: cont becomes 1, then 2, and name becomes "a(2)". The next pass finds nothing,
            // so "a(2)"+CRTY is returned. Passes repeat until one finds no match.
            while (repeat) {
                repeat = false
                for (i in listaCrty.indices) {
                    if (listaCrty[i] == name + Extensions.CRTY ||
                        listaCrty[i] == name + "(" + cont + ")" + Extensions.CRTY) {
                        repeat = true
                        cont ++
                        name = s + "(" + cont + ")"
                    }
                }
            }

            if(cont>0) s += "("+cont+")"
            else s = name

        }

        return s + Extensions.CRTY
    }

    //////////////////////////////////////////////////////
    // SAVE FILE
    //////////////////////////////////////////////////////

    fun saveFile(context: Context, fileName: String, stringJson: String, oldFileName: String): Boolean {

        // result only reflects the delete if the callback runs before FileOperations.saveFile
        // returns; otherwise false is returned.
        var result = false
        FileOperations.saveFile(context, fileName, false, false, stringJson) { b, _ ->
            if (b) {
                // The source is deleted only after a successful save, and the delete outcome
                // becomes the result.
                result = deleteFile(context, oldFileName)
            } else Analytics.txtToCrtyEvent(context, 0, 0, "not_saved")
        }

        return result
    }

    //////////////////////////////////////////////////////
    // DELETE FILE
    //////////////////////////////////////////////////////

    fun deleteFile(context: Context, filename: String): Boolean {

        //Si es SD
        if (android.os.Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED) {

            val sdCardRoot = android.os.Environment.getExternalStorageDirectory()
            val yourDir = File(sdCardRoot.toString() + Endpoints.CREATIVITY_FOLDER + "/" + filename)
            return yourDir.delete()

        } else {//si es memoria interna

            val dir = context.filesDir
            val file = File(dir, filename)
            return file.delete()
        }

    }

    //////////////////////////////////////////////////////
    // REMOVE 'MODIFIED' TEXT
    //////////////////////////////////////////////////////


    internal fun removeModifiedText(modificado: String): String {

        try {
            // With "Modificado: x" this returns "x"; one extra leading space is also dropped. A
            // text without ": " gives "", as a failure does.
            var index = modificado.indexOf(": ")
            if (index < 0) return ""
            var s = modificado.substring(index + 2) ///quita el texto 'Modificado:'
            if (s.startsWith(" ")) s = s.substring(1)
            return s

        } catch (e: StringIndexOutOfBoundsException) {
            return ""
        }

    }

    ////////////////////////////////////////
    // check extension: Compruebo extensión
    ////////////////////////////////////////

    fun checkExtension(filename: String): Boolean {

        val array = Techniques.extensionsArray

        // A true result means the name ends with one of Techniques.extensionsArray; this gates
        // both createCrtyFile and loadOlderFiles.
        for (s in array)
            if (filename.endsWith(s)) return true

        return false

    }


    /**
     * Lists files from external storage when it is mounted, else from internal memory, keeping
     * only those with a technique extension.
     */
    fun loadOlderFiles(context: Context): MutableList<String> {

        val listTotal = (if (android.os.Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED) {
            LoadCrtyFiles.getSDTxtFilesList()
        } else
        //si es memoria interna
            LoadCrtyFiles.getFilesFromMemory(context))

        val list = ArrayList<String>()

        for (aListTotal in listTotal) if (checkExtension(aListTotal)) list.add(aListTotal)

        return list
    }

    interface AsyncResponse {
        fun processFinish(output: String)
    }

}
