/*
 * Lets a single click listener carry up to three references needed by a button in a dialog, and
 * forwards them to the method picked by mode. All three are stored as Object and cast only inside
 * onClick. The caller must therefore pass them in the exact types and order the chosen case
 * expects; a wrong type fails with ClassCastException at click time, not when the listener is
 * built.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.files.CapturePhotos;
import mic.app.gastosdiarios_clasico.files.SearchBackupsOnDevice;
import mic.app.gastosdiarios_clasico.fragments.FragmentAccounts;
import mic.app.gastosdiarios_clasico.fragments.FragmentAgenda;
import mic.app.gastosdiarios_clasico.fragments.FragmentBudgets;
import mic.app.gastosdiarios_clasico.fragments.FragmentCurrencyFormat;
import mic.app.gastosdiarios_clasico.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByDate;
import mic.app.gastosdiarios_clasico.server.backups.ServerBackups;
import mic.app.gastosdiarios_clasico.server.backups.ServerBackupsS3;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;

/**
 * Listener que necesita varias referencias para un clic; mode elige el destino.
 */
public final class MultiArgClickListener implements View.OnClickListener {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiArgClickListener(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        // Modes are bare numbers 0 to 18, with a default for the rest. In each case the first
        // reference is the object the call is made on, except in modes 6, 17 and the default,
        // where it is the first argument of a static method. Modes 3, 4, 8, 10, 12 and 13 drop the
        // clicked view; the others add it as the last argument.
        switch (mode) {
            case 0:
                ((ActivityDailyExpenses4Login) first).onSendClick((EditText) second, (EditText) third, view);
                break;
            case 1:
                ((ActivityEditCategories) first).onCopyConfirmClick((Button) second, (Dialog) third, view);
                break;
            case 2:
                ((ActivityEditCategories) first).onDeleteConfirmClick((Dialog) second, (View) third, view);
                break;
            // sendEmail receives the text field before the dialog in third is dismissed. The
            // dialog is closed here rather than inside the handler.
            case 3:
                ((ActivityLicenseRegister) first).sendEmail((EditText) second);
                ((Dialog) third).dismiss();
                break;
            case 4:
                ((ActivityMain) first).confirmCurrency((Button) second, (Dialog) third);
                break;
            // The raw ArrayList in third is passed on without any check of its element type.
            case 5:
                ((CapturePhotos) first).onRotateClick((PhotoView) second, (ArrayList) third, view);
                break;
            case 6:
                SearchBackupsOnDevice.confirmRestore((SearchBackupsOnDevice) first, (Dialog) second, (String) third, view);
                break;
            case 7:
                ((FragmentAccounts) first).confirmDelete((Dialog) second, (View) third, view);
                break;
            case 8:
                ((FragmentAgenda) first).showDialogShare((Cursor) second, (String) third);
                break;
            case 9:
                ((FragmentAgenda) first).onListDialogClose((Cursor) second, (Dialog) third, view);
                break;
            case 10:
                ((FragmentBudgets) first).delete((View) second, (Dialog) third);
                break;
            case 11:
                ((FragmentBudgets) first).onDetailDialogClosed((Cursor) second, (Dialog) third, view);
                break;
            case 12:
                ((FragmentCurrencyFormat) first).updateCurrencyAccounts((String) second, (Dialog) third);
                break;
            // The order is the reverse of mode 3: the dialog in second is dismissed before delete
            // runs on the view in third.
            case 13:
                ((Dialog) second).dismiss();
                ((FragmentCurrencyFormat) first).delete((View) third);
                break;
            case 14:
                ((FragmentFrequentRecords) first).confirmDelete((View) second, (Dialog) third, view);
                break;
            case 15:
                ((FragmentReportByCategory) first).closeDetail((Cursor) second, (Dialog) third, view);
                break;
            case 16:
                ((FragmentReportByDate) first).onDetailCloseClick((Cursor) second, (Dialog) third, view);
                break;
            case 17:
                ServerBackups.deleteAllBackupsAction((ServerBackups) first, (List) second, (Dialog) third, view);
                break;
            // Both second and third are dialogs in this mode, passed in that order.
            case 18:
                ((ServerBackupsS3) first).onDeleteConfirmed((Dialog) second, (Dialog) third, view);
                break;
            default:
                CustomDialog.createCategoriesAndDismiss((CustomDialog) first, (String) second, (Dialog) third, view);
                break;
        }
    }
}
