/*
 * Handles a row tap in the date report's type or period dialog. It passes FragmentReportByDate the
 * dialog captured at construction plus the adapter callback's arguments. Index 0 selects a type
 * and every other index selects a period.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

public final class ReportByDateDialogItemClickListener implements AdapterView.OnItemClickListener {
    public final FragmentReportByDate fragment;
    public final Dialog dialog;
    public final int caseIndex;

    public ReportByDateDialogItemClickListener(FragmentReportByDate fragment, Dialog dialog,
                                               int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (caseIndex) {
            case 0:
                fragment.onTypeSelected(dialog, parent, view, position, id);
                break;
            default:
                fragment.onPeriodSelected(dialog, parent, view, position, id);
                break;
        }
    }
}
