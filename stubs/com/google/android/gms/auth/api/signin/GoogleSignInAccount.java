// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInAccount):
// a Google account of the device (AccountManager, type "com.google"). Its id is derived from the
// email; its ID token (when asked for) has the shape of a JWT whose payload carries sub, email
// (when asked for) and name (the part of the email before '@'); the Firebase Auth stand-in
// (GoogleAuthProvider / FirebaseAuth.signInWithCredential) reads it.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    private GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    static GoogleSignInAccount of(Account account, GoogleSignInOptions options) {
        String email = account.name;
        UUID uuid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
        String id = Long.toUnsignedString(uuid.getMostSignificantBits());
        String idToken = null;
        if (options.serverClientId != null) {
            try {
                JSONObject claims = new JSONObject();
                claims.put("sub", id);
                if (options.requestEmail) claims.put("email", email);
                int at = email.indexOf('@');
                claims.put("name", at > 0 ? email.substring(0, at) : email);
                idToken = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return new GoogleSignInAccount(id, idToken);
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("idToken", idToken);
        return bundle;
    }

    static GoogleSignInAccount fromBundle(Bundle bundle) {
        return new GoogleSignInAccount(bundle.getString("id"), bundle.getString("idToken"));
    }
}
