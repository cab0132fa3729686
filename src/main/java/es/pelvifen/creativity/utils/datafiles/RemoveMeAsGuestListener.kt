package es.pelvifen.creativity.utils.datafiles

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import es.pelvifen.creativity.utils.constants.ErrorTypes

class RemoveMeAsGuestListener(
    private val listener: (error: ErrorTypes?) -> Unit
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val key = dataSnapshot.key
        // Each child is removed separately and the resulting tasks are not awaited.
        for (child in dataSnapshot.children) {
            child.ref.removeValue()
        }
        // Success is reported before the removals finish, so their failures never reach the
        // listener.
        listener(null)
    }
    override fun onCancelled(databaseError: DatabaseError) {
        listener(ErrorTypes.DATABASE_ERROR)
    }
}
