/*
 * Walks the home fragment in a host activity. It covers the totals for the selected account and
 * month and the licence dialog that blocks a licensed section. It also covers the switch to the
 * PRO screen that shows the account choice, the three kinds of account choice, navigation to each
 * of the ten sections and the exit question. Movements are seeded so each account choice and
 * balance mode gives a different expense. The steps depend on one another: the licence is granted
 * halfway, and cash stays the selected account for the checks at the end.
 */
package mic.app.gastosdiarios_clasico.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mic.app.gastosdiarios_clasico.Screens.click;
import static mic.app.gastosdiarios_clasico.Screens.clickItem;
import static mic.app.gastosdiarios_clasico.Screens.day;
import static mic.app.gastosdiarios_clasico.Screens.dialog;
import static mic.app.gastosdiarios_clasico.Screens.message;
import static mic.app.gastosdiarios_clasico.Screens.movement;
import static mic.app.gastosdiarios_clasico.Screens.string;
import static mic.app.gastosdiarios_clasico.Screens.text;
import static mic.app.gastosdiarios_clasico.Screens.today;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mic.app.gastosdiarios_clasico.HostActivity;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {

    @Test
    public void sectionsAccountChoiceBalanceScreenModeAndExit() {
        Database database = Screens.fillData();
        String cash = string(R.string.cash);
        String card = string(R.string.account_name_01);
        // An income and two expenses this month over two accounts, plus a 999 expense last month,
        // give a different total for each account choice and balance mode.
        movement(cash, string(R.string.sales), 500, "+", today(), "");
        movement(cash, "Food", 120, "-", today(), "");
        movement(card, "Food", 30, "-", today(), "");
        movement(cash, "Food", 999, "-", day(1, -1), "");
        Currency currency = new Currency(Screens.context());
        HostActivity host = Screens.host();
        FragmentManager manager = host.getSupportFragmentManager();
        View view = host.show(new FragmentHome(), "FRAGMENT_HOME").requireView();

        // The month of the selected account, after the balance of the months before it
        assertEquals(currency.format(500), text(view, R.id.textIncome));
        assertEquals(currency.format(120), text(view, R.id.textExpense));
        assertEquals(currency.format(-999), text(view, R.id.textRemaining));
        // Remaining carries the earlier months, here only last month's 999. Balance adds this
        // month's 500 income and 120 cash expense: 500 - 999 - 120 = -619. The card's 30 is left
        // out because cash is the selected account.
        assertEquals(currency.format(500 - 999 - 120), text(view, R.id.textBalance));

        // Without a licence a licensed section shows the licence dialog and opens nothing
        click(view, R.id.buttonAgenda);
        assertNotNull(dialog().findViewById(R.id.textBenefits));
        // No agenda fragment is added, so the licence check stops the navigation before any
        // fragment transaction.
        assertNull(manager.findFragmentByTag("FRAGMENT_AGENDA"));
        assertEquals(List.of(6), host.positions);
        dialog().dismiss();

        // Free to PRO screen: the account choice appears
        assertEquals(View.GONE, view.findViewById(R.id.spinnerSelectedAccount).getVisibility());
        click(view, R.id.imageCertificate);
        assertEquals(string(R.string.message_change_pro_mode), text(dialog(), R.id.textBody));
        click(dialog(), R.id.buttonOk);
        assertEquals(View.VISIBLE, view.findViewById(R.id.spinnerSelectedAccount).getVisibility());

        // From here the licensed entries of the account list take effect.
        Screens.license();
        // All accounts
        click(view, R.id.spinnerSelectedAccount);
        ListView list = dialog().findViewById(R.id.listView);
        // The last entry selects every account, three of them. The expense becomes 120 + 30 = 150,
        // still without last month's 999.
        clickItem(list, list.getCount() - 1);
        assertEquals(3, database.getListSelectedAccounts().size());
        assertEquals(currency.format(150), text(view, R.id.textExpense));

        // Several: none ticked is refused, then the card account alone
        click(view, R.id.spinnerSelectedAccount);
        list = dialog().findViewById(R.id.listView);
        clickItem(list, list.getCount() - 2);
        Dialog several = dialog();
        ListView accounts = several.findViewById(R.id.listView);
        // All three accounts start ticked after the all-accounts choice, so clicking each one
        // clears them all and OK is refused. Ticking position 1 afterwards keeps the card account
        // alone, whose expense is 30.
        for (int i = 0; i < 3; i++) clickItem(accounts, i);
        click(several, R.id.buttonOk);
        assertEquals(string(R.string.message_attention_37), message());
        dialog().dismiss();
        clickItem(accounts, 1);
        click(several, R.id.buttonOk);
        assertEquals(List.of(card), database.getListSelectedAccounts());
        assertEquals(card, text(view, R.id.spinnerSelectedAccount));
        assertEquals(currency.format(30), text(view, R.id.textExpense));

        // One account
        click(view, R.id.spinnerSelectedAccount);
        // Position 0 of the account list picks cash alone, which the balance check near the end
        // relies on.
        clickItem(R.id.listView, 0);
        assertEquals(List.of(cash), database.getListSelectedAccounts());

        // The ten sections, each from a home screen
        int[] buttons = {R.id.buttonAddIncome, R.id.buttonAddExpenses, R.id.buttonMovementList, R.id.buttonReportsByDate,
                R.id.buttonReportsByCategory, R.id.buttonAgenda, R.id.buttonBudgets, R.id.buttonAccountBalances,
                R.id.buttonFrequentRecords, R.id.buttonSettings};
        Class<?>[] screens = {FragmentAddRecord.class, FragmentAddRecord.class, FragmentMovementList.class, FragmentReportByDate.class,
                FragmentReportByCategory.class, FragmentAgenda.class, FragmentBudgets.class, FragmentAccounts.class,
                FragmentFrequentRecords.class, FragmentSettings.class};
        String[] tags = {"FRAGMENT_ADD_INCOME", "FRAGMENT_ADD_EXPENSE", "FRAGMENT_MOVEMENT_LIST", "FRAGMENT_REPORT_BY_DATE",
                "FRAGMENT_REPORT_BY_CATEGORY", "FRAGMENT_AGENDA", "FRAGMENT_BUDGETS", "FRAGMENT_ACCOUNTS",
                "FRAGMENT_FREQUENT_RECORDS", "FRAGMENT_SETTINGS"};
        // Each pass shows a fresh home under its own tag, so the missing tag proves the section
        // replaced home rather than being added over it. Income and expense share
        // FragmentAddRecord and differ only by tag.
        for (int i = 0; i < buttons.length; i++) {
            FragmentHome home = host.show(new FragmentHome(), "HOME_" + i);
            click(home.requireView(), buttons[i]);
            assertTrue(tags[i], screens[i].isInstance(manager.findFragmentByTag(tags[i])));
            assertTrue(tags[i], manager.findFragmentByTag(tags[i]).isResumed());
            assertNull(manager.findFragmentByTag("HOME_" + i));
        }

        // Exit after the question
        View last = host.show(new FragmentHome(), "HOME_EXIT").requireView();
        // (first the balance of all months: last month's expense counts too)
        click(last, R.id.textTitle);
        ((RadioGroup) dialog().findViewById(R.id.radioBalanceMode)).check(R.id.radioBalance3);
        // With the balance of all months for cash, last month's 999 joins this month's 120 to make
        // 1119.
        assertEquals(currency.format(120 + 999), text(last, R.id.textExpense));
        dialog().dismiss();
        // Quitting asks question_exit first, and only OK finishes the host activity.
        click(last, R.id.imageQuit);
        assertEquals(string(R.string.message_question_exit), text(dialog(), R.id.textBody));
        click(dialog(), R.id.buttonOk);
        assertTrue(host.isFinishing());
    }
}
