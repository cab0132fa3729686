// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuthInvalidUserException):
// no account for the email, or the account was deleted.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
