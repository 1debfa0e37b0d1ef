/*
 * Builds a local Database with default categories, accounts and two movements, then checks the
 * JSON that CreateJsonDatabase produces for a migration request to the server. One movement uses
 * the cash account and the other names an account that was never created. The test checks that the
 * request type and user email are set, that the accounts and every category row are sent, that
 * there is no automatics table, and that only the movement on an existing account goes out, with
 * its amount and detail formatted as shown.
 */
package mic.app.gastosdiarios_clasico.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateJsonDatabaseTest {

    @Test
    public void migrationCarriesEveryRowOfTheDataTables() throws JSONException {
        Context context = RuntimeEnvironment.getApplication();
        Database database = new Database(context);
        String cash = context.getString(R.string.cash);
        // Accounts are created after categories; per the assertion below, createAccounts(true)
        // makes three accounts.
        database.createCategories(cash);
        database.createAccounts(true);
        database.writeMovement(0, cash, "Food", "12.5", "-", "it's lunch", "05/03/2024", "10:15 am",
                "20240305101500", "", "", true, false);
        // "Deleted account" is not among the accounts created, so this movement must be left out
        // of the JSON.
        database.writeMovement(0, "Deleted account", "Food", "3", "-", "", "05/03/2024", "10:15 am",
                "20240305101501", "", "", true, false);

        // Of the arguments, only the email is checked.
        JSONObject params = new CreateJsonDatabase(context).getParamsDatabase("a@b.c", 7, 9, 1);

        assertEquals("migrate_to_version_4", params.getString("request"));
        assertEquals("a@b.c", params.getJSONObject("user").getString("email"));
        JSONObject data = params.getJSONObject("data");
        assertEquals(3, data.getJSONArray("table_accounts").length());
        assertEquals(database.getCount("table_categories", "rows"), data.getJSONArray("table_categories").length());
        assertFalse(data.has("table_automatics"));
        // movements only of the accounts that exist
        JSONArray movements = data.getJSONArray("table_movements");
        assertEquals(1, movements.length());
        // The amount written as "12.5" is sent with six decimals.
        assertEquals("12.500000", movements.getJSONObject(0).getString("amount"));
        // The apostrophe in the detail comes through unchanged.
        assertEquals("it's lunch", movements.getJSONObject(0).getString("detail"));
    }
}
