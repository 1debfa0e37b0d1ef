package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

/**
 * Indexes 0 to 12 map to the cases in order, from report date through year spinner.
 */
public final class ReportByCategoryClickListener implements View.OnClickListener {
    public final FragmentReportByCategory fragment;
    public final int caseIndex;

    public ReportByCategoryClickListener(FragmentReportByCategory fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Any other index, including negatives, goes to the years-with-all handler.
        switch (caseIndex) {
            case 0:
                FragmentReportByCategory.onReportDateClick(fragment, view);
                break;
            case 1:
                FragmentReportByCategory.onTypeClick(fragment, view);
                break;
            case 2:
                FragmentReportByCategory.onAccountsClick(fragment, view);
                break;
            case 3:
                FragmentReportByCategory.onGraphClick(fragment, view);
                break;
            case 4:
                FragmentReportByCategory.onShareReportClick(fragment, view);
                break;
            case 5:
                FragmentReportByCategory.onOrderClick(fragment, view);
                break;
            case 6:
                FragmentReportByCategory.onSelectPeriodClick(fragment, view);
                break;
            case 7:
                FragmentReportByCategory.onWeekClick(fragment, view);
                break;
            case 8:
                FragmentReportByCategory.onYearSelectorClick(fragment, view);
                break;
            case 9:
                FragmentReportByCategory.onBiweekClick(fragment, view);
                break;
            case 10:
                FragmentReportByCategory.onYearPickerClick(fragment, view);
                break;
            case 11:
                FragmentReportByCategory.onMonthClick(fragment, view);
                break;
            case 12:
                FragmentReportByCategory.onYearSpinnerClick(fragment, view);
                break;
            default:
                FragmentReportByCategory.onYearsWithAllClick(fragment, view);
                break;
        }
    }
}
