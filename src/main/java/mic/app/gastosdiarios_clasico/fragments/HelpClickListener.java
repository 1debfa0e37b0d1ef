/*
 * Sends taps on two help controls to FragmentHelp with the tapped view: index 0 counts transfer
 * taps and any other index counts week taps.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

public final class HelpClickListener implements View.OnClickListener {
    public final FragmentHelp fragment;
    public final int caseIndex;

    public HelpClickListener(FragmentHelp fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                fragment.countTransferTap(view);
                break;
            default:
                fragment.countWeekTap(view);
                break;
        }
    }
}
