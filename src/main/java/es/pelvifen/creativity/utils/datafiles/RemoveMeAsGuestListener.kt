package es.pelvifen.creativity.utils.datafiles

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import es.pelvifen.creativity.utils.constants.ErrorTypes

class RemoveMeAsGuestListener(
    private val listener: (error: ErrorTypes?) -> Unit
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val removals = mutableListOf<Task<Void>>()
        // Each child is removed separately.
        for (child in dataSnapshot.children) {
            removals.add(child.ref.removeValue())
        }
        // The listener hears once every removal has finished: success only when all of them
        // succeeded (also when there was nothing to remove).
        Tasks.whenAll(removals).addOnCompleteListener {
            listener(if (it.isSuccessful) null else ErrorTypes.DATABASE_ERROR)
        }
    }
    override fun onCancelled(databaseError: DatabaseError) {
        listener(ErrorTypes.DATABASE_ERROR)
    }
}
