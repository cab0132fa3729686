/*
 * Reads a collaborative-files node from Firebase Realtime Database and turns it into a sorted file
 * list plus pending invitations. Every child except the invitations key is parsed as a file: its
 * ideas and collaborators are rebuilt, deleted or nameless files are skipped, and entries with
 * empty filename, app and technique are removed from the cloud. The invitations child yields
 * CollaborativeFileInvitation items unless marked removed. Results are appended to the caller's
 * filesList, which onDataChange does not clear and which both callbacks hand back.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import es.pelvifen.creativity.model.CollaborativeFileData
import es.pelvifen.creativity.model.CollaborativeFileInvitation
import es.pelvifen.creativity.model.CollaborativeInvitation
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.constants.Endpoints
import es.pelvifen.creativity.utils.constants.ErrorTypes

internal class CollaborativeFilesListener(
    private val userUID: String,
    private val filesList: MutableList<CollaborativeFileData>,
    private val listener: (List<CollaborativeFileData>, List<CollaborativeFileInvitation>,
                           ErrorTypes?) -> Unit
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val invitationsList = mutableListOf<CollaborativeFileInvitation>()
        dataSnapshot.children.forEach {
            if (it.key!=Endpoints.DB_INVITATIONS) {
                val dataFile = it.child("filedata").getValue(FileData::class.java)
                // The != true test lets a null onlinemodified through, so only a value starting
                // with the deleted marker excludes the file.
                if (dataFile != null && dataFile.onlinemodified?.startsWith(
                        "collaboration_date_status_deleted") != true && dataFile.filename.isNotEmpty()
                ) { //If it is deleted, we are not going to do anything and if it is empty we do not want to consider the idea
                    // A missing ideas field, or one that is not a map, becomes null here, so the
                    // file is kept with an empty ideas list.
                    val hashMapIdeas = try {
                        dataFile.ideas as HashMap<String, Any>
                    } catch (ex: NoSuchElementException) {
                        null
                    } catch (ex: NullPointerException) {
                        null
                    } catch (ex: ClassCastException) {
                        null
                    }
                    val ideas = mutableListOf<Any>()
                    // Map keys are dropped; ideas follow the HashMap's iteration order and are
                    // rebuilt for the file's technique.
                    hashMapIdeas?.entries?.forEach { ide ->
                        ideas.add(
                            FileData.getIdeasFromHashMap(
                                Techniques.getTecByKey(dataFile.technique),
                                ide.value as HashMap<String, Any>
                            )
                        )
                    }
                    dataFile.ideas = ideas
                    // If collaborators is stored as anything other than a list, the safe cast
                    // yields null and only userUID ends up in the list.
                    val collaboratorsJson: Any? = it.child("collaborators").value
                    val collaborators = mutableListOf<String>()
                    (collaboratorsJson as? ArrayList<String?>)?.forEach { c ->
                        if (c != null)
                            collaborators.add(c)
                    }
                    collaborators.add(userUID)    //the current user is added to the collaborators list too
                    filesList.add(CollaborativeFileData(dataFile, true, "", collaborators))
                }
                else if (dataFile?.filename?.isEmpty()==true && dataFile.app?.isEmpty()==true && dataFile.technique?.isEmpty()==true && it.key!=null) {
                    // A null filedata matches neither branch, so such a child is left untouched.
                    CloudOperations.removeCollaboratingFile(it.key!!)
                }
            }
            else {  //it.key==DB_INVITATIONS
                val userInvitations = it.value as HashMap<*, *>
                // Each invitation is keyed by its invitation id and holds creatorUID, creatorName
                // and message; a missing creatorName falls back to "...".
                userInvitations.entries.forEach { invitation ->
                    val invitationKey = invitation.key as String
                    val creatorUid = (invitation.value as HashMap<String,String>)["creatorUID"] as String
                    val creatorName = (invitation.value as HashMap<String,String>)["creatorName"]?:"..."
                    val message = (invitation.value as HashMap<String,String>)["message"] as String
                    if (message!=Endpoints.INVITATION_REMOVED_TO_COLLABORATE) {
                        invitationsList.add(CollaborativeFileInvitation(invitationKey, CollaborativeInvitation(creatorUid,creatorName,message)))
                    }
                }
            }
        }
        // Sorting is skipped for zero or one file, since order cannot change.
        if (filesList.size>1) filesList.sortWith(CollaborativeFilesComparator())
        listener(filesList,invitationsList,null)
    }

    override fun onCancelled(databaseError: DatabaseError) {
        Log.d("Database","Error: ${databaseError.message}")
        // A cancelled read returns whatever filesList already holds and no invitations.
        listener(filesList, mutableListOf(),ErrorTypes.DATABASE_ERROR)
    }
}
