// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseException):
// thrown when a value cannot be written to or read from the in-memory tree
// (arrays, unsupported types, a class without a no-argument constructor, an invalid key).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
