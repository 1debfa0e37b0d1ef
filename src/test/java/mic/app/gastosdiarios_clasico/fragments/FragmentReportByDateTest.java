/*
 * Checks the by-date report screen through ReportFixture, which opens the report, answers pickers
 * and reads list rows and total fields. One test walks every period and the expenses-only type,
 * and checks the saved preferences. Another flips the order, opens a row's movements, deletes one
 * and sees the report rebuilt. A third checks a year without movements. All expected amounts come
 * from the fixture data. Monthly, March shows 1000 income and 50 expense, and April shows 200 and
 * 50, which gives totals of 1200 and 100.
 */
package mic.app.gastosdiarios_clasico.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.ReportFixture;

@RunWith(RobolectricTestRunner.class)
public class FragmentReportByDateTest {

    private final ReportFixture fx = new ReportFixture();

    private List<String> rows() {
        // Each row is read as its title, income and expense texts joined with "|", the form the
        // expected strings use.
        return ReportFixture.rows(fx.activity.findViewById(R.id.listReport), R.id.textTitle, R.id.textIncome, R.id.textExpense);
    }

    /**
     * The balance field must equal income minus expense: 1200 and 100 give 1100.
     */
    private void assertTotals(double income, double expense) {
        assertEquals(fx.money(income), fx.text(R.id.textIncome));
        assertEquals(fx.money(expense), fx.text(R.id.textExpense));
        assertEquals(fx.money(income - expense), fx.text(R.id.textBalance));
    }

    @Test
    public void eachPeriodAndTypeGivesItsRowsAndTotals() {
        fx.open(R.id.buttonReportsByDate);
        // Opens on income and expense by month, for the saved year.
        assertEquals(Arrays.asList("March|" + fx.money(1000) + "|" + fx.money(50),
                "April|" + fx.money(200) + "|" + fx.money(50)), rows());
        assertTotals(1200, 100);

        // period: rows, income, expense (one day, range, daily, weekly, biweekly, monthly, yearly)
        double[][] expected = {{2, 1000, 30}, {2, 1000, 50}, {2, 1000, 50}, {4, 1200, 100},
                {4, 1200, 100}, {2, 1200, 100}, {2, 1200, 140}};
        for (int period = 0; period < expected.length; period++) {
            fx.click(R.id.spinnerPeriod);
            fx.pick(period);
            // The main screen opens the daily report on the current month: March is picked.
            if (period == 2) fx.pickMonth(2);
            ListView list = fx.activity.findViewById(R.id.listReport);
            assertEquals("period " + period, (int) expected[period][0], list.getAdapter().getCount());
            assertTotals(expected[period][1], expected[period][2]);
        }

        // Expenses only, by year: one amount per year.
        fx.click(R.id.spinnerType);
        fx.pick(2);
        // Type position 2 is expenses only. The period stays yearly, so there is one row per year,
        // and 40 plus 100 gives the 140 total.
        assertEquals(Arrays.asList("2022|" + fx.money(40), "2023|" + fx.money(100)),
                ReportFixture.rows(fx.activity.findViewById(R.id.listReport), R.id.textConcept, R.id.textAmount));
        assertTotals(0, 140);
        // Both choices persist: type 2, and period 6 from the last pass of the loop.
        assertEquals(2, fx.prefs.getInt("report_date_type", -1));
        assertEquals(6, fx.prefs.getInt("report_date_period", -1));

        // The helper listener reaches the period list too.
        FragmentReportByDate fragment = (FragmentReportByDate) fx.activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        // A listener built outside the fragment opens the same period picker, and choosing 4 is
        // saved just as it is from the spinner.
        new ReportByDateClickListener(fragment, 6).onClick(fx.activity.findViewById(R.id.spinnerPeriod));
        fx.pick(4);
        assertEquals(4, fx.prefs.getInt("report_date_period", -1));
    }

    @Test
    public void orderFlipsAndARowOpensItsMovements() {
        fx.open(R.id.buttonReportsByDate);
        // Flipping the order rebuilds the report, which is awaited, and saves 1 as the order.
        fx.click(R.id.buttonOrder);
        fx.waitReport();
        assertEquals(Arrays.asList("April", "March"), titles());
        assertEquals(1, fx.prefs.getInt("report_date_order", -1));

        ListView list = fx.activity.findViewById(R.id.listReport);
        // After the flip, position 1 is March. Its detail lists three movements totalling 950,
        // which is March's 1000 income less its 50 expense.
        list.performItemClick(null, 1, 1);
        Dialog detail = ShadowDialog.getLatestDialog();
        ListView movements = detail.findViewById(R.id.listDetail);
        assertEquals(3, movements.getAdapter().getCount());
        assertEquals(fx.money(950), fx.text(detail, R.id.textTotal));

        // Delete the lunch from there through the movement menu (edit, delete, copy, photos).
        int lunch = 0;
        while (!"lunch".equals(fx.db.getString(cursorAt(movements, lunch), "detail"))) lunch++;
        movements.performItemClick(movements.getAdapter().getView(lunch, null, movements), lunch,
                movements.getAdapter().getItemId(lunch));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Gives the delete and the detail refresh up to two seconds on the main looper.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, movements.getAdapter().getCount());
        // The total rises from 950 to 980, so the removed lunch was a 30 expense. March's expense
        // row drops from 50 to 20 to match.
        assertEquals(fx.money(980), fx.text(detail, R.id.textTotal));

        // Closing the edited detail rebuilds the report.
        detail.findViewById(R.id.buttonClose).performClick();
        fx.waitReport();
        assertFalse(detail.isShowing());
        assertEquals(Arrays.asList("April|" + fx.money(200) + "|" + fx.money(50),
                "March|" + fx.money(1000) + "|" + fx.money(20)), rows());
    }

    @Test
    public void aYearWithoutMovementsAndTheDayReportOfferNoGraphOrDetail() {
        // The saved year is set to one with no movements in the fixture data.
        fx.prefs.edit().putInt("report_date_year_number", 2021).apply();
        fx.open(R.id.buttonReportsByDate);
        assertEquals(0, rows().size());
        assertFalse(fx.activity.findViewById(R.id.buttonGraph).isEnabled());
        assertFalse(fx.activity.findViewById(R.id.buttonExport).isEnabled());
        assertTotals(0, 0);

        fx.click(R.id.spinnerPeriod);
        fx.pick(0);
        assertFalse(fx.activity.findViewById(R.id.buttonGraph).isEnabled());
        // On the one-day report, clicking a row must not open a detail, so the latest dialog stays
        // the same object.
        Dialog before = ShadowDialog.getLatestDialog();
        ((ListView) fx.activity.findViewById(R.id.listReport)).performItemClick(null, 0, 0);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    private List<String> titles() {
        return ReportFixture.rows(fx.activity.findViewById(R.id.listReport), R.id.textTitle);
    }

    /**
     * The detail adapter's items are cursors positioned on each row.
     */
    private static android.database.Cursor cursorAt(ListView list, int position) {
        return (android.database.Cursor) list.getAdapter().getItem(position);
    }
}
