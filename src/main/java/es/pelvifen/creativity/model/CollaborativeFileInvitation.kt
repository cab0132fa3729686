package es.pelvifen.creativity.model

/**
 * Pairs an invitation with the key of the file it refers to. The filename is "" when only the
 * key is known.
 */
class CollaborativeFileInvitation(
    val fileKey : String,
    val filename : String,
    val invitationData : CollaborativeInvitation
) {
    constructor(fileKey: String, invitationData: CollaborativeInvitation) : this(fileKey, "", invitationData)
}
