/*
 * Calls the same no-argument callback whether the read delivers data or is cancelled, so the
 * caller learns only that the read ended, not its outcome.
 */
package es.pelvifen.creativity.utils.datafiles

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class UserDataListener(
    private val listener: () -> Unit
) : ValueEventListener {
    override fun onCancelled(databaseError: DatabaseError) {
        listener()
    }
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        listener()
    }
}
