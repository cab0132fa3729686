// Stand-in for Firebase Realtime Database (com.google.firebase.database.ValueEventListener):
// the callback of a single read. A Java interface so Kotlin callers may override
// onCancelled with either DatabaseError or DatabaseError?.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
