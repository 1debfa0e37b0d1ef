/*
 * Adds an expense and then an income through the home screen's forms, checking each validation
 * message on the way. The amount comes from the calculator dialog and the date from the calendar
 * dialog, and the saved movement row must match what the form showed. The form must clear after a
 * save, and the home balance must count a previous-month expense. Choosing another account for the
 * income needs a licence, after which the card account and a 12-hour time are saved.
 */
package mic.app.gastosdiarios_clasico.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static mic.app.gastosdiarios_clasico.Screens.click;
import static mic.app.gastosdiarios_clasico.Screens.clickItem;
import static mic.app.gastosdiarios_clasico.Screens.dialog;
import static mic.app.gastosdiarios_clasico.Screens.message;
import static mic.app.gastosdiarios_clasico.Screens.rows;
import static mic.app.gastosdiarios_clasico.Screens.string;
import static mic.app.gastosdiarios_clasico.Screens.text;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios_clasico.HostActivity;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class FragmentAddRecordTest {

    /**
     * Home is shown first because the add screens are opened from its buttons; the new screen is
     * found by its fragment tag.
     */
    private static View open(HostActivity host, int button, String tag) {
        FragmentHome home = host.show(new FragmentHome(), "FRAGMENT_HOME");
        click(home.requireView(), button);
        return host.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    private static View dialogFragment(FragmentManager manager, String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        return fragment.requireView();
    }

    @Test
    public void addExpenseWithCalculatorAndCalendarThenIncome() {
        Screens.fillData();
        HostActivity host = Screens.host();
        View view = open(host, R.id.buttonAddExpenses, "FRAGMENT_ADD_EXPENSE");
        EditText editAmount = view.findViewById(R.id.editAmount);

        // Saving with no amount gives message_attention_01.
        click(view, R.id.buttonSave);
        assertEquals(string(R.string.message_attention_01), message());
        dialog().dismiss();

        editAmount.setText("12.5");
        click(view, R.id.buttonSave);
        // With an amount but no category, the save is refused with message_attention_02.
        assertEquals(string(R.string.message_attention_02), message());
        dialog().dismiss();

        click(view, R.id.spinnerCategory);
        ListView categories = dialog().findViewById(R.id.listView);
        // Item 1 is picked so the chosen category is a specific one read from the list, not the
        // spinner's prompt.
        String category = ((ModelCategories) categories.getAdapter().getItem(1)).getCategory();
        clickItem(categories, 1);
        assertEquals(category, text(view, R.id.spinnerCategory));

        editAmount.setText("1x2");
        click(view, R.id.buttonSave);
        assertEquals(string(R.string.message_attention_01), message());
        // "1x2" is not a number: the same message, with message_attention_46 as its second line.
        assertEquals(string(R.string.message_attention_46), text(dialog(), R.id.textLine2));
        dialog().dismiss();

        // 12 + 3 on the calculator
        FragmentManager manager = host.getSupportFragmentManager();
        click(view, R.id.imageCalculator);
        View calculator = dialogFragment(manager, "DIALOG_FRAGMENT_CALCULATOR");
        // Clear, 1, 2, +, 3, =, OK: 12 + 3 = 15 is written into the amount field.
        for (int key : new int[]{R.id.buttonClear, R.id.button1, R.id.button2, R.id.buttonPlus, R.id.button3, R.id.buttonEquals, R.id.buttonOk}) {
            click(calculator, key);
        }
        assertEquals("15", editAmount.getText().toString());

        // The first day of the month before this one
        click(view, R.id.spinnerDate);
        View calendar = dialogFragment(manager, "DIALOG_FRAGMENT_CALENDAR");
        // Moves the calendar back one month before picking a day.
        click(calendar, R.id.imagePrevious);
        GridView days = calendar.findViewById(R.id.gridDays);
        int day = 0;
        while (!"1".equals(days.getAdapter().getItem(day))) day++;
        // The grid may hold other cells before day 1, so its position is found by scanning for the
        // text "1".
        days.performItemClick(null, day, day);
        click(calendar, R.id.buttonOk);
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        // Expected date as dd/MM/yyyy; Calendar.MONTH is zero-based, hence the + 1, and going back
        // from January rolls the year back too.
        String date = String.format("01/%02d/%d", month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR));

        ((EditText) view.findViewById(R.id.editDetail)).setText("Lunch");
        click(view, R.id.buttonSave);
        // A successful save shows message_toast_01.
        assertEquals(string(R.string.message_toast_01), Screens.toast());
        assertEquals(List.of("account=" + string(R.string.cash) + ", category=" + category + ", amount=15, sign=-, detail=Lunch, date=" + date),
                rows("table_movements", "", "account", "category", "amount", "sign", "detail", "date"));
        // The form is ready for the next record
        assertEquals("", editAmount.getText().toString());
        assertEquals(string(R.string.spinner_category), text(view, R.id.spinnerCategory));
        // The home balance counts it among the months before this one
        View home = host.show(new FragmentHome(), "HOME_AFTER").requireView();
        // The expense dated last month counts in the balance: 0 - 15 = -15.
        assertEquals(new Currency(Screens.context()).format(-15), text(home, R.id.textRemaining));

        View income = open(host, R.id.buttonAddIncome, "FRAGMENT_ADD_INCOME");
        ((EditText) income.findViewById(R.id.editAmount)).setText("200");
        click(income, R.id.buttonSave);
        // An income with only an amount is refused with message_attention_11.
        assertEquals(string(R.string.message_attention_11), message());
        dialog().dismiss();
        // Another account needs the licence; then the card account, at 19:05
        click(income, R.id.spinnerAccount);
        // Without a licence, the account spinner opens the benefits dialog instead of the account
        // list.
        assertNotNull(dialog().findViewById(R.id.textBenefits));
        dialog().dismiss();
        Screens.license();
        String card = string(R.string.account_name_01);
        click(income, R.id.spinnerAccount);
        ListView accounts = dialog().findViewById(R.id.listView);
        int position = 0;
        while (!((ModelAccounts) accounts.getAdapter().getItem(position)).getAccount().equals(card)) position++;
        clickItem(accounts, position);
        assertEquals(card, text(income, R.id.spinnerAccount));
        click(income, R.id.spinnerTime);
        TimePicker picker = dialog().findViewById(R.id.timePicker);
        // 19:05 in 24-hour time is shown as "07:05 pm".
        picker.setHour(19);
        picker.setMinute(5);
        click(dialog(), R.id.buttonOk);
        assertEquals("07:05 pm", text(income, R.id.spinnerTime));
        click(income, R.id.spinnerCategory);
        // The first category in the income list is expected to be the sales category.
        clickItem(R.id.listView, 0);
        click(income, R.id.buttonSave);
        // The time column is compared through getTimeApp, so the test does not depend on the
        // stored time format.
        assertEquals(List.of("account=" + card + ", category=" + string(R.string.sales) + ", amount=200, sign=+, date=" + Screens.today()
                        + ", time=" + new Functions(Screens.context()).getTimeApp("07:05 pm")),
                rows("table_movements", "sign='+'", "account", "category", "amount", "sign", "date", "time"));
    }
}
