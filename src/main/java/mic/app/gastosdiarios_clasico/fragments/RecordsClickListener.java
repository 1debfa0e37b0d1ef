/*
 * Forwards a dialog button click to the frequent-records fragment, passing along the stored dialog
 * and the clicked view; the action code fixed at construction picks which fragment method runs.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;

/**
 * Button click listener for a dialog of FragmentFrequentRecords
 */
public final class RecordsClickListener implements View.OnClickListener {
    public final FragmentFrequentRecords records;
    public final Dialog dialog;
    public final int action;

    public RecordsClickListener(FragmentFrequentRecords records, Dialog dialog, int action) {
        this.action = action;
        this.records = records;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                records.confirmReactivate(dialog, v);
                break;
            // Every nonzero action, including unexpected codes, falls through to saving rather
            // than being ignored.
            default:
                records.saveFromDialog(dialog, v);
                break;
        }
    }
}
