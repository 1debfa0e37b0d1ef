/*
 * Routes clicks in home-screen dialogs to FragmentHome and hands over the dialog captured at
 * construction together with the clicked view. Index 0 closes the database and exits, index 1
 * applies a screen mode change, and every other index applies the multi-selection.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;

public final class HomeDialogClickListener implements View.OnClickListener {
    public final FragmentHome fragment;
    public final Dialog dialog;
    public final int caseIndex;

    public HomeDialogClickListener(FragmentHome fragment, Dialog dialog, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                fragment.closeDatabaseAndExit(dialog, view);
                break;
            case 1:
                fragment.applyScreenModeChange(dialog, view);
                break;
            default:
                fragment.applyMultiSelection(dialog, view);
                break;
        }
    }
}
