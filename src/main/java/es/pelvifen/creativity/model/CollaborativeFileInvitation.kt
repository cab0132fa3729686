package es.pelvifen.creativity.model

/**
 * Pairs an invitation with the key of the file it refers to.
 */
class CollaborativeFileInvitation(
    val fileKey : String,
    val invitationData : CollaborativeInvitation
)
