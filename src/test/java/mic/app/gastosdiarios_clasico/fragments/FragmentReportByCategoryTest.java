/*
 * Exercises the report by category through ActivityMain on the data that ReportFixture provides.
 * It covers the licence gate, totals and percentage shares per period, year and movement type, the
 * order switch, and one category's detail dialog with deletion and refresh. Rows are compared as
 * title, amount and percent texts, built with the same money and percentDouble formatting the
 * screen uses. Tests that need a given day, week, fortnight or period set it in the preferences
 * before the report opens.
 */
package mic.app.gastosdiarios_clasico.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.ReportFixture;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class FragmentReportByCategoryTest {

    /**
     * The fixture holds the activity, the preferences and the database used by every test here.
     */
    private final ReportFixture fx = new ReportFixture();

    /**
     * Reads each report row's title, amount and percent texts for comparison with strings built by
     * row().
     */
    private List<String> rows() {
        return ReportFixture.rows(fx.activity.findViewById(R.id.listReport), R.id.textTitle, R.id.textAmount, R.id.textPercent);
    }

    /**
     * Joins the three parts with "|" and formats the percent through percentDouble, so rounding
     * matches the screen; for example 30 of 50 gives the text for 60.
     */
    private String row(String title, double amount, double percent) {
        return title + "|" + fx.money(amount) + "|" + new Functions(fx.activity).percentDouble(percent);
    }

    /** Opens the report with the licence bought, on March (the main screen opens it on this month). */
    private void open() {
        fx.buyLicence();
        fx.open(R.id.buttonReportsByCategory);
        fx.pickMonth(2);
    }

    @Test
    public void withoutTheLicenceTheReportStaysClosed() {
        fx.activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        fx.click(R.id.buttonReportsByCategory);
        // The report list never appears, and the licence dialog is recognized by its textBenefits
        // view.
        assertNull(fx.activity.findViewById(R.id.listReport));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textBenefits));
    }

    @Test
    public void totalsAndSharePerCategoryOverEachPeriodAndAllYears() {
        Functions functions = new Functions(RuntimeEnvironment.getApplication());
        // The day report is for a day of 2022 while the year picker stays on 2023.
        fx.prefs.edit().putString("report_category_date", "15/12/2022")
                .putInt("report_category_week_number", functions.getWeekInteger("20/03/2023"))
                .putInt("report_category_biweek_number", 5).apply();
        // The week number comes from the app's own getWeekInteger, so it uses the same week
        // counting as the report. The stored day and fortnight are read when those periods are
        // picked.
        open();
        // The expenses of March, largest first.
        assertEquals(Arrays.asList(row("Food (1)", 30, 60), row("Transport (1)", 20, 40)), rows());
        // Shares are of the month's expense total: Food 30 and Transport 20 make 50, so 60 and 40
        // percent.
        assertEquals(fx.money(50), fx.text(R.id.textBalance));

        // period: total (day, range, week, fortnight, month, year)
        double[] totals = {40, 50, 20, 30, 50, 100};
        for (int period = 0; period < totals.length; period++) {
            fx.click(R.id.spinnerPeriod);
            fx.pick(period);
            assertEquals("period " + period, fx.money(totals[period]), fx.text(R.id.textBalance));
        }
        // Over the year Food has two movements, 80 of a total of 100, so each share equals its
        // amount.
        assertEquals(Arrays.asList(row("Food (2)", 80, 80), row("Transport (1)", 20, 20)), rows());

        // "All" at the end of the year list takes every year.
        fx.click(R.id.spinnerRight);
        ListView years = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        fx.pick(years.getAdapter().getCount() - 1);
        // All years bring the total to 140, so each share is amount * 100 / 140, written as amount
        // / 1.4.
        assertEquals(Arrays.asList(row("Food (3)", 120, 120 / 1.4), row("Transport (1)", 20, 20 / 1.4)), rows());

        fx.click(R.id.spinnerType);
        // Type position 0 switches to income; its total of 1200 gives shares of amount / 12.
        fx.pick(0);
        assertEquals(Arrays.asList(row("Salary (1)", 1000, 1000 / 12.0), row("Gift (1)", 200, 200 / 12.0)), rows());

        // The day report counts its own day, whatever year the year picker holds.
        fx.click(R.id.spinnerPeriod);
        fx.pick(0);
        fx.click(R.id.spinnerType);
        fx.pick(1);
        // Back on expenses with the day period, only the stored day's Food movement of 40 is
        // counted, at 100 percent.
        assertEquals(Arrays.asList(row("Food (1)", 40, 100)), rows());
    }

    @Test
    public void orderFlipsAndACategoryOpensItsMovements() {
        open();
        fx.click(R.id.buttonOrder);
        // The order change reloads the report, so the test waits before reading the flipped rows.
        fx.waitReport();
        assertEquals(Arrays.asList(row("Transport (1)", 20, 40), row("Food (1)", 30, 60)), rows());

        ((ListView) fx.activity.findViewById(R.id.listReport)).performItemClick(null, 1, 1);
        // Position 1 is Food after the flip; its detail lists one movement totalling 30.
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(1, ((ListView) detail.findViewById(R.id.listDetail)).getAdapter().getCount());
        assertEquals(fx.money(30), fx.text(detail, R.id.textTotal));
    }

    @Test
    public void aSecondDetailRefreshesOnItsOwnCategoryWithoutTheLeftOutTransfers() {
        // Period 5 is the year, as in the totals list above, and is set before the report opens so
        // it loads on that period.
        fx.prefs.edit().putInt("report_category_period", 5).apply();
        fx.buyLicence();
        fx.open(R.id.buttonReportsByCategory);
        ListView list = fx.activity.findViewById(R.id.listReport);
        // Transport's detail is opened and closed first, so the Food detail opened next must load
        // its own category and not the last one shown.
        list.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonClose).performClick();

        // After the Transport detail, the Food detail's total is read again for Food alone.
        Dialog detail = openDetailAndDeleteFirst(list);
        // With one of the two Food movements deleted, the total must be the remaining row's amount
        // shown as negative.
        double left = fx.db.getDouble(cursorAt(detail.findViewById(R.id.listDetail), 0), "amount");
        assertEquals(fx.money(-left), fx.text(detail, R.id.textTotal));
        detail.findViewById(R.id.buttonClose).performClick();
        // Closing the detail refreshes the report; the wait keeps the next click on the updated
        // list.
        fx.waitReport();

        // With transfers left out of the report, the refreshed detail leaves them out too.
        fx.prefs.edit().putBoolean("transfers_reports_by_category", false).apply();
        // The 500 Food row is written after the preference change, so only the next load of the
        // report and detail can show it.
        fx.db.writeMovement(0, "Cash", "Food", "500", "-", "to savings", "06/03/2023", "08:00:00",
                "20230306080000", "", "", true, true);
        detail = openDetailAndDeleteFirst(list);
        // Deleting the last other Food movement leaves the detail empty, which holds only if the
        // new 500 row stays out of the refreshed list.
        assertEquals(0, ((ListView) detail.findViewById(R.id.listDetail)).getAdapter().getCount());
    }

    /** Opens the first category's detail and deletes its first movement through the movement menu. */
    private Dialog openDetailAndDeleteFirst(ListView list) {
        list.performItemClick(null, 0, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        ListView movements = detail.findViewById(R.id.listDetail);
        int count = movements.getAdapter().getCount();
        // The row is clicked with a real row view and its item id, so the menu opens for that
        // cursor row.
        movements.performItemClick(movements.getAdapter().getView(0, null, movements), 0,
                movements.getAdapter().getItemId(0));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // Menu position 1 deletes after the OK confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Runs main looper tasks due within two seconds so the deletion and the list refresh
        // finish before the rows are counted.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(count - 1, movements.getAdapter().getCount());
        return detail;
    }

    /**
     * The detail adapter is cursor-backed, so getItem returns its Cursor moved to the requested
     * position.
     */
    private static android.database.Cursor cursorAt(ListView list, int position) {
        return (android.database.Cursor) list.getAdapter().getItem(position);
    }
}
