/*
 * Runs backups against remote storage through RequestBackupsS3: sendRequest checks connectivity,
 * shows a loading dialog, looks up or creates the backup user, then uploads the database file or
 * fetches the backup list. Each network step reports to a callback object or lambda that calls
 * back into a handler here, so the flow moves from method to method instead of returning. The list
 * dialog offers a confirmed download of one backup or a confirmed delete of all. The dialogLoading
 * field is shared state that handlers update with messages and that hideDialogLoading dismisses
 * and clears.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterFileBackup;
import mic.app.gastosdiarios_clasico.dialogs.DialogLoading;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.server.Services;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.NetworkState;

public class ServerBackupsS3 extends Services
{
    /**
     * The current loading dialog, or null when none is shown; each showDialogLoading call replaces
     * it and hideDialogLoading clears it.
     */
    private DialogLoading dialogLoading;
    private final Context context;
    private final String email;
    private final CustomDialog customDialog;
    private final FragmentManager fragmentManager;

    public ServerBackupsS3(Context context, FragmentManager fragmentManager)
    {
        this.context = context;
        customDialog = new CustomDialog(context);
        this.fragmentManager = fragmentManager;

        Functions functions = new Functions(context);
        // Read once at construction from shared preferences, defaulting to empty; shown in the
        // loading dialog and the list dialog.
        email = functions.getSharedPreferences().getString("backup_email", "");
    }

    /**
     * Request 0 uploads the current database and 2 lists backups; other codes only run the user
     * check and then close the loading dialog. When offline it shows a notice and end is never
     * called.
     */
    public void sendRequest(int request, @NonNull OnProcessEnd end)
    {
        NetworkState state = new NetworkState(context);

        if(state.isOnline())
        {
            // The loading dialog is shown before the user lookup so that later handlers can write
            // their results into it through setMessageFinal.
            showDialogLoading(R.string.message_progress_07);

            RequestBackupsS3 requestBackups = new RequestBackupsS3(context);
            requestBackups.searchUser(new S3SearchCallback(this, request, end));
        }
        else customDialog.showDialog(R.string.message_not_network, "", R.layout.dialog_attention);
    }

    /**
     * Continuation after creating the user: on success it goes on with the original request; on
     * failure it shows the message and ends the process without running that request.
     */
    void onInsertUserFinished(int request, @NonNull OnProcessEnd end, Boolean status, String message)
    {
        if(status)
        {
            requestNext(request, end);
        }
        else
        {
            setMessageFinal(message);
            end.onEnd();
        }
    }

    /**
     * Continuation after the lookup: an existing user goes straight to the request, while a
     * missing one is inserted first, and that result comes back through onInsertUserFinished.
     */
    void onSearchUserFinished(int request, @NonNull OnProcessEnd end, Boolean status, String message, Boolean haveUser)
    {
        if(status)
        {
            if(haveUser) requestNext(request, end);
            else requestInsertUser(request, end);
        }
        else
        {
            setMessageFinal(message);
            end.onEnd();
        }
    }

    /**
     * Shows either a saved message or the error as the final loading-dialog text, then ends the
     * process in both cases.
     */
    void onInsertBackupFinished(Services.OnProcessEnd end, Boolean status, String message)
    {
        if(status) setMessageFinal(context.getString(R.string.message_saved_backup));
        else setMessageFinal(message);

        end.onEnd();
    }

    /**
     * An empty list shows a notice in the loading dialog; a non-empty one closes that dialog and
     * opens the list dialog. end.onEnd runs in every branch, including failure.
     */
    void onGetBackupsFinished(OnProcessEnd end, Boolean status, String message, List<ModelFileBackup> fileBackups)
    {
        if(status)
        {
            if(fileBackups.isEmpty()) setMessageFinal(context.getString(R.string.message_dropbox_05));
            else
            {
                hideDialogLoading();
                showDialogBackups(fileBackups);
            }
        }
        else setMessageFinal(message);

        end.onEnd();
    }

    /**
     * Second step of a download: on success arg is handed to download together with the file name;
     * on failure arg is shown as the error text after the loading dialog closes.
     */
    void onDownloadUrlFinished(String backupName, Dialog dialogBackups, Boolean status, String arg)
    {
        if(status)
        {
            RequestBackupsS3 requestBackups = new RequestBackupsS3(context);
            requestBackups.download(backupName, arg, new S3FinishCallback(this, dialogBackups, 0));
        }
        else
        {
            hideDialogLoading();
            showDialogMessageError(arg);
        }
    }

    /**
     * On success the list dialog is closed before the final message is shown; no OnProcessEnd
     * takes part in this path.
     */
    void onDownloadBackupFinished(Dialog dialogBackups, Boolean status, String message)
    {
        if(status)
        {
            dialogBackups.dismiss();
            setMessageFinal(context.getString(R.string.message_information_02));
        }
        else setMessageFinal(message);
    }

    /**
     * The list dialog closes only when deletion succeeded, so after a failure the user still has
     * it open.
     */
    void onDeleteBackupsFinished(Dialog dialogBackups, Boolean status, String message)
    {
        if(status)
        {
            dialogBackups.dismiss();
            setMessageFinal(context.getString(R.string.message_deleted_backups));
        }
        else setMessageFinal(message);
    }

    private void requestInsertUser(int request, @NonNull OnProcessEnd end)
    {
        Log.i("SERVER_RESPONSE", "requestInsertUser()");

        RequestBackupsS3 requestBackups = new RequestBackupsS3(context);
        requestBackups.insertUser(new S3SearchCallback(this, request, end));
    }

    /**
     * Uploads the file returned by BackupManager.getFileDatabase, updating the loading dialog text
     * before the request starts.
     */
    private void requestInsertBackup(@NonNull OnProcessEnd end)
    {
        Log.i("SERVER_RESPONSE", "requestInsertBackup()");

        BackupManager backupManager = new BackupManager(context);
        File file = backupManager.getFileDatabase();

        setMessage(context.getString(R.string.message_dropbox_01));

        RequestBackupsS3 requestBackups = new RequestBackupsS3(context);
        requestBackups.upload(file, new S3BackupCallback(this, end));
    }

    private void requestGetBackups(@NonNull OnProcessEnd end)
    {
        Log.i("SERVER_RESPONSE", "requestGetBackups()");

        RequestBackupsS3 requestBackups = new RequestBackupsS3(context);
        requestBackups.getList(new S3BackupCallback(this, end));
    }

    private void requestDownloadBackup(String backupName, Dialog dialogBackups)
    {
        Log.i("SERVER_RESPONSE", "requestDownloadBackup()");

        // The id from the list gets .sqlite appended to form the file name, so an id of backup_1
        // requests backup_1.sqlite.
        String backupFileName = backupName+".sqlite";

        showDialogLoading(R.string.message_dropbox_02);

        RequestBackupsS3 requestBackups = new RequestBackupsS3(context);
        // Fetching the URL is the first of two steps; its lambda passes the file name and the list
        // dialog on to onDownloadUrlFinished.
        requestBackups.getPublicUrl(backupFileName, (status, arg) -> onDownloadUrlFinished(backupFileName, dialogBackups, status, arg));
    }

    private void requestDeleteBackups(Dialog dialogBackups)
    {
        Log.i("SERVER_RESPONSE", "requestDeleteBackups()");

        showDialogLoading(R.string.message_progress_07);

        RequestBackupsS3 requestBackups = new RequestBackupsS3(context);
        requestBackups.deleteAll(new S3FinishCallback(this, dialogBackups, 1));
    }

    // Request 0 uploads the database, request 2 lists the stored backups.
    private void requestNext(int request, @NonNull OnProcessEnd end)
    {
        if(request == 0) requestInsertBackup(end);
        else if(request == 2) requestGetBackups(end);
        else hideDialogLoading();
    }

    private void hideDialogLoading()
    {
        // Clearing the field after dismissing means a second call does nothing and later
        // setMessage calls become no-ops.
        if(dialogLoading != null)
        {
            dialogLoading.dismiss();
            dialogLoading = null;
        }
    }

    private void showDialogBackups(List<ModelFileBackup> fileBackups)
    {
        Dialog dialogBackups = customDialog.buildDialog(R.layout.dialog_backups, true);
        TextView textTitle = customDialog.setTitleDialog(R.id.titleDialog);
        TextView textEmail = customDialog.setTextDialog(R.id.textEmail);
        ListView listBackups = customDialog.setListViewDialog(R.id.listBackups);
        Button buttonDeleteAll = customDialog.setButtonDialog(R.id.buttonDeleteAll);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        if(fileBackups.isEmpty()) buttonDeleteAll.setEnabled(false);

        textEmail.setText(email);
        textTitle.setText(R.string.server);

        AdapterFileBackup adapter = new AdapterFileBackup(context, fileBackups, 1);
        listBackups.setAdapter(adapter);
        // Tapping a row asks for confirmation before downloading that backup, and delete-all also
        // asks first through its own confirm dialog.
        listBackups.setOnItemClickListener((parent, view, position, id) -> onBackupItemSelected(fileBackups, dialogBackups, parent, view, position, id));
        buttonDeleteAll.setOnClickListener((v) -> onDeleteAllClicked(dialogBackups, v));
        buttonClose.setOnClickListener((v) -> dismissBackupsDialog(dialogBackups, v));

        dialogBackups.setOnDismissListener((dialog) -> onBackupsDialogDismissed(dialogBackups, dialog));
    }

    private void showDialogDownloadBackup(String backupName, Dialog dialogBackups)
    {
        Dialog dialogConfirm = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_04);

        buttonOk.setOnClickListener((v) -> onDownloadConfirmed(dialogConfirm, backupName, dialogBackups, v));
        buttonCancel.setOnClickListener((v) -> dismissDownloadDialog(dialogConfirm, v));
    }

    private void showDialogDeleteBackups(Dialog dialogBackups)
    {
        Dialog dialogConfirm = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_10);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener((v) -> onDeleteConfirmed(dialogBackups, dialogConfirm, v));
        buttonCancel.setOnClickListener((v) -> dismissDeleteDialog(dialogConfirm, v));
    }

    /**
     * Each call builds a new DialogLoading from the stored email and the given string resource and
     * makes it the dialog that later message updates reach.
     */
    private void showDialogLoading(int message)
    {
        Log.i("SERVER_RESPONSE", "showDialogLoading()");
        dialogLoading = DialogLoading.initServer(context, email, message);
        dialogLoading.show(fragmentManager, "");
    }

    /**
     * If showing the message throws NullPointerException, the dialog is shown again with a fixed
     * code-400 text in its place.
     */
    private void showDialogMessageError(String message)
    {
        try
        {
            customDialog.showDialog(R.string.message_error_try_again, message, R.layout.dialog_attention);
        }
        catch (NullPointerException e)
        {
            customDialog.showDialog(R.string.message_error_try_again, "Server response: code 400.", R.layout.dialog_attention);
        }
    }

    /**
     * Both message setters do nothing when no loading dialog is current.
     */
    private void setMessage(String message)
    {
        if(dialogLoading != null) dialogLoading.setMessage(message);
    }

    private void setMessageFinal(String message)
    {
        if(dialogLoading != null) dialogLoading.setMessageFinal(message);
    }

    /**
     * position indexes fileBackups directly, so the adapter must hold the same items in the same
     * order as this list.
     */
    public void onBackupItemSelected(List<ModelFileBackup> fileBackups, Dialog dialogBackups, AdapterView<?> parent, View view, int position, long id)
    {
        ModelFileBackup fileBackup = fileBackups.get(position);
        showDialogDownloadBackup(fileBackup.getIdBackup(), dialogBackups);
    }

    private void onDeleteAllClicked(Dialog dialogBackups, View v)
    {
        showDialogDeleteBackups(dialogBackups);
    }

    /**
     * The delete request starts before the confirm dialog closes; the list dialog stays open until
     * the delete result arrives.
     */
    public void onDeleteConfirmed(Dialog dialogBackups, Dialog dialogConfirm, View v)
    {
        requestDeleteBackups(dialogBackups);
        dialogConfirm.dismiss();
    }

    /**
     * Closes the confirm dialog first and then starts the two-step download, so only the loading
     * dialog remains.
     */
    public void onDownloadConfirmed(Dialog dialogConfirm, String backupName, Dialog dialogBackups, View v)
    {
        dialogConfirm.dismiss();
        requestDownloadBackup(backupName, dialogBackups);
    }

    /**
     * These static click handlers only close the given dialog; the View argument just fits the
     * click-listener shape.
     */
    public static void dismissBackupsDialog(Dialog dialogBackups, View v)
    {
        dialogBackups.dismiss();
    }

    public static void dismissDeleteDialog(Dialog dialogConfirm, View v)
    {
        dialogConfirm.dismiss();
    }

    public static void dismissDownloadDialog(Dialog dialogConfirm, View v)
    {
        dialogConfirm.dismiss();
    }

    private static void onBackupsDialogDismissed(Dialog dialogBackups, DialogInterface dialog)
    {
        dialogBackups.dismiss();
    }
}
