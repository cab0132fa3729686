/*
 * Reads and writes one signed-in user's data in the Firebase Realtime Database, under that user's
 * node below the users root: profile fields, personal files, and collaboration files with their
 * guests, invitations and ideas. Each public method builds a path from the database root by
 * chaining child keys. It then starts one write or one single-value read, and reports the outcome
 * later through a callback the caller passes in, as a Boolean or an ErrorTypes value. Personal and
 * collaboration files are deleted softly, by writing a status prefix that the list readers filter
 * out. The only shared state is the root reference, which each method that uses it assigns again
 * before building its path, so no call depends on an earlier one having set it.
 */
package es.pelvifen.creativity.utils.datafiles

import android.content.Context

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson

import es.pelvifen.creativity.model.CollaborativeFileData
import es.pelvifen.creativity.model.CollaborativeFileInvitation
import es.pelvifen.creativity.model.CollaborativeInvitation
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.UserData
import es.pelvifen.creativity.model.ideaslists.Idea
import es.pelvifen.creativity.model.ideaslists.RwIdea
import es.pelvifen.creativity.utils.common.DateOperations
import es.pelvifen.creativity.utils.constants.DatabaseKeys
import es.pelvifen.creativity.utils.constants.Endpoints
import es.pelvifen.creativity.utils.constants.ErrorTypes

import java.util.Calendar

/**
 * Besides the root reference below, the object keeps no state between calls; all results arrive
 * asynchronously through Firebase tasks and value listeners.
 */
@Suppress("UNCHECKED_CAST")
object CloudOperations {

    /**
     * Root reference of the database. Every method that uses it first assigns it from
     * FirebaseDatabase.getInstance().reference, so the safe calls chained on it run through once
     * it is set.
     */
    private var mDatabase: DatabaseReference? = null

    /**
     * Creates user constant data in Cloud
     */
    fun createUserInDatabase(email: String?, name: String?) {
        // With no signed-in user the uid falls back to an empty string, and that empty string is
        // used as the path segment.
        val uuid = FirebaseAuth.getInstance()?.currentUser?.uid ?: ""

        mDatabase = FirebaseDatabase.getInstance().reference
        // The token property can be null before a token has been issued; orEmpty turns that into
        // an empty string, and the token is stored as a one-element list.
        val token = FirebaseInstanceId.getInstance().token.orEmpty()
        // The third field gets the literal "created", and the token list holds only this device's
        // token.
        val user = UserData(email, name, "created", listOf(token))

        // setValue replaces the whole user-data object at users/<uid>/<user data>, so any fields
        // written there earlier are overwritten.
        mDatabase?.child(Endpoints.DB_USERS_ROOT)
                ?.child(uuid)?.child(Endpoints.DB_USER_DATA)?.setValue(user)
                ?.addOnSuccessListener(CreateUserSuccessListener)
                ?.addOnFailureListener(CreateUserFailureListener)
    }

    private val createUserInDatabaseSuccess = OnSuccessListener<Void> {
        /*nothing to do */
    }

    private val createUserInDatabaseFailure = OnFailureListener {
        //nothing to do
    }


    /**
     * Updates an existing system value with new received data
     * Notification tokens are replaced by the current FirebaseInstanceId token, or emptied when REMOVE is requested
     */
    fun updateUserData(dataKey: DatabaseKeys, value: Any?) {
        // A null value is ignored: nothing is written and there is no callback to report it.
        if (value != null) {
            val firebaseAuth = FirebaseAuth.getInstance()
            // Runs only when a user is signed in; otherwise the call does nothing.
            firebaseAuth?.currentUser?.let { user ->
                val uuid = user.uid ?: ""
                // For NOTIFICATION_TOKENS the passed value only selects the mode: "REMOVE" writes
                // [""], and any other value writes [current token] without using the value itself.
                // For every other key the value is written as given.
                val data =
                        if (dataKey == DatabaseKeys.NOTIFICATION_TOKENS) {
                            val token =
                                    if (value == "REMOVE") ""
                                    else FirebaseInstanceId.getInstance().token.orEmpty()
                            listOf(token)
                        } else value

                mDatabase = FirebaseDatabase.getInstance().reference
                // Only the single field named by dataKey.key is replaced, so sibling fields of the
                // user data stay as they are.
                mDatabase?.child(Endpoints.DB_USERS_ROOT)?.child(uuid)?.child(Endpoints.DB_USER_DATA)?.child(dataKey.key)?.setValue(data)
                        ?.addOnSuccessListener(UpdateUserDataSuccessListener)
                        ?.addOnFailureListener(UpdateUserDataFailureListener)
            }
        }
    }

    private val updateUserDataSuccess = OnSuccessListener<Void> {
        //nothing to do
    }

    private val updateUserDataFailure = OnFailureListener {
        //nothing to do
    }


    /**
     * Gets specified userData
     */
    fun getUserData(dataKey: DatabaseKeys, listener: () -> Unit) {
        // As in createUserInDatabase, a missing user gives an empty uid segment in the path.
        val uuid = FirebaseAuth.getInstance()?.currentUser?.uid ?: ""

        mDatabase = FirebaseDatabase.getInstance().reference
        // A single-value read: the listener fires once for this read and is then detached.
        mDatabase?.child(Endpoints.DB_USERS_ROOT)
                ?.child(uuid)?.child(Endpoints.DB_USER_DATA)?.child(dataKey.key)
                ?.addListenerForSingleValueEvent(UserDataListener(listener))
    }

