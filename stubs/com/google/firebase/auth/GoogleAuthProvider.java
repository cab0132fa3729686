// Stand-in for Firebase Auth (com.google.firebase.auth.GoogleAuthProvider): credential from the
// ID token of a Google account (see the Google Sign-In stand-in, GoogleSignInAccount).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, null, null, idToken);
    }
}
