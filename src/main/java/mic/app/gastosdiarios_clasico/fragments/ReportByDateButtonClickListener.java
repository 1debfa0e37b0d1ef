/*
 * Forwards clicks on the date report's two date buttons to FragmentReportByDate with the button
 * captured at construction and the clicked view. Index 0 handles the start date and any other
 * index the end date.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;
import android.widget.Button;

public final class ReportByDateButtonClickListener implements View.OnClickListener {
    public final FragmentReportByDate fragment;
    public final Button button;
    public final int caseIndex;

    public ReportByDateButtonClickListener(FragmentReportByDate fragment, Button button, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                fragment.onStartDateClick(button, view);
                break;
            default:
                fragment.onEndDateClick(button, view);
                break;
        }
    }
}
