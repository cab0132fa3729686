// Stand-in for Firebase Auth (com.google.firebase.auth.AuthResult): what a sign-in or sign-up
// Task answers; the callers only look at whether the Task succeeded.
package com.google.firebase.auth;

public interface AuthResult {
}
