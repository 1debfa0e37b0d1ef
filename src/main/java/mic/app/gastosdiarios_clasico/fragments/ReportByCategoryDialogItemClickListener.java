/*
 * Handles a row tap in the category report's type or period dialog. It hands
 * FragmentReportByCategory the dialog captured at construction plus the adapter callback's
 * arguments. Index 0 selects a type and every other index, negatives included, selects a period.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

public final class ReportByCategoryDialogItemClickListener implements AdapterView.OnItemClickListener {
    public final FragmentReportByCategory fragment;
    public final Dialog dialog;
    public final int caseIndex;

    public ReportByCategoryDialogItemClickListener(FragmentReportByCategory fragment, Dialog dialog,
                                                   int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (caseIndex) {
            case 0:
                fragment.selectType(dialog, parent, view, position, id);
                break;
            default:
                fragment.selectPeriod(dialog, parent, view, position, id);
                break;
        }
    }
}
