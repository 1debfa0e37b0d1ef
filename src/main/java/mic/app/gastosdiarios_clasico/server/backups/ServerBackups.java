/*
 * Runs backup requests against the server behind a loading dialog. Each request from sendRequest
 * first looks up the user and inserts the user when absent. Then, depending on the mode, it either
 * uploads a backup or fetches the stored backups. Callback objects are given this instance, and
 * the static on...Result entry points forward each reply to a private handler. That handler either
 * continues the chain, leaves the loading dialog with a final message, or hides it and shows an
 * error. The backups list lets the user restore one backup or delete all of them, each after a
 * confirmation dialog.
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

import androidx.fragment.app.FragmentManager;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ItemClickDispatcher;
import mic.app.gastosdiarios_clasico.activities.MultiArgClickListener;
import mic.app.gastosdiarios_clasico.adapters.AdapterFileBackup;
import mic.app.gastosdiarios_clasico.dialogs.DialogLoading;
import mic.app.gastosdiarios_clasico.fragments.ActionClickListener;
import mic.app.gastosdiarios_clasico.fragments.DialogActionClickListener;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.server.Services;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;

import org.json.JSONObject;

/**
 * Clase que contiene los métodos comunes realizar peticiones de backups al servidor.
 */

public class ServerBackups extends Services {

    private final Context context;
    /**
     * One CustomDialog builds every error, list and confirmation dialog that this instance shows.
     */
    private final CustomDialog customDialog;
    /**
     * Used to show each DialogLoading fragment created by showDialogLoading.
     */
    private final FragmentManager fragmentManager;
    private final String email;

    /**
     * Replaced each time showDialogLoading runs, so the handlers always update the most recent
     * loading dialog; it stays null until the first request, which is why hideDialogLoading and
     * setMessage check it.
     */
    private DialogLoading dialogLoading;

    public ServerBackups(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.customDialog = new CustomDialog(context);
        this.fragmentManager = fragmentManager;
        Functions functions = new Functions(context);
        // The address comes from the "backup_email" preference, or the app's email string resource
        // when that key is unset; it is read once here, so a later preference change needs a new
        // instance.
        this.email = functions.getSharedPreferences().getString("backup_email", context.getString(R.string.email));
    }

    private void hideDialogLoading(){
        if (this.dialogLoading != null){
            this.dialogLoading.dismiss();
        }
    }

    // Modo 0: insertar backup; modo 2: consultar backups.
    private void requestNext(int mode, String idUser, OnProcessEnd onProcessEnd){
        // Any mode other than 0 or 2, such as 1, has no follow-up request, so the loading dialog
        // is simply closed.
        if (mode == 0){
            requestInsertBackup(idUser, onProcessEnd);
        } else if (mode == 2) {
            requestGetBackups(onProcessEnd);
        }else {
            hideDialogLoading();
        }
    }

    private void requestInsertUser(int mode, OnProcessEnd onProcessEnd){
        Log.i("SERVER_RESPONSE", "requestInsertUser()");
        // The original mode travels in the callback so that, once the user is inserted,
        // handleInsertUserResult can continue with requestNext in that same mode.
        new RequestBackups(context).insertUser(new ServerSearchCallback(mode, onProcessEnd, this));
    }

    private void requestInsertBackup(String idUser, OnProcessEnd onProcessEnd){
        Log.i("SERVER_RESPONSE", "requestInsertBackup()");
        // Creates the backup record, passing the false flag through unchanged;
        // handleInsertBackupTablesResult is the handler that uploads the tables once such an
        // insert succeeds.
        new RequestBackups(context).insert(idUser, false,
                new ServerBackupsCallback(1, onProcessEnd, this));
    }

    private void requestGetBackups(OnProcessEnd onProcessEnd){
        Log.i("SERVER_RESPONSE", "requestGetBackups()");
        new RequestBackups(context).getList(
                new ServerBackupsCallback(2, onProcessEnd, this));
    }

    private void requestDeleteBackups(List<ModelFileBackup> listFiles, Dialog dialogBackups){
        Log.i("SERVER_RESPONSE", "requestDeleteBackups()");
        // Deleting and restoring start from the list dialog rather than from sendRequest, so they
        // open their own loading dialog before the request.
        showDialogLoading();
        // The list passed here is the whole list the dialog shows, so every listed backup is
        // targeted.
        new RequestBackups(context).deleteAll(listFiles,
                new ServerDownloadCallback(this, dialogBackups));
    }

    private void requestRestoreBackup(String idBackup, Dialog dialogBackups){
        Log.i("SERVER_RESPONSE", "requestRestoreBackup()");
        showDialogLoading();
        new RequestBackups(context).restore(idBackup,
                new ServerDownloadCallback(this, dialogBackups));
    }

