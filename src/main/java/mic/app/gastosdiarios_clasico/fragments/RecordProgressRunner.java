/*
 * Wraps one of two FragmentFrequentRecords steps as a Runnable, carrying the ProgressDialog that
 * both steps receive; action 0 runs the repeat operation.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.ProgressDialog;

// Runs the FragmentFrequentRecords step selected by action.
public final class RecordProgressRunner implements Runnable {
    public final int action;
    public final FragmentFrequentRecords records;
    public final ProgressDialog dialog;

    public RecordProgressRunner(FragmentFrequentRecords records, ProgressDialog dialog, int action) {
        this.action = action;
        this.records = records;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                records.runRepeatOperation(dialog);
                break;
            // Any code but 0 lands here, so a mistyped code finishes the operation instead of
            // running it.
            default:
                records.finishRepeatOperation(dialog);
                break;
        }
    }
}
