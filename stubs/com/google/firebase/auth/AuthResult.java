/*
 * Stand-in for Firebase Authentication's AuthResult (firebase-auth, not served by the registry): the
 * result of a sign-in task (the code reads none of its members).
 */
package com.google.firebase.auth;

public interface AuthResult {
}
