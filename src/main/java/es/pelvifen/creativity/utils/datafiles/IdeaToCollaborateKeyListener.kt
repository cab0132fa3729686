/*
 * Finds the key of the idea whose text equals ideaText in a snapshot of key-to-idea maps,
 * converting each entry with FileData.getIdeasFromHashMap for the given technique. After a read
 * the callback gets (key, null), with an empty key when nothing matches, and a cancelled read
 * gives ("", DATABASE_ERROR).
 */
package es.pelvifen.creativity.utils.datafiles

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.IdeaWithKey
import es.pelvifen.creativity.model.ideaslists.RwIdea
import es.pelvifen.creativity.utils.constants.ErrorTypes

class IdeaToCollaborateKeyListener(
    private val technique: Techniques,
    private val ideaText: String,
    private val listener: (ideaKey: String, error: ErrorTypes?) -> Unit
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        var foundKey = ""
        val map = try {
            @Suppress("unchecked_cast")
            dataSnapshot.value as HashMap<String, Any>
        } catch (e: NullPointerException) {
            null
        }
        val ideaList = mutableListOf<IdeaWithKey>()
        if (map != null) {
            for (ideaMapEntry in map.entries) {
                val ideaMap = ideaMapEntry.value as HashMap<String, Any>
                val idea =
                    FileData.getIdeasFromHashMap(technique, ideaMap)
                val ideaKey = ideaMapEntry.key
                ideaList.add(IdeaWithKey(idea, ideaKey))
            }
        }
        // There is no break, so if several RwIdea entries share the text the last one met wins,
        // and HashMap iteration order is not defined; entries that are not RwIdea never match.
        for (ideawithKey in ideaList) {
            if (ideawithKey.idea is RwIdea && ideawithKey.idea.idea == ideaText) {
                foundKey = ideawithKey.ideaKey
            }
        }
        listener(foundKey, null)
    }

    override fun onCancelled(databaseError: DatabaseError) {
        listener("", ErrorTypes.DATABASE_ERROR)
    }
}
