/*
 * Builds the backup list as a DialogFragment that is configured before it is shown. newInstance
 * stores the email, the list and the listener, and onCreateView reads the delete-button flag and
 * the title and origin from setType, so those setters take effect only before the view is built.
 * Taps reach the dialog through FragmentItemClickListener and BackupsClickListener, which come
 * back through the static handlers at the end to selectBackup, showDialogDeleteAll or dismiss. The
 * isSelected flag links selectBackup to onDismiss, so a chosen backup is not followed by a null
 * report. Deleting everything asks for confirmation, then empties the shared list in place.
 */
package mic.app.gastosdiarios_clasico.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import listeners.BackupsClickListener;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterFileBackup;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.fragments.DialogActionClickListener;
import mic.app.gastosdiarios_clasico.fragments.FragmentItemClickListener;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * List of the backups found in one place (device, server, Drive or Dropbox) for an account. A tap
 * on a backup hands it to the listener; closing the list without a choice hands null. On the
 * device the list may also offer to delete every backup.
 */
public class DialogBackups extends DialogFragment {

    /**
     * Receives the chosen backup from selectBackup, or null from onDismiss when the dialog closes
     * without a choice.
     */
    private OnSelectBackupListener listener;
    private String email = "";
    /**
     * The caller's own list is kept, not a copy, so when deleteAll clears it the caller's list is
     * empty too.
     */
    private List<ModelFileBackup> listFiles = new ArrayList<>();
    private boolean showButtonDelete;
    private int title = R.string.device;
    private int origin;
    /**
     * Set by selectBackup before it dismisses, so that onDismiss does not report null after a
     * backup was picked.
     */
    private boolean isSelected;

    private AdapterFileBackup adapter;
    private Button buttonDeleteAll;

    public interface OnSelectBackupListener {
        void onSelectBackup(ModelFileBackup backup);
    }

    public DialogBackups() {
        // Required empty public constructor
    }

    public static DialogBackups newInstance(Context context, String email, List<ModelFileBackup> listFiles,
                                            OnSelectBackupListener listener) {
        DialogBackups dialog = new DialogBackups();
        // A null email becomes empty, which onCreateView takes as the signal to hide the email
        // line.
        dialog.email = email == null ? "" : email;
        dialog.listFiles = listFiles;
        dialog.listener = listener;
        return dialog;
    }

    public void setShowButtonDelete(boolean showButtonDelete) {
        this.showButtonDelete = showButtonDelete;
    }

    /**
     * @param title  name of the place the backups come from
     * @param origin 0 device, 1 server, 2 Drive, 3 Dropbox (the icons of AdapterFileBackup)
     */
    public void setType(int title, int origin) {
        this.title = title;
        this.origin = origin;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window's title bar is dropped because the layout carries its own title view.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_backup_list, container, false);
        Theme theme = new Theme(requireContext(), view);
        theme.setDialogLinearLayout(R.id.layoutMain);

        TextView textTitle = theme.setTitleDialog(R.id.titleDialog);
        TextView textEmail = theme.setTextDialog(R.id.textEmail);
        ListView listBackups = theme.setListView(R.id.listBackups);
        buttonDeleteAll = theme.setButtonDialog(R.id.buttonDeleteAll);
        Button buttonClose = theme.setButtonDialog(R.id.buttonClose);

        textTitle.setText(title);
        textEmail.setText(email);
        textEmail.setVisibility(email.isEmpty() ? View.GONE : View.VISIBLE);
        buttonDeleteAll.setVisibility(showButtonDelete ? View.VISIBLE : View.GONE);
        // With no backups listed there is nothing to delete, so the button starts disabled.
        buttonDeleteAll.setEnabled(!listFiles.isEmpty());

        adapter = new AdapterFileBackup(requireContext(), listFiles, origin);
        listBackups.setAdapter(adapter);
        listBackups.setOnItemClickListener(new FragmentItemClickListener(8, this));
        buttonDeleteAll.setOnClickListener(new BackupsClickListener(this, 0));
        buttonClose.setOnClickListener(new BackupsClickListener(this, 1));
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The null report runs only when no backup was picked, which covers every way of closing
        // the dialog without a tap on a row.
        super.onDismiss(dialog);
        if (!isSelected && listener != null) {
            listener.onSelectBackup(null);
        }
    }

    private void selectBackup(int position) {
        // The flag must be set before dismiss, because dismiss leads to onDismiss, which reads it.
        isSelected = true;
        if (listener != null) {
            // The tapped row's position is used directly as the index into listFiles.
            listener.onSelectBackup(listFiles.get(position));
        }
        dismiss();
    }

    /**
     * Deleting every backup of the device is asked first.
     */
    private void showDialogDeleteAll() {
        CustomDialog customDialog = new CustomDialog(requireActivity());
        // Nothing is deleted until Yes is tapped; No only closes this confirmation and leaves the
        // list open.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_10);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);
        buttonOk.setOnClickListener(v -> deleteAll(dialog));
        buttonCancel.setOnClickListener(new DialogActionClickListener(dialog, 28));
    }

    private void deleteAll(Dialog dialog) {
        // The files are deleted first, then the shown list is emptied and the adapter told, so the
        // list and storage agree; the button is disabled just as onCreateView does for an empty
        // list.
        new BackupManager(requireContext()).deleteBackups();
        listFiles.clear();
        adapter.notifyDataSetChanged();
        buttonDeleteAll.setEnabled(false);
        dialog.dismiss();
    }

    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The static handlers are the entry points for the click listeners, which hold this dialog and
     * pass it back; each one forwards to a private step.
     */
    public static void handleButtonClick0(DialogBackups backups, View v) {
        backups.showDialogDeleteAll();
    }

    public static void handleButtonClick1(DialogBackups backups, View v) {
        backups.dismiss();
    }

    /**
     * The id and the row view are not needed; only the position selects the backup.
     */
    public static void onBackupItemClick(DialogBackups backups, AdapterView<?> parent, View view, int position, long id) {
        backups.selectBackup(position);
    }
}
