// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInClient):
// its sign-in intent stands for the account chooser. There is no Google Play services here, so the
// choice is made at once: the intent carries the first Google account of the device
// (AccountManager, type "com.google"), or none when the device has no Google account. The
// chooser's result is that intent (delivered back to onActivityResult), which
// GoogleSignIn.getSignedInAccountFromIntent reads.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_ACCOUNT = "googleSignInAccount";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName());
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length > 0) {
            intent.putExtra(EXTRA_ACCOUNT, GoogleSignInAccount.of(accounts[0], options).toBundle());
        }
        return intent;
    }
}