    private void requestSendTables(String idUser, OnFinished onFinished){
        // Unlike the other requests, this one takes its OnFinished from the caller;
        // handleInsertBackupTablesResult supplies a ServerBackupsCallback tagged 0.
        new RequestBackups(context).sendTables(idUser, onFinished);
    }

    private void setMessage(String message){
        if (this.dialogLoading != null){
            // setMessageFinal keeps the loading dialog on screen with a closing message instead of
            // dismissing it, which is how a successful save or deletion is reported.
            this.dialogLoading.setMessageFinal(message);
        }
    }

    /**
     * Método para iniciar una acción.
     * Cada acción viene determinado por el número de modo.
     */
    public void sendRequest(int mode, OnProcessEnd onProcessEnd){
        // Shown before the first network call so that every later handler has a dialog to update
        // or hide.
        showDialogLoading();
        // Every mode starts with the user lookup; the mode rides along in the callback so the
        // chain can branch on it once the user id is known.
        new RequestBackups(context).searchUser(new ServerSearchCallback(mode, onProcessEnd, this));
    }

    /**
     * Método que controla la respuesta de la búsqueda del usuario en el servidor.
     */
    public static void onSearchUserResult(ServerBackups instance, int mode, OnProcessEnd onProcessEnd, Boolean status, String data, Boolean existUser) {
        // Each static entry point below forwards its arguments unchanged to the matching private
        // handler of the given instance.
        instance.handleSendRequestResult(mode, onProcessEnd, status, data, existUser);
    }

    /**
     * Método que controla la respuesta de la inserción del usuario en el servidor.
     */
    public static void onInsertUserResult(ServerBackups instance, int mode, OnProcessEnd onProcessEnd, Boolean status, String data) {
        instance.handleInsertUserResult(mode, onProcessEnd, status, data);
    }

    /**
     * Método que controla la respuesta del envío de las tablas del backup al servidor.
     */
    public static void onInsertBackupResult(ServerBackups instance, OnProcessEnd onProcessEnd, Boolean status, String data) {
        instance.handleInsertBackupResult(onProcessEnd, status, data);
    }

    /**
     * Método que controla la respuesta de la consulta de los backups del servidor.
     */
    public static void onGetBackupsResult(ServerBackups instance, OnProcessEnd onProcessEnd, Boolean status, String json, List<ModelFileBackup> listFiles) {
        instance.handleGetBackupsResult(onProcessEnd, status, json, listFiles);
    }

    /**
     * Método que controla la respuesta de la eliminación de los backups en el servidor.
     */
    public static void onDeleteBackupsResult(ServerBackups instance, Dialog dialogBackups, Boolean status, String json) {
        instance.handleDeleteBackupsResult(dialogBackups, status, json);
    }

    /**
     * Método que controla la respuesta de la inserción del backup en el servidor, tras la cual se envían las tablas.
     */
    public static void onInsertBackupTablesResult(ServerBackups instance, OnProcessEnd onProcessEnd, Boolean status, String data) {
        instance.handleInsertBackupTablesResult(onProcessEnd, status, data);
    }

    /**
     * Método que controla la respuesta de la restauración de un backup del servidor.
     */
    public static void onRestoreBackupResult(ServerBackups instance, Dialog dialogBackups, Boolean status, String json, JSONObject jsonDownload) {
        instance.handleRestoreBackupResult(dialogBackups, status, json, jsonDownload);
    }

    public static void onRestoreFinished(ServerBackups instance, Dialog dialogBackups){
        instance.handleRestoreFinished(dialogBackups);
    }

    /**
     * Método que controla la respuesta de la consulta de la identificación del usuario en el servidor.
     */
    private void handleSendRequestResult(int mode, OnProcessEnd onProcessEnd, Boolean status, String idUser, Boolean existUser){
        // The data string holds the user id on success and the error text on failure; for example,
        // status true with existUser false ignores it and inserts the user first.
        if (status) {
            if (existUser) {
                requestNext(mode, idUser, onProcessEnd);
            } else {
                requestInsertUser(mode, onProcessEnd);
            }
        } else {
            // The chain stops here, so onProcessEnd is called directly to let the caller finish.
            hideDialogLoading();
            showDialogMessageError(idUser);
            onProcessEnd.onEnd();
        }
    }

    private void handleInsertUserResult(int mode, OnProcessEnd onProcessEnd, Boolean status, String idUser){
        if (status){
            // The id returned by the insert feeds requestNext exactly as a found id would.
            requestNext(mode, idUser, onProcessEnd);
        } else {
            // Like the search failure, this path hides the loading dialog and calls
            // onProcessEnd.onEnd().
            hideDialogLoading();
            showDialogMessageError(idUser);
            onProcessEnd.onEnd();
        }
    }

