/*
 * Runs the agenda screen under Robolectric. It seeds movements through the Screens helpers and
 * opens the screen from the home fragment's agenda button. It then checks the month grid's daily
 * income, expense and carried balance, the income-only filter with a category choice, the day
 * detail dialog, the list style, and a deletion from a day's list. The single test is one ordered
 * walk: each step leaves the screen in the state the next step reads. The cell helper finds a
 * day's grid cell by scanning ids built from row and column numbers.
 */
package mic.app.gastosdiarios_clasico.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static mic.app.gastosdiarios_clasico.Screens.click;
import static mic.app.gastosdiarios_clasico.Screens.clickItem;
import static mic.app.gastosdiarios_clasico.Screens.column;
import static mic.app.gastosdiarios_clasico.Screens.day;
import static mic.app.gastosdiarios_clasico.Screens.dialog;
import static mic.app.gastosdiarios_clasico.Screens.movement;
import static mic.app.gastosdiarios_clasico.Screens.string;
import static mic.app.gastosdiarios_clasico.Screens.text;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mic.app.gastosdiarios_clasico.HostActivity;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.models.ModelCalendar;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Currency;

@RunWith(RobolectricTestRunner.class)
public class FragmentAgendaTest {

    /** The grid cell that shows this day of the month. */
    private static View cell(View root, int day) {
        Context context = root.getContext();
        // The grid is scanned as 6 rows of 7 columns. The ids r1c1 to r6c7 are built as strings
        // and resolved by name through getIdentifier.
        for (int row = 1; row <= 6; row++) {
            for (int column = 1; column <= 7; column++) {
                int id = context.getResources().getIdentifier("r" + row + "c" + column, "id", context.getPackageName());
                // Each grid id is a container whose first child is the day cell. Its textDay text
                // is compared with the day number as a string, and the first match is returned.
                View cell = ((ViewGroup) root.findViewById(id)).getChildAt(0);
                if (String.valueOf(day).equals(text(cell, R.id.textDay))) return cell;
            }
        }
        // fail throws an AssertionError, so the return below it is never reached; it is only there
        // to satisfy the compiler.
        fail("no cell for day " + day);
        return null;
    }

    @Test
    public void monthGridDayDetailAndListStyle() {
        Screens.fillData();
        String cash = string(R.string.cash);
        // This movement has a -1 month offset, so it does not show in the current month's cells
        // and only feeds the balance carried into them.
        movement(cash, string(R.string.sales), 1000, "+", day(10, -1), "Last month");
        movement(cash, string(R.string.sales), 200, "+", day(3, 0), "Sale");
        movement(cash, "Food", 50, "-", day(3, 0), "Lunch");
        movement(cash, "Food", 100, "-", day(5, 0), "Dinner");
        Currency currency = new Currency(Screens.context());
        HostActivity host = Screens.host();
        Screens.license();
        FragmentHome home = host.show(new FragmentHome(), "FRAGMENT_HOME");
        click(home.requireView(), R.id.buttonAgenda);
        // The agenda fragment is looked up by the tag its button's handler used when it added it.
        View view = host.getSupportFragmentManager().findFragmentByTag("FRAGMENT_AGENDA").requireView();

        // Each day: its income and expense, and the balance carried from the months before
        View third = cell(view, 3);
        // Worked balance for day 3: 1000 carried in, plus the 200 sale, minus the 50 lunch, gives
        // 1150.
        assertEquals(currency.format(200), text(third, R.id.textIncome));
        assertEquals(currency.format(50), text(third, R.id.textExpense));
        assertEquals(currency.format(1150), text(third, R.id.textBalance));
        // Day 4 has no movements, so its expense text is empty and its balance stays at 1150. Day
        // 5 then drops by the 100 dinner to 1050.
        assertEquals("", text(cell(view, 4), R.id.textExpense));
        assertEquals(currency.format(1150), text(cell(view, 4), R.id.textBalance));
        assertEquals(currency.format(1050), text(cell(view, 5), R.id.textBalance));

        // Income only: the expenses are hidden, and a category can be chosen
        click(view, R.id.imageExpense);
        // INVISIBLE rather than GONE, so the cell keeps its layout while the expense amount is
        // hidden.
        assertEquals(View.INVISIBLE, cell(view, 3).findViewById(R.id.textExpense).getVisibility());
        click(view, R.id.spinnerCategories);
        ListView categories = dialog().findViewById(R.id.listView);
        int sales = 0;
        while (!string(R.string.sales).equals(((ModelCategories) categories.getAdapter().getItem(sales)).getCategory())) sales++;
        clickItem(categories, sales);
        assertEquals(string(R.string.sales), text(view, R.id.spinnerCategories));
        // The expense toggle is clicked again before the detail checks, which expect the Lunch
        // expense among day 3's rows.
        click(view, R.id.imageExpense);

        // A day's movements; a day without any has nothing to export
        cell(view, 3).performClick();
        Dialog detail = dialog();
        // Day 3's detail lists both of its movements, and its total matches the 1150 shown in that
        // grid cell.
        assertEquals(List.of("Sale", "Lunch"), column(detail.findViewById(R.id.listDetail), "detail"));
        assertEquals(currency.format(1150), text(detail, R.id.textTotal));
        click(detail, R.id.buttonClose);
        cell(view, 4).performClick();
        // Day 4 has no movements, so the export button of its detail dialog is disabled.
        assertFalse(dialog().findViewById(R.id.buttonExport).isEnabled());
        click(dialog(), R.id.buttonClose);

        // List style: a row per day, and the day's movements from a row
        click(view, R.id.imageList);
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutList).getVisibility());
        ListView days = view.findViewById(R.id.listBalances);
        // Adapter positions start at 0, so position 4 is the fifth day of the month; its expense
        // is the 100 dinner.
        ModelCalendar fifth = (ModelCalendar) days.getAdapter().getItem(4);
        assertEquals(day(5, 0), fifth.getDate());
        assertEquals(100, fifth.getDayExpense(), 0.001);
        clickItem(days, 4);
        assertEquals(List.of("Dinner"), column(dialog().findViewById(R.id.listDetail), "detail"));
        click(dialog(), R.id.buttonClose);

        // A movement deleted from a day's list: the list keeps that day's other rows
        clickItem(days, 2);
        ListView dayList = dialog().findViewById(R.id.listDetail);
        clickItem(dayList, 1);
        clickItem(R.id.listView, 1);
        click(dialog(), R.id.buttonOk);
        Screens.later();
        // dayList is the reference taken before the deletion, so this shows the open dialog's list
        // is refilled in place and keeps Sale.
        assertEquals(List.of("Sale"), column(dayList, "detail"));
    }
}
