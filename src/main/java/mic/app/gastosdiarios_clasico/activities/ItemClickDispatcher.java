/*
 * Dispatches list-row taps from many screens through one class, choosing the handler by an int
 * mode and casting the three untyped fields to what that handler needs. So the meaning of target,
 * payload and dialog changes from mode to mode: dialog is a TextView in modes 8, 10, 15 and 16 and
 * an AdapterListAccounts in mode 13. A mismatch between the mode and the constructor arguments
 * only shows up on the first tap, as a ClassCastException.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.fragments.FragmentAccounts;
import mic.app.gastosdiarios_clasico.fragments.FragmentBudgets;
import mic.app.gastosdiarios_clasico.fragments.FragmentCurrencyFormat;
import mic.app.gastosdiarios_clasico.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.fragments.FragmentIntro01;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByDate;
import mic.app.gastosdiarios_clasico.fragments.FragmentSettings;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.models.ModelLanguage;
import mic.app.gastosdiarios_clasico.server.backups.ServerBackups;
import mic.app.gastosdiarios_clasico.server.backups.ServerBackupsS3;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {

    // Selects which handler the click is routed to
    public final int mode;
    /**
     * Usually the object whose handler is called. In modes 1 and 4 it is a list instead, and in
     * mode 18 it is passed as an argument to a static method.
     */
    public final Object target;
    /**
     * Second input for the handler, often a list or a view; its type depends on mode.
     */
    public final Object payload;
    /**
     * Despite the name, this holds a TextView or an adapter in some modes.
     */
    public final Object dialog;

    /**
     * The caller must pair the mode with objects of the types the matching case casts to.
     */
    public ItemClickDispatcher(Object target, Object payload, Object dialog, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.dialog = dialog;
    }

    /**
     * Fixes mode 12 for the home screen. The argument order differs from the generic constructor:
     * the dialog comes before the list.
     */
    public ItemClickDispatcher(FragmentHome fragment, Dialog dlg, List accounts) {
        this.mode = 12;
        this.target = fragment;
        this.dialog = dlg;
        this.payload = accounts;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                ((ActivityEditCategories) target).onMenuItemClick((View) payload, (Dialog) dialog, parent, view, position, id);
                break;

            // Here the roles swap: target is the currency list and payload is the TextView that
            // receives the ISO code. For example, position 2 writes the code of the third
            // ModelCurrency, and then the dialog closes.
            case 1:
                ((TextView) payload).setText(((ModelCurrency) ((List) target).get(position)).getIsoCode());
                ((Dialog) dialog).dismiss();
                break;

            case 2:
                ((FragmentAccounts) target).applyTypeSelection((ArrayList) payload, (Dialog) dialog, parent, view, position, id);
                break;

            case 3:
                ((FragmentAccounts) target).pickCurrency((List) payload, (Dialog) dialog, parent, view, position, id);
                break;

            case 4:
                // The handler is static, so target here is the account list rather than a
                // fragment.
                FragmentAccounts.onAccountPicked(
                        (ArrayList) target, (TextView) payload, (Dialog) dialog, parent, view, position, id);
                break;

            case 5:
                ((FragmentAccounts) target).handleMenuAction((View) payload, (Dialog) dialog, parent, view, position, id);
                break;

            case 6:
                ((FragmentBudgets) target).onMenuItemSelected((View) payload, (Dialog) dialog, parent, view, position, id);
                break;

            case 7:
                ((FragmentBudgets) target).onMonthSelected((List) payload, (Dialog) dialog, parent, view, position, id);
                break;

            case 8:
                ((FragmentBudgets) target).onDetailRowSelected((AdapterList) payload, (TextView) dialog, parent, view, position, id);
                break;

            case 9:
                ((FragmentCurrencyFormat) target).onActionSelected((View) payload, (Dialog) dialog, parent, view, position, id);
                break;

            case 10:
                ((FragmentFrequentRecords) target).openRecordMenu((AdapterList) payload, (TextView) dialog, parent, view, position, id);
                break;

            case 11:
                ((FragmentFrequentRecords) target).onMenuItemClick((View) payload, (Dialog) dialog, parent, view, position, id);
                break;

            case 12:
                ((FragmentHome) target).onAccountChosen(
                        (Dialog) dialog, (List) payload, parent, view, position, id);
                break;

            // The adapter travels in the dialog field here, next to the account list in payload.
            case 13:
                ((FragmentHome) target).toggleAccountSelection((ArrayList) payload,
                        (AdapterListAccounts) dialog, parent, view, position, id);
                break;

            // Same lookup by position as mode 1, but the ISO code goes to the intro fragment
            // before the dialog closes.
            case 14:
                ((FragmentIntro01) target).setCurrency(((ModelCurrency) ((List) payload).get(position)).getIsoCode());
                ((Dialog) dialog).dismiss();
                break;

            case 15:
                ((FragmentReportByCategory) target).onDetailItem(
                        (AdapterList) payload,
                        (TextView) dialog, parent, view, position, id);
                break;

            case 16:
                ((FragmentReportByDate) target).onDetailItemClick(
                        (AdapterList) payload,
                        (TextView) dialog, parent, view, position, id);
                break;

            // The ModelLanguage is taken from payload by the tapped position, so the list must be
            // in the same order as the rows shown.
            case 17:
                ((FragmentSettings) target).changeLanguage((ModelLanguage) ((List) payload).get(position));
                ((Dialog) dialog).dismiss();
                break;

            case 18:
                // Static handler that receives the ServerBackups instance as an argument instead
                // of being called on it.
                ServerBackups.onBackupItemClick(
                        (ServerBackups) target, (List) payload, (Dialog) dialog, parent, view, position, id);
                break;

            // Mode 19 and above, and any negative mode, are treated as the S3 backup list.
            default:
                ((ServerBackupsS3) target).onBackupItemSelected(
                        (List) payload, (Dialog) dialog, parent, view, position, id);
                break;
        }
    }
}
