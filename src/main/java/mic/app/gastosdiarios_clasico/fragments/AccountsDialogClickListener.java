/*
 * Routes a click inside an accounts dialog to FragmentAccounts and passes along the dialog
 * captured at construction, so the handler can act on that exact dialog. Index 0 saves the
 * transfer and any other index resets.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;

public final class AccountsDialogClickListener implements View.OnClickListener {
    public final FragmentAccounts fragment;
    public final Dialog dialog;
    public final int caseIndex;

    public AccountsDialogClickListener(FragmentAccounts fragment, Dialog dialog, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                fragment.saveTransfer(dialog);
                break;
            default:
                fragment.reset(dialog);
                break;
        }
    }
}
