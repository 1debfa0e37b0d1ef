/*
 * Dispatches clicks on the date report's controls to FragmentReportByDate and passes the clicked
 * view. Indices 0 to 4 cover date, type, graph, share and order. Indices 5 to 9 handle the period
 * selector, the period, a month and two separate year handlers.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

public final class ReportByDateClickListener implements View.OnClickListener {
    public final FragmentReportByDate fragment;
    public final int caseIndex;

    public ReportByDateClickListener(FragmentReportByDate fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                fragment.onDateClick(view);
                break;
            case 1:
                fragment.onTypeClick(view);
                break;
            case 2:
                fragment.onGraphClick(view);
                break;
            case 3:
                fragment.onShareClick(view);
                break;
            case 4:
                fragment.onOrderClick(view);
                break;
            case 5:
                fragment.onPeriodSelectorClick(view);
                break;
            case 6:
                fragment.onPeriodClick(view);
                break;
            // onYearClickAlt at index 7 and onYearClick in the default branch are different
            // handlers, so the two year controls must keep distinct indices.
            case 7:
                fragment.onYearClickAlt(view);
                break;
            case 8:
                fragment.onMonthClick(view);
                break;
            // Index 9 and any unlisted value reach onYearClick.
            default:
                fragment.onYearClick(view);
                break;
        }
    }
}
