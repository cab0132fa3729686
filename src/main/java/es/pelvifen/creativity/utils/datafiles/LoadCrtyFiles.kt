package es.pelvifen.creativity.utils.datafiles

import android.content.Context
import android.os.Environment
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.DateOperations
import es.pelvifen.creativity.utils.constants.Endpoints
import es.pelvifen.creativity.utils.constants.Extensions
import java.io.File
import java.util.Date
import kotlin.reflect.KMutableProperty1
import org.json.JSONException
import org.json.JSONObject

object LoadCrtyFiles {

    /**
     * Keeps a file's name, first JSON line and modification date together while sorting.
     */
    class FilesToOrder(var fileNames: String, var fileJson: String, val fileModified: Date)

    /**
     * Get the saved file names and their JSON lines
     */
    fun getFilesJson(context: Context?, tecName: Techniques?, recycler: Boolean): Pair<MutableList<String>, MutableList<String>> {
        val filesAndJson = getFilesAndJsonContent(context, tecName, recycler)
        return Pair(filesAndJson.first, filesAndJson.second)
    }


    /**
     * Order files getted from memory by modified Date
     */
    fun getFilesAndJsonContent(context: Context?, tecName: Techniques?, recycler: Boolean): Pair<MutableList<String>, MutableList<String>> {
        val filesListRaw: MutableList<FilesToOrder> = mutableListOf()
        val saveFiles = getCrtyFilesList(context, recycler)
        if (saveFiles.isNotEmpty()) {
            for (file in saveFiles) {
                val jsonFileString = getFileJsonLine(context, tecName, file, recycler)
                // Files with no usable first line, or whose data loadData rejects, are left out of
                // both lists.
                if (jsonFileString.isNotEmpty()) {
                    val jsonSave: FileData? = LoadJsonData.loadData(jsonFileString, file)
                    jsonSave?.let {
                        filesListRaw += FilesToOrder(
                            file,
                            jsonFileString,
                            DateOperations.stringToDate(it.lastmodified)
                        )
                    }
                }
            }
            // Newest first: a file modified today comes before one modified yesterday.
            if (filesListRaw.size > 1) filesListRaw.sortByDescending { it.fileModified }
        }

        // Both lists come from the same sorted list, so index i names and describes the same file.
        val thisFileNames: MutableList<String> = listOfField(filesListRaw, FilesToOrder::fileNames)
        val thisFileJson: MutableList<String> = listOfField(filesListRaw, FilesToOrder::fileJson)
        return Pair(thisFileNames, thisFileJson)
    }

    /**
     * To get a list of one property's values from a list of objects
     */
    private fun <T, Y> listOfField(items: MutableList<T>, property: KMutableProperty1<T, Y>): MutableList<Y> {
        val tmp = mutableListOf<Y>()
        items.forEach { tmp += property.get(it) }
        return tmp
    }

    /**
     * To get a list of files saved in memory
     */
    fun getCrtyFilesList(context: Context?, recycler: Boolean): MutableList<String> {
        // get a list of files from SDCard if there is one! If not, from internal storage
        val getFilesList =
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) getSDFilesList(recycler) else getFilesFromMemory(context)
        // filter crty files
        val fileList: MutableList<String> = mutableListOf()
        // The recycler flag only applies to external storage; the internal list is filtered by
        // suffix alone.
        for (file in getFilesList) {
            if (file.endsWith(Extensions.CRTY)) fileList += file
        }
        return fileList
    }

    /**
     * To get a list of the files in the Creativity folder
     */
    fun getSDTxtFilesList(): MutableList<String> {
        val fileList = mutableListOf<String>()
        val files = File(Environment.getExternalStorageDirectory().toString() + Endpoints.CREATIVITY_FOLDER + "/")
        if (!files.exists()) files.mkdir()
        // listFiles() returns null when the folder can't be read or created; that yields an empty
        // list.
        files.listFiles()?.let {
            for (file in it) {
                fileList += file.name
            }
        }
        return fileList
    }

    /**
     * To get a list of files from SDCard
     */
    fun getSDFilesList(recycler: Boolean): MutableList<String> {
        val fileList = mutableListOf<String>()
        val files =
            if (!recycler) File(Environment.getExternalStorageDirectory().toString() + Endpoints.CREATIVITY_FOLDER + Endpoints.USER_FILES) else
                File(Environment.getExternalStorageDirectory().toString() + Endpoints.CREATIVITY_FOLDER + Endpoints.RECYCLER)
        // mkdir creates only the last folder, so a missing parent leaves it absent and the list
        // empty.
        if (!files.exists()) files.mkdir()
        files.listFiles()?.let {
            for (file in it) {
                fileList += file.name
            }
        }
        return fileList
    }

    /**
     * To get a list of files from the internal files directory
     */
    fun getFilesFromMemory(context: Context?): MutableList<String> {
        // A null context or an unreadable directory gives an empty list.
        return context?.filesDir?.list()?.toMutableList() ?: mutableListOf()
    }

    /**
     * This is using when loading files to be shown to user list only need JSONLine from them
     * Here we obtain the required JSON data in one line for the selected file
     */
    private fun getFileJsonLine(
        context: Context?,
        tecType: Techniques?,
        fileName: String,
        recycler: Boolean
    ): String {
        val getJsonLines: MutableList<String> = FileOperations.getFileLines(context, fileName, false, recycler)
        var fileJson = ""
        if (getJsonLines.isNotEmpty()) {
            try {
                // A first line that isn't a JSON object throws and leaves the result empty.
                val json = JSONObject(getJsonLines[0])
                // With a technique given, only the presence of a "technique" key is checked, not
                // its value; with none, any JSON object passes.
                tecType?.let {
                    if (json.has("technique")) fileJson = getJsonLines[0]
                } ?: run {
                    fileJson = getJsonLines[0]
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }
        return fileJson
    }

}
