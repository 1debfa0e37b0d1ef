/*
 * Runs one Google Drive session in an activity styled as a dialog. It signs the user in, then
 * finds, renames or creates the app folder, and then uploads a backup, lists backups for download
 * and restore, or closes, depending on the drive_action extra. Most Drive steps are asynchronous,
 * and their success arrives through a TaskResultListener whose kind selects a static on... bridge;
 * the bridge calls the private handler, which starts the next step. The action, file name and
 * folderId are kept in fields and shared along the whole chain, so the folder search has to finish
 * before any file call can use folderId.
 */
package mic.app.gastosdiarios_clasico.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.comparators.ComparatorDispatcher;
import mic.app.gastosdiarios_clasico.AppController;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterFileBackup;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;

public class DriveV3 extends Activity {

  private static final String TAG = "DRIVE_API_REST";

  /**
   * These are the drive_action values executeAction handles; any other value, including the
   * default 9 used when the extra is missing, closes the activity.
   */
  public static final int UPLOAD_FILE = 0;
  public static final int GET_FILE_LIST = 2;
  public static final int UPLOAD_AUTOMATIC_BACKUP = 3;

  /**
   * onActivityResult matches this code to recognise the result of the account picker.
   */
  private static final int REQUEST_CODE_SIGN_IN = 1001;

  private Context context;
  private DriveService driveService;
  private Drive driveClient;

  /**
   * Guards onResume so the sign-in screen is launched once. onResume runs again when the picker
   * returns, and without this flag the picker would open again each time.
   */
  private boolean isFirstOpen = true;

  private int driveAction;
  private String email;
  /**
   * Name from the file_drive extra. Drive file names are matched against it exactly, and it is
   * used as the upload name.
   */
  private String fileName;
  /**
   * Local path from the file_path extra, used as the upload source.
   */
  private String fileSource;
  private String folderAppName;
  /**
   * Drive id of the app folder. It stays null until the folder search, rename or creation sets it,
   * and every file query, upload and overwrite uses it.
   */
  private String folderId;

  private TextView textEmail;
  private TextView textFileName;
  private TextView textMessage;
  private Button buttonClose;

  /**
   * Backup entries for the list dialog. setListFiles appends to this list, cleanBackupFolder trims
   * it, and the adapter and openBackupItem index into the same list.
   */
  private final List<ModelFileBackup> listFiles = new ArrayList<>();
  private BackupManager backupManager;
  private CustomDialog customDialog;

  /**
   * The same value is passed to saveBackupDate and to the backup adapter.
   */
  private static final int BACKUP_DRIVE = 2;

  private ProgressBar progressAction;

  @Override
  public final void onCreate(Bundle savedInstanceState) {

    // Only reads the extras and prepares the progress view; Drive is not contacted here, and
    // sign-in starts in onResume.
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_connection);

    context = this;
    backupManager = new BackupManager(this);
    customDialog = new CustomDialog(this);

    Intent i = getIntent();
    fileName = i.getStringExtra("file_drive");
    fileSource = i.getStringExtra("file_path");
    // With no extra the action is 9, which executeAction treats as unknown and answers by closing.
    driveAction = i.getIntExtra("drive_action", 9);
    folderAppName = context.getString(R.string.app_name);

    ImageView imageLogo = findViewById(R.id.imageLogo);
    TextView textTitle = findViewById(R.id.textTitle);
    imageLogo.setImageResource(R.drawable.drive);
    textTitle.setText(R.string.drive);

    progressAction = findViewById(R.id.progressAction);

    textEmail = findViewById(R.id.textEmail);
    textMessage = findViewById(R.id.textMessage);
    textFileName = findViewById(R.id.textFileName);

    textMessage.setText(R.string.message_progress_07);
    buttonClose = findViewById(R.id.buttonClose);
    // The close button stays hidden until a step reaches an end state.
    buttonClose.setVisibility(View.GONE);
    buttonClose.setOnClickListener((view) -> handleCloseClick(view));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // The Back key finishes through onBackPressed so the fade transition is applied; the event is
    // still passed to the superclass afterwards.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onResume() {

