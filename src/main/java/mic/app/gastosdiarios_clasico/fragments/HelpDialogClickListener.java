/*
 * Forwards button clicks from a help dialog to FragmentHelp with the dialog captured at
 * construction and the clicked view, so the handler can work on that dialog. Index 0 updates weeks
 * and any other index confirms transfers.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;

public final class HelpDialogClickListener implements View.OnClickListener {
    public final FragmentHelp fragment;
    public final Dialog dialog;
    public final int caseIndex;

    public HelpDialogClickListener(FragmentHelp fragment, Dialog dialog, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                fragment.updateWeeks(dialog, view);
                break;
            default:
                fragment.confirmTransfers(dialog, view);
                break;
        }
    }
}
