/*
 * Exercises Database against Robolectric's SQLite: the defaults written at first start, and
 * movements written, read, updated and deleted through writeMovement. It also covers sums per
 * account and across two currencies, transfer edits, unique date indexes, account selection, and
 * the repair of an older schema. Most tests first call firstStart, which repeats the start-up
 * checks so each test begins with the default accounts, categories, budgets and USD currency.
 * Where clauses and queries are plain SQL strings, and values are read back through Database's
 * cursor helpers or the local total method.
 */
package mic.app.gastosdiarios_clasico.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Context context;
    private Database database;
    private String cash;
    private String card;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        database = new Database(context);
        // The localized names of the first two default accounts, used to build where clauses.
        cash = context.getString(R.string.cash);
        card = context.getString(R.string.account_name_01);
    }

    /**
     * The start-up checks of ActivityMain.openDatabase, as the setting of the other tests.
     */
    private void firstStart() {
        // The three verify calls run before any default rows are written; the older-file test
        // relies on them adding columns and dropping unknown tables.
        database.verifyColumns();
        database.verifyDeleteOldTables();
        database.verifyBudgets();
        // Defaults are written only when categories are empty, so a second firstStart writes no
        // duplicates.
        if (database.isTableEmpty("table_categories")) {
            database.createCategories(cash);
            database.createAccounts(true);
            database.createBudgets();
        }
        if (database.isTableEmpty("table_accounts")) database.createAccounts(false);
        if (database.isTableEmpty("table_currencies")) {
            database.createCurrencies();
            // After the currencies exist, the accounts and the app are both set to USD.
            database.updateCurrencyAccounts("USD");
            database.setISOCode("USD");
        }
        // The start-up test for budgets shows this leaves one budget_reduce_period row out of two.
        if (database.isTableExists("table_preferences")) database.cleanTablePreferences();
    }

    /**
     * Reads the first column of the first row as a double, so the query must return at least one
     * row, as COUNT and the single-row selects here do.
     */
    private double total(String sql) {
        Cursor c = database.getCursor(sql);
        c.moveToFirst();
        double value = c.getDouble(0);
        c.close();
        return value;
    }

    @Test
    public void firstStartWritesTheDefaultAccountsCategoriesBudgetsAndCurrencies() {
        Robolectric.buildActivity(ActivityMain.class).setup();
        // Idling the looper runs the queued start-up work, which shows message_toast_03 on this
        // first start.
        ShadowLooper.idleMainLooper();

        assertEquals(context.getString(R.string.message_toast_03), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(cash, card, context.getString(R.string.account_name_02)),
                database.getListAccounts());
        // After the first start only the cash account is selected.
        assertEquals(Arrays.asList(cash), database.getListSelectedAccounts());
        assertEquals("USD", database.getISOCode());
        assertEquals("USD", database.getISOCodeFromAccount(card));
        assertEquals("$", database.getSymbolFromAccount(cash));
        int expenses = context.getResources().getStringArray(R.array.categories_expense).length;
        assertEquals(expenses, database.getCategories(cash, "-").size());
        // The income side holds only Sales, which is the +1 in the category count below.
        assertEquals(Arrays.asList(context.getString(R.string.sales)), database.getCategories(cash, "+"));
        assertEquals(3, database.getCount("table_budgets", "rows"));

        // A second start finds the defaults and writes nothing twice
        Robolectric.buildActivity(ActivityMain.class).setup();
        ShadowLooper.idleMainLooper();
        // A second start keeps 3 accounts, expenses+1 categories and 3 budgets.
        assertEquals(3, database.getCount("table_accounts", "rows"));
        assertEquals(expenses + 1, database.getCount("table_categories", "rows"));
        assertEquals(3, database.getCount("table_budgets", "rows"));
    }

    @Test
    public void movementIsWrittenReadUpdatedAndDeleted() {
        firstStart();
        // writeMovement with id 0 inserts a new row.
        String dateIdx = database.getUniqueDateIdx("05/03/2024", "10:15 am");
        database.writeMovement(0, cash, "Food", "12.5", "-", "lunch", "05/03/2024", "10:15 am", dateIdx,
                "a.jpg", "", true, false);

        Cursor c = database.getCursorWhere("table_movements", "*", database.getSqlAccounts(), "date_idx");
        assertTrue(c.moveToFirst());
        int id = database.getInteger(c, "_id");
        assertEquals("Food", database.getString(c, "category"));
        assertEquals(12.5, database.getDouble(c, "amount"), 0);
        assertEquals("USD", database.getString(c, "iso_code"));
        // Month 3 and year 2024 come from "05/03/2024", read as day, month, year.
        assertEquals(3, database.getInteger(c, "month"));
        assertEquals(2024, database.getInteger(c, "year"));
        // confirmed and transfer match the last two arguments, true and false.
        assertTrue(database.getBoolean(c, "confirmed"));
        assertFalse(database.getBoolean(c, "transfer"));
        c.close();

        // Passing the existing id updates that row: the count stays 1, the month becomes 4 from
        // "06/04/2024" and the picture is cleared.
        database.writeMovement(id, cash, "Food", "20", "-", "dinner", "06/04/2024", "08:00 pm", dateIdx,
                "", "", true, false);
        assertEquals(1, database.getCount("table_movements", "rows"));
        c = database.getCursor("SELECT * FROM table_movements WHERE _id = '" + id + "'");
        assertTrue(c.moveToFirst());
        assertEquals("dinner", database.getString(c, "detail"));
        assertEquals(4, database.getInteger(c, "month"));
        assertEquals("", database.getString(c, "picture"));
        c.close();

        database.delete("table_movements", "_id='" + id + "'");
        assertTrue(database.isTableEmpty("table_movements"));
    }

    /**
     * Cash in USD (the app currency) and Card in EUR at 2 USD per EUR; an income, expenses and a
     * transfer of 40 USD from Cash that arrives as 20 EUR on Card.
     */
    @Test
    public void sumsPerAccountMonthAndBalanceOverTwoCurrencies() {
        firstStart();
        // Card is set to EUR at rate 2 with an initial balance of 10.
        database.update("table_accounts", "iso_code", "EUR", "account='" + card + "'");
        database.update("table_accounts", "rate", "2", "account='" + card + "'");
        database.update("table_accounts", "initial_balance", "10", "account='" + card + "'");
        String today = "15/06/2024";
        database.writeMovement(0, cash, "Sales", "100", "+", "", today, "09:00 am",
                database.getUniqueDateIdx(today, "09:00 am"), "", "", true, false);
        database.writeMovement(0, cash, "Food", "30", "-", "", today, "09:05 am",
                database.getUniqueDateIdx(today, "09:05 am"), "", "", true, false);
        database.writeMovement(0, card, "Food", "10", "-", "", today, "09:10 am",
                database.getUniqueDateIdx(today, "09:10 am"), "", "", true, false);
        database.writeMovement(0, cash, "Sales", "1000", "+", "", "15/12/2023", "09:00 am",
                database.getUniqueDateIdx("15/12/2023", "09:00 am"), "", "", true, false);
        String transfer = context.getString(R.string.transfer);
        String index = database.getUniqueDateIdx(today, "10:00 am");
        database.writeMovement(0, cash, transfer, "40", "-", "", today, "10:00 am", index, "", "", true, true);
        database.writeMovement(0, card, transfer, "20", "+", "", today, "10:00 am", index, "", "", true, true);

        // The accounts screen sums each account in its own currency
        assertEquals(1100, database.getSum("+", "account='" + cash + "' ", "test"), 0.001);
        // 70 is the 30 food expense plus the 40 transfer out.
        assertEquals(70, database.getSum("-", "account='" + cash + "' ", "test"), 0.001);
        assertEquals(10, database.getSum("-", "account='" + card + "' "), 0.001);
        // Card's 10 food expense and 20 transfer in are summed in EUR, with no conversion.
        assertEquals(20, database.getSum("+", "account='" + card + "' "), 0.001);
        assertEquals("EUR", database.getISOCodeFromAccount(card));
        assertEquals(2, database.getRateFromAccount(card), 0);

        // The home screen and the reports, with both accounts shown, sum in USD
        database.selectAllAccounts();
        String month = "month='6' AND year='2024'";
        // June income in USD: the 100 sale plus Card's 20 EUR at rate 2, so 100 + 40 = 140.
        assertEquals(140, database.getSumMultiCurrency("+", "sign='+' AND " + month, "test"), 0.001);
        // June expenses in USD: 30 + 40 from cash plus Card's 10 EUR at rate 2, so 90.
        assertEquals(90, database.getSumMultiCurrency("-", month, "test"), 0.001);
        // Leaving out transfers gives 30 + 20 = 50.
        assertEquals(50, database.getSumMultiCurrency("-", month + " AND transfer='0'", "test"), 0.001);
        // Balance before the month: the initial balances plus the earlier years
        double previous = database.getInitialBalance()
                + database.getSumMultiCurrency("+", "year<'2024'", "test")
                - database.getSumMultiCurrency("-", "year<'2024'", "test");
        // 1020 minus the 1000 earlier income leaves 20 from getInitialBalance, which matches
        // Card's 10 at rate 2.
        assertEquals(1020, previous, 0.001);

        // With only Card shown, only its movements count
        database.unSelectAllAccounts();
        database.selectAccount(card);
        // With only Card selected: expenses 10 EUR × 2 = 20 and income 20 EUR × 2 = 40.
        assertEquals(20, database.getSumMultiCurrency("-", month, "test"), 0.001);
        assertEquals(40, database.getSumMultiCurrency("+", month, "test"), 0.001);
        // Card has two movements, the food expense and its half of the transfer.
        assertEquals(2, total("SELECT COUNT(*) FROM table_movements WHERE " + database.getSqlAccounts()), 0);
    }

    @Test
    public void transferEditKeepsBothHalvesTogetherAndEachCurrencyAmount() {
        firstStart();
        database.update("table_accounts", "iso_code", "EUR", "account='" + card + "'");
        String transfer = context.getString(R.string.transfer);
        // Both halves share this date index, which is passed to updateTransfer as well.
        String index = database.getUniqueDateIdx("01/02/2024", "10:00 am");
        database.writeMovement(0, cash, transfer, "40", "-", "", "01/02/2024", "10:00 am", index, "", "", true, true);
        database.writeMovement(0, card, transfer, "20", "+", "", "01/02/2024", "10:00 am", index, "", "", true, true);

        // After the update both halves carry the new detail and time, only the USD half takes 44,
        // and the EUR half keeps 20.
        database.updateTransfer("44", "rent", "01/02/2024", "11:00 am", index, "USD");

        assertEquals(2, total("SELECT COUNT(*) FROM table_movements WHERE detail='rent' AND time='11:00 am'"), 0);
        assertEquals(44, total("SELECT amount FROM table_movements WHERE account='" + cash + "'"), 0);
        assertEquals(20, total("SELECT amount FROM table_movements WHERE account='" + card + "'"), 0);
    }

    @Test
    public void dateIndexIsUniqueAmongMovements() {
        firstStart();
        String first = database.getUniqueDateIdx("01/02/2024", "10:00:00");
        // "01/02/2024" and "10:00:00" give year, month, day, then hours, minutes, seconds:
        // 20240201100000, 14 characters.
        assertEquals("20240201100000", first);
        database.writeMovement(0, cash, "Food", "1", "-", "", "01/02/2024", "10:00:00", first, "", "", true, false);
        // Once that index is used, the next call for the same date and time returns a different
        // 14-character index.
        String second = database.getUniqueDateIdx("01/02/2024", "10:00:00");
        assertNotEquals(first, second);
        assertEquals(14, second.length());
    }

    @Test
    public void accountSelectionRules() {
        firstStart();
        // With no account selected, every account is shown and "all" stands for the first one
        database.unSelectAllAccounts();
        // With no account selected, the all string is returned and the account filter still
        // matches card.
        assertEquals(context.getString(R.string.all), database.getFirstSelectedAccount());
        assertTrue(database.getSqlAccounts().contains(card));
        // A name with a quote stays inside its SQL literal
        database.writeAccount(0, "Bob's", "", 0, "+", "USD", 1, "acc_cash", 0, 0, 0, 1000, 1000, true, true, true);
        // The count runs and matches no movement, and Bob's becomes the first selected account.
        assertEquals(0, total("SELECT COUNT(*) FROM table_movements WHERE " + database.getSqlAccounts()), 0);
        assertEquals("Bob's", database.getFirstSelectedAccount());
        // The duplicate check of an edit leaves out the row being edited
        Cursor c = database.getCursorWhere("table_accounts", "_id", "account='" + cash + "'", "");
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();
        // Passing cash's own id leaves that row out, so no duplicate is found; without the id,
        // cash is found.
        assertFalse(database.existAccount(cash, id));
        assertTrue(database.existAccount(cash));
        // The home picker ends with the "multiple" and "all" rows
        List<?> rows = database.getListRowAccounts(true, true);
        // Six rows: three default accounts and Bob's, plus the multiple and all rows.
        assertEquals(6, rows.size());
    }

    @Test
    public void olderFileGetsItsMissingColumnsAndLosesUnknownTables() {
        SQLiteDatabase db = database.getWritableDatabase();
        // table_accounts is rebuilt with only two columns and one row, and an unknown table is
        // added.
        db.execSQL("DROP TABLE table_accounts");
        db.execSQL("CREATE TABLE table_accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT)");
        db.execSQL("INSERT INTO table_accounts (account) VALUES ('Old')");
        db.execSQL("CREATE TABLE table_obsolete (_id INTEGER PRIMARY KEY)");

        firstStart();

        assertFalse(database.isTableExists("table_obsolete"));
        assertTrue(database.isTableExists("table_records"));
        // After the repair the accounts table has 16 columns, and the old row reads USD as its
        // currency.
        assertEquals(16, database.getCount("table_accounts", "cols"));
        assertEquals("USD", database.getISOCodeFromAccount("Old"));
    }

    @Test
    public void startUpKeepsTheBudgetMarkerAndBudgetsOfExistingAccounts() {
        firstStart();
        // The same preference is written twice, and budgets are added for a missing account and
        // for the all-accounts name.
        database.writePreference(0, "budget_reduce_period", "true");
        database.writePreference(0, "budget_reduce_period", "true");
        database.writeBudget(0, "Gone", "Food", 2, 0, 100, "", "", false);
        database.writeBudget(0, context.getString(R.string.account_all), "Food", 2, 0, 100, "", "", false);

        firstStart();

        // One preference row is left, the budget of the missing account is gone, and 4 budgets
        // remain: 3 defaults plus the all-accounts one.
        assertEquals(1, database.getCount("table_preferences", "rows"));
        assertEquals(0, total("SELECT COUNT(*) FROM table_budgets WHERE account='Gone'"), 0);
        assertEquals(4, database.getCount("table_budgets", "rows"));
    }
}
