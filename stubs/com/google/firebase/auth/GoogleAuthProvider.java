/*
 * Stand-in for Firebase Authentication's GoogleAuthProvider (firebase-auth, not served by the
 * registry): makes a credential from a Google ID token.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // accessToken is ignored here.
        return new AuthCredential(idToken);
    }
}
