/*
 * Searches the device for backup files on a worker thread and lets the user pick one to restore.
 * executeOnBackground shows a blocking progress dialog and queues a SearchBackupsTask. runSearch
 * fills listFiles through BackupManager and posts a second task to the main looper, where
 * showSearchResult dismisses the dialog and either lists the backups or shows the error. Picking a
 * backup opens a confirmation dialog whose OK button restores it. The static methods forward to
 * the private instance methods so that other classes can reach them.
 */
package mic.app.gastosdiarios_clasico.files;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.dialogs.DialogBackups;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;

public class SearchBackupsOnDevice {

    private static final String TAG = "SEARCH_BACKUPS";

    private final Context context;
    private final CustomDialog customDialog;
    private final BackupManager backupManager;
    /**
     * Starts empty and is replaced by the worker's result. It is read on the main thread only
     * after the handler post.
     */
    private List<ModelFileBackup> listFiles = new ArrayList<>();
    private ProgressDialog progressDialog;

    /**
     * Starts true and is cleared only when the search throws. In that case message holds the
     * exception text shown in the error dialog.
     */
    private boolean success = true;

    private String message;

    public SearchBackupsOnDevice(Context context) {
        this.context = context;
        customDialog = new CustomDialog(context);
        backupManager = new BackupManager(context);
    }

    public static void selectBackup(SearchBackupsOnDevice device, ModelFileBackup fileBackup) {
        device.onBackupPicked(fileBackup);
    }

    public static void dismissDialog(Dialog dialog, View v) {
        dismissOnClick(dialog, v);
    }

    public static void confirmRestore(SearchBackupsOnDevice device, Dialog dialog, String fileName, View v) {
        device.restoreOnClick(dialog, fileName, v);
    }

    public static void searchInBackground(SearchBackupsOnDevice device) {
        device.runSearch();
    }

    public static void showResult(SearchBackupsOnDevice device) {
        device.showSearchResult();
    }

    public void executeOnBackground() {
        // The dialog is created here rather than in the constructor, so showSearchResult must run
        // only after this call, or progressDialog is null.
        progressDialog = ProgressDialog.show(context, context.getString(R.string.dialog_progress),
                context.getString(R.string.message_progress_05));
        progressDialog.setCancelable(false);

        Executors.newSingleThreadExecutor().execute(new SearchBackupsTask(this, 1));
    }

    private void runSearch() {
        try {
            listFiles = backupManager.createListBackups(true);
        } catch (RuntimeException e) {
            Log.i(TAG, "error: " + e.getMessage());
            message = e.getMessage();
            success = false;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new SearchBackupsTask(this, 0));
    }

    private void showSearchResult() {
        progressDialog.dismiss();
        if (success) {
            showDialogBackups();
        } else {
            customDialog.showDialog(R.string.message_error_try_again, message,
                R.layout.dialog_attention);
        }
    }

    private void showDialogBackups() {
        // The title is empty, and the chosen file comes back through onBackupPicked.
        DialogBackups dialogBackups = DialogBackups.newInstance(context, "",
                listFiles, this::onBackupPicked);

        dialogBackups.setShowButtonDelete(true);
        // Labels the list with the device string and passes 0 to DialogBackups as it stands.
        dialogBackups.setType(R.string.device, 0);
        dialogBackups.show(((FragmentActivity) context).getSupportFragmentManager(), "");
    }

    private void onBackupPicked(ModelFileBackup fileBackup) {
        // A null backup is ignored and no confirmation dialog opens.
        if (fileBackup != null) {
            showDialogRestoreBackup(fileBackup.getFileName());
        }
    }

    private void showDialogRestoreBackup(String fileName) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView message = customDialog.setTextDialog(R.id.textBody);
        message.setText(R.string.message_question_04);

        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        buttonOk.setOnClickListener(v -> restoreOnClick(dialog, fileName, v));
        buttonCancel.setOnClickListener(v -> dismissOnClick(dialog, v));
    }

    /**
     * The confirmation is dismissed before the restore runs, so the result dialog from restore is
     * not shown over it.
     */
    private void restoreOnClick(Dialog dialog, String fileName, View v) {
        dialog.dismiss();
        restore(fileName);
    }

    private static void dismissOnClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Restores synchronously on the calling thread, here the main thread from the click. Success
     * or failure is reported in a dialog with no extra text.
     */
    private void restore(String fileName) {
        if (backupManager.restoreBackup(fileName)) {
            customDialog.showDialog(R.string.message_information_02, "",
                R.layout.dialog_information);
        } else {
            customDialog.showDialog(R.string.message_attention_04, "", R.layout.dialog_attention);
        }
    }
}
