// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth): accounts kept in memory for
// the life of the process, each with an email (compared without case), a password and/or a Google
// sign-in, a display name and a generated uid. Every request is answered later on the main thread
// through a Task, failing with the exceptions the real service uses:
// FirebaseAuthInvalidCredentialsException (malformed email, password shorter than 6 characters on
// sign-up, wrong password, bad Google token), FirebaseAuthInvalidUserException (no such account),
// FirebaseAuthUserCollisionException (email taken).
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        return answer(new Step<AuthResult>() {
            @Override
            public AuthResult run() throws FirebaseAuthException {
                synchronized (FirebaseAuth.this) {
                    checkEmail(email);
                    // A too-short password fails here with the base
                    // FirebaseAuthInvalidCredentialsException; the real service throws its
                    // subclass FirebaseAuthWeakPasswordException, which a catch of the base class
                    // still handles.
                    if (password == null || password.length() < 6) {
                        throw new FirebaseAuthInvalidCredentialsException("The given password is invalid. [ Password should be at least 6 characters ]");
                    }
                    if (accounts.containsKey(keyOf(email))) {
                        throw new FirebaseAuthUserCollisionException("The email address is already in use by another account.");
                    }
                    FirebaseUser user = new FirebaseUser(FirebaseAuth.this, newUid(), email);
                    user.password = password;
                    user.providers.add(EmailAuthProvider.PROVIDER_ID);
                    accounts.put(keyOf(email), user);
                    return signIn(user);
                }
            }
        });
    }

    /**
     * A null or empty email or password only fails later through the Task here; the real method
     * throws IllegalArgumentException at once, before any Task is returned.
     */
    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return answer(new Step<AuthResult>() {
            @Override
            public AuthResult run() throws FirebaseAuthException {
                synchronized (FirebaseAuth.this) {
                    return signIn(checkPassword(email, password));
                }
            }
        });
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        return answer(new Step<AuthResult>() {
            @Override
            public AuthResult run() throws FirebaseAuthException {
                synchronized (FirebaseAuth.this) {
                    if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                        return signIn(checkPassword(credential.email, credential.password));
                    }
                    // Only the token's payload is read and its email taken as given; the real
                    // service has the token verified with Google before accepting it.
                    JSONObject claims = googleClaims(credential.idToken);
                    String email = claims.optString("email", "");
                    checkEmail(email);
                    FirebaseUser user = accounts.get(keyOf(email));
                    if (user == null) {
                        user = new FirebaseUser(FirebaseAuth.this, newUid(), email);
                        accounts.put(keyOf(email), user);
                    }
                    if (!user.providers.contains(GoogleAuthProvider.PROVIDER_ID)) user.providers.add(GoogleAuthProvider.PROVIDER_ID);
                    if (user.displayName == null && claims.has("name")) user.displayName = claims.optString("name");
                    return signIn(user);
                }
            }
        });
    }

    public Task<Void> sendPasswordResetEmail(final String email) {
        return answer(new Step<Void>() {
            @Override
            public Void run() throws FirebaseAuthException {
                synchronized (FirebaseAuth.this) {
                    checkEmail(email);
                    if (!accounts.containsKey(keyOf(email))) {
                        throw new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier. The user may have been deleted.");
                    }
                    // No mail leaves the device: the in-memory account keeps its password.
                    return null;
                }
            }
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    // ---------- shared with FirebaseUser ----------

    interface Step<T> {
        T run() throws FirebaseAuthException;
    }

    /** Runs the step later on the main thread and answers its result or failure through a Task. */
    static <T> Task<T> answer(final Step<T> step) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(step.run());
                } catch (FirebaseAuthException e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    static String keyOf(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    static void checkEmail(String email) throws FirebaseAuthInvalidCredentialsException {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            throw new FirebaseAuthInvalidCredentialsException("The email address is badly formatted.");
        }
    }

    /** The account whose password this is. */
    FirebaseUser checkPassword(String email, String password) throws FirebaseAuthException {
        checkEmail(email);
        FirebaseUser user = accounts.get(keyOf(email));
        if (user == null) {
            throw new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        if (user.password == null || !user.password.equals(password)) {
            throw new FirebaseAuthInvalidCredentialsException("The password is invalid or the user does not have a password.");
        }
        return user;
    }

    /** The claims (sub, email, name) of a Google ID token: three dot-separated parts, the second base64url JSON. */
    static JSONObject googleClaims(String idToken) throws FirebaseAuthInvalidCredentialsException {
        try {
            String[] parts = idToken.split("\\.");
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (NullPointerException | ArrayIndexOutOfBoundsException | IllegalArgumentException | JSONException e) {
            throw new FirebaseAuthInvalidCredentialsException("The supplied auth credential is malformed or has expired.");
        }
    }

    synchronized AuthResult signIn(FirebaseUser user) {
        user.lastSignIn = SystemClock.elapsedRealtime();
        currentUser = user;
        return new AuthResult() {
        };
    }

    synchronized FirebaseUser accountOf(String email) {
        return accounts.get(keyOf(email));
    }

    synchronized void rekey(FirebaseUser user, String newEmail) {
        accounts.remove(keyOf(user.email));
        user.email = newEmail;
        accounts.put(keyOf(newEmail), user);
    }

    synchronized void remove(FirebaseUser user) {
        accounts.remove(keyOf(user.email));
        if (currentUser == user) currentUser = null;
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        return uid.toString();
    }
}
