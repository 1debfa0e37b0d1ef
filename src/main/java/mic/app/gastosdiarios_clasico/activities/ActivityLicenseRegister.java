/*
 * Screen that either hands the user over to a separate license app or, when started with an email
 * in the intent's EXTRA_TEXT, stores that email and switches the license and PRO flags on.
 * onCreate wires the open-license button and the support-email link, shows the app version, and
 * then calls searchIntent. When searchIntent finds an email, it relabels that same button and
 * points it back to the main screen. The support link opens a dialog whose send button stays
 * disabled until the body watcher enables it. Sending hands a message/rfc822 ACTION_SEND to a
 * chooser.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

public class ActivityLicenseRegister extends Activity {
    private static final String TAG = "LICENSE_REGISTER";
    /**
     * Kept as a field because searchIntent replaces its text and click listener after onCreate has
     * set them.
     */
    private Button buttonOpenLicense;
    private Functions functions;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_register);

        functions = new Functions(this);

        buttonOpenLicense = findViewById(R.id.buttonOpenLicense);
        buttonOpenLicense.setOnClickListener(v -> startAppLicense());

        findViewById(R.id.textEmail).setOnClickListener(v -> showDialogEmail());

        TextView textAppVersion = findViewById(R.id.textAppVersion);
        textAppVersion.setText(functions.getAppVersion());

        // Must run after buttonOpenLicense is bound, since the found-license branch relabels and
        // rewires it.
        searchIntent();
    }

    /**
     * Extras passed to the license app under the "bundle" key: a fixed version string "2" and a
     * flag asking it to open its register screen.
     */
    private Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("app_version", "2");
        bundle.putBoolean("open_register_activity", true);
        return bundle;
    }

    /**
     * Any non-null EXTRA_TEXT is taken as the registered email. Without it the screen keeps its
     * default texts and the button still opens the license app.
     */
    private void searchIntent() {
        Log.i(TAG, "searchIntent()");
        Intent intent = getIntent();
        Log.i(TAG, "action: " + intent.getAction());

        String email = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (email != null) {
            PurchaseManager purchaseManager = new PurchaseManager(this);
            purchaseManager.setUserEmail(email);
            // The three purchase flags and the PRO screen flag are stored before the views change,
            // so they are kept even if the user leaves at once.
            purchaseManager.setApkLicense(true);
            purchaseManager.setLicense(true);
            functions.setScreenPRO(true);

            String mailString = getString(R.string.message_found_01) + " " + email;
            String licenseVersion = getString(R.string.message_found_02) + " 2";
            String licenseFound = getString(R.string.message_success_01);

            TextView textTitle = findViewById(R.id.textTitle);
            TextView textMessage01 = findViewById(R.id.textMessage01);
            TextView textMessage02 = findViewById(R.id.textMessage02);
            TextView textMessage03 = findViewById(R.id.textMessage03);
            TextView textMessage04 = findViewById(R.id.textMessage04);

            textTitle.setText(R.string.title_success);
            textMessage01.setText(mailString);
            textMessage02.setText(licenseVersion);
            textMessage03.setText(licenseFound);
            // Only three message lines are used in the success state, so the fourth is hidden.
            textMessage04.setVisibility(View.GONE);
            buttonOpenLicense.setText(R.string.button_back);
            buttonOpenLicense.setOnClickListener(view -> startActivityMain());
        }
    }

    /**
     * The recipient is fixed and cannot be edited. The subject row is hidden because sendEmail
     * builds the subject from the app name and version.
     */
    void showDialogEmail() {
        CustomDialog customDialog = new CustomDialog(this);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_send_mail, true);
        customDialog.setTextDialog(R.id.textTitle);
        customDialog.setTextDialog(R.id.textSendTo);

        View layoutSubject = dialog.findViewById(R.id.layoutSubject);
        layoutSubject.setVisibility(View.GONE);

        EditText editSendTo = customDialog.setEditDialog(R.id.editSendTo);
        EditText editBody = dialog.findViewById(R.id.editBody);
        Button buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        editSendTo.setText(R.string.support_email);
        editSendTo.setEnabled(false);
        // Starts disabled; only the watcher from functions.getWatcher on the body field can enable
        // it.
        buttonSend.setEnabled(false);
        editBody.addTextChangedListener(functions.getWatcher(editBody, buttonSend));
        buttonSend.setOnClickListener(v -> {
            sendEmail(editBody);
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }

    void sendEmail(EditText editBody) {
        // Example: the body "hello" becomes "hello", then a line holding a single space, then the
        // device info, each on its own line.
        String body = editBody.getText().toString() + "\n" + " " + "\n" + functions.getDeviceInfo();
        String nameVersion = functions.getAppNameAndVersion();

        Intent emailSender = new Intent(Intent.ACTION_SEND);
        emailSender.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
        emailSender.putExtra(Intent.EXTRA_SUBJECT, nameVersion);
        emailSender.putExtra(Intent.EXTRA_TEXT, body);
        emailSender.setType("message/rfc822");
        startActivity(Intent.createChooser(emailSender, getString(R.string.app_name)));
    }

    /**
     * CLEAR_TOP drops any activities above an existing ActivityMain so it comes to the front.
     * finish removes this screen so back does not return here.
     */
    void startActivityMain() {
        Intent intent = new Intent(this, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * If no activity handles the action string, startActivity throws ActivityNotFoundException.
     * finish is then skipped and an attention dialog shows the exception message.
     */
    void startAppLicense() {
        try {
            Intent intent = new Intent("mic.app.gastosdiarios_licencia.ActivityRegister");
            Bundle bundle = getBundle();
            intent.putExtra("bundle", bundle);
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            CustomDialog customDialog = new CustomDialog(this);
            customDialog.showDialog(R.string.message_error_try_again, e.getMessage(), R.layout.dialog_attention);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // fade_in applies to the screen that appears and bottom_out to this one as it leaves.
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back is handled on key down by calling onBackPressed directly. The method returns false
        // for every key and never calls super.onKeyDown.
        if (keycode == KeyEvent.KEYCODE_BACK) onBackPressed();
        return false;
    }
}
