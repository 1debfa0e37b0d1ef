/*
 * Runs the sample-data filler on a fresh database, twice. The first run, after default categories
 * and accounts exist, must fill movements, categories, budgets and balances and announce it with a
 * toast. The second must see existing movements, refuse with a different toast and leave the row
 * count unchanged.
 */
package mic.app.gastosdiarios_clasico.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FillDatabaseTest {

    /**
     * The filler runs off the main thread, so the test polls for a toast rather than reading it at
     * once.
     */
    private static String waitForToast() {
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads the single integer of a one-row query such as SELECT COUNT(*), which returns one row
     * even on an empty table.
     */
    private static int count(Database database, String sql) {
        Cursor c = database.getCursor(sql);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void testModeFillsSampleDataOnceIntoTheDefaultAccounts() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Database database = new Database(activity);
        // The filler writes into the default accounts, so categories and accounts are created
        // first.
        database.createCategories(activity.getString(R.string.cash));
        database.createAccounts(true);
        String card = activity.getString(R.string.account_name_01);
        String savings = activity.getString(R.string.account_name_02);

        new FillDatabase(activity).executeOnBackground();

        // The success toast marks the end of the background run; the checks below depend on
        // waiting for it.
        assertEquals(activity.getString(R.string.message_toast_01), waitForToast());
        assertTrue(database.getCount("table_movements", "rows") > 150);
        assertFalse(database.getCategories(card, "-").isEmpty());
        assertFalse(database.getCategories(savings, "+").isEmpty());
        assertEquals(3, database.getCount("table_budgets", "rows"));
        // every sample movement carries its date parts and a date index
        assertEquals(0, count(database, "SELECT COUNT(*) FROM table_movements WHERE year=0 OR month=0 OR date_idx=''"));
        assertTrue(count(database, "SELECT COUNT(*) FROM table_movements WHERE account='" + savings + "'") > 0);
        // Sums income ("+") limited to the card account; the sample data puts at least 25000
        // there.
        assertTrue(database.getSum("+", "account='" + card + "'") >= 25000);

        // A second run finds movements and refuses
        int rows = database.getCount("table_movements", "rows");
        // Reset so waitForToast waits for the second run's toast rather than returning the first
        // one.
        ShadowToast.reset();
        new FillDatabase(activity).executeOnBackground();
        assertNotNull(waitForToast());
        assertEquals(activity.getString(R.string.message_attention_20), ShadowToast.getTextOfLatestToast());
        assertEquals(rows, database.getCount("table_movements", "rows"));
    }
}
