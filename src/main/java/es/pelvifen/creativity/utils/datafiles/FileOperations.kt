/*
 * Reads, writes, renames, deletes, recovers and shares the app's exercise files, using a folder on
 * external storage when it is mounted and the app's private files directory otherwise. Content
 * passes through EncodingString: saveFile encodes the whole JSON string before writing, and the
 * readers decode only the first line of files ending in Extensions.CRTY. Deleting a user file
 * moves it into a recycler folder under a unique name from newFileName, and
 * recoverFileFromRecycler moves it back the same way; deleting from the recycler removes the file.
 * The two dialog methods stop Rotate while the dialog is up, restart it from each button and from
 * cancel, and report their results through callbacks.
 */
package es.pelvifen.creativity.utils.datafiles

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.util.Log
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.google.gson.Gson
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.constants.Endpoints
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.views.Rotate
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.charset.Charset

/**
 * Holds no state, so each call checks the storage state again and may pick a different location
 * than an earlier call did.
 */
object FileOperations {

    /**
     * Returns the file's lines, or an empty list when the file can't be read; read errors on
     * external storage are logged, not thrown.
     */
    fun getFileLines(context: Context?, fileName: String, isOldFile: Boolean, recycler: Boolean): MutableList<String> {
        val lines = arrayListOf<String>()
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            try {
                // isOldFile is checked first, so it wins over recycler; such files sit directly in
                // the creativity folder.
                val path = if (isOldFile) {
                    Environment.getExternalStorageDirectory().toString() +
                        Endpoints.CREATIVITY_FOLDER + "/"
                } else if (recycler) {
                    Environment.getExternalStorageDirectory().toString() +
                        Endpoints.CREATIVITY_FOLDER + Endpoints.RECYCLER
                } else {
                    Environment.getExternalStorageDirectory().toString() +
                        Endpoints.CREATIVITY_FOLDER + Endpoints.USER_FILES
                }
                if (!File(path).exists()) {
                    // mkdir creates only the last directory level, unlike the mkdirs used when
                    // saving.
                    File(path).mkdir()
                }
                // The folder path and the name are joined as plain strings, so the folder string
                // must end with a separator.
                lines.addAll(File(path + fileName).readLines(Charset.defaultCharset()))
            }
            catch (e: Exception) {
                Log.e("Ficheros", "Error SD")
            }
        }
        else {
            // Without external storage, isOldFile and recycler are ignored and the file is read
            // from the private files directory.
            val file = File("${context?.filesDir.toString()}/" + fileName)
            if (file.exists()) {
                lines.addAll(file.readLines())
            }
        }
        // Only the first line is decoded, which matches saveFile writing the encoded JSON as one
        // piece.
        if (lines.isNotEmpty() && lines[0] != null && fileName.endsWith(Extensions.CRTY)) {
            lines[0] = EncodingString.decodeString(lines[0])
            if (lines[0] == "ERROR_DECODING") {
            }
        }
        return lines
    }

    /**
     * Reads an absolute path chosen by the caller, bypassing the storage-state check, and decodes
     * the first line of .crty files in the same way as getFileLines.
     */
    fun getFileFromExternalPath(filePath: String): MutableList<String> {
        val lines = arrayListOf<String>()
        try {
            lines.addAll(File(filePath).readLines(Charset.defaultCharset()))
        }
        catch (e: Exception) {
            Log.e("Ficheros", "Error SD")
        }
        if (lines.isNotEmpty() && lines[0] != null && filePath.endsWith(Extensions.CRTY)) {
            lines[0] = EncodingString.decodeString(lines[0])
            if (lines[0] == "ERROR_DECODING") {
                Log.e("Ficheros", "ERROR_DECODING")
            }
        }
        return lines
    }

    /**
     * Writes the encoded JSON and reports the result through callback(success, exit); exit is
     * passed back unchanged so the caller knows whether to leave after saving.
     */
    fun saveFile(context: Context?, fileName: String, isExercise: Boolean, exit: Boolean, stringJson: String, callback: (Boolean, Boolean) -> Unit) {
        val json = EncodingString.encodeString(stringJson)
        // Exercise files always go to private internal storage, even when external storage is
        // mounted.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED && !isExercise) {
            val path = File(Environment.getExternalStorageDirectory().toString() +
                Endpoints.CREATIVITY_FOLDER + Endpoints.USER_FILES)
            if (!path.exists()) {
                path.mkdirs()
            }
            val file = File(path, fileName)
            try {
                // The writer uses the platform default charset and truncates any existing file of
                // the same name.
                OutputStreamWriter(FileOutputStream(file)).use { outputStreamWriter ->
                    outputStreamWriter.write(json)
                }
                // The callback runs on the calling thread before saveFile returns.
                callback(true, exit)
            }
            catch (e: Exception) {
                Log.e("Ficheros", "Error")
                callback(false, exit)
            }
        }
        else {
            try {
                // openFileOutput resolves fileName inside the private files directory, the same
                // place getFileLines and deleteFileInMemory look.
                context?.openFileOutput(fileName, Context.MODE_PRIVATE)?.use { fout ->
                    fout.write(json.toByteArray())
                }
                callback(true, exit)
            }
            catch (e: Exception) {
                e.printStackTrace()
                callback(false, exit)
            }
        }
    }

    /**
     * Asks for a new name and passes the outcome to onNewName: an empty string when the name is
     * taken, the new name with the extension when renamed, or the old name when the rename fails.
     */
    fun changeFileName(context: Context, fileName: String, onNewName: (String) -> Unit) {
        Rotate.stopRotate(context)
        val builderDialog = AlertDialog.Builder(context,
                R.style.AppCompatAlertDialogStyle)
        builderDialog.setMessage(context.getString(R.string.nuevo_nombre))
        val editText = EditText(context)
        builderDialog.setView(editText)
        // The extension is hidden while editing and added back before checking and renaming.
        editText.setText(fileName.replace(Extensions.CRTY, ""))
        editText.isFocusable
        editText.setSelectAllOnFocus(true)
        editText.requestFocus()
        // Names are limited to 20 characters, not counting the extension.
        editText.filters = arrayOf<InputFilter>(LengthFilter(20))
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        builderDialog.setPositiveButton(context.getString(R.string.dialog_cambiar)) { dialog, _ ->
            val newFileName = editText.editableText.toString()
            if (newFileName.isEmpty()) {
                dialog.cancel()
                Rotate.startRotate(context)
            } else {
                // The check ignores case and looks only at user files, not the recycler.
                if (fileNameExists(context, newFileName + Extensions.CRTY)) {
                    onNewName("")
                    Rotate.startRotate(context)
                } else {
                    // fileName still carries its extension, but newFileName does not;
                    // changeNameInMemory adds it. If the file cannot be renamed, the caller keeps
                    // the old name.
                    val renamed = changeNameInMemory(fileName, newFileName, context)
                    onNewName(if (renamed) newFileName + Extensions.CRTY else fileName)
                    Rotate.startRotate(context)
                }
            }
        }
        builderDialog.setNegativeButton(context.getString(R.string.dialog_cancel)) { dialog, _ ->
            dialog.cancel()
            Rotate.startRotate(context)
        }
        builderDialog.setOnCancelListener {
            Rotate.startRotate(context)
        }
        val dialog = builderDialog.show()
        // Keeps the keyboard up as soon as the dialog shows; selectAll after show lets the first
        // keystroke replace the old name.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        editText.selectAll()
    }

    // True once renamed, or when no file was saved yet under the old name (the caller saves it
    // under the new one).
    fun changeNameInMemory(fileName: String, nuevoNombre: String, context: Context): Boolean {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val path = File(Environment.getExternalStorageDirectory().toString() +
                    Endpoints.CREATIVITY_FOLDER + Endpoints.USER_FILES)
            val fileOldName = File(path, fileName)
            val filenewName = File(path, nuevoNombre + Extensions.CRTY)
            return !fileOldName.exists() || fileOldName.renameTo(filenewName)
        }
        else {
            val file = context.getFileStreamPath(fileName)
            val newName = context.getFileStreamPath(nuevoNombre + Extensions.CRTY)
            return !file.exists() || file.renameTo(newName)
        }
    }

    /**
     * Asks for confirmation, then moves the file to the recycler or deletes it and reports success
     * through onDeleted.
     */
    fun deleteFile(context: Context, filedata: FileData, moveToRecycler: Boolean, onDeleted: (Boolean) -> Unit) {
        Rotate.stopRotate(context)
        val alertMessage = context.getString(R.string.borrar_archivo) +
                "\n\n" + filedata.filename.replace(Extensions.CRTY, "") + "\n"
        val builderDialog = AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
        builderDialog.setMessage(alertMessage)
        builderDialog.setPositiveButton(context.getString(R.string.dialog_borrar)) { _, _ ->
            val stringJson = Gson().toJson(filedata)
            // Only a file going to the recycler is saved first; a recycler file deleted for good
            // is not written back among the user files.
            if (moveToRecycler) {
                // The file is saved first so the recycler copy holds the current data; if saving
                // fails, nothing is moved and onDeleted gets false.
                saveFile(context, filedata.filename, false, false, stringJson) { saved,_ ->
                    if (saved) {
                        onDeleted(deleteFileInMemory(filedata.filename, context, moveToRecycler))
                    }
                    else {
                        onDeleted(false)
                    }
                }
            } else {
                onDeleted(deleteFileInMemory(filedata.filename, context, moveToRecycler))
            }
            // saveFile calls back synchronously, so onDeleted has already run when rotation
            // restarts.
            Rotate.startRotate(context)
        }
        builderDialog.setNegativeButton(context.getString(R.string.dialog_cancel)) { dialog, _ ->
            dialog.cancel()
            Rotate.startRotate(context)
        }
        builderDialog.setOnCancelListener {
            Rotate.startRotate(context)
        }
        builderDialog.show()
    }

    /**
     * Moves a user file into the recycler or removes a recycler file for good, according to
     * moveToRecycler.
     */
    fun deleteFileInMemory(filename: String, context: Context, moveToRecycler: Boolean): Boolean {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            return if (moveToRecycler) {
                val rutaBorrados = File(Environment.getExternalStorageDirectory().toString() +
                        Endpoints.CREATIVITY_FOLDER + Endpoints.RECYCLER)
                if (!rutaBorrados.exists()) {
                    rutaBorrados.mkdirs()
                }
                val source = File(Environment.getExternalStorageDirectory().toString() +
                        Endpoints.CREATIVITY_FOLDER + Endpoints.USER_FILES + filename)
                // The recycler name is made unique among recycler files, so a second deletion of
                // "a" can land as "a(1)" with the extension.
                val newName = newFileName(context, filename, true)
                val dest = File(Environment.getExternalStorageDirectory().toString() +
                        Endpoints.CREATIVITY_FOLDER + Endpoints.RECYCLER + newName)
                // renameTo returns false rather than throwing, for example when the source is
                // missing, and that false becomes the result.
                if (source.renameTo(dest)) {
                    Log.d("file", "File is moved successful!")
                    true
                } else {
                    Log.d("file", "File is failed to move!")
                    false
                }
            } else {
                // Permanent deletion targets the recycler folder and returns true whatever delete
                // reports.
                val dest = File(Environment.getExternalStorageDirectory().toString() +
                        Endpoints.CREATIVITY_FOLDER + Endpoints.RECYCLER + filename)
                dest.delete()
                true
            }
        }
        else {
            // In private storage there is no recycler: the file is deleted directly and true is
            // returned either way.
            val file = File(context.filesDir, filename)
            file.delete()
            return true
        }
    }

    /**
     * Moves a recycler file back among user files under a name unique there; the storage state is
     * not checked first.
     */
    fun recoverFileFromRecycler(context: Context, filename: String): Boolean {
        val source = File(Environment.getExternalStorageDirectory().toString() +
                Endpoints.CREATIVITY_FOLDER + Endpoints.RECYCLER + filename)
        val newName = newFileName(context, filename, false)
        val dest = File(Environment.getExternalStorageDirectory().toString() +
                Endpoints.CREATIVITY_FOLDER + Endpoints.USER_FILES + newName)
        return if (source.renameTo(dest)) {
            Log.d("file", "File is moved successful!")
            true
        } else {
            Log.d("file", "File is failed to move!")
            false
        }
    }

    /**
     * Sends messageBody as text with the file name (without extension) as subject, attaching the
     * file only when external storage is mounted.
     */
    fun shareFile(context: Context?, fileName: String, messageBody: String) {
        val path = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            Environment.getExternalStorageDirectory().toString() +
                Endpoints.CREATIVITY_FOLDER + Endpoints.USER_FILES
        } else {
            context?.filesDir.toString()
        }
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, fileName.replace(Extensions.CRTY, ""))
        sharingIntent.putExtra(Intent.EXTRA_TEXT, messageBody)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val newFile = File(path, fileName)
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val apkURI = FileProvider.getUriForFile(context!!,
                        context.applicationContext.packageName + ".es.pelvifen.creativity.provider", newFile)
                sharingIntent.putExtra(Intent.EXTRA_STREAM, apkURI)
            } else {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://$path$fileName"))
            }
        }
        context?.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.enviar)))
    }

    /**
     * Opens the named PDF from the PDF folder for viewing when onlySee is true, or shares it as an
     * attachment otherwise.
     */
    fun sharePDF(context: Context?, fileName: String, onlySee: Boolean) {
        val path = Environment.getExternalStorageDirectory().toString() +
            Endpoints.CREATIVITY_FOLDER + Endpoints.PDF_FILES
        if (onlySee) {
            val intent = Intent(Intent.ACTION_VIEW)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val file = File(path, fileName)
                    val apkURI = FileProvider.getUriForFile(context!!, context.applicationContext
                        .packageName + ".es.pelvifen.creativity.provider", file)
                    intent.data = apkURI
                    // Assigning flags replaces any flags set earlier on this intent with just the
                    // read grant.
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                } else {
                    intent.setDataAndType(Uri.parse("file://$path$fileName"),
                            "application/pdf")
                    // NEW_TASK is added only on the pre-N path.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context?.startActivity(Intent.createChooser(intent, context.getString(R.string.open_with)))
        }
        else {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "application/pdf"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, fileName)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "")
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val newFile = File(path, fileName)
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    val apkURI = FileProvider.getUriForFile(context!!,
                            context.applicationContext.packageName + ".es.pelvifen.creativity.provider", newFile)
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, apkURI)
                } else {
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://$path$fileName"))
                }
            }
            context?.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.open_with)))
        }
    }

    /**
     * Compares against the user file list (recycler false) ignoring case, so "A.crty" clashes with
     * "a.crty".
     */
    fun fileNameExists(context: Context, filename: String): Boolean {
        var exists = false
        val listaEjercicios = LoadCrtyFiles.getCrtyFilesList(context, false)
        for (nombreEjercicio in listaEjercicios) {
            if (nombreEjercicio.equals(filename, ignoreCase = true)) {
                exists = true
                break
            }
        }
        return exists
    }

    // Appends "(n)" to the base name until it no longer clashes with an existing file
    fun newFileName(context: Context, fileName: String, recycler: Boolean): String {
        // Example: base "a", list ["a(1)"+CRTY, "a"+CRTY]. Pass 1 misses "a(1)", then matches "a"
        // so cont=1 and current "a(1)"; pass 2 matches "a(1)" so cont=2; pass 3 finds nothing,
        // giving "a(2)"+CRTY.
        var cont = 0
        var nombreBase = fileName.replace(Extensions.CRTY, "")
        val listaEjercicios = LoadCrtyFiles.getCrtyFilesList(context, recycler)
        if (listaEjercicios.isNotEmpty()) {
            var nombreActual = nombreBase
            var sameName = true
            // Rescanning until a full pass finds no match makes the result independent of the
            // order of the list.
            while (sameName) {
                sameName = false
                for (nombreEjercicio in listaEjercicios) {
                    // Unlike fileNameExists, this comparison is case-sensitive.
                    if ((nombreEjercicio == nombreActual + Extensions.CRTY)
                        || (nombreEjercicio == nombreActual + "($cont)" + Extensions.CRTY)
                    ) {
                        cont++
                        nombreActual = "$nombreBase($cont)"
                        sameName = true
                    }
                }
            }
            // Both branches give the same name: with cont 0, nombreActual is still the base.
            nombreBase = if (cont > 0) {
                "$nombreBase($cont)"
            } else {
                nombreActual
            }
            nombreBase += Extensions.CRTY
        }
        else {
            // With no files in the folder, the base name is used as is.
            nombreBase += Extensions.CRTY
        }
        return nombreBase
    }

}
