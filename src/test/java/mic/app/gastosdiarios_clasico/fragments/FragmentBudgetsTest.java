/*
 * Runs the budgets screen under Robolectric. Movements are seeded across two accounts, two expense
 * categories, an income and the previous month. Two budgets are then created: a monthly one for
 * cash and Food, and a yearly one for every account and category. The test checks the spent
 * amounts written to table_budgets, month navigation, the detail dialog and its CSV export, then
 * editing and deleting. All steps share the fragment view and its list, so they must run in this
 * order. pickLast opens a spinner's list dialog and taps its last entry, which is how the test
 * chooses "every account" and "every category".
 */
package mic.app.gastosdiarios_clasico.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static mic.app.gastosdiarios_clasico.Screens.await;
import static mic.app.gastosdiarios_clasico.Screens.click;
import static mic.app.gastosdiarios_clasico.Screens.clickItem;
import static mic.app.gastosdiarios_clasico.Screens.column;
import static mic.app.gastosdiarios_clasico.Screens.count;
import static mic.app.gastosdiarios_clasico.Screens.day;
import static mic.app.gastosdiarios_clasico.Screens.dialog;
import static mic.app.gastosdiarios_clasico.Screens.message;
import static mic.app.gastosdiarios_clasico.Screens.movement;
import static mic.app.gastosdiarios_clasico.Screens.rows;
import static mic.app.gastosdiarios_clasico.Screens.string;
import static mic.app.gastosdiarios_clasico.Screens.text;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios_clasico.HostActivity;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.dialogs.DialogShare;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Currency;

@RunWith(RobolectricTestRunner.class)
public class FragmentBudgetsTest {

    /**
     * Opens the spinner's list dialog and taps the last position (count minus 1).
     */
    private static void pickLast(Dialog dialog, int spinner) {
        click(dialog, spinner);
        ListView list = dialog().findViewById(R.id.listView);
        clickItem(list, list.getCount() - 1);
    }

