// Stand-in for Firebase Auth (com.google.firebase.auth.AuthCredential): an email and password,
// or a Google ID token, as made by EmailAuthProvider / GoogleAuthProvider.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String email;
    final String password;
    final String idToken;

    AuthCredential(String provider, String email, String password, String idToken) {
        this.provider = provider;
        this.email = email;
        this.password = password;
        this.idToken = idToken;
    }
}
