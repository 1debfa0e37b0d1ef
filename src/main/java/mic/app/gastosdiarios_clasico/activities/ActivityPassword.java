/*
 * Lock screen shown before the main screen. It compares typed text with the stored "password"
 * preference, and it also offers a biometric prompt on each resume when "password_biometric" is
 * on. Success by either route opens ActivityMain and finishes this screen. A recovery link asks
 * for confirmation and then mails the stored password to the stored "password_email" through
 * RequestMail, with progress and result shown in a DialogLoading. The padlock image becomes
 * clickable only after the wrong entries "1", "2" and "3" have each been submitted. Its third
 * click then clears the stored password and its enabled flag before opening the main screen.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import java.util.concurrent.Executor;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.dialogs.DialogLoading;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.server.RequestMail;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityPassword extends AppCompatActivity {
    private static final String TAG = "ACTIVITY_PASSWORD";

    private SharedPreferences preferences;
    private BiometricPrompt biometricPrompt;
    private Functions functions;
    private CustomDialog customDialog;

    private String password;
    /**
     * Only three has an explicit initialiser, but as boolean fields all three start false. Each
     * records that the literal wrong entry "1", "2" or "3" was submitted at least once, in any
     * order.
     */
    private boolean one, two, three = false;

    private ImageView imagePadlock;
    private TextView textTitle;
    /**
     * Counts padlock clicks starting from 1, so the first two clicks only raise it to 2 and 3 and
     * the third click reaches the reset branch.
     */
    private int counter = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        functions = new Functions(this);
        customDialog = new CustomDialog(this);
        preferences = functions.getSharedPreferences();
        // Read once in onCreate and compared in the OK handler, so changes made elsewhere while
        // this screen is open are not seen.
        password = preferences.getString("password", "");

        setContentView(R.layout.activity_password);
        new SetAnalytics(this);

        Theme theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        theme.setScrollMain(R.id.scrollMain);
        theme.setTextView(R.id.text1);
        textTitle = theme.setTextView(R.id.textTitle);

        imagePadlock = findViewById(R.id.imagePadlock);
        EditText editPassword = findViewById(R.id.editPassword);
        View buttonOk = theme.setButton(R.id.buttonOk);
        TextView textRecover = theme.setTextView(R.id.textRecover);

        imagePadlock.setOnClickListener(v -> onAttemptLimitClick());
        // Taps on the padlock do nothing until the "1", "2", "3" entries have all been submitted.
        imagePadlock.setClickable(false);

        buttonOk.setOnClickListener(v -> {
            String typedPassword = editPassword.getText().toString();
            // equals is exact and case-sensitive. A match goes straight to the main screen without
            // touching the padlock flags.
            if (password.equals(typedPassword)) startActivityMain();
            else {
                if (typedPassword.equals("1")) one = true;
                if (typedPassword.equals("2")) two = true;
                if (typedPassword.equals("3")) three = true;
                // Example: submitting "3", then "1", then "2" as wrong passwords sets all three
                // flags and enables the padlock. An entry that matches the password is never
                // counted, because it takes the first branch.
                if (one && two && three) imagePadlock.setClickable(true);
                functions.toast(R.string.message_toast_07);
            }
        });
        textRecover.setOnClickListener(v -> showDialogConfirmMail());
    }

    /**
     * Example: once the padlock is enabled, clicks one and two only raise counter to 2 and 3.
     * Click three sees counter >= 3, turns password_enabled off, blanks the password and opens the
     * main screen.
     */
    void onAttemptLimitClick() {
        if (counter >= 3) {
            functions.toast(R.string.message_toast_08);
            preferences.edit().putBoolean("password_enabled", false).apply();
            preferences.edit().putString("password", "").apply();
            startActivityMain();
        } else counter++;
    }

    @Override
    public final void onResume() {
        super.onResume();

        boolean biometric = preferences.getBoolean("password_biometric", false);
        if (biometric) {
            authenticateWithBiometric();
        }
    }

    private void authenticateWithBiometric() {
        BiometricManager biometricManager = BiometricManager.from(this);
        // Only BIOMETRIC_SUCCESS opens the prompt; every other status just logs and leaves the
        // password field as the way in. BIOMETRIC_WEAK accepts weak as well as strong sensors.
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                startBiometricScanner();
                break;

            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                Log.i(TAG, "Status unknown.");
                break;

            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                Log.i(TAG, "Error unsupported.");
                break;

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.i(TAG, "The user does not have any biometric enrolled.");
                break;

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.i(TAG, "The biometric hardware is unavailable.");
                break;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.i(TAG, "There is no biometric hardware.");
                break;

            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                Log.i(TAG, "Error security update required.");
                break;
        }
    }

    private void startBiometricScanner() {
        imagePadlock.setImageResource(R.drawable.fingerprint);

        // The callbacks change views, so they are delivered through an executor that posts onto
        // the main looper.
        Executor executor = new MainThreadExecutor();
        biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Pressing the prompt's cancel button restores the padlock icon. Other errors are
                // only logged and leave the fingerprint icon in place.
                if ( errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON && biometricPrompt != null ) {
                    imagePadlock.setImageResource(R.drawable.padlock);
                    biometricPrompt.cancelAuthentication();
                }
                Log.i(TAG, getString(R.string.biometric_error) + " "+ errorCode + ": " + errString);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Log.i(TAG, "App could not authenticate your biometric. ¡Please, try again!");
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // The success view is shown first, then startActivityMain navigates and finishes
                // this screen.
                updateScreen();
                startActivityMain();
            }
        });

        BiometricPrompt.PromptInfo promptInfo = buildBiometricPrompt();
        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * A negative button text is required when device credentials are not allowed, and pressing
     * that button arrives as ERROR_NEGATIVE_BUTTON in the error callback above.
     */
    private BiometricPrompt.PromptInfo buildBiometricPrompt() {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.app_name))
                .setSubtitle(getString(R.string.biometric_dialog_subtitle))
                .setDescription(getString(R.string.biometric_dialog_message))
                .setNegativeButtonText(getString(R.string.button_cancel))
                .build();
    }

    private void updateScreen() {
        imagePadlock.setImageResource(R.drawable.done);
        textTitle.setText(R.string.biometric_succeed);
        findViewById(R.id.text1).setVisibility(View.GONE);
        findViewById(R.id.editPassword).setVisibility(View.GONE);
        findViewById(R.id.buttonOk).setVisibility(View.GONE);
        findViewById(R.id.textRecover).setVisibility(View.GONE);
    }

    /**
     * Posts every command to a Handler on the main looper, so commands run later on the UI thread
     * in the order submitted, even when execute is called from that thread.
     */
    public static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());
        @Override
        public void execute(@NonNull Runnable command) {
            handler.post(command);
        }
    }

    void showDialogConfirmMail() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View okButton = customDialog.setButtonDialog(R.id.buttonOk);
        View cancelButton = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_07);
        okButton.setOnClickListener(view -> {
            requestSendPassword();
            dialog.dismiss();
        });
        cancelButton.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Reads the email and password fresh from preferences. With no email stored it shows an
     * attention dialog and sends nothing.
     */
    private void requestSendPassword() {
        Log.i(TAG, "requestSendPassword()");
        String email = preferences.getString("password_email", "");
        String password = preferences.getString("password", "");
        if (!email.isEmpty()) {
            DialogLoading dialogFragment = DialogLoading.initEmail(this, email);
            // The loading dialog is shown before the request starts so that the callback can
            // replace its message with the final result.
            dialogFragment.show(getSupportFragmentManager(), "");

            RequestMail requestMail = new RequestMail(this);
            // On success the message names the address; on failure the text from RequestMail is
            // shown unchanged.
            requestMail.sendPassword(email, password, (success, message) -> {
                if (success) {
                    String passwordSuccess = getString(R.string.password_message) + " " + email;
                    dialogFragment.setMessageFinal(passwordSuccess);
                } else {
                    dialogFragment.setMessageFinal(message);
                }
            });
        } else {
            customDialog.showDialog(R.string.message_error_try_again, "requestSendPassword(): "
                    + getString(R.string.message_email_empty), R.layout.dialog_attention);
        }
    }

    private void startActivityMain() {
        Intent intent = new Intent(this, ActivityMain.class);
        // CLEAR_TOP together with finish keeps the lock screen out of the back stack, so back from
        // the main screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
