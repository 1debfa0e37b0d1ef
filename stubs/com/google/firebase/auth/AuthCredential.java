/*
 * Stand-in for Firebase Authentication's AuthCredential (firebase-auth, not served by the registry):
 * holds the Google ID token the local sign-in of the stand-in reads.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