    private void handleInsertBackupResult(OnProcessEnd onProcessEnd, Boolean status, String idUser){
        if (status) {
            // Success keeps the loading dialog up with the saved message; failure hides it and
            // shows the error text carried in the data string.
            setMessage(context.getString(R.string.message_saved_backup));
        } else {
            hideDialogLoading();
            showDialogMessageError(idUser);
        }
        // onEnd runs on both outcomes, so the caller learns the chain is over whatever the result.
        onProcessEnd.onEnd();
    }

    private void handleGetBackupsResult(OnProcessEnd onProcessEnd, Boolean status, String json, List<ModelFileBackup> listFiles){
        // The caller is notified and the loading dialog closed before any list or error dialog
        // appears; for example, status true with an empty list still opens the list dialog, with
        // delete-all disabled.
        onProcessEnd.onEnd();
        hideDialogLoading();
        if (status){
            showDialogBackups(listFiles);
        } else {
            showDialogMessageError(json);
        }
    }

    private void handleDeleteBackupsResult(Dialog dialogBackups, Boolean status, String json){
        if (status){
            // The list dialog is closed because its entries no longer match the server, while the
            // loading dialog stays up with the deletion message.
            dialogBackups.dismiss();
            setMessage(context.getString(R.string.message_deleted_backups));
        } else {
            hideDialogLoading();
            showDialogMessageError(json);
        }
    }

    private void handleInsertBackupTablesResult(OnProcessEnd onProcessEnd, Boolean status, String json){
        if (status) {
            // Here the data string is the id used to upload the tables, and the callback tagged 0
            // carries onProcessEnd to the end of the chain.
            requestSendTables(json, new ServerBackupsCallback(0, onProcessEnd, this));
        } else {
            hideDialogLoading();
            showDialogMessageError(json);
        }
    }

    private void handleRestoreBackupResult(Dialog dialogBackups, Boolean status, String data, JSONObject jsonDownload){
        if (status){
            // SaveDatabaseFromJson writes the downloaded JSON into the local database; it receives
            // the current loading dialog and a ServerDownloadCallback bound to the list dialog.
            new SaveDatabaseFromJson(context, jsonDownload, this.dialogLoading)
                    .execute(new ServerDownloadCallback(this, dialogBackups));
        } else {
            hideDialogLoading();
            showDialogMessageError(data);
        }
    }

    private void handleRestoreFinished(Dialog dialogBackups){
        // Closes the backups list and leaves the loading dialog showing its final information
        // message, using the dialog that requestRestoreBackup opened.
        dialogBackups.dismiss();
        this.dialogLoading.setMessageFinal(context.getString(R.string.message_information_02));
    }

    /**
     * Métodos para mostrar los diferentes cuadros de diálogo.
     */
    private void showDialogLoading(){
        // Each call builds a new dialog showing the backup email and overwrites the field, so only
        // the latest one can be reached by hideDialogLoading or setMessage.
        this.dialogLoading = DialogLoading.initServer(context, email, R.string.message_progress_07);
        this.dialogLoading.show(fragmentManager, "");
    }

    private void showDialogMessageError(String message){
        // The message argument is the raw text from the failed reply, shown under a fixed "try
        // again" title.
        this.customDialog.showDialog(R.string.message_error_try_again, message, R.layout.dialog_attention);
    }

    private void showDialogBackups(List<ModelFileBackup> listFiles){
        // Cuadro de diálogo.
        Dialog dialogBackups = this.customDialog.buildDialog(R.layout.dialog_backups, true);
        TextView textTitle = this.customDialog.setTitleDialog(R.id.titleDialog);
        TextView textEmail = this.customDialog.setTextDialog(R.id.textEmail);
        ListView listView = this.customDialog.setListViewDialog(R.id.listBackups);
        View buttonDeleteAll = this.customDialog.setButtonDialog(R.id.buttonDeleteAll);
        View buttonClose = this.customDialog.setButtonDialog(R.id.buttonClose);
        // Configuración.
        if (listFiles.isEmpty()){
            // With no backups there is nothing to delete, so the button is disabled while the list
            // still opens.
            buttonDeleteAll.setEnabled(false);
        }
        textEmail.setText(this.email);
        textTitle.setText(R.string.server);
        // The adapter and the item dispatcher share listFiles, so a clicked position indexes the
        // same entry shown on screen.
        listView.setAdapter(new AdapterFileBackup(context, listFiles, 1));
        // The numeric last arguments here and in the other listeners are passed through unchanged
        // to the listener classes.
        listView.setOnItemClickListener(new ItemClickDispatcher(this, listFiles, dialogBackups, 18));
        buttonDeleteAll.setOnClickListener(new MultiArgClickListener(this, listFiles, dialogBackups, 17));
        buttonClose.setOnClickListener(new DialogActionClickListener(dialogBackups, 16));
        dialogBackups.setOnDismissListener(new DismissListener(dialogBackups, 0));
    }

