/*
 * Turns each click on an accounts-screen control into one call on FragmentAccounts. The handler is
 * chosen by the case index fixed at construction. Each instance holds that final index, so it
 * always triggers the same action, and one class serves every control on the screen. The switch
 * has sixteen branches: indices 0 to 14 plus a default.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

public final class AccountsClickListener implements View.OnClickListener {
    public final FragmentAccounts fragment;
    public final int caseIndex;

    public AccountsClickListener(FragmentAccounts fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                // customDialog is read from the fragment at click time and dereferenced here, so
                // it must be non-null by the first click.
                fragment.customDialog.showDialogTime(fragment.spinnerTime);
                break;
            case 1:
                fragment.showDialogEdit(true);
                break;
            case 2:
                fragment.showDialogTransfer();
                break;
            case 3:
                fragment.showDialogUpdateRates();
                break;
            case 4:
                fragment.onBalanceSwitchClick(view);
                break;
            case 5:
                fragment.onIncludeTotalClick(view);
                break;
            case 6:
                fragment.showToast();
                break;
            case 7:
                fragment.showGalleryIcons(true);
                break;
            case 8:
                fragment.showDialogTypes();
                break;
            case 9:
                fragment.showDialogCurrencies();
                break;
            case 10:
                fragment.saveOnBackground();
                break;
            case 11:
                // dlgEdit is dereferenced at click time, so index 11 is only safe once the edit
                // dialog has been created.
                fragment.dlgEdit.dismiss();
                break;
            case 12:
                fragment.showDialogCalculator();
                break;
            // Cases 13 and 14 share one handler and differ only in the spinner passed: source for
            // 13, target for 14.
            case 13:
                fragment.showDialogAccounts(fragment.spinnerSource);
                break;
            case 14:
                fragment.showDialogAccounts(fragment.spinnerTarget);
                break;
            // Any index outside 0 to 14, including negatives, opens the calendar dialog, so a
            // wrong index gives no error.
            default:
                fragment.showDialogCalendar();
                break;
        }
    }
}