    super.onResume();

    if (isFirstOpen) {
      signInGoogleDrive();
      isFirstOpen = false;
    }
  }

  @Override
  public void onBackPressed() {

    finish();
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {

      case REQUEST_CODE_SIGN_IN:

        logMessage("REQUEST_CODE_SIGN_IN");

        // A cancelled picker or a null Intent shows the authentication error in the end state, so
        // the user can only close.
        if (resultCode == Activity.RESULT_OK && data != null) {

          logMessage("Signed in successfully!");

          handleSignInResult(data);

        } else {

          logMessage("resultCode: " + resultCode);
          updateMessage(R.string.message_authentication_error, true);
        }

        break;
    }
  }

  private void handleSignInResult(Intent result) {

    // A successful result comes back as kind 5 and leads to signInWithAccount.
    GoogleSignIn.getSignedInAccountFromIntent(result)
      .addOnSuccessListener(new TaskResultListener(this, 5))
      .addOnFailureListener(failureListener("handleSignInResult"));
  }

  /**
   * Static bridge that lets TaskResultListener reach the private handler; the other public static
   * on... methods work the same way.
   */
  public static void onSignInSuccess(DriveV3 driveV3, GoogleSignInAccount googleAccount) {
    driveV3.signInWithAccount(googleAccount);
  }

  /**
   * Saves the email under backup_email, builds a Drive client with a file-scope OAuth credential
   * for this account, wraps it in DriveService and starts the folder search. driveService is null
   * until this runs.
   */
  private void signInWithAccount(GoogleSignInAccount googleAccount) {

    email = googleAccount.getEmail();
    textEmail.setText(email);

    logMessage("Signed in as: " + email);

    SharedPreferences sharedPref = new Functions(context).getSharedPreferences();
    sharedPref.edit().putString("backup_email", googleAccount.getEmail()).apply();

    // GoogleAccountCredential usa Oauth 2.0 para acceder a Drive
    GoogleAccountCredential googleCredential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_FILE));
    // Binds the credential to the chosen account, so Drive requests are authorized for that
    // account.
    googleCredential.setSelectedAccount(googleAccount.getAccount());
    // Cliente de Drive
    this.driveClient = new Drive
      .Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(), googleCredential)
      .setRootUrl(AppController.backendUrl(Drive.DEFAULT_ROOT_URL))
      .setApplicationName(folderAppName)
      .build();

    this.driveService = new DriveService(driveClient);

    searchAppFolder();
  }

  private void logMessage(String s) {

    Log.i(TAG, s);
  }

  /**
   * When showButton is true the screen enters the end state, with the close button shown and
   * progress hidden; when false it shows progress and hides the button.
   */
  private void updateMessage(int stringId, boolean showButton) {

    textMessage.setText(stringId);

    if (showButton) {

      buttonClose.setVisibility(View.VISIBLE);
      progressAction.setVisibility(View.GONE);

    } else {

      buttonClose.setVisibility(View.GONE);
      progressAction.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows the file name under the message and always ends in the end state.
   */
  private void updateMessage(int stringId, String value) {

    textMessage.setText(stringId);
    textFileName.setText(value);
    textFileName.setVisibility(View.VISIBLE);

    buttonClose.setVisibility(View.VISIBLE);
    progressAction.setVisibility(View.GONE);
  }

  private void signInGoogleDrive() {

    logMessage("signInGoogleDrive()");

    // Requests the Drive file scope and the email in the same sign-in that signInWithAccount later
    // relies on.
    GoogleSignInOptions signInOptions = new GoogleSignInOptions
      .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
      .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
      .requestEmail()
      .build();

    GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, signInOptions);

    // El usuario nos hace la siguiente solicitud, seleccione una cuenta de Google para empezar a usar
    Intent intent = googleSignInClient.getSignInIntent();

    startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
  }

  /**
   * ClickDispatcher calls this for any kind other than 0.
   */
  public static void onCloseClicked(DriveV3 driveV3, View view) {
    driveV3.handleCloseClick(view);
  }

  private void handleCloseClick(View view) {

    logMessage("Session is over...");
    onBackPressed();
  }

  // Utility methods.

  private OnFailureListener failureListener(String methodName) {
    // Each failure listener carries the name of the step that was running.
    return new GoogleResultHandler(this, methodName);
  }

  public static void handleFailure(DriveV3 driveV3, String methodName, Exception exception) {
    driveV3.showFailure(methodName, exception);
  }

  private void showFailure(String methodName, Exception exception) {
    // For example, a failure in searchAppFolder with message m shows "searchAppFolder(): m",
    // followed by the end state.
    String methodMsg = methodName + "(): " + exception.getMessage();
    logMessage(methodMsg);
    textMessage.setText(methodMsg);
    buttonClose.setVisibility(View.VISIBLE);
    progressAction.setVisibility(View.GONE);
  }

  // Create folder methods.

  private void createAppFolder() {

    logMessage("createAppFolder()");

    // Creates a folder named after the app; success arrives as kind 6 with the new folder id.
    driveService.createFolderAsync(folderAppName)
      .addOnSuccessListener(new TaskResultListener(this, 6))
      .addOnFailureListener(failureListener("createAppFolder"));
  }

  public static void onFolderCreated(DriveV3 driveV3, String folderId) {
    driveV3.handleFolderCreated(folderId);
  }

  private void handleFolderCreated(String folderId) {

    this.folderId = folderId;

    logMessage("Folder was created successfully!");
    // Passes false, so a list request shows the no-folder message instead of querying the new,
    // empty folder.
    executeAction(false);
  }

  /**
   * Closing the backup list with the button or by dismissing it ends the activity, not just the
   * dialog.
   */
  private void closeBackupDialog(Dialog backupDialog, View view) {

    logMessage("Session is over...");
    backupDialog.dismiss();
    onBackPressed();
  }

  private void closeBackupOnDismiss(Dialog backupDialog, DialogInterface dialog) {

    logMessage("Session is over...");
    backupDialog.dismiss();
    onBackPressed();
  }

  // Look for folders.
  private void searchAppFolder() {

    logMessage("searchAppFolder()");

    // Success arrives as kind 1 with the list of folders.
    driveService.queryFoldersAsync()
      .addOnSuccessListener(new TaskResultListener(this, 1))
      .addOnFailureListener(failureListener("searchAppFolder"));
  }

  public static void onAppFolderSearched(DriveV3 driveV3, FileList fileList) {
    driveV3.handleAppFolderSearched(fileList);
  }

  /**
   * Walks the folders in the order Drive returns them and stops at the first name that matches
   * either the old folder name or the app name. An old-named folder is renamed, and an app-named
   * one is used as it is.
   */
  private void handleAppFolderSearched(FileList fileList) {

    final String folderOldName = context.getString(R.string.app_folder_old);
    List<File> files = fileList.getFiles();

    for (File file : files) {

      logMessage("Folder: " + file.getName() + " -> " + file.getId());

      if (folderOldName.equals(file.getName())) {

        this.folderId = file.getId();
        renameAppFolder();
        return;

      } else if (folderAppName.equals(file.getName())) {

        this.folderId = file.getId();
        executeAction(true);
        return;
      }
    }

    // A match returns early, so on this path folderId is still null unless it was set before; in
    // that case a new folder is created.
    if (folderId == null) {
      createAppFolder();
    }
  }

  private void renameAppFolder() {

    logMessage("renameAppFolder()");

    // Renames the old folder to the app name and keeps its contents; success arrives as kind 0
    // with the folder id.
    driveService.renameFolderAsync(folderAppName, folderId)
      .addOnSuccessListener(new TaskResultListener(this, 0))
      .addOnFailureListener(failureListener("renameAppFolder"));
  }

  public static void onFolderRenamed(DriveV3 driveV3, String folderId) {
    driveV3.handleFolderRenamed(folderId);
  }

  private void handleFolderRenamed(String folderId) {

    this.folderId = folderId;

    logMessage("Folder was renamed successfully!");
    // A renamed folder also reaches executeAction with false, so a list request shows the
    // no-folder message.
    executeAction(false);
  }

  /**
   * folderExists is true only when the folder was found under the app name, and only GET_FILE_LIST
   * looks at it.
   */
  private void executeAction(boolean folderExists) {

    switch (driveAction) {

      case UPLOAD_FILE:

        logMessage("UPLOAD_FILE");
        // A manual upload switches to the progress message, while the automatic case leaves the
        // current message unchanged.
        updateMessage(R.string.message_dropbox_01, false);

        searchFileOnFolder();

        break;

      case UPLOAD_AUTOMATIC_BACKUP:

        logMessage("UPLOAD_AUTOMATIC_BACKUP");

        searchFileOnFolder();

        break;

      case GET_FILE_LIST:

        logMessage("GET_FILE_LIST");

        if (folderExists) {

          createListFromAppFolder();

        } else {

          // Ends with a message and the close button; the folder is not listed.
          updateMessage(R.string.message_drive_10, true);
        }

        break;

      default:

        // Any other action, such as the default 9 from a missing extra, ends the session at once.
        logMessage("Unrecognized action: " + driveAction);
        logMessage("Session is over...");
        onBackPressed();
        break;
    }
  }

  // Look for files.
  private void searchFileOnFolder() {

    logMessage("searchFileOnFolder() -> " + fileName);

    // Success arrives as kind 2, and the listing decides between overwrite and create.
    driveService.queryFilesAsync(folderId)
      .addOnSuccessListener(new TaskResultListener(this, 2))
      .addOnFailureListener(failureListener("searchFileOnFolder"));
  }

  public static void onFileSearched(DriveV3 driveV3, FileList fileList) {
    driveV3.handleFileSearched(fileList);
  }

  private void handleFileSearched(FileList fileList) {

    String fileId = null;

    // Compares exact names; the first match wins, and no match leaves fileId null.
    for (File file : fileList.getFiles()) {

      logMessage("file: " + file.getName());

      if (fileName.equals(file.getName())) {
        fileId = file.getId();
        break;
      }
    }

    if (fileId != null) {
      overwriteFileInFolder(fileId);
    } else {
      newFileInFolder();
    }

    // For automatic backups, the same listing also feeds setListFiles, which prunes old automatic
    // backups. This runs right after the upload is started, so the file being uploaded appears in
    // that list only if it already existed.
    if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {
      setListFiles(fileList);
    }
  }

  private void newFileInFolder() {

    logMessage("newFileOnFolder()");

    // Uploads fileSource as fileName into the folder; success arrives as kind 3.
    driveService.createFileAsync(fileName, fileSource, folderId)
      .addOnSuccessListener(new TaskResultListener(this, 3))
      .addOnFailureListener(failureListener("newFileOnFolder"));
  }

  public static void onFileCreated(DriveV3 driveV3, String fileId) {
    driveV3.handleFileCreated(fileId);
  }

  private void handleFileCreated(String fileId) {

    logMessage(fileName + " was created!");
    updateMessage(R.string.message_file_uploaded, fileName);

    // A manual upload stays on screen with the close button. An automatic backup records the date
    // under BACKUP_DRIVE and closes without user input.
    if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {

      backupManager.saveBackupDate(BACKUP_DRIVE);
      logMessage("Session is over...");
      onBackPressed();
    }
  }

  private void overwriteFileInFolder(String fileId) {

    logMessage("overwriteFileInFolder()");

    // Uploads over the file found by name instead of adding a second one; success arrives as kind
    // 4.
    driveService.overwriteFileAsync(fileName, fileSource, folderId, fileId)
      .addOnSuccessListener(new TaskResultListener(this, 4))
      .addOnFailureListener(failureListener("overwriteFileInFolder"));
  }

  public static void onFileOverwritten(DriveV3 driveV3, String fileId) {
    driveV3.handleFileOverwritten(fileId);
  }

  private void handleFileOverwritten(String fileId) {

    logMessage(fileName + " was updated!");
    updateMessage(R.string.message_file_uploaded, fileName);

    // Follows the same end rules as a new file: manual uploads wait for the close button, and
    // automatic backups save the date and close.
    if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {

      backupManager.saveBackupDate(BACKUP_DRIVE);
      logMessage("Session is over...");
      onBackPressed();
    }
  }

  private void createListFromAppFolder() {

    logMessage("createListFromAppFolder()");

    // Runs only for GET_FILE_LIST when the folder was found under the app name; success arrives as
    // kind 7.
    driveService.queryFilesAsync(folderId)
      .addOnSuccessListener(new TaskResultListener(this, 7))
      .addOnFailureListener(failureListener("createListFromAppFolder"));
  }

  public static void onBackupListLoaded(DriveV3 driveV3, FileList fileList) {
    driveV3.handleBackupListLoaded(fileList);
  }

  private void handleBackupListLoaded(FileList files) {

    // The list is built and pruned before the dialog shows it, so entries removed by
    // cleanBackupFolder never appear.
    setListFiles(files);
    showDialogBackups();

    logMessage("Backup list has items: " + listFiles.size());
  }

  private void setListFiles(FileList backupList) {

    // Appends to listFiles without clearing it first, so each call adds to the entries already
    // there.
    List<File> files = backupList.getFiles();

    for (File file : files) {

      String name = file.getName();
      String date = getDate(name);
      String source = getType(name);
      String extension = getExtension(name);

      // Only these three extensions are kept; for example, "notes.txt" gives "txt" and is skipped.
      if (extension.equals("db") || extension.equals("sqlite") || extension.equals("string")) {
        listFiles.add(new ModelFileBackup(name, date, source, file.getId()));
      }
    }

    // Pruning runs on every fill, so both the automatic-backup path and the list path delete
    // surplus automatic backups.
    cleanBackupFolder();
  }

  /**
   * Only two exact name shapes yield a date: 22 characters ending in .db, or 26 characters ending
   * in .sqlite. Both return the ten characters at indexes 9 to 18. Any other name, or null, gives
   * an empty string.
   */
  private String getDate(String name) {

    if (name != null) {

      if (name.length() == 22 && getExtension(name).equals("db")) {

        return name.substring(9, 19);

      } else if (name.length() == 26 && getExtension(name).equals("sqlite")) {

        return name.substring(9, 19);
      }
    }

    return "";
  }

  private String getExtension(String name) {

    // Returns the text after the last dot; for example, "a.b.sqlite" gives "sqlite". A name with
    // no dot gives lastIndexOf -1 and comes back whole.
    int i = name.lastIndexOf(".");
    return name.substring(i + 1, name.length());
  }

  /**
   * "database.sqlite" becomes the user label plus " sqlite", and a 26-character .sqlite name
   * becomes the automatic label. Any other name is returned unchanged as its own label.
   */
  private String getType(String name) {

    if (name != null) {

      if (name.equals("database.sqlite")) {

        name = context.getString(R.string.user) + " sqlite";

      } else if (name.length() == 26 && getExtension(name).equals("sqlite")) {

        name = context.getString(R.string.automatic);
      }
    }

    return name;
  }

  /**
   * After sorting newest first, the first 8 entries (indexes 0 to 7) are kept. Later entries are
   * deleted on Drive only if they are automatic, and are then removed from listFiles.
   */
  private void cleanBackupFolder() {

    logMessage("cleanBackupFolder()");

    sortListFiles();

    // Walks from the end so that removing index i never shifts an entry not yet visited. With 10
    // entries, only indexes 9 and 8 are candidates.
    for (int i = listFiles.size() - 1; i >= 0; i--) {

      ModelFileBackup item = listFiles.get(i);

      if (i > 7) {

        String type = item.getFileFormat();
        String txt = context.getString(R.string.automatic);

        logMessage("name: " + item.getFileName() + ", format: " + item.getFileFormat());

        // Compares against the same localized automatic label that getType assigns.
        if (type.equals(txt)) {

          delete(item.getFileName(), item.getFileId());
          // The Drive delete is asynchronous, and the entry leaves listFiles at once, before the
          // delete reports back.
          listFiles.remove(i);
        }
      }
    }
  }

  private void sortListFiles() {

    // Sorts with the comparator and then reverses, so the order it produces is flipped before
    // cleanBackupFolder keeps the first eight.
    Collections.sort(listFiles, new ComparatorDispatcher(10));
    Collections.reverse(listFiles);
  }

  private void delete(String fileName, String fileId) {

    // Success goes to a GoogleResultHandler built with the file name, not to a TaskResultListener.
    driveService.deleteFileAsync(fileId)
      .addOnSuccessListener(new GoogleResultHandler(this, fileName))
      .addOnFailureListener(failureListener("deleteFile"));
  }

  public static void onFileDeleted(DriveV3 driveV3, String fileName, Void result) {
    driveV3.logFileDeleted(fileName, result);
  }

  /**
   * Only logs; cleanBackupFolder has already removed the entry from listFiles.
   */
  private void logFileDeleted(String fileName, Void result) {
    logMessage(fileName + " file was deleted!");
  }

  private void showDialogBackups() {

    // The local textEmail and buttonClose hide the fields of the same name and refer to this
    // dialog's views.
    Dialog dialog = customDialog.buildDialog(R.layout.dialog_backups, true);
    final TextView textTitle = customDialog.setTitleDialog(R.id.titleDialog);
    final TextView textEmail = customDialog.setTextDialog(R.id.textEmail);
    final ListView listBackups = customDialog.setListViewDialog(R.id.listBackups);
    final View buttonDelete = customDialog.setButtonDialog(R.id.buttonDeleteAll);
    final View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

    if (listFiles.isEmpty()) {
      // An empty list disables delete-all, and the next step hides the button in every case.
      buttonDelete.setEnabled(false);
    }

    textTitle.setText(R.string.drive);
    textEmail.setText(email);
    buttonDelete.setVisibility(View.INVISIBLE);
    listBackups.setAdapter(new AdapterFileBackup(context, listFiles, BACKUP_DRIVE));

    // The position indexes listFiles directly, which is valid because the adapter was built on the
    // same list.
    listBackups.setOnItemClickListener((parent, view, position, id) -> openBackupItem(parent, view, position, id));
    buttonClose.setOnClickListener((view) -> closeBackupDialog(dialog, view));
    // Dismissing the dialog by any means also finishes the activity.
    dialog.setOnDismissListener((DialogInterface backupDialog) -> closeBackupOnDismiss(dialog, backupDialog));
  }

  private void openBackupItem(AdapterView<?> list, View view, int position, long id) {

    ModelFileBackup file = listFiles.get(position);
    startDownload(file.getFileName(), file.getFileId());
  }

  private void startDownload(String fileName, String fileId) {

    logMessage("startDownload() -> " + fileName);

    Dialog downloadDialog = showDialogDownloading();
    // The download target is a local file that BackupManager chooses from the backup's name.
    java.io.File downloadFile = backupManager.getFileContainer(fileName);

    // This success listener is a lambda that keeps the dialog, the name and the local file for
    // handleDownloaded.
    driveService.downloadFileAsync(downloadFile, fileId)
      .addOnSuccessListener(result -> handleDownloaded(downloadDialog, fileName, downloadFile, result))
      .addOnFailureListener(failureListener("startDownload"));
  }

  /**
   * Closes the progress dialog, shows the downloaded name, and asks whether to restore from the
   * local file passed in.
   */
  private void handleDownloaded(Dialog dialog, String fileName, java.io.File file, Void unused) {

    logMessage("Download onBackPresseded!");
    dialog.dismiss();
    updateMessage(R.string.message_file_downloaded, fileName);
    showDialogRestoreBackup(file);
  }

  private Dialog showDialogDownloading() {

    final Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_connection);
    dialog.setCancelable(true);
    dialog.show();

    ImageView imageLogo = dialog.findViewById(R.id.imageLogo);
    TextView textTitle = dialog.findViewById(R.id.textTitle);
    imageLogo.setImageResource(R.drawable.drive);
    textTitle.setText(R.string.drive);

    // These four fields now point at this dialog's views, so later updateMessage and showFailure
    // calls write into this dialog instead of the activity layout.
    progressAction = dialog.findViewById(R.id.progressAction);

    textMessage = dialog.findViewById(R.id.textMessage);
    textFileName = dialog.findViewById(R.id.textFileName);

    textMessage.setText(R.string.message_dropbox_02);
    buttonClose = dialog.findViewById(R.id.buttonClose);
    buttonClose.setVisibility(View.GONE);
    buttonClose.setOnClickListener(new DismissClickListener(dialog, 0));

    return dialog;
  }

  /**
   * Static entry for a listener object; it only dismisses the given dialog.
   */
  public static void closeDownloadDialog(Dialog dialog, View view) {
    hideDownloadDialog(dialog, view);
  }

  private static void hideDownloadDialog(Dialog dialog, View view) {

    dialog.dismiss();
  }

  private void showDialogRestoreBackup(java.io.File file) {

    Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
    final TextView textView = customDialog.setTextDialog(R.id.textBody);
    final View okButton = customDialog.setButtonDialog(R.id.buttonOk);
    final View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

    textView.setText(R.string.message_question_04);
    // OK dismisses the dialog and restores; Cancel only closes it.
    okButton.setOnClickListener((view) -> restoreSelectedBackup(dialog, file, view));
    buttonCancel.setOnClickListener(new DismissClickListener(dialog, 1));
  }

  private void restoreSelectedBackup(Dialog dialog, java.io.File file, View v) {

    dialog.dismiss();
    restore(file);
  }

  public static void closeRestoreDialog(Dialog dialog, View view) {
    dismissRestoreDialog(dialog, view);
  }

  private static void dismissRestoreDialog(Dialog dialog, View view) {

    dialog.dismiss();
  }

  /**
   * Copies the downloaded file over the app database file named database, replacing its data. A
   * successful copy shows the file name, and a failed copy shows the attention message.
   */
  private void restore(java.io.File userFile) {

    String dataBaseFilePath = context.getDatabasePath("database").toString();
    java.io.File dataBaseFile = new java.io.File(dataBaseFilePath);

    if (backupManager.copyFile(userFile, dataBaseFile)) {
      customDialog.showDialog(R.string.message_information_02, userFile.getName(), R.layout.dialog_information);
    } else {
      customDialog.showDialog(R.string.message_attention_04, "", R.layout.dialog_attention);
    }
  }

  /**
   * Compares the date strings ignoring case. Names of the 22- or 26-character forms order by their
   * ten date characters, and an empty date sorts before any dated one.
   */
  public static int compareBackupDates(ModelFileBackup left, ModelFileBackup right) {
    return compareByDate(left, right);
  }

  private static int compareByDate(ModelFileBackup left, ModelFileBackup right) {

    return left.getFileDate().compareToIgnoreCase(right.getFileDate());
  }
}
