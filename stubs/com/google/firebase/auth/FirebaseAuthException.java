// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuthException):
// base of the sign-in errors.
package com.google.firebase.auth;

public class FirebaseAuthException extends com.google.firebase.FirebaseException {
    public FirebaseAuthException(String message) {
        super(message);
    }
}
