// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseUser): an in-memory account of the
// FirebaseAuth stand-in. Changing the email and deleting the account need a sign-in (or
// reauthenticate) within the last five minutes, else FirebaseAuthRecentLoginRequiredException;
// requests on a deleted account fail with FirebaseAuthInvalidUserException.
package com.google.firebase.auth;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {

    private static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000L;

    private final FirebaseAuth auth;
    private final String uid;
    String email;
    String displayName;
    String password;
    final List<String> providers = new ArrayList<>();
    long lastSignIn;

    FirebaseUser(FirebaseAuth auth, String uid, String email) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** "password" and/or "google.com". */
    public List<String> getProviders() {
        synchronized (auth) {
            return new ArrayList<>(providers);
        }
    }

    public Task<Void> updateProfile(final UserProfileChangeRequest request) {
        return FirebaseAuth.answer(new FirebaseAuth.Step<Void>() {
            @Override
            public Void run() throws FirebaseAuthException {
                synchronized (auth) {
                    checkExists();
                    // A null name leaves the old one in place, because the request cannot tell
                    // unset from null; in the real library, setting the display name to null
                    // removes it.
                    if (request.displayName != null) displayName = request.displayName;
                    return null;
                }
            }
        });
    }

    public Task<Void> updateEmail(final String newEmail) {
        return FirebaseAuth.answer(new FirebaseAuth.Step<Void>() {
            @Override
            public Void run() throws FirebaseAuthException {
                synchronized (auth) {
                    checkExists();
                    FirebaseAuth.checkEmail(newEmail);
                    FirebaseUser owner = auth.accountOf(newEmail);
                    if (owner != null && owner != FirebaseUser.this) {
                        throw new FirebaseAuthUserCollisionException("The email address is already in use by another account.");
                    }
                    checkRecentLogin();
                    auth.rekey(FirebaseUser.this, newEmail.trim());
                    return null;
                }
            }
        });
    }

    /** Checks the credential belongs to this account and counts as a fresh sign-in. */
    public Task<Void> reauthenticate(final AuthCredential credential) {
        return FirebaseAuth.answer(new FirebaseAuth.Step<Void>() {
            @Override
            public Void run() throws FirebaseAuthException {
                synchronized (auth) {
                    checkExists();
                    String credentialEmail;
                    if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                        credentialEmail = credential.email;
                    } else {
                        // A Google credential is matched on its payload email alone; the real
                        // service verifies the token with Google first.
                        JSONObject claims = FirebaseAuth.googleClaims(credential.idToken);
                        credentialEmail = claims.optString("email", "");
                    }
                    if (credentialEmail == null || !FirebaseAuth.keyOf(credentialEmail).equals(FirebaseAuth.keyOf(email))) {
                        throw new FirebaseAuthInvalidUserException("The supplied credentials do not correspond to the previously signed in user.");
                    }
                    if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) auth.checkPassword(credential.email, credential.password);
                    lastSignIn = SystemClock.elapsedRealtime();
                    return null;
                }
            }
        });
    }

    public Task<Void> delete() {
        return FirebaseAuth.answer(new FirebaseAuth.Step<Void>() {
            @Override
            public Void run() throws FirebaseAuthException {
                synchronized (auth) {
                    checkExists();
                    checkRecentLogin();
                    auth.remove(FirebaseUser.this);
                    return null;
                }
            }
        });
    }

    private void checkExists() throws FirebaseAuthInvalidUserException {
        if (auth.accountOf(email) != this) {
            throw new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier. The user may have been deleted.");
        }
    }

    private void checkRecentLogin() throws FirebaseAuthRecentLoginRequiredException {
        if (SystemClock.elapsedRealtime() - lastSignIn > RECENT_LOGIN_MILLIS) {
            throw new FirebaseAuthRecentLoginRequiredException("This operation is sensitive and requires recent authentication. Log in again before retrying this request.");
        }
    }
}
