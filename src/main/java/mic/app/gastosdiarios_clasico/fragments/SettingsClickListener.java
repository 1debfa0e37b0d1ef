/*
 * Dispatches clicks on settings controls to FragmentSettings. Index 0 calls openFAQ on the
 * fragment's functions field, and 1 and 2 show the FAQ-reading and translations dialogs. Any other
 * index calls saveNotification.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
    public final FragmentSettings fragment;
    public final int caseIndex;

    public SettingsClickListener(FragmentSettings fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                // functions is read from the fragment at click time and dereferenced, so it must
                // be set before this control is tapped.
                fragment.functions.openFAQ();
                break;
            case 1:
                fragment.showDialogReadFAQ();
                break;
            case 2:
                fragment.showDialogTranslations();
                break;
            default:
                fragment.saveNotification();
                break;
        }
    }
}
