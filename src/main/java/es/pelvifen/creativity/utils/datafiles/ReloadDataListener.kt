/*
 * Reads a snapshot as FileData, replaces its raw ideas map with idea objects built for the file's
 * technique, and passes it to the callback with a null error; a cancelled read gives (null,
 * DATABASE_ERROR).
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.constants.ErrorTypes

class ReloadDataListener(
    private val listener: (data: FileData?, error: ErrorTypes?) -> Unit
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val item = dataSnapshot.getValue(FileData::class.java)
        // When item is null, the cast of null throws and is caught, so map is null and item!!
        // below is only reached with a non-null item; the callback then gets (null, null).
        val map = try {
            @Suppress("unchecked_cast")
            item?.ideas as HashMap<String, Any>
        } catch (e: NullPointerException) {
            null
        } catch (e: ClassCastException) {
            null
        }
        val ideas = mutableListOf<Any>()
        if (map != null) {
            for (mapEntry in map.entries) {
                val ideaMap = mapEntry.value as HashMap<String, Any>
                ideas.add(
                    FileData.getIdeasFromHashMap(
                        Techniques.getTecByKey(item!!.technique),
                        ideaMap
                    )
                )
            }
        }
        item?.ideas = ideas

        listener(item, null)
    }

    override fun onCancelled(databaseError: DatabaseError) {
        Log.d("Database", "Error: ${databaseError.message}")
        listener(null, ErrorTypes.DATABASE_ERROR)
    }
}
