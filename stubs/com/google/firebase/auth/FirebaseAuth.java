/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which the registry does
 * not serve: a plain local sign-in. Signing in with a Google credential completes with a user whose
 * e-mail is the "email" claim of the credential's ID token (a JWT: header.payload.signature, the
 * payload base64url JSON); the signature is not checked and no server is reached. A token without
 * an e-mail fails the task. The signed-in user is kept for the process; the app never signs out, so
 * signOut is there for tests that need to start signed out.
 */
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Read on the device: signature and expiry go unchecked and the task is already complete,
        // while Firebase verifies on its server.
        String email = emailOf(credential.idToken);
        if (email == null) {
            return Tasks.forException(
                    new IllegalArgumentException("The supplied auth credential is malformed or has expired."));
        }
        currentUser = new FirebaseUser(email);
        return Tasks.forResult(new AuthResult() {
        });
    }

    // The "email" claim of a JWT, or null when the token has none.
    private static String emailOf(String idToken) {
        if (idToken == null) return null;
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) return null;
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            String email = new JSONObject(new String(payload, "UTF-8")).optString("email", "");
            return email.isEmpty() ? null : email;
        } catch (IllegalArgumentException | JSONException | java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}
