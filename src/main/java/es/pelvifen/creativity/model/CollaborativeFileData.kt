/*
 * Bundles a file's online data with its collaboration details; each property maps to a JSON key,
 * and OnlineFileStatus picks a created or invited status from userFile.
 */
package es.pelvifen.creativity.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Unless given, isAccepted is true and invitationData holds three empty strings.
 */
class CollaborativeFileData (
    @SerializedName("filedata")
    val filedata : FileData,
    @SerializedName("userfile")
    val userFile: Boolean,
    @SerializedName("username")
    val username: String,
    @SerializedName("collaborators")
    val collaborators: List<String>?,
    @SerializedName("accepted")
    val isAccepted: Boolean = true,
    @SerializedName("invitation_data")
    val invitationData: CollaborativeInvitation = CollaborativeInvitation("", "", "")
) : Serializable {
    // No-argument constructor, which reading a database snapshot into this class needs
    constructor() : this(FileData(), true, "", null)
}
