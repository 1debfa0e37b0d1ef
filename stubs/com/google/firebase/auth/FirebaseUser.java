/*
 * Stand-in for Firebase Authentication's FirebaseUser (firebase-auth, not served by the registry):
 * the signed-in user and its e-mail.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
