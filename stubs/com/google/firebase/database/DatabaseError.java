// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseError):
// the in-memory database never cancels a read, so nothing creates one; listeners only name the type.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
