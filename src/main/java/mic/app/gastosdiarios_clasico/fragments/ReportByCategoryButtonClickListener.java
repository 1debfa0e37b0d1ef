/*
 * Forwards clicks on the category report's two date buttons to FragmentReportByCategory. It passes
 * the button captured at construction as well as the clicked view, and the two can differ. Index 0
 * picks the first date and any other index the second.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;
import android.widget.Button;

public final class ReportByCategoryButtonClickListener implements View.OnClickListener {
    public final FragmentReportByCategory fragment;
    public final Button button;
    public final int caseIndex;

    public ReportByCategoryButtonClickListener(FragmentReportByCategory fragment, Button button,
                                               int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                fragment.pickFirstDate(button, view);
                break;
            default:
                fragment.pickSecondDate(button, view);
                break;
        }
    }
}
