// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException):
// deleting the account or changing its email more than five minutes after the last sign-in.
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthInvalidUserException {
    public FirebaseAuthRecentLoginRequiredException(String message) {
        super(message);
    }
}
