/*
 * Checks a device backup round trip on a Robolectric activity. It seeds the default accounts and
 * one cash expense, then writes a named backup and the automatic daily one. It then changes the
 * data and restores the named file. The final checks run against both the open Database and a
 * fresh one, so each must see the restored rows and neither may see the account added after the
 * backup.
 */
package mic.app.gastosdiarios_clasico.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

    @Test
    public void deviceBackupIsRestoredOverLaterChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Database database = new Database(activity);
        String cash = activity.getString(R.string.cash);
        database.createAccounts(true);
        database.writeMovement(0, cash, "Food", "12.5", "-", "lunch", "05/03/2024", "10:15 am",
                "20240305101500", "", "", true, false);
        BackupManager backupManager = new BackupManager(activity);

        // The first element of the result array is a status word, and "success" is what a written
        // backup reports here.
        String[] result = backupManager.createBackupOnDevice("database.sqlite");
        assertEquals("success", result[0]);
        // The automatic daily backup of today is written once, beside the user's
        backupManager.createAutomaticBackup();
        backupManager.createAutomaticBackup();
        List<ModelFileBackup> list = backupManager.createListBackups(true);
        // Two files are listed: the named backup and a single automatic one, so the second
        // automatic call added no file.
        assertEquals(2, list.size());

        // An empty where clause is passed to delete, so the count of 1 checked later can only come
        // from the restore bringing the lunch row back.
        database.delete("table_movements", "");
        database.writeAccount(0, "Later", "", 0, "+", "USD", 1, "acc_cash", 0, 0, 0, 0, 0, true, true, false);

        assertTrue(backupManager.restoreBackup("database.sqlite"));
        // restoreBackup answers false for "notes.txt", and the checks below still see the data
        // left by the first restore.
        assertFalse(backupManager.restoreBackup("notes.txt"));

        for (Database db : new Database[]{database, new Database(activity)}) {
            assertEquals(1, db.getCount("table_movements", "rows"));
            assertFalse(db.existAccount("Later"));
            // 12.5 is the sum of expenses ("-") on the cash account, which is the single lunch
            // movement held in the backup.
            assertEquals(12.5, db.getSum("-", "account='" + cash + "'"), 0);
        }
    }
}
