/*
 * Screen for the app's database backups and maintenance tools. Three automatic-backup settings
 * (period, destination, connection) are stored in SharedPreferences; each is picked from a list
 * dialog, and any change also clears the stored automatic-backup dates and updates which rows are
 * visible. The Create and Search buttons open an option list whose positions 0 to 4 stand for
 * device, server, Drive, Dropbox and email, and execute() routes each position to its action.
 * Server and email actions need a Google-signed-in address first; the sign-in flow saves that
 * address and then resumes the pending action using the isActionPending and isServerBackup fields.
 * Dropbox work that needs a return to this screen is resumed in onResume through the
 * "dropbox_continue" and "dropbox_action" preferences.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterBackupOption;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.dialogs.DialogLoading;
import mic.app.gastosdiarios_clasico.dropbox.DropboxV7;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FillDatabase;
import mic.app.gastosdiarios_clasico.files.ResetDatabase;
import mic.app.gastosdiarios_clasico.files.SearchBackupsOnDevice;
import mic.app.gastosdiarios_clasico.google.DriveV3;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.server.RequestMail;
import mic.app.gastosdiarios_clasico.server.backups.ServerBackupsS3;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentDatabase extends Fragment {

    /**
     * Registered in a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created; each result goes to handleSignInResult.
     */
    public final ActivityResultLauncher<Intent> requestSignInGoogle = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::handleSignInResult);

    private static final String TAG = "FRAGMENT_DATABASE";
    private static final String BACKUP_NAME = "database.sqlite";

    /**
     * Period values equal the positions of the period menu built by getListMenu (never 0, daily 1,
     * weekly 2, monthly 3), so applyBackupPeriod can store the clicked position directly as the
     * period.
     */
    private static final int PERIOD_DAILY = 1;
    private static final int PERIOD_WEEKLY = 2;
    private static final int PERIOD_MONTHLY = 3;
    private static final int PERIOD_NEVER = 0;
    /**
     * Selectors passed to updateText and getListMenu to choose which of the three settings to
     * handle.
     */
    private static final int DATABASE_CONNECTION = 2;
    private static final int DATABASE_SEND_TO = 1;
    private static final int DATABASE_PERIOD = 0;

    /**
     * Selects the option list for showDialogBackup; create gets an extra email entry at position
     * 4, search does not.
     */
    private static final int BACKUP_SEARCH = 1;
    private static final int BACKUP_CREATE = 0;

    /**
     * Stored under "backup_connection"; these values are also the positions in the connection
     * menu.
     */
    private static final int CONNECTION_ONLY_WIFI = 0;
    private static final int CONNECTION_WIFI_OR_CELLULAR = 1;

    private FragmentActivity activity;
    private Context context;
    private BackupManager backupManager;
    private CustomDialog customDialog;
    private DialogLoading dialogLoading;
    private Functions functions;
    private Database database;
    private PurchaseManager purchaseManager;
    private SharedPreferences preferences;
    private Theme theme;

    private TextView spinnerBackup, spinnerSendTo, spinnerConnection;
    private Button buttonCreate, buttonSearch, buttonReset, buttonDetails, buttonEmail;
    private LinearLayout layoutSendTo, layoutConnection;

    private String email;

    /**
     * Lets onResume tell the first resume, which only records analytics, from later returns that
     * may have to resume a Dropbox action.
     */
    private boolean isFirstOpen = true;
    /**
     * Set together with isActionPending before sign-in starts, so handleSignInResult knows whether
     * to resume the server request (true) or the email send (false).
     */
    private boolean isServerBackup = false;
    private boolean isActionPending = false;

    /**
     * Counts taps on the version text in the details dialog; showDialogTest reads and raises it.
     */
    private int counter = 1;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity, otherwise a ClassCastException is
        // thrown at attach time.
        activity = (FragmentActivity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Helpers are built before any view setup because updateText and updateScreen below read
        // preferences, and updateScreen also needs the two layouts looked up first.
        View view = inflater.inflate(R.layout.fragment_database, container, false);
        theme = new Theme(context, view);
        database = new Database(context);
        functions = new Functions(context);
        backupManager = new BackupManager(context);
        // Runs every time the view is created, so a due automatic backup is made whenever this
        // screen opens.
        backupManager.createAutomaticBackup();
        customDialog = new CustomDialog(context);
        purchaseManager = new PurchaseManager(context);
        preferences = functions.getSharedPreferences();

        layoutSendTo = view.findViewById(R.id.layoutSendTo);
        layoutConnection = view.findViewById(R.id.layoutConnection);

        theme.setScrollMain(R.id.scrollMain);

        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);
        spinnerBackup = theme.setSpinner(R.id.spinnerBackup);
        spinnerSendTo = theme.setSpinner(R.id.spinnerSendTo);
        spinnerConnection = theme.setSpinner(R.id.spinnerConnection);
        // Each pseudo-spinner shows the stored choice; a stored value that matches no case gives
        // an empty label.
        spinnerBackup.setText(updateText(DATABASE_PERIOD));
        spinnerSendTo.setText(updateText(DATABASE_SEND_TO));
        spinnerConnection.setText(updateText(DATABASE_CONNECTION));
        updateScreen();
        spinnerBackup.setOnClickListener(v -> openBackupMenu());
        spinnerSendTo.setOnClickListener(v -> openSendMenu());
        spinnerConnection.setOnClickListener(v -> openConnectionMenu());

        buttonCreate = theme.setButton(R.id.buttonCreate);
        buttonSearch = theme.setButton(R.id.buttonSearch);
        buttonReset = theme.setButton(R.id.buttonReset);
        buttonDetails = theme.setButton(R.id.buttonDetails);
        buttonCreate.setOnClickListener(v -> showCreateBackupDialog());
        buttonSearch.setOnClickListener(v -> showSearchBackupDialog());
        buttonReset.setOnClickListener(v -> showDialogReset());
        buttonDetails.setOnClickListener(v -> showDialogDetails());

        theme.setTextView(R.id.textLastBackup).setText(backupManager.getBackupDate());
        // The button shows the saved sign-in address, or the generic email label when none is
        // saved; tapping it always starts a new Google sign-in.
        email = preferences.getString("backup_email", context.getString(R.string.text_empty));
        theme.setTextView(R.id.textEmail);
        buttonEmail = theme.setButton(R.id.buttonEmail);
        buttonEmail.setText(email.isEmpty() ? context.getString(R.string.email) : email);
        buttonEmail.setOnClickListener(v -> signInGoogle());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstOpen){
            new SetAnalytics(context);
            isFirstOpen = false;
        }else {
            // The flag is cleared before acting so the Dropbox step runs once per return. Action 4
            // asks for the backup list, and any other value uploads the database.
            if (preferences.getBoolean("dropbox_continue",false)){
                preferences.edit().putBoolean("dropbox_continue", false).apply();
                int action = preferences.getInt("dropbox_action", 0);
                if (action == 4){
                    getBackupListFromDropbox();
                    return;
                }
                uploadToDropbox();
            }
        }
    }

    void applyBackupPeriod(List<ModelImageText> listMenu, Dialog dialogMenu, AdapterView<?> parent,
                                 View view, int position, long id) {

        // The clicked position is saved as the period value (see PERIOD_*). Clearing the backup
        // dates makes the schedule start again, and updateScreen hides the other rows when "never"
        // is chosen.
        ModelImageText modelMenu = listMenu.get(position);
        spinnerBackup.setText(modelMenu.getString());
        preferences.edit().putInt("backup_period", position).apply();
        resetBackupDate();
        updateScreen();
        dialogMenu.dismiss();
    }

    void applyConnection(List<ModelImageText> listMenu, Dialog dialogMenu, AdapterView<?> parent,
                                 View view, int position, long id) {

        // Stores the position as the connection mode and clears the backup dates. Visibility does
        // not change here, because this choice does not affect it.
        ModelImageText modelMenu = listMenu.get(position);
        spinnerConnection.setText(modelMenu.getString());
        preferences.edit().putInt("backup_connection", position).apply();
        resetBackupDate();
        dialogMenu.dismiss();
    }

    void applySendTo(List<ModelImageText> listMenu, Dialog dialogMenu, AdapterView<?> parent,
                                 View view, int position, long id) {

        // Position 0 (device) is always allowed; the other destinations need a license and show
        // the license dialog otherwise. The menu closes in every case.
        ModelImageText modelMenu = listMenu.get(position);
        if (position == 0){
            applyChanges(modelMenu.getString(), position);
        }else {
            if (purchaseManager.isLicensed()){
                applyChanges(modelMenu.getString(), position);
            }else {
                customDialog.showDialogLicenseRequired();
            }
        }
        dialogMenu.dismiss();
    }

    private String updateText(int type){

        // Starts empty, so an unknown type or stored value gives an empty string rather than an
        // error.
        String text = "";
        if (type == DATABASE_PERIOD){
            // The default is daily, which matches the default used by updateScreen and
            // showDialogMenuBackups.
            int id = preferences.getInt("backup_period", PERIOD_DAILY);
            if (id == PERIOD_NEVER) text = context.getString(R.string.never);
            if (id == PERIOD_DAILY) text = context.getString(R.string.daily);
            if (id == PERIOD_WEEKLY) text = context.getString(R.string.weekly);
            if (id == PERIOD_MONTHLY) text = context.getString(R.string.monthly);
        }
        if (type == DATABASE_SEND_TO){
            int id = preferences.getInt("backup_send_to", 0);
            switch (id) {
                case 0 -> text = context.getString(R.string.device);
                case 1 -> text = context.getString(R.string.server);
                case 2 -> text = context.getString(R.string.drive);
                case 3 -> text = context.getString(R.string.dropbox);
            }
        }
        if (type == DATABASE_CONNECTION){
            int id = preferences.getInt("backup_connection", 0);
            switch (id) {
                case CONNECTION_ONLY_WIFI ->
                        text = context.getString(R.string.database_backup_connection_01);
                case CONNECTION_WIFI_OR_CELLULAR ->
                        text = context.getString(R.string.database_backup_connection_02);
            }
        }
        return text;
    }

    /**
     * The choice is saved only if the destination passes its check: server is always refused,
     * Drive needs an account already signed in on the device, and Dropbox needs a non-zero
     * "dropbox" preference. A refused choice leaves the stored value and label unchanged.
     */
    private void applyChanges(int optionSelected, int type){
        if (type == 1){
            // Automatic backups to the server cannot be selected here
            showDialogError(R.drawable.server, R.string.server,
                    R.string.message_server_automatic_backup, R.string.text_empty);
            return;

        }else if (type == 2){
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            if (account == null){
                showDialogError(R.drawable.drive, R.string.drive,
                        R.string.manual_backup_required_01, R.string.manual_backup_required_02);
                return;
            }

        }else if (type == 3){
            if (preferences.getInt("dropbox", 0) == 0){
                showDialogError(R.drawable.dropbox, R.string.dropbox,
                        R.string.manual_backup_required_01, R.string.manual_backup_required_02);
                return;
            }
        }
        // Only a successful choice reaches this point; the label, stored destination, backup dates
        // and row visibility are updated together.
        spinnerSendTo.setText(optionSelected);
        preferences.edit().putInt("backup_send_to", type).apply();
        resetBackupDate();
        updateScreen();
    }

    private void showDialogMenuBackups(){

        List<ModelImageText> listOptions = getListMenu(DATABASE_PERIOD);
        // Marks the current period as checked. The stored value must be 0 to 3, otherwise List.get
        // throws IndexOutOfBoundsException.
        listOptions.get(preferences.getInt("backup_period", PERIOD_DAILY)).setChecked(true);

        Dialog dialogMenu = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listMenu = customDialog.setListViewDialog(R.id.listView);
        listMenu.setAdapter(new AdapterImageText(context, functions.isTablet(), listOptions, true));
        listMenu.setOnItemClickListener((parent, view, position, id) ->
                applyBackupPeriod(listOptions, dialogMenu, parent, view, position, id));
    }

    private void showDialogMenuSend(){

        List<ModelImageText> listOptions = getListMenu(DATABASE_SEND_TO);
        // The stored destination must be 0 to 3 to index this four-entry list.
        listOptions.get(preferences.getInt("backup_send_to", 0)).setChecked(true);

        Dialog dialogMenu = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listMenu = customDialog.setListViewDialog(R.id.listView);
        listMenu.setAdapter(new AdapterImageText(context, functions.isTablet(), listOptions, false));
        listMenu.setOnItemClickListener((parent, view, position, id) ->
                applySendTo(listOptions, dialogMenu, parent, view, position, id));
    }

    private void showDialogConnection(){

        List<ModelImageText> listOptions = getListMenu(DATABASE_CONNECTION);
        // The stored connection mode must be 0 or 1, the only two entries.
        listOptions.get(preferences.getInt("backup_connection", 0)).setChecked(true);

        Dialog dialogMenu = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listMenu = customDialog.setListViewDialog(R.id.listView);
        listMenu.setAdapter(new AdapterImageText(context, functions.isTablet(), listOptions, true));
        listMenu.setOnItemClickListener((parent, view, position, id) ->
                applyConnection(listOptions, dialogMenu, parent, view, position, id));
    }

    private ModelImageText add(int string, int image, boolean lock){
        // For an unlicensed user, locked options get the license label appended in parentheses,
        // for example "Drive (license text)"; the device option is never marked this way.
        String message = "";
        if (purchaseManager.isLicensed()){
            message = context.getString(string);
        }else {
            message = context.getString(string) + (lock ? " (" +
                    context.getString(R.string.dialog_license) + ")" : "");
        }
        return new ModelImageText(message, image);
    }

    private List<ModelImageText> getListMenu(int type){

        List<ModelImageText> options = new ArrayList<>();
        if (type == DATABASE_PERIOD){
            options.add(new ModelImageText(R.drawable.option_remove_icon, R.string.never));
            options.add(new ModelImageText(R.drawable.settings_format_date, R.string.daily));
            options.add(new ModelImageText(R.drawable.settings_format_date, R.string.weekly));
            options.add(new ModelImageText(R.drawable.settings_format_date, R.string.monthly));
        }
        if (type == DATABASE_SEND_TO){
            options.add(new ModelImageText(R.drawable.cellphone_medium, R.string.device));
            options.add(new ModelImageText(R.drawable.server_medium, R.string.server));
            options.add(new ModelImageText(R.drawable.drive_medium, R.string.drive));
            options.add(new ModelImageText(R.drawable.dropbox_medium, R.string.dropbox));
        }
        if (type == DATABASE_CONNECTION){
            options.add(new ModelImageText(R.drawable.backups_wifi, R.string.database_backup_connection_01));
            options.add(new ModelImageText(R.drawable.backups_mobile_data, R.string.database_backup_connection_02));
        }
        return options;
    }

    private List<ModelImageText> getListOptions(int type){

        // The order here sets the positions that execute() switches on: 0 device, 1 server, 2
        // Drive, 3 Dropbox and, for create only, 4 email.
        List<ModelImageText> options = new ArrayList<>();
        options.add(add(R.string.device, R.drawable.cellphone_medium, false));
        options.add(add(R.string.server, R.drawable.server_medium, true));
        options.add(add(R.string.drive, R.drawable.drive_medium, true));
        options.add(add(R.string.dropbox, R.drawable.dropbox_medium, true));
        if (type == BACKUP_CREATE){
            options.add(add(R.string.email, R.drawable.email_medium, true));
        }
        return options;
    }

    private String getFormattedNumber(int number){
        // Uses Locale.US grouping so counts always use commas whatever the device locale, for
        // example 12345 becomes "12,345".
        return NumberFormat.getInstance(Locale.US).format(number);
    }

    private int getCount(String table, String column){
        return database.getCount(table, column);
    }

    private void execute(int type, int position){

        // Every option except position 0 (device) requires a license, and this is checked before
        // anything else.
        if (position != 0 && !purchaseManager.isLicensed()){
            customDialog.showDialogLicenseRequired();
            return;
        }

        // For server (1) and email (4), a missing address (empty or the literal "Email") starts
        // sign-in instead. The action is remembered and resumed in handleSignInResult. Position 4
        // exists only in the create list, so for search this applies to the server only.
        if((position == 4 || position == 1) && (email.isEmpty() || email.equals("Email"))){
            isServerBackup = position == 1;
            isActionPending = true;
            signInGoogle();
            return;
        }

        if (type == BACKUP_CREATE){
            if (position == 0){
                saveBackupOnDevice();
            }else if (position == 1){
                // Server requests use type 0 for create and 2 for search; Drive uses the same
                // numbers as its action extra.
                requestServerBackup(0);
            }else if (position == 2){
                drive(0);
            }else if (position == 3){
                uploadToDropbox();
            }else if (position == 4){
                requestSendMail();
            }
        }

        if (type == BACKUP_SEARCH){
            if (position == 0){
                new SearchBackupsOnDevice(context).executeOnBackground();
            }else if (position == 1){
                requestServerBackup(2);
            }else if (position == 2){
                drive(2);
            }else if (position == 3){
                getBackupListFromDropbox();
            }
        }
    }

    private void requestSendMail(){

        Log.i(TAG, "requestSendMail()");

        // Emails a temporary copy of the database. If the copy cannot be made, an attention dialog
        // naming the backup file is shown instead.
        File file = backupManager.createBackupTemp(BACKUP_NAME);
        if (file != null){
            DialogLoading dialogLoading = DialogLoading.initEmail(context, email);
            // The loading dialog is kept local and handed to the mail callback, which writes the
            // final success or error text into it.
            dialogLoading.show(getParentFragmentManager(), "");
            new RequestMail(context).sendMailWithFile(email, file,
                    (result, message) -> updateEmailResult(dialogLoading, result, message));
        }else {
            customDialog.showDialog(R.string.message_attention_21,
                    BACKUP_NAME, R.layout.dialog_attention);
        }
    }

    private void saveBackupOnDevice(){
        // Reads index 0 of the result as the status and index 2 as the text to show; any status
        // other than "success" is shown as a failure.
        String[] message = backupManager.createBackupOnDevice(BACKUP_NAME);
        if (message[0].equals("success")){
            customDialog.showDialog(R.string.message_information_04,
                    message[2], R.layout.dialog_information);
        }else {
            customDialog.showDialog(R.string.message_attention_21,
                    message[2], R.layout.dialog_attention);
        }
    }

    private void requestServerBackup(int type){
        // The main buttons stay disabled until the request calls restoreButtons, so a second
        // request cannot start while one is running. The email button is not disabled.
        setEnableButtons(false);
        new ServerBackupsS3(context, getParentFragmentManager())
                .sendRequest(type, this::restoreButtons);
    }

    private void drive(int action){
        Intent intent = new Intent(activity, DriveV3.class);
        intent.putExtra("drive_action", action);
        // Only action 0 (upload) attaches the database file name and path; other actions start the
        // Drive screen without a file.
        if(action == 0) {
            File file = backupManager.getFileDatabase();
            intent.putExtra("file_drive", BACKUP_NAME);
            intent.putExtra("file_path", file.getAbsolutePath());
            Log.i(TAG, "Save backup on Google Drive...");
        }else{
            Log.i(TAG, "Get file list from Google Drive...");
        }
        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void uploadToDropbox(){
        Log.i(TAG, "Save backup on Dropbox...");
        // Uploads the live database file directly, unlike the email path, which sends a temporary
        // copy.
        new DropboxV7(context).startUploadBackup(backupManager.getFileDatabase(), false);
    }

    private void getBackupListFromDropbox(){
        Log.i(TAG, "Get file list from Dropbox...");
        new DropboxV7(context).getBackupList(activity);
    }

    void showSearchBackupDialog(){
        showDialogBackup(BACKUP_SEARCH);
    }

    void showCreateBackupDialog(){
        showDialogBackup(BACKUP_CREATE);
    }

    private void showDialogBackup(int type) {

        // Builds the create or search option dialog; tapping an option closes it before execute()
        // runs, so any dialog the action opens appears on its own.
        Dialog dialogBackup = customDialog.buildDialog(R.layout.dialog_backup, true);

        ListView listMenu = dialogBackup.findViewById(R.id.listBackups);
        TextView titleDialog = dialogBackup.findViewById(R.id.titleDialog);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        List<ModelImageText> options = getListOptions(type);
        titleDialog.setText(type == BACKUP_CREATE ? R.string.database_backup : R.string.database_search);
        listMenu.setAdapter(new AdapterBackupOption(context, options));
        listMenu.setOnItemClickListener((adapterView, view, position, id) -> {
            dialogBackup.dismiss();
            execute(type, position);
        });
        buttonClose.setOnClickListener(v -> dialogBackup.dismiss());
    }

    // Test mode is offered only after the version text has been tapped several times
    @SuppressLint("SetTextI18n")
    void showDialogTest(Dialog dialogCharge){
        // With counter starting at 1, the first two taps only raise it to 3, and the third and
        // every later tap continue past this check.
        if (counter < 3){
            counter = counter + 1;
            return;
        }
        // Test mode is offered only while the movements table is empty; otherwise an attention
        // dialog is shown and the details dialog stays open.
        if (!new Database(context).isTableEmpty("table_movements")){
            customDialog.showDialog(R.string.message_attention_20, "", R.layout.dialog_attention);
        }else {
            dialogCharge.dismiss();
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
            TextView textBody = customDialog.setTextDialog(R.id.textBody);
            View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
            View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
            textBody.setText("Activate test mode?");
            // Confirming closes the dialog and fills the database in the background.
            buttonOk.setOnClickListener(v -> runFillDatabase(dialog));
            buttonCancel.setOnClickListener(v -> dialog.dismiss());
        }
    }

    void showDialogDetails(){

        Dialog dialogFeatures = customDialog.buildDialog(R.layout.dialog_database_details, true);

        LinearLayout layoutTable = dialogFeatures.findViewById(R.id.layoutTable);
        layoutTable.setBackgroundColor(theme.getBackgroundColor());

        customDialog.setHeaderDialog(R.id.database_header_1);
        customDialog.setHeaderDialog(R.id.database_header_2);
        customDialog.setHeaderDialog(R.id.database_header_3);

        customDialog.setCellDialog(R.id.database_name_1);
        customDialog.setCellDialog(R.id.database_name_2);
        customDialog.setCellDialog(R.id.database_name_3);
        customDialog.setCellDialog(R.id.database_name_4);
        customDialog.setCellDialog(R.id.database_name_5);
        customDialog.setCellDialog(R.id.database_name_6);

        ArrayList<TextView> textRows = new ArrayList<>();
        textRows.add(customDialog.setCellDialog(R.id.database_row_1));
        textRows.add(customDialog.setCellDialog(R.id.database_row_2));
        textRows.add(customDialog.setCellDialog(R.id.database_row_3));
        textRows.add(customDialog.setCellDialog(R.id.database_row_4));
        textRows.add(customDialog.setCellDialog(R.id.database_row_5));
        textRows.add(customDialog.setCellDialog(R.id.database_row_6));

        ArrayList<TextView> textCols = new ArrayList<>();
        textCols.add(customDialog.setCellDialog(R.id.database_col_1));
        textCols.add(customDialog.setCellDialog(R.id.database_col_2));
        textCols.add(customDialog.setCellDialog(R.id.database_col_3));
        textCols.add(customDialog.setCellDialog(R.id.database_col_4));
        textCols.add(customDialog.setCellDialog(R.id.database_col_5));
        textCols.add(customDialog.setCellDialog(R.id.database_col_6));

        // Row counts are shown with US grouping; column counts are small and are shown as plain
        // numbers. Each index pairs with the table named in the same order below.
        textRows.get(0).setText(getFormattedNumber(getCount("table_movements", "rows")));
        textRows.get(1).setText(getFormattedNumber(getCount("table_categories", "rows")));
        textRows.get(2).setText(getFormattedNumber(getCount("table_automatics", "rows")));
        textRows.get(3).setText(getFormattedNumber(getCount("table_cardviews", "rows")));
        textRows.get(4).setText(getFormattedNumber(getCount("table_accounts", "rows")));
        textRows.get(5).setText(getFormattedNumber(getCount("table_budgets", "rows")));

        textCols.get(0).setText(String.valueOf(getCount("table_movements", "cols")));
        textCols.get(1).setText(String.valueOf(getCount("table_categories", "cols")));
        textCols.get(2).setText(String.valueOf(getCount("table_automatics", "cols")));
        textCols.get(3).setText(String.valueOf(getCount("table_cardviews", "cols")));
        textCols.get(4).setText(String.valueOf(getCount("table_accounts", "cols")));
        textCols.get(5).setText(String.valueOf(getCount("table_budgets", "cols")));

        TextView textVersion = customDialog.setTextDialog(R.id.textVersion);
        textVersion.setText(context.getString(R.string.database_version) + " " + database.getVersion());
        // Tapping the version text is the only way into showDialogTest; the details dialog is
        // passed in so it can be closed when test mode is offered.
        textVersion.setOnClickListener(v -> showDialogTest(dialogFeatures));

        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        buttonOk.setOnClickListener(v -> dialogFeatures.dismiss());
    }

    void showDialogReset(){

        Dialog dialogReset = customDialog.buildDialog(R.layout.dialog_reset, true);
        customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        // The reset starts in the background and the confirmation dialog closes at once, without
        // waiting for the reset to finish.
        buttonOk.setOnClickListener(v -> runReset(dialogReset));
        buttonCancel.setOnClickListener(v -> dialogReset.dismiss());
    }

    void runReset(Dialog dialog){
        new ResetDatabase(context).executeOnBackground();
        dialog.dismiss();
    }

    void runFillDatabase(Dialog dialog){
        dialog.dismiss();
        new FillDatabase(context).executeOnBackground();
    }

    private void showDialogError(int icon, int title, int message1, int message2){

        // Builds a dialog with an icon, a title and two lines of text. The false flag is used only
        // for this dialog, while the other dialogs here pass true.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_attention, false);

        TextView titleDialog = customDialog.setTitleDialog(R.id.titleDialog);
        TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);

        titleDialog.setText(title);
        // The icon goes in the bottom drawable slot, so it appears below the title text.
        titleDialog.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, icon);
        textLine1.setText(message1);
        textLine2.setText(message2);
        buttonOk.setOnClickListener(v -> dialog.dismiss());
    }

    void signInGoogle(){

        Log.i(TAG, "signInGoogle()");
        // The loading dialog is kept in a field because handleSignInResult, called later from the
        // launcher, has to dismiss it.
        dialogLoading = DialogLoading.initGoogle(context, email);
        dialogLoading.show(getParentFragmentManager(), "");

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);
        // Signing out first makes Google show the account chooser each time instead of silently
        // reusing the last account; the sign-in intent is launched only after sign-out completes.
        googleSignInClient.signOut().addOnCompleteListener(task ->
                requestSignInGoogle.launch(googleSignInClient.getSignInIntent()));
    }

    void handleSignInResult(ActivityResult result) {
        // The pending flag is copied and cleared before the result is checked, so a cancelled or
        // failed sign-in drops the queued action instead of running it on a later sign-in.
        dialogLoading.dismiss();
        boolean continueAction = isActionPending;
        isActionPending = false;

        // A result other than RESULT_OK only closes the loading dialog; nothing is saved or shown.
        if (result.getResultCode() == Activity.RESULT_OK){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            try {
                // The Task returned from this call is always completed, no need to attach a listener.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                if (account != null){
                    // The new address replaces the saved one on the button and in preferences. A
                    // queued action then resumes as either the server request with type 0 or the
                    // email send.
                    email = account.getEmail();
                    buttonEmail.setText(email);
                    preferences.edit().putString("backup_email", account.getEmail()).apply();
                    if (continueAction){
                        if (isServerBackup){
                            requestServerBackup(0);
                        }else {
                            requestSendMail();
                        }
                    }
                    return;
                }
                // Reached only when sign-in succeeds but gives no account; the user is asked to
                // try again.
                customDialog.showDialog(R.string.message_error_try_again, getString(R.string.message_empty_email), R.layout.dialog_attention);

            } catch (ApiException e) {
                // Sign-in errors are logged and also shown in a long toast with the exception
                // message.
                Log.e(TAG, "onActivityResult(): " + e.getMessage());
                Toast.makeText(context, "onActivityResult(): " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void updateEmailResult(DialogLoading dialogBackup, Boolean result, String message){
        // On failure, the server's message is appended after the generic retry text in the same
        // loading dialog.
        if (result){
            dialogBackup.setMessageFinal(getString(R.string.message_email_sent));
        }else {
            dialogBackup.setMessageFinal(context.getString(R.string.message_error_try_again) + " " + message);
        }
    }

    private void updateScreen(){

        int period = preferences.getInt("backup_period", PERIOD_DAILY);
        int sendTo = preferences.getInt("backup_send_to", 0);
        // With period "never", both rows are hidden. With destination device (0), only the
        // connection row is hidden. Otherwise both rows are shown. INVISIBLE keeps the rows' space
        // in the layout.
        boolean hide = period == PERIOD_NEVER;

        if (hide){
            layoutSendTo.setVisibility(View.INVISIBLE);
            layoutConnection.setVisibility(View.INVISIBLE);
            return;
        }
        layoutSendTo.setVisibility(View.VISIBLE);

        if (sendTo == 0){
            layoutConnection.setVisibility(View.INVISIBLE);
            return;
        }
        layoutConnection.setVisibility(View.VISIBLE);
    }

    /**
     * Covers the four main action buttons only; the email button stays usable.
     */
    private void setEnableButtons(boolean enable){
        buttonCreate.setEnabled(enable);
        buttonSearch.setEnabled(enable);
        buttonReset.setEnabled(enable);
        buttonDetails.setEnabled(enable);
    }

    void restoreButtons(){
        setEnableButtons(true);
    }

    private void resetBackupDate(){
        // Clearing the daily, weekly and monthly markers in one apply resets the automatic-backup
        // schedule after a settings change.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("automatic_backup_daily", "");
        editor.putInt("automatic_backup_weekly", 0);
        editor.putInt("automatic_backup_monthly", 0);
        editor.apply();
    }

    /**
     * Click handlers for the three pseudo-spinners set up in onCreateView; each opens its list
     * dialog.
     */
    void openBackupMenu(){
        showDialogMenuBackups();
    }

    void openSendMenu(){
        showDialogMenuSend();
    }

    void openConnectionMenu(){
        showDialogConnection();
    }

}