    private fun getUserDataListener(listener: () -> Unit): ValueEventListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // The snapshot's value is dropped, and the callback only signals that the read
            // finished. It fires even when the field does not exist.
            listener.invoke()
        }

        // A cancelled read is not passed on to the caller's callback.
        override fun onCancelled(databaseError: DatabaseError) {
            //nothing to do
        }
    }


    /**
     * Delete specified userData
     */
    fun deleteUserData(dataKey: DatabaseKeys, value: Any?, uid: String?, success: (Boolean) -> Unit) {
        // The field is not removed here: the given value is written over it. Both value and uid
        // must be non-null; otherwise nothing is written and the callback is not called.
        if (value != null && uid != null) {
            mDatabase = FirebaseDatabase.getInstance().reference
            mDatabase?.child(Endpoints.DB_USERS_ROOT)
                    ?.child(uid)?.child(Endpoints.DB_USER_DATA)?.child(dataKey.key)?.setValue(value)
                    ?.addOnSuccessListener(DeleteUserDataSuccessListener(success))
                    ?.addOnFailureListener(DeleteUserDataFailureListener(success))
        }
    }

    /**
     * Success and failure of the write map to true and false on the same callback.
     */
    private fun deleteUserDataSuccess(success: (Boolean) -> Unit) = OnSuccessListener<Void> {
        success.invoke(true)
    }

    private fun deleteUserDataFailure(success: (Boolean) -> Unit) = OnFailureListener {
        success.invoke(false)
    }


    /**
     * Gets all created files
     */
    fun getFilesFromFirebase(userUID: String, listener: (arrayList: List<FileData>, storageSize: Float, error: ErrorTypes?) -> Unit) {
        // A new list is made for each call and handed to the listener, which fills it while it
        // walks the children.
        val filesList = arrayListOf<FileData>()

        mDatabase = FirebaseDatabase.getInstance().reference
        mDatabase?.child(Endpoints.DB_USERS_ROOT)
                ?.child(userUID)?.child(Endpoints.DB_USER_FILES)
                ?.addListenerForSingleValueEvent(FilesListener(filesList, listener))
    }

    /**
     * Turns the files node into FileData objects, leaves out soft-deleted ones, and reports
     * progress after each child, not once at the end.
     */
    private fun getFilesFromFirebaseListener(
            filesList: ArrayList<FileData>,
            listener: (arrayList: List<FileData>, progress: Float,
                       error: ErrorTypes) -> Unit):
            ValueEventListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // Number of children already handled, used to compute the progress fraction.
            var counter = 0F
            try {
                // count() walks the children once. The result is a Float so that the division
                // below gives fractions instead of integer results.
                val total = dataSnapshot.children.count().toFloat()
                // With no children the loop never runs, so an empty files node is reported here
                // as complete.
                if (total == 0F) listener.invoke(filesList, 1F, ErrorTypes.NO_ERROR)
                dataSnapshot.children.forEach { snapshot ->
                    try {
                        // A child that fails to convert is skipped by the empty catch but still
                        // counts toward progress through finally. Entries whose onlinemodified
                        // starts with the prefix that removeFileFromDatabase writes are left out.
                        snapshot.getValue(FileData::class.java)?.let { fileData ->
                            if (!fileData.onlinemodified.startsWith("online_date_status_deleted_")) filesList.add(fileData)
                        }
                    } catch (ex: Exception) {
                    } finally {
                        // Called once per child, counting that child, so progress runs
                        // 1/total up to 1. With 4 children the values are 0.25, 0.5, 0.75 and 1.
                        // The same growing list is passed each time.
                        listener.invoke(filesList, (counter + 1) / total, ErrorTypes.NO_ERROR) // 0 - 1
                        counter++
                    }
                }
            } catch (ex: Exception) {
                // An exception outside the per-child handling ends the load, including one thrown
                // by the listener itself. The caller then gets the list gathered so far, progress
                // 1 and NO_ERROR.
                listener.invoke(filesList, 1F, ErrorTypes.NO_ERROR)
            }
        }

        override fun onCancelled(databaseError: DatabaseError?) {
            // On cancellation the caller gets a fresh empty list, not the partly filled one, with
            // progress 1 and CANCELLED_ERROR.
            listener.invoke(arrayListOf(), 1F, ErrorTypes.CANCELLED_ERROR)
        }
    }


    /**
     * Uploads a file and her children
     */
    fun uploadFileToDatabase(context: Context, data: FileData, success: (Boolean) -> Unit) {
        mDatabase = FirebaseDatabase.getInstance().reference

        // Does nothing when no user is signed in, and the callback is not called.
        FirebaseAuth.getInstance()?.currentUser?.let { user ->
            val uuid = user.uid
            var key: String? = data._databaseKey
            // a file without key gets a new one and is saved locally with it
            if (key.isNullOrEmpty()) {
                // push() makes a new unique, time-ordered key on the client without writing
                // anything; only its key is kept.
                key = mDatabase?.child(Endpoints.DB_USERS_ROOT)?.child(uuid)?.child(Endpoints.DB_USER_FILES)?.push()?.key

                // The local copy keeps ideas in their original form; only the upload copy below
                // has them turned into a list.
                val mirror = data.copy(_databaseKey = key)
                // The keyed copy is serialized with Gson and passed to FileOperations.saveFile
                // under the same filename as the original. This starts before the cloud write and
                // does not wait for it.
                Gson().toJson(mirror).let { FileOperations.saveFile(context, mirror.filename, false, false, it, UploadFileResultCallback) }
            }

            // ideas may arrive as an array or an ArrayList. Both become a List, because the
            // database client serializes Lists but rejects arrays. Any other type, including null,
            // fails the ArrayList cast with an exception.
            val idsListed = if (data.ideas is Array<*>) (data.ideas as Array<*>).toList() else (data.ideas as ArrayList<*>).toList()

            // The upload copy carries both the list form of ideas and the key, old or new. If no
            // key is available, nothing is written and the callback is not called.
            data.copy(ideas = idsListed, _databaseKey = key).let { dataToUpload ->
                key?.let { uploadKey ->
                    mDatabase?.child(Endpoints.DB_USERS_ROOT)
                            ?.child(uuid)?.child(Endpoints.DB_USER_FILES)
                            ?.child(uploadKey)?.setValue(dataToUpload)
                            ?.addOnSuccessListener(UploadFileSuccessListener(success))
                            ?.addOnFailureListener(UploadFileFailureListener(success))
                }
            }
        }
    }

    private fun uploadFileToDatabaseSuccess(success: (Boolean) -> Unit) = OnSuccessListener<Void> {
        success.invoke(true)
    }

    private fun uploadFileToDatabaseFailure(success: (Boolean) -> Unit) = OnFailureListener {
        success.invoke(false)
    }


    /**
     * Marks a file as deleted in the cloud
     */
    fun removeFileFromDatabase(data: FileData, success: (Boolean) -> Unit) {
        mDatabase = FirebaseDatabase.getInstance().reference
        val user = FirebaseAuth.getInstance()?.currentUser
        // With no signed-in user false is reported at once; a null or empty key instead writes
        // nothing and leaves the callback uncalled.
        if (user != null) {
            val uuid = user.uid
            val key = data._databaseKey
            if (key != null && key.isNotEmpty()) {
                // A soft delete: the whole file is rewritten with _onlinemodified set to the
                // deleted prefix plus the uid. For uid "abc" this gives
                // "online_date_status_deleted_abc", which carries the prefix that
                // getFilesFromFirebase checks for.
                data.copy(_onlinemodified = "online_date_status_deleted_" + uuid).let { dataToRemove ->
                    mDatabase?.child(Endpoints.DB_USERS_ROOT)
                            ?.child(uuid)?.child(Endpoints.DB_USER_FILES)
                            ?.child(key)?.setValue(dataToRemove)
                            ?.addOnSuccessListener(RemoveFileSuccessListener(success))
                            ?.addOnFailureListener(RemoveFileFailureListener(success))
                }
            }
        } else success.invoke(false)
    }

    private fun removeFileFromDatabaseSuccess(success: (Boolean) -> Unit) = OnSuccessListener<Void> {
        success.invoke(true)
    }

    private fun removeFileFromDatabaseFailure(success: (Boolean) -> Unit) = OnFailureListener {
        success.invoke(false)
    }


    /**
     * Creates a collaboration file for the current user
     */
    fun createCollaborativeDatabase(data: FileData, success: (Boolean, fileData: FileData?) -> Unit) {
        mDatabase = FirebaseDatabase.getInstance().reference

        // Does nothing when no user is signed in, and the callback is not called.
        FirebaseAuth.getInstance()?.currentUser?.let { user ->
            val uuid = user.uid
            // The author name is the display name, else the email, else an empty string.
            val authorName = user.displayName ?: user.email ?: ""
            // The new key comes from the current user's collaboration node and becomes the file's
            // _databaseKey, so the file data records the key it is stored under.
            val key = mDatabase?.child(Endpoints.DB_USERS_ROOT)
                    ?.child(uuid)?.child(Endpoints.DB_COLLABORATION)?.push()?.key

            val filedata = data.copy(_databaseKey = key)
            // The flag is passed as true, and the list holds only the creator's email, or an empty
            // string when the account has no email.
            val collaborativeFileData = CollaborativeFileData(filedata, true, authorName, listOf(user.email ?: ""))

            key?.let {
                // The wrapper, not the bare file data, is written at
                // users/<uid>/<collaboration>/<key>.
                mDatabase?.child(Endpoints.DB_USERS_ROOT)
                        ?.child(uuid)?.child(Endpoints.DB_COLLABORATION)
                        ?.child(key)?.setValue(collaborativeFileData)
                        ?.addOnSuccessListener(CreateCollaborativeDatabaseSuccessListener(success, collaborativeFileData))
                        ?.addOnFailureListener(CreateCollaborativeDatabaseFailureListener(success))
            }
        }
    }

    /**
     * Hands back the keyed file data rather than the wrapper, so the caller learns the new key.
     */
    private fun createCollaborativeDatabaseSuccess(success: (Boolean, fileData: FileData) -> Unit, fileData: CollaborativeFileData) = OnSuccessListener<Void> {
        success.invoke(true, fileData.filedata)
    }

    private fun createCollaborativeDatabaseFailure(success: (Boolean, fileData: FileData) -> Unit) = OnFailureListener {
        // On failure the caller gets a default FileData rather than null.
        success.invoke(false, FileData())
    }


    /**
     * Gets all collaboration processes
     */
    fun getCollaborativeFilesFromFirebase(userUID: String, listener: (arrayList: List<CollaborativeFileData>, nonAcceptedList: List<CollaborativeFileInvitation>, error: ErrorTypes?) -> Unit) {
        // A new list is made for each call and filled by the listener before the single callback.
        val filesList = arrayListOf<CollaborativeFileData>()

        mDatabase = FirebaseDatabase.getInstance().reference
        mDatabase?.child(Endpoints.DB_USERS_ROOT)?.child(userUID)?.child(Endpoints.DB_COLLABORATION)
                ?.addListenerForSingleValueEvent(CollaborativeFilesListener(userUID, filesList, listener))
    }

    private fun getCollaborativeFilesFromFirebaseListener(
            userUID: String,
            fileList: ArrayList<CollaborativeFileData>,
            listener: (arrayList: List<CollaborativeFileData>, nonAcceptedList: List<CollaborativeFileInvitation>,
                       error: ErrorTypes) -> Unit
    ): ValueEventListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            val noAcceptedInvitations = arrayListOf<CollaborativeFileInvitation>()
            // The invitations node written by updateInvitationsInGuestUser lives under the same
            // collaboration node, so it is among these children too and is skipped by its key.
            // The raw value is a map, so each file is read into the model class.
            dataSnapshot.children.forEach { snapshot ->
                val collaborativeFileData = if (snapshot.key != Endpoints.DB_INVITATIONS) snapshot.getValue(CollaborativeFileData::class.java) else null
                if (collaborativeFileData != null) {
                    // Each file not yet accepted also adds an invitation entry, with an empty key
                    // when the file data has none. Such a file can appear in both lists.
                    if (!collaborativeFileData.isAccepted)
                        noAcceptedInvitations.add(CollaborativeFileInvitation(collaborativeFileData.filedata._databaseKey
                                ?: "", collaborativeFileData.filedata.filename, collaborativeFileData.invitationData))

                    val filedata = collaborativeFileData.filedata
                    // Files whose onlinemodified starts with the prefix written by
                    // removeCollaborationFromDatabase are left out of the file list. An unaccepted
                    // one is still added to the invitations above, because that check runs first.
                    // Closed files do not carry this prefix and stay listed.
                    if (!filedata.onlinemodified.startsWith("collaboration_date_status_deleted_")) fileList.add(collaborativeFileData)
                }
            }
            // Called once per read, after all children, unlike the progressive files listener
            // above.
            listener.invoke(fileList, noAcceptedInvitations, ErrorTypes.NO_ERROR)
        }

        override fun onCancelled(databaseError: DatabaseError?) {
            listener.invoke(arrayListOf(), arrayListOf(), ErrorTypes.CANCELLED_ERROR)
        }
    }


    /**
     * Removes a collaboration file of the current user from the cloud
     */
    fun removeCollaboratingFile(key: String) {
        // Unlike removeCollaborationFromDatabase, this deletes the node outright by writing null.
        // Nothing is reported back to the caller, and with no signed-in user nothing happens.
        mDatabase = FirebaseDatabase.getInstance().reference
        FirebaseAuth.getInstance()?.currentUser?.uid?.let { uuid ->
                mDatabase?.child(Endpoints.DB_USERS_ROOT)
                        ?.child(uuid)?.child(Endpoints.DB_COLLABORATION)
                        ?.child(key)?.setValue(null)
                        ?.addOnSuccessListener(RemoveCollaboratingFileSuccessListener)
                        ?.addOnFailureListener(RemoveCollaboratingFileFailureListener)
        }
    }

    private val removeCollaboratingFileSuccess = OnSuccessListener<Void> {
        // nothing to do
    }

    private val removeCollaboratingFileFailure = OnFailureListener {
        // nothing to do
    }


    /**
     * Fetches a collaboration file the user was invited to from its creator
     */
    fun getInvitedFilesFromFirebase(invitation: CollaborativeFileInvitation, listener: (filedata: CollaborativeFileData?, error: ErrorTypes?) -> Unit) {
        mDatabase = FirebaseDatabase.getInstance().reference

        // The file is read from the creator's tree at
        // users/<creatorUID>/<collaboration>/<fileKey>, not from the current user's tree.
        mDatabase?.child(Endpoints.DB_USERS_ROOT)?.child(invitation.invitationData.creatorUID)?.child(Endpoints.DB_COLLABORATION)?.child(invitation.fileKey)
                ?.addListenerForSingleValueEvent(InvitedFilesListener(invitation, listener))
    }

    private fun getInvitedFilesFromFirebaseListener(
            invitation: CollaborativeFileInvitation,
            listener: (filedata: CollaborativeFileData?, error: ErrorTypes) -> Unit
    ): ValueEventListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // A missing or unconvertible node gives null with NO_ERROR, so callers must test the
            // file for null, not just the error.
            dataSnapshot.getValue(CollaborativeFileData::class.java)?.let {
                listener.invoke(it, ErrorTypes.NO_ERROR)
            } ?: listener.invoke(
                    null,
                    ErrorTypes.NO_ERROR
            )
        }

        override fun onCancelled(databaseError: DatabaseError?) {
            listener.invoke(null, ErrorTypes.CANCELLED_ERROR)
        }
    }


    /**
     * Removes the invitation of the current user to a collaboration file
     */
    fun removeInvitation(fileKey: String, listener: (error: ErrorTypes?) -> Unit) {
        mDatabase = FirebaseDatabase.getInstance().reference

        // Deletes the invitation node in the current user's own tree, the same path shape that
        // updateInvitationsInGuestUser writes under the invited user. With no signed-in user
        // nothing happens.
        FirebaseAuth.getInstance()?.currentUser?.uid?.let { uuid ->
            mDatabase?.child(Endpoints.DB_USERS_ROOT)
                    ?.child(uuid)?.child(Endpoints.DB_COLLABORATION)
                    ?.child(Endpoints.DB_INVITATIONS)
                    ?.child(fileKey)?.setValue(null)
                    ?.addOnSuccessListener(RemoveInvitationSuccessListener(listener))
                    ?.addOnFailureListener(RemoveInvitationFailureListener(listener))
        }
    }

    private fun removeInvitationSuccess(
            listener: (error: ErrorTypes) -> Unit
    ) = OnSuccessListener<Void> {
        listener.invoke(ErrorTypes.NO_ERROR)
    }

    private fun removeInvitationFailure(
            listener: (error: ErrorTypes) -> Unit
    ) = OnFailureListener {
        // A failed delete is reported as UPLOAD_ERROR.
        listener.invoke(ErrorTypes.UPLOAD_ERROR)
    }


    /**
     * Removes the current user from the collaborators list of a file
     */
    fun removeMeAsGuestFromList(creatorUID: String, key: String, listener: (error: ErrorTypes?) -> Unit) {
        // The collaborators value is written as a List, so each entry is a child keyed by its
        // index. Ordering by value and matching the user's email finds the entries to remove. With
        // no signed-in user nothing happens.
        FirebaseAuth.getInstance()?.currentUser?.let { user ->
            FirebaseDatabase.getInstance().getReference(Endpoints.DB_USERS_ROOT)
                    .child(creatorUID)
                    .child(Endpoints.DB_COLLABORATION)
                    .child(key)
                    .child("collaborators")
                    .orderByValue().equalTo(user.email).addListenerForSingleValueEvent(RemoveMeAsGuestListener(listener))
        }
    }

    private fun removeMeAsGuestFromListListener(listener: (error: ErrorTypes) -> Unit) = object: ValueEventListener {
        override fun onCancelled(databaseError: DatabaseError) {
            listener.invoke(ErrorTypes.CANCELLED_ERROR)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // Each matching entry is deleted on its own, and the callback runs once per deletion;
            // with no match the callback never runs. Deleting by index leaves a gap: removing "1"
            // from entries 0, 1, 2 leaves keys 0 and 2.
            dataSnapshot.children.forEach { child ->
                child.ref.setValue(null)
                        .addOnCompleteListener {
                            // Any exception on the completed task is reported as CANCELLED_ERROR,
                            // and a clean completion as NO_ERROR.
                            it.exception?.let {
                                listener.invoke(ErrorTypes.CANCELLED_ERROR)
                            } ?: listener.invoke(ErrorTypes.NO_ERROR)
                        }
            }
        }
    }


    /**
     * Updates the guest list
     */
    fun updateGuestsToCollaborativeFile(key: String, guestList: List<String>, listener: (data: List<*>?, error: ErrorTypes?) -> Unit) {
        mDatabase = FirebaseDatabase.getInstance().reference
        // Replaces the whole collaborators list of the current user's file in one write. With no
        // signed-in user nothing happens.
        FirebaseAuth.getInstance()?.currentUser?.uid?.let { uuid ->
            mDatabase?.child(Endpoints.DB_USERS_ROOT)
                    ?.child(uuid)?.child(Endpoints.DB_COLLABORATION)
                    ?.child(key)?.child("collaborators")?.setValue(guestList)
                    ?.addOnSuccessListener(UpdateGuestsSuccessListener(listener, guestList))
                    ?.addOnFailureListener(UpdateGuestsFailureListener(listener, guestList))
        }
    }

    /**
     * Both outcomes hand back the list that was sent, so on failure the caller receives the
     * intended list, not what the database holds.
     */
    private fun updateGuestsToCollaborativeFileSuccess(listener: (data: List<String>, error: ErrorTypes) -> Unit, guestList: List<String>) = OnSuccessListener<Void> {
        listener.invoke(guestList, ErrorTypes.NO_ERROR)
    }

    private fun updateGuestsToCollaborativeFileFailure(listener: (data: List<String>, error: ErrorTypes) -> Unit, guestList: List<String>) = OnFailureListener {
        listener.invoke(guestList, ErrorTypes.CANCELLED_ERROR)
    }


    /**
     * Updates a guest with an invitation of collaboration
     */
    fun updateInvitationsInGuestUser(invitedUID: String, fileKey: String, message: String, listener: (error: ErrorTypes?) -> Unit) {
        mDatabase = FirebaseDatabase.getInstance().reference
        FirebaseAuth.getInstance()?.currentUser?.let { user ->
            val uuid = user.uid
            // The sender's name is the display name, else the email, else an empty string.
            val displayName = user.displayName ?: user.email ?: ""
            val invitationData = CollaborativeInvitation(uuid, displayName, message)
            // Written in the invited user's tree at <collaboration>/<invitations>/<fileKey>, so
            // there is one invitation per file for each guest; inviting again for the same file
            // replaces the earlier one.
            mDatabase?.child(Endpoints.DB_USERS_ROOT)
                    ?.child(invitedUID)?.child(Endpoints.DB_COLLABORATION)
                    ?.child(Endpoints.DB_INVITATIONS)
                    ?.child(fileKey)?.setValue(invitationData)
                    ?.addOnSuccessListener(UpdateInvitationsSuccessListener(listener))
                    ?.addOnFailureListener(UpdateInvitationsFailureListener(listener))
        }
    }

    private fun updateInvitationsInGuestUserSuccess(
            listener: (error: ErrorTypes) -> Unit
    ) = OnSuccessListener<Void> {
        listener.invoke(ErrorTypes.NO_ERROR)
    }

    private fun updateInvitationsInGuestUserFailure(
            listener: (error: ErrorTypes) -> Unit
    ) = OnFailureListener {
        listener.invoke(ErrorTypes.UPLOAD_ERROR)
    }


    /**
     * Check an email exists as registered
     */
    fun checkEmailRegistered(email: String, exists: (exists:Boolean, uid: String, token: String, error: ErrorTypes?)->Unit) {
        // The query path reaches into each user node, so ordering goes by users/<uid>/<user
        // data>/<email key>, the field where createUserInDatabase stores the email.
        val path = Endpoints.DB_USERS_ROOT
        val query = Endpoints.DB_USER_DATA+"/"+ DatabaseKeys.EMAIL.key

        // equalTo compares the stored value exactly, so emails that differ only in letter case do
        // not match.
        FirebaseDatabase.getInstance().getReference(path)
                .orderByChild(query).equalTo(email)
                .addListenerForSingleValueEvent(EmailRegisteredListener(exists))

    }

    private fun checkEmailRegisteredListener(exists: (exists: Boolean, uid: String, email: String, error: ErrorTypes) -> Unit) = object: ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // The email passed back is always empty.
            // The uid is the key of the matching user, a child of the queried users root.
            exists.invoke(dataSnapshot.exists(), dataSnapshot.children.firstOrNull()?.key?:"", "", ErrorTypes.NO_ERROR)
        }

        override fun onCancelled(databaseError: DatabaseError) {
            // On cancellation "not registered" is reported together with CANCELLED_ERROR, so
            // callers must check the error before trusting false.
            exists.invoke(false, "", "", ErrorTypes.CANCELLED_ERROR)
        }
    }


    /**
     * Adds a new idea to a collaboration file
     */
    fun addIdeaToCollaborateFile(creatorUID: String, fileKey: String, idea: Any?, listener: (error: ErrorTypes?) -> Unit) {
        mDatabase = FirebaseDatabase.getInstance().reference
        // push() on the ideas node makes a new key without writing. If the chain yields null, the
        // current time in milliseconds becomes the key.
        val uuid = mDatabase?.child(Endpoints.DB_USERS_ROOT)
                ?.child(creatorUID)?.child(Endpoints.DB_COLLABORATION)
                ?.child(fileKey)?.child("filedata")?.child("ideas")?.push()?.key ?: Calendar.getInstance().timeInMillis.toString()

        // The idea goes into the creator's copy of the file, so every collaborator writes to the
        // same node.
        mDatabase?.child(Endpoints.DB_USERS_ROOT)?.child(creatorUID)?.child(Endpoints.DB_COLLABORATION)
                ?.child(fileKey)?.child("filedata")?.child("ideas")?.child(uuid)
                ?.setValue(idea)
                ?.addOnSuccessListener(AddIdeaSuccessListener(listener))
                ?.addOnFailureListener(AddIdeaFailureListener(listener))
    }

    private fun addIdeaToCollaborateFileSuccess(
            listener: (error: ErrorTypes) -> Unit) = OnSuccessListener<Void> {
        listener.invoke(ErrorTypes.NO_ERROR)
    }

    private fun addIdeaToCollaborateFileFailure(
            listener: (error: ErrorTypes) -> Unit) = OnFailureListener {
        // A failed write is reported as CREATE_ERROR, unlike the update methods below, which use
        // UPLOAD_ERROR.
        listener.invoke(ErrorTypes.CREATE_ERROR)
    }


    /**
     * Looks up the key of the idea with the given text in a collaboration file
     */
    fun getIdeaToCollaborateKey(technique: Techniques, creatorUID: String, fileKey: String, ideaText: String, listener: (key: String, error: ErrorTypes?) -> Unit) {
        mDatabase = FirebaseDatabase.getInstance().reference

        val query = FirebaseDatabase.getInstance().getReference(Endpoints.DB_USERS_ROOT)
                .child(creatorUID).child(Endpoints.DB_COLLABORATION)
                .child(fileKey).child("filedata").child("ideas")

        // Reads every idea of the creator's file once and searches them in memory.
        query.addListenerForSingleValueEvent(IdeaToCollaborateKeyListener(technique, ideaText, listener))
    }

    private fun getIdeaToCollaborateKeyListener(technique: Techniques, ideaText: String, listener: (key: String, error: ErrorTypes) -> Unit) = object: ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // An empty string means no match; the caller gets it with NO_ERROR.
            var possibleKey = ""
            when (technique) {
                // Children arrive in key order, and once a key is found the isBlank check skips
                // the rest, so the first match wins. With ideas a -> "x" and b -> "y", searching
                // "y" returns "b".
                Techniques.RANDOM_WORDS -> {
                    dataSnapshot.children.forEach { child ->
                        if (possibleKey.isBlank()) {
                            try {
                                // Random-words ideas are stored with a different shape, so they
                                // are read as RwIdea.
                                val idea = child.getValue(RwIdea::class.java)
                                idea?.let { if (it.idea == ideaText) possibleKey = child.key ?: "" }
                            } catch (ex: Exception) {} // not valid idea
                        }
                    }
                }
                // case is for others techniques
                else -> {
                    dataSnapshot.children.forEach { child ->
                        if (possibleKey.isBlank()) {
                            try {
                                // Ideas of the other techniques are read as Idea, and their text
                                // is compared exactly with ideaText.
                                val idea = child.getValue(Idea::class.java)
                                idea?.let { if (it.idea == ideaText) possibleKey = child.key ?: "" }
                            } catch (ex: Exception) {} // not valid idea
                        }
                    }
                }
            }

            listener.invoke(possibleKey, ErrorTypes.NO_ERROR)
        }
        override fun onCancelled(databaseError: DatabaseError) {
            listener.invoke(ideaText, ErrorTypes.CANCELLED_ERROR)
        }
    }

    /**
     * Updates an existing idea of a collaboration file.
     * An empty reverse-words idea is written as null, which removes it.
     */
    fun updateIdeaInCollaborateFile(creatorUID: String, fileKey: String, ideaKey: String, idea: Any?, listener: (error: ErrorTypes?) -> Unit) {
        mDatabase = FirebaseDatabase.getInstance().reference
        // Only an empty RwIdea is turned into null. An empty Idea is written as it is, and a null
        // idea also ends up as setValue(null), which deletes the node.
        val contents = if (idea is RwIdea && idea.idea.isEmpty()) null else idea
        // Only the one idea under the creator's file is replaced; the other ideas stay as they
        // are.
        mDatabase?.child(Endpoints.DB_USERS_ROOT)?.child(creatorUID)?.child(Endpoints.DB_COLLABORATION)
                ?.child(fileKey)?.child("filedata")?.child("ideas")?.child(ideaKey)
                ?.setValue(contents)
                ?.addOnSuccessListener(UpdateIdeaSuccessListener(listener))
                ?.addOnFailureListener(UpdateIdeaFailureListener(listener))
    }

    private fun updateIdeaInCollaborateFileSuccess(
            listener: (error: ErrorTypes) -> Unit) = OnSuccessListener<Void> {
        listener.invoke(ErrorTypes.NO_ERROR)
    }

    private fun updateIdeaInCollaborateFileFailure(
            listener: (error: ErrorTypes) -> Unit) = OnFailureListener {
        listener.invoke(ErrorTypes.UPLOAD_ERROR)
    }


    /**
     * Update yourWords into the database
     */
    fun updateYourWordsToCollaborateFile(creatorUID: String, fileKey: String, yourWords: String, listener: (error: ErrorTypes?) -> Unit) {
        mDatabase = FirebaseDatabase.getInstance().reference
        // Replaces only the _yourWords field of the creator's file data, leaving the ideas
        // untouched.
        mDatabase?.child(Endpoints.DB_USERS_ROOT)?.child(creatorUID)?.child(Endpoints.DB_COLLABORATION)
                ?.child(fileKey)?.child("filedata")?.child("_yourWords")
                ?.setValue(yourWords)
                ?.addOnSuccessListener(UpdateYourWordsSuccessListener(listener))
                ?.addOnFailureListener(UpdateYourWordsFailureListener(listener))
    }

    private fun updateYourWordsToCollaborateFileSuccess(
            listener: (error: ErrorTypes) -> Unit) = OnSuccessListener<Void> {
        listener.invoke(ErrorTypes.NO_ERROR)
    }

    private fun updateYourWordsToCollaborateFileFailure(
            listener: (error: ErrorTypes) -> Unit) = OnFailureListener {
        listener.invoke(ErrorTypes.UPLOAD_ERROR)
    }


    /**
     * Sets the last modification date of a collaboration file to now
     */
    fun updateModificationDate(creatorUID: String, fileKey: String, listener: (error: ErrorTypes?) -> Unit) {
        mDatabase = FirebaseDatabase.getInstance().reference
        // The date string is computed on this device by DateOperations.getNowDMYhms, not by the
        // server.
        mDatabase?.child(Endpoints.DB_USERS_ROOT)?.child(creatorUID)?.child(Endpoints.DB_COLLABORATION)
                ?.child(fileKey)?.child("filedata")?.child("_lastmodified")
                ?.setValue(DateOperations.getNowDMYhms())
                ?.addOnSuccessListener(UpdateModificationDateSuccessListener(listener))
                ?.addOnFailureListener(UpdateModificationDateFailureListener(listener))
    }

    private fun updateModificationDateSuccess(
        listener: (error: ErrorTypes) -> Unit) = OnSuccessListener<Void> {
        listener.invoke(ErrorTypes.NO_ERROR)
    }

    private fun updateModificationDateFailure(
        listener: (error: ErrorTypes) -> Unit) = OnFailureListener {
        listener.invoke(ErrorTypes.UPLOAD_ERROR)
    }

    /**
     * Reads the file data of a collaboration file
     */
    fun reloadData(creatorUID: String, fileKey: String, listener: (fileData: FileData?, error: ErrorTypes?) -> Unit) {
        mDatabase = FirebaseDatabase.getInstance().reference
        // Reads only the filedata child of the collaboration, not the wrapper with its flag and
        // guests.
        mDatabase?.child(Endpoints.DB_USERS_ROOT)?.child(creatorUID)?.child(Endpoints.DB_COLLABORATION)
                ?.child(fileKey)?.child("filedata")
                ?.addListenerForSingleValueEvent(ReloadDataListener(listener))
    }

    private fun reloadDataListener(listener: (fileData: FileData, error: ErrorTypes) -> Unit) = object: ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            val value = dataSnapshot.getValue(FileData::class.java)
            // An absent or unconvertible node gives a default FileData with NO_ERROR; a cancelled
            // read also gives a default FileData, but with CANCELLED_ERROR.
            value?.let {
                listener.invoke(it, ErrorTypes.NO_ERROR)
            } ?: listener.invoke(
                FileData(), ErrorTypes.NO_ERROR
            )
        }

        override fun onCancelled(databaseError: DatabaseError?) {
            listener.invoke(FileData(), ErrorTypes.CANCELLED_ERROR)
        }
    }


    /**
     * Marks a collaboration of the current user as closed
     */
    fun closeCollaborationFromDatabase(fileKey: String, success: (Boolean) -> Unit) {
        mDatabase = FirebaseDatabase.getInstance().reference
        // Only a collaboration in the current user's own tree can be closed this way.
        // "collaboration_closed" does not carry the deleted prefix, so the collaboration list
        // still includes the file.
        FirebaseAuth.getInstance()?.currentUser?.uid?.let { uuid ->
            mDatabase?.child(Endpoints.DB_USERS_ROOT)?.child(uuid)?.child(Endpoints.DB_COLLABORATION)?.child(fileKey)?.child("filedata")?.child("_onlinemodified")?.setValue("collaboration_closed")
                    ?.addOnSuccessListener(CloseCollaborationSuccessListener(success))
                    ?.addOnFailureListener(CloseCollaborationFailureListener(success))
        }
    }

    private fun closeCollaborationFromDatabaseSuccess(success: (Boolean) -> Unit) = OnSuccessListener<Void> {
        success.invoke(true)
    }

    private fun closeCollaborationFromDatabaseFailure(success: (Boolean) -> Unit) = OnFailureListener {
        success.invoke(false)
    }


    /**
     * Marks a collaboration file of the current user as deleted in the cloud
     */
    fun removeCollaborationFromDatabase(key: String, success: (Boolean) -> Unit) {
        mDatabase = FirebaseDatabase.getInstance().reference
        FirebaseAuth.getInstance()?.currentUser?.let { user ->
            val uuid = user.uid
            // With no signed-in user false is reported; an empty key writes nothing and leaves the
            // callback uncalled.
            if (key.isNotEmpty()) {
                // A soft delete: only _onlinemodified changes, and the rest of the file stays. For
                // uid "abc" the value is "collaboration_date_status_deleted_abc".
                mDatabase?.child(Endpoints.DB_USERS_ROOT)?.child(uuid)?.child(Endpoints.DB_COLLABORATION)?.child(key)?.child("filedata")?.child("_onlinemodified")?.setValue("collaboration_date_status_deleted_" + uuid)
                        ?.addOnSuccessListener(RemoveCollaborationSuccessListener(success))
                        ?.addOnFailureListener(RemoveCollaborationFailureListener(success))
            }
        } ?: success.invoke(false)
    }

    private fun removeCollaborationFromDatabaseSuccess(success: (Boolean) -> Unit) = OnSuccessListener<Void> {
        success.invoke(true)
    }

    private fun removeCollaborationFromDatabaseFailure(success: (Boolean) -> Unit) = OnFailureListener {
        success.invoke(false)
    }
}
