// Stand-in for Firebase (com.google.firebase.FirebaseNetworkException): a failure to reach the
// server. The in-memory stand-ins never need a network, so nothing throws it; callers test for it.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
