/*
 * Lets the user copy this app's local expense data to a separate app whose package is held in DE4,
 * after signing in with email and password or with a Google account. onCreate counts the movement
 * rows and warns when there are 3000 or more. Both sign-in paths go through requestSearchUser,
 * which opens the progress dialog and asks ServerDailyExpenses4 to find the user.
 * onSearchUserResult then either shows an error, starts the database upload, or shows a message
 * dialog. After the upload, the dialog's close button opens the other app and, a second later,
 * ActivityDailyExpenses4. The dialog view fields are filled by showDialogProgress and must exist
 * before any server callback reaches showMessageFinal or showUploadResult.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.ButtonGoogleLogin;
import mic.app.gastosdiarios_clasico.server.ServerDailyExpenses4;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;

@SuppressLint("SetTextI18n")
public class ActivityDailyExpenses4Login extends AppCompatActivity {

    private static final String TAG = "DAILY_EXPENSES_4";
    /**
     * Package name of the target app; openDailyExpenses4 uses it to build an explicit component.
     */
    private static final String DE4 = "com.encodemx.gastosdiarios4";
    /**
     * The mode passed to the server: email and password (0) or Google sign-in (1).
     */
    private static final int SERVICE_EMAIL = 0;
    private static final int SERVICE_GOOGLE = 1;

    private Functions functions;
    private CustomDialog customDialog;
    private ServerDailyExpenses4 serverDailyExpenses4;
    private SharedPreferences preferences;

    /**
     * Set only by showDialogProgress, so they are null until a search starts; each new search
     * replaces them with a new dialog's views.
     */
    private Dialog dlgProgress;
    private Button buttonClose;
    private ProgressBar progressAction;
    private TextView textMessage;
    /**
     * Read once in onCreate. Both the opening alert and the progress text compare it with 3000.
     */
    private int countMovements;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_expenses_4_login);

        // Initializations
        functions = new Functions(this);
        customDialog = new CustomDialog(this);
        serverDailyExpenses4 = new ServerDailyExpenses4(this);

        preferences = functions.getSharedPreferences();
        Database database = new Database(this);
        // Row count of table_movements, taken when the screen is created and not refreshed
        // afterwards.
        countMovements = database.getCount("table_movements", "rows");

        // Buttons
        EditText editEmail = findViewById(R.id.editEmail);
        EditText editPassword = findViewById(R.id.editPassword);
        // Prefills the last stored email, or leaves the field empty when none is saved.
        editEmail.setText(preferences.getString("user_email", ""));
        Button buttonGoogle = findViewById(R.id.buttonGoogle);

        // Initialize ButtonGoogleLogin
        new ButtonGoogleLogin(this, this, buttonGoogle,
                (success, email) -> onUserSearchResult(success, email));

        findViewById(R.id.imageBack)
                .setOnClickListener(v -> onBackClick(v));

        findViewById(R.id.buttonSend)
                .setOnClickListener(v -> onSendClick(editEmail, editPassword, v));

        // Show message about movements database
        showMessageAlert();

    }

    /**
     * Builds and shows a new progress dialog each time it runs and points the shared view fields
     * at its widgets. It must run before the server replies, because the result handlers write
     * into these views.
     */
    private void showDialogProgress(String email) {

        dlgProgress = new Dialog(this);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        dlgProgress.setCancelable(true);
        dlgProgress.show();

        ImageView imageLogo = dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = dlgProgress.findViewById(R.id.textTitle);
        TextView textEmail = dlgProgress.findViewById(R.id.textEmail);
        imageLogo.setImageResource(R.drawable.daily_expenses_4_icon);
        textTitle.setText(R.string.daily_expenses_4);
        textEmail.setText(email);

        progressAction = dlgProgress.findViewById(R.id.progressAction);
        textMessage = dlgProgress.findViewById(R.id.textMessage);
        dlgProgress.findViewById(R.id.textFileName).setVisibility(View.GONE);

        // With 3500 rows the text reads attention_01, then " 3500", a blank line and attention_02;
        // with 2999 rows the plain progress text is shown.
        if (countMovements >= 3000) {
            String message = getString(R.string.de4_message_attention_01) + " " + countMovements
                    + "\n\n" + getString(R.string.de4_message_attention_02);
            textMessage.setText(message);
        } else {
            textMessage.setText(R.string.message_progress_05);
        }

        buttonClose = dlgProgress.findViewById(R.id.buttonClose);
        // Hidden while work is running; showMessageFinal and showUploadResult make it visible.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(v -> onProgressButtonClick(v));

    }

    /**
     * Builds the attention dialog only when the row count is 3000 or more. The text views and the
     * button are looked up through the same CustomDialog after buildDialog, and OK dismisses the
     * dialog.
     */
    private void showMessageAlert() {

        if (countMovements >= 3000) {
            String message = getString(R.string.de4_message_attention_01) + " " + countMovements;
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_attention, false);
            TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
            TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
            View view = customDialog.setButtonDialog(R.id.buttonOk);

            textLine1.setText(message);
            textLine2.setText(R.string.de4_message_attention_02);
            view.setOnClickListener(v -> dismissDialog(dialog, v));

        }

    }

    /**
     * Swaps the spinner for the given text and shows the close button. It is used on the search
     * error path.
     */
    private void showMessageFinal(String message) {

        progressAction.setVisibility(View.GONE);
        textMessage.setText(message);
        buttonClose.setVisibility(View.VISIBLE);

    }

    /**
     * Posts launchDailyExpenses4 on the main looper 1000 ms later, so the external app's start
     * request goes out before this app's screen replaces this one.
     */
    private void startActivityDailyExpenses4() {

        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(
                this::launchDailyExpenses4,
                1000L
        );

    }

    /*
     * @Interface
     */
    private void closeActivity() {

        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);

    }

    /**
     * Closes the given dialog; the view argument only fits the click-listener shape.
     */
    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /*
     * Click listeners
     */
    public static void onBackClick(ActivityDailyExpenses4Login activity, View view) {
        activity.onBackClick(view);
    }

    private void onBackClick(View view) {
        closeActivity();
    }

    /**
     * The email and password are sent exactly as typed, with no trimming, and only after validate
     * passes.
     */
    void onSendClick(EditText editEmail, EditText editPassword, View view) {

        if (validate(editEmail, editPassword)) {
            String email = editEmail.getText().toString();
            String password = editPassword.getText().toString();
            requestSearchUser(email, password, SERVICE_EMAIL);
        }

    }

    private void onProgressButtonClick(View view) {

        dlgProgress.dismiss();
        openDailyExpenses4();

    }

    public static void onUserSearchResult(ActivityDailyExpenses4Login activity, Boolean success, String email) {
        activity.onUserSearchResult(success, email);
    }

    /**
     * A failed Google sign-in does nothing here: no dialog is opened and no message is shown.
     */
    private void onUserSearchResult(Boolean success, String email) {

        if (success) {
            String password = "";
            requestSearchUser(email, password, SERVICE_GOOGLE);
        }

    }

    /*
     * @Server
     */
    private void requestSearchUser(String email, String password, int mode) {

        Log.i(TAG, "requestSearchUser()");

        showDialogProgress(email);
        serverDailyExpenses4.requestSearchUser(email, password, mode,
                (success, response, message, userCode, counter) ->
                        onSearchUserResult(email, success, response, message, userCode, counter));

    }

    public static void onSearchUserResult(ActivityDailyExpenses4Login activity,
                                             String email, boolean success, boolean response,
                                             String message, int userCode, int counter) {
        activity.onSearchUserResult(email, success, response, message, userCode, counter);
    }

    private void onSearchUserResult(String email, boolean success, boolean response,
                                       String message, int userCode, int counter) {

        // Once the activity is finishing, the reply is ignored and the dialog views are left
        // untouched.
        if (isFinishing()) {
            return;
        }

        // On failure the progress dialog stays open, showing the server message and the close
        // button.
        if (!success) {

            // On error...
            showMessageFinal(message);
            return;

        }

        if (response) {

            // An upload needs both numbers to be positive. For example, userCode 12 with counter 0
            // falls through to a message dialog and dismisses the progress dialog.
            if (userCode > 0 && counter > 0) {
                requestSendDatabase(email, userCode, counter);
                return;
            }

            customDialog.showDialog(R.string.text_empty,
                    message, R.layout.dialog_attention);

            dlgProgress.dismiss();

        } else {

            // User not found
            customDialog.showDialog(R.string.de4_message_not_found,
                    message, R.layout.dialog_attention);

            dlgProgress.dismiss();

        }

    }

    /**
     * The email from the search arrives here as userId.
     */
    private void requestSendDatabase(String userId, int userCode, int counter) {

        Log.i(TAG, "requestSendDatabase(): start");

        serverDailyExpenses4.requestSendDatabase(userId, userCode, counter,
                (success, message) -> handleDatabaseResponse(success, message));

    }

    public static void handleDatabaseResponse(ActivityDailyExpenses4Login activity, boolean success,
                                              String message) {
        activity.handleDatabaseResponse(success, message);
    }

    /**
     * Records the migration date on every reply, whether it succeeded or failed and even when the
     * activity is finishing; only the UI update is skipped in that case.
     */
    private void handleDatabaseResponse(boolean success, String message) {

        Log.i(TAG, "requestSendDatabase(): response");
        Log.i(TAG, "success: " + success);
        Log.i(TAG, "message: " + message);

        // Store
        preferences.edit()
                .putString("date_migration_de4", functions.getDate())
                .apply();

        if (isFinishing()) {
            return;
        }

        // Show the result
        Handler handler = new Handler(getMainLooper());
        // Shows the result 300 ms later on the main thread.
        handler.postDelayed(
                () -> showUploadResult(success, message),
                300L
        );

    }

    public static void showUploadResult(ActivityDailyExpenses4Login activity, boolean success,
                                         String message) {
        activity.showUploadResult(success, message);
    }

    /**
     * Chooses the text to show: success gives the uploaded message, a null message gives
     * try-again, an empty message gives attention_03, and any other message is shown as the server
     * sent it.
     */
    private void showUploadResult(boolean success, String message) {

        progressAction.setVisibility(View.GONE);
        buttonClose.setVisibility(View.VISIBLE);

        if (success) {
            textMessage.setText(R.string.de4_message_uploaded);
        } else if (message == null) {
            textMessage.setText(R.string.message_try_again);
        } else if (message.isEmpty()) {
            textMessage.setText(R.string.de4_message_attention_03);
        } else {
            textMessage.setText(message);
        }

    }

    /*
     * @Android activity
     */
    public static void onProgressButtonClick(ActivityDailyExpenses4Login activity, View view) {
        activity.onProgressButtonClick(view);
    }

    /**
     * Starts the other app's splash activity through an explicit component, with the
     * from_database_exported extra. If that app is missing, ActivityNotFoundException is only
     * logged, and the delayed launch is skipped because it sits after startActivity in the try
     * block.
     */
    private void openDailyExpenses4() {

        Log.i(TAG, "openDailyExpenses4()");

        if (isFinishing()) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName component = new ComponentName(DE4,
                    "com.encodemx.gastosdiarios4.ActivitySplash");
            intent.setComponent(component);
            intent.putExtra("from_database_exported", true);
            intent.setType("text/plain");
            startActivity(intent);
            startActivityDailyExpenses4();
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "error: " + e.getMessage());
        }

    }

    public static void launchDailyExpenses4(ActivityDailyExpenses4Login activity) {
        activity.launchDailyExpenses4();
    }

    /**
     * CLEAR_TOP removes activities above an existing ActivityDailyExpenses4 instance; this screen
     * then finishes with a slide animation.
     */
    private void launchDailyExpenses4() {

        Intent intent = new Intent(this, ActivityDailyExpenses4.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();

    }

    /*
     * @Utilities
     */
    private boolean validate(EditText editEmail, EditText editPassword) {

        String email = editEmail.getText().toString();
        String password = editPassword.getText().toString();

        if (email.isEmpty()) {
            editEmail.setError(getString(R.string.de4_message_error_email));
            return false;
        } else if (password.isEmpty()) {
            editPassword.setError(getString(R.string.message_attention_08));
            return false;
        }

        return true;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes with the slide animation. The method returns false for every key, so no key
        // event is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }

        return false;

    }

}
