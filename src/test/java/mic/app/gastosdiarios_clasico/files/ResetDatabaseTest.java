/*
 * Resets a database that holds a custom account, category, movement and automatic entry on top of
 * the defaults. It expects movements and automatics cleared, the custom account gone and the
 * default accounts and cash categories written again. The chosen ISO code must survive the reset,
 * both as the app's setting and on the cash account.
 */
package mic.app.gastosdiarios_clasico.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetDatabaseTest {

    @Test
    public void resetEmptiesTheDataAndWritesTheDefaultsAgain() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Database database = new Database(activity);
        String cash = activity.getString(R.string.cash);
        database.createCategories(cash);
        database.createAccounts(true);
        // Currencies and the EUR code are set before the reset so the test can see that the choice
        // is kept.
        database.createCurrencies();
        database.setISOCode("EUR");
        // A non-default account, so its absence afterwards shows the reset removed it rather than
        // only emptying tables.
        database.writeAccount(0, "Wallet", "", 5, "+", "EUR", 1, "acc_wallet", 0, 0, 0, 1000, 1000, true, true, true);
        database.writeCategory(0, "Wallet", "Books", "symbol_01", "-", false);
        database.writeMovement(0, "Wallet", "Books", "9", "-", "", "01/02/2024", "10:00 am", "1", "", "", true, false);
        database.writeAutomatic(0, "Rent", 3, 0, 1, true, "Wallet", "Books", 9, "-", "", "c1", "01/02/2024", "01/02/2024");

        new ResetDatabase(activity).executeOnBackground();
        // The reset runs in the background; its toast signals it has finished.
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.message_toast_04), ShadowToast.getTextOfLatestToast());
        assertTrue(database.isTableEmpty("table_movements"));
        assertTrue(database.isTableEmpty("table_automatics"));
        assertFalse(database.existAccount("Wallet"));
        // Exactly the cash account and the two defaults, in that order, remain.
        assertEquals(Arrays.asList(cash, activity.getString(R.string.account_name_01),
                activity.getString(R.string.account_name_02)), database.getListAccounts());
        assertFalse(database.getCategories(cash, "-").isEmpty());
        // The ISO code set before the reset is still the app's code and is applied to the
        // recreated cash account.
        assertEquals("EUR", database.getISOCode());
        assertEquals("EUR", database.getISOCodeFromAccount(cash));
    }
}
