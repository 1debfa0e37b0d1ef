/*
 * Dispatches clicks on the category report's controls to FragmentReportByCategory and passes the
 * clicked view each time. Indices 0 to 5 cover date, types, periods, graph, share and order, and
 * index 6 shows period selection. Indices 7 to 12 alternate between a week, biweek or month picker
 * and a year control.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

public final class ReportByCategoryClickListener implements View.OnClickListener {
    public final FragmentReportByCategory fragment;
    public final int caseIndex;

    public ReportByCategoryClickListener(FragmentReportByCategory fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                fragment.pickReportDate(view);
                break;
            case 1:
                fragment.showTypes(view);
                break;
            case 2:
                fragment.showPeriods(view);
                break;
            case 3:
                fragment.openGraph(view);
                break;
            case 4:
                fragment.shareReport(view);
                break;
            case 5:
                fragment.toggleOrder(view);
                break;
            case 6:
                fragment.showSelectPeriod(view);
                break;
            case 7:
                fragment.pickWeek(view);
                break;
            // Weeks, biweeks and months each go through their own year handler: showYearSelector,
            // showYearPicker and showYearSpinner. Swapping these indices would pair a period with
            // the wrong year control.
            case 8:
                fragment.showYearSelector(view);
                break;
            case 9:
                fragment.pickBiweek(view);
                break;
            case 10:
                fragment.showYearPicker(view);
                break;
            case 11:
                fragment.pickMonth(view);
                break;
            case 12:
                fragment.showYearSpinner(view);
                break;
            // Index 13 and any unlisted value call pickYearsWithAll.
            default:
                fragment.pickYearsWithAll(view);
                break;
        }
    }
}
