package es.pelvifen.creativity.model

/*
This class defines the data for the user to invite another user to collaborate in a
creativity file: the creator's UID, the creator's name and a message.
*/

class CollaborativeInvitation (
    val creatorUID : String,
    val creatorName: String,
    val message: String
) {
    // No-argument constructor, which reading a database snapshot into this class needs
    constructor() : this("", "", "")
}
