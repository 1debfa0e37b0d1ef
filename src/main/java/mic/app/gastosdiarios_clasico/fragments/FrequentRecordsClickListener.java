/*
 * Maps each clickable control on the frequent-records screen to a FragmentFrequentRecords handler
 * by a fixed index and always forwards the clicked view. Indices 0 and 1 set the income or expense
 * sign. Indices 2 to 7 reach the period spinner handler and open the frequents, new record,
 * calendar, repetitions and accounts dialogs.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

public final class FrequentRecordsClickListener implements View.OnClickListener {
    public final FragmentFrequentRecords fragment;
    public final int caseIndex;

    public FrequentRecordsClickListener(FragmentFrequentRecords fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                fragment.setIncomeSign(view);
                break;
            case 1:
                fragment.setExpenseSign(view);
                break;
            case 2:
                fragment.onPeriodSpinnerClick(view);
                break;
            case 3:
                fragment.openFrequentsDialog(view);
                break;
            case 4:
                fragment.openNewRecordDialog(view);
                break;
            case 5:
                fragment.openCalendarDialog(view);
                break;
            case 6:
                fragment.openRepetitionsDialog(view);
                break;
            case 7:
                fragment.openAccountsDialog(view);
                break;
            // Index 8 and every unlisted value, negatives included, open the categories dialog.
            default:
                fragment.openCategoriesDialog(view);
                break;
        }
    }
}