    @Test
    public void budgetsSpentOfTheShownMonthEditDeleteAndDetails() throws Exception {
        Screens.fillData();
        String cash = string(R.string.cash);
        String card = string(R.string.account_name_01);
        movement(cash, "Food", 120, "-", day(3, 0), "Lunch");
        movement(cash, "Food", 80, "-", day(4, 0), "Dinner");
        movement(cash, "Snacks", 30, "-", day(4, 0), "Chips");
        movement(cash, string(R.string.sales), 900, "+", day(4, 0), "Sale");
        movement(card, "Food", 40, "-", day(5, 0), "Card lunch");
        movement(cash, "Food", 500, "-", day(6, -1), "Last month");
        Currency currency = new Currency(Screens.context());
        HostActivity host = Screens.host();
        Screens.license();
        FragmentHome home = host.show(new FragmentHome(), "FRAGMENT_HOME");
        click(home.requireView(), R.id.buttonBudgets);
        View view = host.getSupportFragmentManager().findFragmentByTag("FRAGMENT_BUDGETS").requireView();
        ListView budgets = view.findViewById(R.id.listBudgets);

        // A monthly budget of the cash account for food; no category first
        click(view, R.id.buttonNewBudget);
        Dialog edit = dialog();
        // With no amount typed, save is disabled.
        assertFalse(edit.findViewById(R.id.buttonSave).isEnabled());
        ((EditText) edit.findViewById(R.id.editAmount)).setText("300");
        click(edit, R.id.buttonSave);
        // With an amount but no category, save only shows this attention message. Dismissing it
        // puts the edit dialog back on top for the next taps.
        assertEquals(string(R.string.message_attention_33), message());
        dialog().dismiss();
        click(edit, R.id.spinnerCategory);
        ListView categories = dialog().findViewById(R.id.listView);
        int food = 0;
        while (!((ModelCategories) categories.getAdapter().getItem(food)).getCategory().equals("Food")) food++;
        clickItem(categories, food);
        // Once a category is chosen, the period spinner shows entry 4 of the reports_03 array.
        assertEquals(Screens.context().getResources().getStringArray(R.array.reports_03)[4], text(edit, R.id.spinnerPeriod));
        click(edit, R.id.buttonSave);
        // The list is refilled after saving, so the test polls until the list is visible and holds
        // one row.
        await(() -> budgets.getVisibility() == View.VISIBLE && budgets.getCount() == 1);
        // Food on cash this month is 120 + 80 = 200. The card's 40, the 30 for Snacks and last
        // month's 500 fall outside this budget.
        assertEquals(List.of("amount=200, budget=300"), rows("table_budgets", "", "amount", "budget"));
        View row = budgets.getAdapter().getView(0, null, budgets);
        assertTrue(text(row, R.id.textBudget).endsWith(" monthly"));
        assertEquals(currency.format(200), text(view, R.id.textTotal));

        // A yearly budget of every account and category
        click(view, R.id.buttonNewBudget);
        Dialog all = dialog();
        pickLast(all, R.id.spinnerAccount);
        pickLast(all, R.id.spinnerCategory);
        click(all, R.id.spinnerPeriod);
        clickItem(R.id.listView, 4);
        ((EditText) all.findViewById(R.id.editAmount)).setText("1000");
        click(all, R.id.buttonSave);
        await(() -> budgets.getVisibility() == View.VISIBLE && budgets.getCount() == 2);
        // Last month's movement is in the current year unless this month is January (MONTH 0).
        boolean sameYear = Calendar.getInstance().get(Calendar.MONTH) > 0;
        // The yearly budget sums every account and expense category this month: 120 + 80 + 30 + 40
        // = 270. Adding last month's 500 when it is in the same year gives 770. The 900 sale is
        // income and is not counted.
        assertEquals(List.of("amount=200, budget=300", "amount=" + (sameYear ? 770 : 270) + ", budget=1000"),
                rows("table_budgets", "", "amount", "budget"));

        // The month before: what was spent then
        click(view, R.id.buttonLeft);
        // After moving to the previous month, table_budgets holds the Food amount spent then
        // (500). This shows the stored amounts follow the month on screen.
        await(() -> budgets.getVisibility() == View.VISIBLE && rows("table_budgets", "category='Food'", "amount").equals(List.of("amount=500")));
        click(view, R.id.buttonRight);
        await(() -> budgets.getVisibility() == View.VISIBLE && rows("table_budgets", "category='Food'", "amount").equals(List.of("amount=200")));

        // Details of the food budget, exported as they are listed
        int foodRow = column(budgets, "category").indexOf("Food");
        clickItem(budgets, foodRow);
        // Entry 2 of the row menu opens the details; entries 0 and 1 are edit and delete, as the
        // later steps use them.
        clickItem(R.id.listView, 2);
        Dialog detail = dialog();
        // Only cash Food movements of this month appear; the card lunch and last month's dinner
        // are left out.
        assertEquals(List.of("Lunch", "Dinner"), column(detail.findViewById(R.id.listDetail), "detail"));
        click(detail, R.id.buttonExport);
        DialogShare share = null;
        // Scans the fragment manager for the share dialog; if there is more than one, the last one
        // found is used.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogShare) share = (DialogShare) fragment;
        }
        click(share.requireView(), R.id.textCSV);
        String name = text(share.requireView(), R.id.textFileName);
        click(share.requireView(), R.id.buttonShare);
        // The export is read from the temporary folder under the file name the share dialog shows,
        // decoded as UTF-8.
        String csv = new String(Files.readAllBytes(new File(new FileManager(Screens.context()).getFolderTemporary(), name).toPath()), StandardCharsets.UTF_8);
        // Chips belongs to Snacks, so its absence shows the export holds only the listed Food
        // rows.
        assertTrue(csv, csv.contains("Lunch") && csv.contains("Dinner") && !csv.contains("Chips"));
        click(detail, R.id.buttonClose);

        // Edit the amount, then delete the budget
        clickItem(budgets, foodRow);
        clickItem(R.id.listView, 0);
        Dialog change = dialog();
        // The stored amount may come back with a ".0" suffix, so the suffix is stripped before
        // comparing with 300.
        assertEquals("300", ((EditText) change.findViewById(R.id.editAmount)).getText().toString().replace(".0", ""));
        ((EditText) change.findViewById(R.id.editAmount)).setText("250");
        click(change, R.id.buttonSave);
        await(() -> rows("table_budgets", "category='Food'", "budget").equals(List.of("budget=250")));
        // The row index is found again, since editing refills the list.
        clickItem(budgets, column(budgets, "category").indexOf("Food"));
        clickItem(R.id.listView, 1);
        click(dialog(), R.id.buttonOk);
        Screens.later();
        await(() -> budgets.getVisibility() == View.VISIBLE);
        // Only the yearly budget is left, both in the table and in the list.
        assertEquals(1, count("table_budgets", ""));
        assertEquals(1, budgets.getCount());
    }
}
