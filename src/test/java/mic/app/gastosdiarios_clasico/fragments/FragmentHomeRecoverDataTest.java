/*
 * Checks that the main screen offers to restore data when table_movements is empty but files exist
 * in the backup folder, and that accepting restores the newest backup that is a database copy. Two
 * copies of the live database are taken, one after one expense and one after a second. A file that
 * is not a database is added as the newest entry, and modification times fix the order. The
 * movements are then wiped before ActivityMain starts and shows the home fragment.
 */
package mic.app.gastosdiarios_clasico.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.io.File;

import mic.app.gastosdiarios_clasico.LicenceRule;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.server.BackendRule;
import mic.app.gastosdiarios_clasico.utils.Functions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeRecoverDataTest {

    @Rule public BackendRule backend = new BackendRule();
    @Rule public LicenceRule licence = new LicenceRule();

    /**
     * Home offers to recover the data when the movements are gone and device backups exist; OK
     * restores the newest backup that is a database file.
     */
    @Test
    public void homeOffersTheNewestDeviceBackupWhenTheMovementsAreGone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BackupManager backupManager = new BackupManager(activity);
        File folder = new FileManager(context).getFolderBackups();
        File live = context.getDatabasePath("database");
        Database database = new Database(context);
        String cash = context.getString(R.string.cash);
        String today = new Functions(context).getDate();
        database.createAccounts(true);

        // The older copy holds only this expense of 10; the newer one, taken after the expense of
        // 20, holds both.
        database.writeMovement(0, cash, "Food", "10", "-", "", today, "10:00 am", "1", "", "", true, false);
        File older = new File(folder, "database-2020-01-01.sqlite");
        assertTrue(backupManager.copyFile(live, older));
        database.writeMovement(0, cash, "Food", "20", "-", "", today, "10:00 am", "2", "", "", true, false);
        File newer = new File(folder, "database-2020-01-02.sqlite");
        assertTrue(backupManager.copyFile(live, newer));
        // newest of all, but no database file: home leaves it out
        File string = new File(folder, "database.string");
        assertTrue(string.createNewFile());
        // File times, not names, set the order: older, then newer, then the non-database file as
        // the newest of all.
        older.setLastModified(1_600_000_000_000L);
        newer.setLastModified(1_650_000_000_000L);
        string.setLastModified(1_700_000_000_000L);
        // Emptying the movements is what makes home offer the recovery.
        database.resetTable("table_movements");

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        BackendRule.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentHome);
        Dialog offer = null;
        // The offer is found as a showing dialog that has checkDontShow; if several match, the
        // last one in the shown list is kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.checkDontShow) != null) offer = dialog;
        }
        assertNotNull(offer);
        offer.findViewById(R.id.buttonOk).performClick();
        // Idling the main looper lets the restore and its toast run before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(context.getString(R.string.message_information_02), ShadowToast.getTextOfLatestToast());
        // A sum of 30 means the newer copy (10 + 20) was restored, not the older one with 10
        // alone, and not the non-database file.
        assertEquals(30.0, database.getSum("-", ""), 0.001);
    }
}
