/*
 * Sends a click on one of the ActivityDailyExpenses4 buttons to the matching static handler on
 * that activity, passing the activity and the clicked view. Modes 0 to 3 each have their own case.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.view.View;

/**
 * Referencia: ActivityDailyExpenses4.
 */
public final class DailyExpenses4ClickListener implements View.OnClickListener {
    public static final int BACK = 0;
    public static final int SHOW_CHART = 1;
    public static final int GPS_LOCATION = 2;
    public static final int SHOW_INFO = 3;
    public static final int SHOW_DIALOG = 4;

    public final int mode;
    public final ActivityDailyExpenses4 expenses;

    public DailyExpenses4ClickListener(ActivityDailyExpenses4 expenses, int mode) {
        this.mode = mode;
        this.expenses = expenses;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case BACK:
                ActivityDailyExpenses4.onBackClick(expenses, view);
                break;
            case SHOW_CHART:
                ActivityDailyExpenses4.onShowChartClick(expenses, view);
                break;
            case GPS_LOCATION:
                ActivityDailyExpenses4.onGpsLocationClick(expenses, view);
                break;
            case SHOW_INFO:
                ActivityDailyExpenses4.onShowInfoClick(expenses, view);
                break;
            // SHOW_DIALOG (4) has no explicit case; it and any value outside 0 to 3 reach the
            // dialog handler.
            default:
                ActivityDailyExpenses4.onShowDialogClick(expenses, view);
                break;
        }
    }
}
