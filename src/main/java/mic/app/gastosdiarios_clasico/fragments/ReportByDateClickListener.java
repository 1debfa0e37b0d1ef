package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

/**
 * Indexes 0 to 8 map in order from report date to month. Anything else, including negatives, picks
 * the year.
 */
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
                FragmentReportByDate.onReportDateClick(fragment, view);
                break;
            case 1:
                FragmentReportByDate.onTypeClick(fragment, view);
                break;
            case 2:
                FragmentReportByDate.onGraphClick(fragment, view);
                break;
            case 3:
                FragmentReportByDate.onShareReportClick(fragment, view);
                break;
            case 4:
                FragmentReportByDate.onOrderClick(fragment, view);
                break;
            case 5:
                FragmentReportByDate.onSelectPeriodClick(fragment, view);
                break;
            case 6:
                FragmentReportByDate.onWeekClick(fragment, view);
                break;
            case 7:
                FragmentReportByDate.onBiweekClick(fragment, view);
                break;
            case 8:
                FragmentReportByDate.onMonthClick(fragment, view);
                break;
            default:
                FragmentReportByDate.onYearClick(fragment, view);
                break;
        }
    }
}
