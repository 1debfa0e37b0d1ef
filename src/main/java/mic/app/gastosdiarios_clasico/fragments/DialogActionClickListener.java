/*
 * Closes dialogs across the app from one place. Each instance holds a Dialog and a fixed index.
 * onClick passes the dialog and the clicked view to the static close or dismiss helper of the
 * owning screen or utility class. No fragment or activity is kept, so every helper gets all it
 * needs as arguments. Indices 1, 4 to 12 and 20 skip any helper and call dismiss on the dialog
 * directly.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdiarios_clasico.dialogs.DialogBackups;
import mic.app.gastosdiarios_clasico.dialogs.DialogShare;
import mic.app.gastosdiarios_clasico.server.backups.SaveDatabaseFromJson;
import mic.app.gastosdiarios_clasico.server.backups.ServerBackups;
import mic.app.gastosdiarios_clasico.server.backups.ServerBackupsS3;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.MenuRecords;

public final class DialogActionClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int caseIndex;

    /**
     * The dialog is stored as given and not checked; with a null dialog, the direct-dismiss
     * branches throw NullPointerException on click.
     */
    public DialogActionClickListener(Dialog dialog, int caseIndex) {
        this.caseIndex = caseIndex;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                // Cases 0, 2 and 3 call static methods on fragment classes, so they work without
                // holding any fragment instance.
                FragmentHome.closeChangeModeDialog(dialog, view);
                break;
            case 1:
                // This is a plain dismiss with no extra cleanup, and the clicked view is not used
                // on this path.
                dialog.dismiss();
                break;
            case 2:
                FragmentReportByCategory.closeDialog(dialog, view);
                break;
            case 3:
                FragmentReportByDate.dismissDialog(dialog, view);
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                dialog.dismiss();
                break;
            case 7:
                dialog.dismiss();
                break;
            case 8:
                dialog.dismiss();
                break;
            case 9:
                dialog.dismiss();
                break;
            case 10:
                dialog.dismiss();
                break;
            case 11:
                dialog.dismiss();
                break;
            case 12:
                dialog.dismiss();
                break;
            case 13:
                // Cases 14 to 16 go to ServerBackups and 17 to 19 to ServerBackupsS3. Each group
                // covers a delete dialog, a restore or download dialog and a backups list dialog,
                // so the two back ends keep separate indices.
                SaveDatabaseFromJson.dismissDialog(dialog, view);
                break;
            case 14:
                ServerBackups.dismissDeleteDialogAction(dialog, view);
                break;
            case 15:
                ServerBackups.dismissRestoreDialogAction(dialog, view);
                break;
            case 16:
                ServerBackups.dismissBackupsDialogAction(dialog, view);
                break;
            case 17:
                ServerBackupsS3.dismissDeleteDialog(dialog, view);
                break;
            case 18:
                ServerBackupsS3.dismissDownloadDialog(dialog, view);
                break;
            case 19:
                ServerBackupsS3.dismissBackupsDialog(dialog, view);
                break;
            case 20:
                // The close button of BalanceView's balance-mode dialog.
                dialog.dismiss();
                break;
            case 21:
                // Cases 21 to 26 each reach a different CustomDialog closer. The index alone picks
                // which dialog's cleanup runs, so reusing an index for another dialog would run
                // the wrong helper.
                CustomDialog.dismissDialog(dialog, view);
                break;
            case 22:
                CustomDialog.dismissPermissionDialog(dialog, view);
                break;
            case 23:
                CustomDialog.dismissTimeDialog(dialog, view);
                break;
            case 24:
                CustomDialog.dismissLicenseDialog(dialog, view);
                break;
            case 25:
                CustomDialog.dismissAboutDialog(dialog, view);
                break;
            case 26:
                CustomDialog.dismissCategoriesDialog(dialog, view);
                break;
            case 27:
                MenuRecords.dismissDialog(dialog, view);
                break;
            case 28:
                DialogBackups.dismissDialog(dialog, view);
                break;
            // Index 29, anything higher and any negative value reach DialogShare; an unknown index
            // raises no error.
            default:
                DialogShare.dismissDialog(dialog, view);
                break;
        }
    }
}
