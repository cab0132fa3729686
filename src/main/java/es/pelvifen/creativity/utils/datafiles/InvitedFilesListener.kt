/*
 * Builds a CollaborativeFileData from an invited file's snapshot, reading its "filedata" and
 * "collaborators" children, and passes it to the callback with a null error. A file marked deleted
 * or with an empty name gives (null, null) instead. A missing or fully blank filedata also removes
 * the invitation. A cancelled read gives (null, DATABASE_ERROR).
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import es.pelvifen.creativity.model.CollaborativeFileData
import es.pelvifen.creativity.model.CollaborativeFileInvitation
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.constants.ErrorTypes

class InvitedFilesListener(
    private val invitation: CollaborativeFileInvitation,
    private val listener: (collaborativeFileData: CollaborativeFileData?, error: ErrorTypes?) -> Unit
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val item = snapshot.child("filedata").getValue(FileData::class.java)
        if (item != null &&
            !item.onlinemodified.startsWith("collaboration_date_status_deleted") &&
            item.filename.isNotEmpty()
        ) {
            // A missing or non-map ideas value leaves map null, so item.ideas ends up as an empty
            // list rather than null.
            val map = try {
                @Suppress("unchecked_cast")
                item.ideas as HashMap<String, Any>
            } catch (_: NoSuchElementException) {
                null
            } catch (_: NullPointerException) {
                null
            } catch (_: ClassCastException) {
                null
            }
            val ideas = mutableListOf<Any>()
            if (map != null) {
                for (mapEntry in map.entries) {
                    val ideaMap = mapEntry.value as HashMap<String, Any>
                    ideas.add(
                        FileData.getIdeasFromHashMap(
                            Techniques.getTecByKey(item.technique), ideaMap
                        )
                    )
                }
            }
            item.ideas = ideas
            val collaborators = mutableListOf<String>()
            // Safe cast: a missing or non-list collaborators node just starts from an empty list.
            val currentCollaborators = snapshot.child("collaborators").value as? ArrayList<String>
            if (currentCollaborators != null) {
                collaborators.addAll(currentCollaborators)
            }
            // The creator's UID is appended without a duplicate check, so it appears twice if it
            // is already listed.
            collaborators.add(invitation.invitationData.creatorUID)
            val collaborativeFileData = CollaborativeFileData(
                item,
                false,
                invitation.invitationData.creatorName,
                collaborators
            )
            listener(collaborativeFileData, null)
        } else {
            listener(null, null)
            //deletes corrupted invitation
            if ((item == null) || (item.filename.isEmpty() && item.app.isEmpty() && item.technique.isEmpty())) {
                CloudOperations.removeInvitation(invitation.fileKey){}
            }
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
        Log.d("Database", "Error: ${databaseError.message}")
        listener(null, ErrorTypes.DATABASE_ERROR)
    }
}