    /**
     * Método que muestra la confirmación para restaurar el backup pulsado.
     */
    private void showDialogRestoreBackup(String idBackup, Dialog dialogBackups){
        // Cuadro de diálogo.
        Dialog dialog = this.customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = this.customDialog.setTextDialog(R.id.textBody);
        View buttonOk = this.customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = this.customDialog.setButtonDialog(R.id.buttonCancel);
        // Configuración.
        textBody.setText(R.string.message_question_04);
        // Confirming passes idBackup and the list dialog on, so the restore can close the list
        // when it finishes.
        buttonOk.setOnClickListener(
                new ActionClickListener(this, dialog, idBackup, dialogBackups, 4));
        buttonCancel.setOnClickListener(new DialogActionClickListener(dialog, 15));
    }

    /**
     * Método donde se muestra un cuadro de diálogo para confirma una pregunta de usuario.
     */
    private void showDialogDeleteBackups(List<ModelFileBackup> listFiles, Dialog dialogBackups){
        // Cuadro de diálogo.
        Dialog dialog = this.customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = this.customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = this.customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = this.customDialog.setButtonDialog(R.id.buttonCancel);
        // Configuración.
        textBody.setText(R.string.message_question_10);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);
        buttonCancel.setOnClickListener(new DialogActionClickListener(dialog, 14));
        // Yes starts deletion of the whole list shown, keeping the list dialog so it can be closed
        // on success.
        buttonOk.setOnClickListener(
                new ActionClickListener(this, listFiles, dialogBackups, dialog));
    }

    /**
     * Interfaces del clic.
     */
    public static void dismissBackupsDialogAction(Dialog dialog, View view) {
        // The view argument, and the DialogInterface in the dismiss variant, go unused; each of
        // these helpers only dismisses the dialog it was given.
        dismissDialogFromBackups(dialog, view);
    }

    private static void dismissDialogFromBackups(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissBackupsOnDismiss(Dialog dialog, DialogInterface dialogInterface) {
        handleBackupsDismissed(dialog, dialogInterface);
    }

    private static void handleBackupsDismissed(Dialog dialog, DialogInterface dialogInterface) {
        dialog.dismiss();
    }

    public static void onBackupItemClick(ServerBackups instance, List<ModelFileBackup> listFiles, Dialog dialogBackups, AdapterView<?> parent, View view, int position, long id) {
        instance.handleBackupItemClick(listFiles, dialogBackups, parent, view, position, id);
    }

    private void handleBackupItemClick(List<ModelFileBackup> listFiles, Dialog dialogBackups, AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into listFiles, so the adapter must keep the list's order;
        // the chosen backup's id opens a confirmation instead of restoring at once.
        showDialogRestoreBackup(listFiles.get(position).getIdBackup(), dialogBackups);
    }

    public static void deleteAllBackupsAction(ServerBackups instance, List<ModelFileBackup> listFiles, Dialog dialogBackups, View view) {
        instance.handleDeleteAllBackupsClick(listFiles, dialogBackups, view);
    }

    private void handleDeleteAllBackupsClick(List<ModelFileBackup> listFiles, Dialog dialogBackups, View view) {
        // Deleting all also goes through a confirmation first, handing on the same list and list
        // dialog.
        showDialogDeleteBackups(listFiles, dialogBackups);
    }

    public static void confirmRestoreBackupAction(ServerBackups instance, Dialog dialog, String idBackup, Dialog dialogBackups, View view) {
        instance.handleConfirmRestoreBackup(dialog, idBackup, dialogBackups, view);
    }

    private void handleConfirmRestoreBackup(Dialog dialog, String idBackup, Dialog dialogBackups, View view) {
        // The confirmation closes before the restore starts, and the restore then opens its own
        // loading dialog.
        dialog.dismiss();
        requestRestoreBackup(idBackup, dialogBackups);
    }

    public static void dismissRestoreDialogAction(Dialog dialog, View view) {
        dismissRestoreDialog(dialog, view);
    }

    private static void dismissRestoreDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void confirmDeleteBackupsAction(ServerBackups instance, List<ModelFileBackup> listFiles, Dialog dialogBackups, Dialog dialog, View view) {
        instance.handleConfirmDeleteBackups(listFiles, dialogBackups, dialog, view);
    }

    private void handleConfirmDeleteBackups(List<ModelFileBackup> listFiles, Dialog dialogBackups, Dialog dialog, View view) {
        // Here the request and its loading dialog are started before the confirmation dialog is
        // closed.
        requestDeleteBackups(listFiles, dialogBackups);
        dialog.dismiss();
    }

    public static void dismissDeleteDialogAction(Dialog dialog, View view) {
        dismissDeleteDialog(dialog, view);
    }

    private static void dismissDeleteDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

}
