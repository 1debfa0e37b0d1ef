/*
 * Ties a button to a Google sign-in that ends in a Firebase sign-in, and reports the outcome
 * through OnSignIn. A click calls start, which checks the network and shows a loading dialog, then
 * either reports an existing Firebase user at once or launches the Google sign-in intent. The
 * activity result reaches handleSignInResult, which takes the account's ID token into
 * authWithGoogle, whose completion lands in handleAuthResult. The fields isSigned and user are
 * shared across these steps, set in the constructor and after a successful sign-in. The result
 * launcher is registered in the constructor, so the object has to be built while the activity is
 * being set up, before it is started.
 */
package mic.app.gastosdiarios_clasico.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.dialogs.DialogLoading;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.NetworkState;

public class ButtonGoogleLogin {

    private final static String LOG = "GOOGLE_LOGIN";
    private final AppCompatActivity ACTIVITY;
    private final Context CONTEXT;
    private final CustomDialog CUSTOM_DIALOG;
    private final OnSignIn LISTENER;

    private final GoogleSignInClient CLIENT;
    private final ActivityResultLauncher<Intent> requestSignInGoogle;

    private final FirebaseAuth auth;
    /**
     * Source of the email that getEmail returns; it is filled from FirebaseAuth at construction
     * and again after a successful credential sign-in.
     */
    private FirebaseUser user;

    private DialogLoading dialogLoading;
    /**
     * Nothing in this class resets this to false, so once it is true, start reports the cached
     * account and never launches the sign-in intent again.
     */
    private boolean isSigned;

    public interface OnSignIn {
        // result: true if it's signed, false if not,
        // email is the signed-in account's email
        void onSigned(Boolean result, String email);
    }

    public ButtonGoogleLogin(AppCompatActivity activity, Context context, Button loginButton, OnSignIn listener) {

        this.ACTIVITY = activity;
        this.CONTEXT = context;
        this.LISTENER = listener;
        this.CUSTOM_DIALOG = new CustomDialog(context);

        loginButton.setOnClickListener(
                view -> onLoginButtonClick(view)
        );

        // The options ask for an ID token and the email; authWithGoogle needs that ID token to
        // build the Firebase credential.
        this.CLIENT = GoogleSignIn.getClient(activity, getGoogleSignInOptions());
        this.auth = FirebaseAuth.getInstance();

        // A Firebase session that survived from earlier marks the button signed without any user
        // action.
        if (this.auth.getCurrentUser() != null) {
            this.isSigned = true;
            this.user = this.auth.getCurrentUser();
            // Already signed in: show the account's email on the button
            loginButton.setText(this.getEmail());
        }

        // The result callback passes along the context given here, which handleSignInResult uses
        // for its toasts.
        this.requestSignInGoogle = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> handleSignInResult(context, result));
    }

    /* Signs in to Firebase with the Google account's ID token. */

    private void authWithGoogle(GoogleSignInAccount account) {

        Log.i(LOG, "authWithGoogle()");

        // On the null-account path only the error dialog appears; OnSignIn is not called.
        if (account != null) {

            AuthCredential credential =
                    GoogleAuthProvider.getCredential(account.getIdToken(), null);

            // Passing the activity scopes the completion listener to it, so the listener is
            // dropped if the activity stops before the task finishes.
            this.auth.signInWithCredential(credential)
                    .addOnCompleteListener(
                            this.ACTIVITY,
                            task -> handleAuthResult(task)
                    );
        } else {
            this.CUSTOM_DIALOG.showDialog(
                    R.string.message_error_try_again,
                    "account is null",
                    R.layout.dialog_attention);
        }
    }

    // Return the account's email if the user is signed if not return an empty string
    private String getEmail() {
        if (this.user != null)
            return this.user.getEmail();
        return "";
    }

    // Configure sign-in request
    private GoogleSignInOptions getGoogleSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(this.CONTEXT.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
    }

    private void hideDialogLoading() {
        // dialogLoading exists only after showDialogLoading has run, so this check makes hiding
        // safe to call on any path.
        if (this.dialogLoading != null)
            this.dialogLoading.dismiss();
    }

    void handleAuthResult(Task<AuthResult> task) {

        // The dialog is dismissed before the branch, so it closes on both success and failure.
        this.hideDialogLoading();

        if (task.isSuccessful()) {
            this.isSigned = true;
            this.user = this.auth.getCurrentUser();
            this.LISTENER.onSigned(true, this.getEmail());
        } else {
            // If the failed task carries no exception, no dialog is shown, but the listener still
            // receives false and an empty email.
            final Throwable EX = task.getException();
            if (EX != null)
                this.CUSTOM_DIALOG.showDialog(
                        R.string.message_error_try_again,
                        "authWithGoogle()".concat(": " + EX.getMessage()),
                        R.layout.dialog_attention);
            this.LISTENER.onSigned(false, "");
        }
    }

    public static void onLoginClick(ButtonGoogleLogin button, View view) {
        button.onLoginButtonClick(view);
    }

    private void onLoginButtonClick(View v) {
        this.start();
    }

    // Handles the result of the Google sign-in activity
    void handleSignInResult(Context context, ActivityResult result) {

        this.hideDialogLoading();

        final int RESULT_CODE = result.getResultCode();
        Log.i(LOG, "requestSignInGoogle: " + RESULT_CODE);

        // Any other code, including a cancelled sign-in, only shows a short toast with that code;
        // the listener is not called.
        if (RESULT_CODE == Activity.RESULT_OK) {

            Intent intent = result.getData();
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // If Google sign-in succeeded, authenticate with Firebase
                authWithGoogle(task.getResult(ApiException.class));
            } catch (ApiException e) {
                Log.e(LOG, "requestSignInGoogle: " + e.getMessage());
                Toast.makeText(context, "requestSignInGoogle: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "requestSignInGoogle -> resultCode: " + RESULT_CODE, Toast.LENGTH_SHORT).show();
        }
    }

    private void showDialogLoading() {
        // Before sign-in the dialog gets an empty email, because getEmail returns "" while user is
        // null.
        this.dialogLoading = DialogLoading.initGoogle(this.CONTEXT, this.getEmail());
        this.dialogLoading.show(
                this.ACTIVITY.getSupportFragmentManager(), ""
        );
    }

    public void start() {

        Log.i(LOG, "start()");

        // When offline, no loading dialog is shown and the listener is not called; only the
        // no-network dialog appears.
        if (new NetworkState(this.CONTEXT).isOnline()) {
            showDialogLoading();
            // When already signed, the loading dialog is shown and then hidden right after the
            // listener runs.
            if (this.isSigned) {
                this.LISTENER.onSigned(true, this.getEmail());
                this.hideDialogLoading();
            }
            else
                this.requestSignInGoogle.launch(this.CLIENT.getSignInIntent());
        } else
            this.CUSTOM_DIALOG.showDialog(
                    R.string.message_not_network, "",
                    R.layout.dialog_attention);
    }
}
