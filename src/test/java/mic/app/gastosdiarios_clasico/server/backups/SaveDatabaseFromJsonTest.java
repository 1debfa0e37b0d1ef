/*
 * Checks that a backup built by CreateJsonBackup and restored by SaveDatabaseFromJson returns the
 * database to the rows it held when the backup was taken. fill writes a known set of rows across
 * the data tables, and rows flattens every table into comparable strings. The first test changes
 * the data after the backup and expects the restore to undo those changes. The second damages one
 * account record and expects the restore to carry on past that table and warn the user. Each test
 * waits through Screens.await for the restore's end callback to set a flag before it checks
 * anything.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.files.Database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SaveDatabaseFromJsonTest {

    /**
     * Fixes which tables rows reads and in what order, so two rows() lists compare element by
     * element.
     */
    private static final String[] TABLES = {"table_accounts", "table_categories", "table_movements",
            "table_budgets", "table_automatics", "table_cardviews", "table_currencies", "table_preferences"};

    /**
     * Every row of every data table, without its _id, in a fixed order.
     */
    private static List<String> rows(Database database) {
        List<String> rows = new ArrayList<>();
        for (String table : TABLES) {
            // Ordering by _id keeps each table's rows in insertion order, so the same data read
            // twice yields the same list.
            Cursor c = database.getCursorOrder(table, "*", "_id");
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(table);
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Skipping the id column lets two databases with the same values in the same
                    // order compare equal whatever ids they hold; the values are joined with '|'
                    // after the table name.
                    if (!c.getColumnName(i).equals("_id")) row.append('|').append(c.getString(i));
                }
                rows.add(row.toString());
            }
            // Each table's cursor is closed before the next table is opened.
            c.close();
        }
        return rows;
    }

    /**
     * Writes one or more rows into every table in TABLES, including values with apostrophes
     * ("Bob's", "it's lunch") and a comma-separated image list, so the backup and restore must
     * carry quoted text intact.
     */
    private static void fill(Context context, Database database) {
        String cash = context.getString(R.string.cash);
        String card = context.getString(R.string.account_name_01);
        database.createCurrencies();
        database.setISOCode("USD");
        database.createCategories(cash);
        database.createAccounts(true);
        database.updateCurrencyAccounts("USD");
        // An account whose name holds an apostrophe, which the movement below and the delete in
        // the first test both refer to.
        database.writeAccount(0, "Bob's", "savings", 10, "-", "EUR", 2, "acc_wallet", 0, 0, 0, 500, 800,
                false, false, false);
        database.writeCategory(0, "Gone", "Orphan", "symbol_02", "+", false);
        database.writeMovement(0, cash, "Food", "12.5", "-", "it's lunch", "05/03/2024", "10:15 am",
                "20240305101500", "a.jpg,b.jpg", "", true, false);
        database.writeMovement(0, "Bob's", "Books", "7", "-", "", "06/03/2024", "08:00 pm",
                "20240306200000", "", "", false, false);
        String transfer = context.getString(R.string.transfer);
        // A transfer is written as two movements with the same date, time and code: a minus from
        // cash and a plus to the second default account.
        database.writeMovement(0, cash, transfer, "40", "-", "", "07/03/2024", "09:30 am", "20240307093000", "", "", true, true);
        database.writeMovement(0, card, transfer, "40", "+", "", "07/03/2024", "09:30 am", "20240307093000", "", "", true, true);
        database.writeBudget(0, context.getString(R.string.account_all), context.getString(R.string.category_all),
                2, 5, 900, "", "", false);
        database.writeAutomatic(0, context.getString(R.string.operations_title) + " 1", 3, 12, 1, true, cash,
                "Rent", 300, "-", "flat", "abc123", "01/01/2024", "01/04/2024");
        database.updateOperation(1, "01/04/2024", 3);
        // The cardview row is inserted with raw SQL so table_cardviews also holds data to back up.
        database.getWritableDatabase().execSQL(
                "INSERT INTO table_cardviews (id_card, name, period, sign, show, number) VALUES (4, 'Card', 1, '+', 1, 2)");
        database.writePreference(0, "budget_reduce_period", "true");
    }

    @Test
    public void serverBackupRestoresTheSameRows() throws JSONException, InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Database database = new Database(activity);
        fill(activity, database);
        List<String> before = rows(database);

        JSONArray content = new CreateJsonBackup(activity).getJsonDatabase("42");
        // The data changes after the backup; the restore brings back the backup's rows only
        database.writeMovement(0, "Other", "Food", "1", "-", "", "01/01/2024", "10:00 am", "1", "", "", true, false);
        // The doubled quote is SQL's escape for the apostrophe inside a string literal.
        database.delete("table_accounts", "account='Bob''s'");
        boolean[] ended = {false};
        // The backup array is wrapped under the "content" key of a JSONObject before it is handed
        // to the restore.
        new SaveDatabaseFromJson(activity, new JSONObject().put("content", content), null)
                .execute(() -> ended[0] = true);
        Screens.await(() -> ended[0]);

        assertTrue(ended[0]);
        // Equal lists mean the added movement is gone and the deleted account is back, with every
        // other row unchanged.
        assertEquals(before, rows(database));
        // The currency code set in fill also survives the restore.
        assertEquals("USD", database.getISOCode());
    }

    /**
     * A record the restore can't read fails its table only: the later tables are still restored
     * and the user is told of the failure.
     */
    @Test
    public void badRecordFailsOnlyItsTable() throws JSONException, InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Database database = new Database(activity);
        fill(activity, database);
        JSONArray content = new CreateJsonBackup(activity).getJsonDatabase("42");
        for (int i = 0; i < content.length(); i++) {
            JSONObject table = content.getJSONObject(i);
            if (table.getString("table").equals("backup_accounts")) {
                // Removes the "detail" field from the fourth account record so the restore cannot
                // read that record.
                table.getJSONArray("records").getJSONObject(3).remove("detail");
            }
        }
        boolean[] ended = {false};
        new SaveDatabaseFromJson(activity, new JSONObject().put("content", content), null)
                .execute(() -> ended[0] = true);
        Screens.await(() -> ended[0]);

        assertTrue(ended[0]);
        // A fresh Database instance reads what the restore left on disk.
        Database other = new Database(activity);
        // Four is the number of movements fill wrote, so table_movements, which comes after the
        // accounts, was still restored.
        assertEquals(4, other.getCount("table_movements", "rows"));
        // The account written in fill is missing, so the accounts table did not come back with its
        // rows.
        assertFalse(other.existAccount("Bob's"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView line1 = dialog.findViewById(R.id.textLine1);
        // The latest dialog's first line carries the attention message that reports the failure.
        assertEquals(activity.getString(R.string.message_attention_04), line1.getText().toString());
    }
}
