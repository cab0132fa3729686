/*
 * Builds the user's own file list from a Firebase snapshot whose children are files. It rebuilds
 * each file's ideas for its technique and skips files marked deleted. It sums the string length of
 * every kept file's raw value as an approximate storage size. Kept files are appended to the
 * caller's filesList, which is sorted newest first and returned with that size and a null error.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.constants.ErrorTypes

internal class FilesListener (private val filesList: MutableList<FileData>, private val listener: (List<FileData>,Float,ErrorTypes?) -> Unit) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        var storageAddingFilesSize = 0f
        dataSnapshot.children.forEach { it ->
            val dataFile = it.getValue(FileData::class.java)
            // getValue throws NoSuchElementException when the map has no ideas key, so such a file
            // gets an empty ideas list; a non-list value also becomes null.
            val ideasJson: ArrayList<*>? = try {
                (it.value as HashMap<String, Any>).getValue("ideas") as? ArrayList<*>
            } catch (ex: NoSuchElementException) {
                null
            }
            val ideas = mutableListOf<Any>()
            ideasJson?.forEach { ide ->
                ideas.add(FileData.getIdeasFromHashMap(Techniques.getTecByKey(dataFile!!.technique),ide as HashMap<String, Any>))
            }
            dataFile?.ideas = ideas
            // The != true test keeps files whose _onlinemodified is null.
            if (dataFile?._onlinemodified?.startsWith("online_date_status_deleted") != true) {
                filesList.add(dataFile!!)
                // Size adds the character count of the child's toString form; a value rendering as
                // 120 characters adds 120.
                storageAddingFilesSize += it.value.toString().length.toFloat()
            }
        }
        Log.d("Database","Files: ${(dataSnapshot.value as? HashMap<*, *>)?.size?:0}. storageAddingFilesSize = $storageAddingFilesSize bytes")
        if (filesList.size>1) filesList.sortWith(FilesComparator())
        listener(filesList,storageAddingFilesSize,null)
    }

    override fun onCancelled(databaseError: DatabaseError) {
        Log.d("Database","Error: ${databaseError.message}")
        // Cancellation returns the current list, size 0 and DATABASE_ERROR, so the screen offers a reload.
        listener(filesList,0f,ErrorTypes.DATABASE_ERROR)
    }
}
