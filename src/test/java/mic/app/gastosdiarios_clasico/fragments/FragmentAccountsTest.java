package mic.app.gastosdiarios_clasico.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mic.app.gastosdiarios_clasico.Screens.await;
import static mic.app.gastosdiarios_clasico.Screens.click;
import static mic.app.gastosdiarios_clasico.Screens.clickItem;
import static mic.app.gastosdiarios_clasico.Screens.clickRow;
import static mic.app.gastosdiarios_clasico.Screens.column;
import static mic.app.gastosdiarios_clasico.Screens.count;
import static mic.app.gastosdiarios_clasico.Screens.dialog;
import static mic.app.gastosdiarios_clasico.Screens.message;
import static mic.app.gastosdiarios_clasico.Screens.movement;
import static mic.app.gastosdiarios_clasico.Screens.rows;
import static mic.app.gastosdiarios_clasico.Screens.string;
import static mic.app.gastosdiarios_clasico.Screens.text;
import static mic.app.gastosdiarios_clasico.Screens.today;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

import mic.app.gastosdiarios_clasico.HostActivity;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.server.BackendRule;
import mic.app.gastosdiarios_clasico.utils.Currency;

@RunWith(RobolectricTestRunner.class)
public class FragmentAccountsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /** Picks the row of the list in the dialog shown last whose account (or ISO code) is name. */
    private static void pick(String name) {
        ListView list = dialog().findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String text = item instanceof ModelAccounts ? ((ModelAccounts) item).getAccount() : ((ModelCurrency) item).getIsoCode();
            if (text.equals(name)) {
                clickItem(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The device on a network with internet, as NetworkState asks. */
    private static void online() {
        ConnectivityManager manager = Screens.context().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** The account editor saves on a worker thread, then closes. */
    private static void save(Dialog edit) {
        click(edit, R.id.buttonSave);
        await(() -> !edit.isShowing() || ShadowDialog.getLatestDialog().findViewById(R.id.textLine1) != null);
    }

    @Test
    public void accountsTransfersConverterRatesDetailsResetAndDelete() {
        backend.standIn.setRate("USD", 1.0);
        backend.standIn.setRate("EUR", 0.5);
        Screens.fillData();
        String cash = string(R.string.cash);
        String card = string(R.string.account_name_01);
        movement(cash, string(R.string.sales), 500, "+", today(), "Sale");
        movement(cash, "Food", 120, "-", today(), "Lunch");
        movement(card, "Food", 40, "-", today(), "Card lunch");
        Currency currency = new Currency(Screens.context());
        HostActivity host = Screens.host();
        Screens.license();
        FragmentHome home = host.show(new FragmentHome(), "FRAGMENT_HOME");
        click(home.requireView(), R.id.buttonAccountBalances);
        View view = host.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ACCOUNTS").requireView();
        ListView accounts = view.findViewById(R.id.listAccounts);
        await(() -> accounts.getVisibility() == View.VISIBLE && accounts.getCount() == 3);
        assertEquals(List.of("balance=380", "balance=-40"), rows("table_accounts", "account IN ('" + cash + "','" + card + "')", "balance"));

        // A new account in euros with an initial balance and a limit; its rate comes from the server
        click(view, R.id.buttonNewAccount);
        Dialog edit = dialog();
        assertFalse(edit.findViewById(R.id.buttonSave).isEnabled());
        type(edit, R.id.editAccountName, "Euro");
        click(edit, R.id.spinnerCurrency);
        pick("EUR");
        type(edit, R.id.editInitialBalance, "100");
        type(edit, R.id.editLimitPositive, "5000");
        save(edit);
        await(() -> rows("table_accounts", "account='Euro'", "rate").equals(List.of("rate=2")));
        movement("Euro", "Food", 10, "-", today(), "Croissant");
        assertEquals(List.of("iso_code=EUR, initial_balance=100, positive_max=5000, sign=+"),
                rows("table_accounts", "account='Euro'", "iso_code", "initial_balance", "positive_max", "sign"));

        // A name in use and one with a quote
        click(view, R.id.buttonNewAccount);
        Dialog again = dialog();
        type(again, R.id.editAccountName, cash);
        save(again);
        assertEquals(string(R.string.message_exist_account), message());
        dialog().dismiss();
        type(again, R.id.editAccountName, "Bob's");
        save(again);
        assertEquals(string(R.string.message_attention_27), message());
        dialog().dismiss();
        again.dismiss();

        // Details of the cash account: this month
        clickRow(accounts, "account", cash);
        clickItem(R.id.listView, 2);
        assertEquals(currency.format(500), text(dialog(), R.id.textIncome03));
        assertEquals(currency.format(120), text(dialog(), R.id.textExpense03));
        assertEquals(currency.format(380), text(dialog(), R.id.textBalance03));
        dialog().dismiss();

        // A transfer: the same account is refused, then two movements
        click(view, R.id.buttonTransfer);
        Dialog transfer = dialog();
        assertFalse(transfer.findViewById(R.id.buttonOk).isEnabled());
        type(transfer, R.id.editAmount, "50");
        click(transfer, R.id.spinnerSource);
        pick(cash);
        click(transfer, R.id.spinnerTarget);
        pick(cash);
        click(transfer, R.id.buttonOk);
        assertEquals(string(R.string.message_attention_18), message());
        dialog().dismiss();
        click(transfer, R.id.spinnerTarget);
        pick(card);
        click(transfer, R.id.buttonOk);
        assertEquals(List.of("account=" + cash + ", amount=50, sign=-", "account=" + card + ", amount=50, sign=+"),
                rows("table_movements", "transfer='1'", "account", "amount", "sign"));

        // Rename: its movements follow
        // (the list shows the new account once the transfer has refreshed it)
        await(() -> accounts.getVisibility() == View.VISIBLE && accounts.getCount() == 4);
        clickRow(accounts, "account", "Euro");
        clickItem(R.id.listView, 0);
        Dialog rename = dialog();
        assertEquals("Euro", ((EditText) rename.findViewById(R.id.editAccountName)).getText().toString());
        type(rename, R.id.editAccountName, "Euros");
        save(rename);
        await(() -> count("table_movements", "account='Euros'") == 1);

        // Between currencies: the converter fills the target amount from the rate
        click(view, R.id.buttonTransfer);
        Dialog euros = dialog();
        type(euros, R.id.editAmount, "1x0");
        click(euros, R.id.spinnerSource);
        pick(cash);
        click(euros, R.id.spinnerTarget);
        pick("Euros");
        click(euros, R.id.buttonOk);
        assertEquals(string(R.string.message_attention_01), message());
        dialog().dismiss();
        type(euros, R.id.editAmount, "10");
        click(euros, R.id.buttonOk);
        Dialog converter = dialog();
        EditText target = converter.findViewById(R.id.editTargetAmount);
        await(() -> target.getText().toString().equals("5"));
        target.setText("");
        assertFalse(converter.findViewById(R.id.buttonOk).isEnabled());
        target.setText("5");
        assertTrue(converter.findViewById(R.id.buttonOk).isEnabled());
        click(converter, R.id.buttonOk);
        assertEquals(List.of("amount=10, sign=-", "amount=5, sign=+"),
                rows("table_movements", "transfer='1' AND (account='Euros' OR amount=10)", "amount", "sign"));

        // Update the rates from the server: not offline, then online
        backend.standIn.setRate("EUR", 0.25);
        click(view, R.id.imageButtonUpdate);
        assertEquals(string(R.string.message_attention_40), message());
        dialog().dismiss();
        online();
        click(view, R.id.imageButtonUpdate);
        await(() -> rows("table_accounts", "account='Euros'", "rate").equals(List.of("rate=4")));

        // Reset the card account: its movements are gone, the account stays
        clickRow(accounts, "account", card);
        clickItem(R.id.listView, 3);
        click(dialog(), R.id.buttonOk);
        assertEquals(0, count("table_movements", "account='" + card + "'"));
        assertEquals(1, count("table_accounts", "account='" + card + "'"));

        // Delete: with its movements, and without them
        await(() -> accounts.getVisibility() == View.VISIBLE);
        clickRow(accounts, "account", "Euros");
        clickItem(R.id.listView, 1);
        ((CheckBox) dialog().findViewById(R.id.checkDelete)).setChecked(true);
        click(dialog(), R.id.buttonOk);
        assertEquals(0, count("table_accounts", "account='Euros'"));
        assertEquals(0, count("table_movements", "account='Euros'"));
        Screens.later();
        await(() -> accounts.getVisibility() == View.VISIBLE && accounts.getCount() == 3);
        clickRow(accounts, "account", cash);
        clickItem(R.id.listView, 1);
        click(dialog(), R.id.buttonOk);
        assertEquals(0, count("table_accounts", "account='" + cash + "'"));
        assertTrue(count("table_movements", "account='" + cash + "'") > 0);
        Screens.later();
        await(() -> accounts.getVisibility() == View.VISIBLE && column(accounts, "account").size() == 2);
    }
}
