/*
 * Checks when BackupManager.createAutomaticBackup writes today's file. The outcome is driven by
 * SharedPreferences from Functions: the backup period, the per-period markers, the destination and
 * the connection allowed. Each check deletes today's file, runs the backup, and reports whether
 * the file was written. The test then reads the date and place recorded in the preferences, and in
 * the Drive case, the intent the activity started. Setup gives every test the default accounts and
 * categories and no movements.
 */
package mic.app.gastosdiarios_clasico.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.io.File;

import mic.app.gastosdiarios_clasico.LicenceRule;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.google.DriveV3;
import mic.app.gastosdiarios_clasico.utils.Functions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class DeviceBackupsTest {

    @Rule public LicenceRule licence = new LicenceRule();

    private Activity activity;
    private Context context;
    private Database database;
    private Functions functions;
    private SharedPreferences preferences;
    private File folderBackups;
    private String cash;
    private String today;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = activity;
        functions = new Functions(context);
        // The same preferences object the backup reads; the tests edit it to change the schedule.
        preferences = functions.getSharedPreferences();
        folderBackups = new FileManager(context).getFolderBackups();
        today = functions.getDate();
        cash = context.getString(R.string.cash);
        database = new Database(context);
        database.createAccounts(true);
        database.createCategories(cash);
    }

    private void writeMovement(String amount) {
        database.writeMovement(0, cash, "Food", amount, "-", "", today, "10:00 am",
                database.getUniqueDateIdx(today, "10:00 am"), "", "", true, false);
    }

    /**
     * For a today of "15/06/2024" the name is database-2024-06-15.sqlite: substring(3, 5) is the
     * month and substring(0, 2) the day.
     */
    private File todaysBackup() {
        return new File(folderBackups, "database-" + functions.getYearInteger(today) + "-"
                + today.substring(3, 5) + "-" + today.substring(0, 2) + ".sqlite");
    }

    /** As ActivityMain runs it at start: true when a backup file was written. */
    private boolean automaticBackupAtStart() {
        File file = todaysBackup();
        // Deleted first so that exists() reflects only this run.
        file.delete();
        new BackupManager(activity).createAutomaticBackup();
        return file.exists();
    }

    @Test
    public void theAutomaticBackupIsMadeWhenItIsDue() {
        // nothing to back up while there are no movements
        assertFalse(automaticBackupAtStart());
        // With no movements, no file is written and no backup date is recorded.
        assertEquals("", preferences.getString("last_backup_date", ""));

        writeMovement("10");
        assertTrue(automaticBackupAtStart());
        assertEquals(today, preferences.getString("last_backup_date", ""));
        assertEquals(context.getString(R.string.device), preferences.getString("last_backup_place", ""));
        // daily: done for today
        assertFalse(automaticBackupAtStart());

        int week = functions.getWeekInteger(today);
        int month = functions.getMonthInteger(today);
        // Under period 2, the week left by the runs above makes nothing due; storing a different
        // week (the previous one, or 2 in week 1) makes a backup due.
        preferences.edit().putInt("backup_period", 2).apply();
        assertFalse(automaticBackupAtStart());
        preferences.edit().putInt("automatic_backup_weekly", week == 1 ? 2 : week - 1).apply();
        assertTrue(automaticBackupAtStart());

        // Under period 3 the same holds for automatic_backup_monthly, with the previous month or 2
        // in January.
        preferences.edit().putInt("backup_period", 3).apply();
        assertFalse(automaticBackupAtStart());
        preferences.edit().putInt("automatic_backup_monthly", month == 1 ? 2 : month - 1).apply();
        assertTrue(automaticBackupAtStart());

        // Period 0, even with every marker cleared, writes nothing.
        preferences.edit().putInt("backup_period", 0).putString("automatic_backup_daily", "")
                .putInt("automatic_backup_weekly", 0).putInt("automatic_backup_monthly", 0).apply();
        assertFalse(automaticBackupAtStart());
    }

    @Test
    public void anAutomaticBackupToDriveNeedsTheLicenceAndTheConnection() throws Exception {
        writeMovement("10");
        // the device is on mobile data
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        // The active network reports only a cellular transport, so the device is not on Wi-Fi.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), cellular);
        // The destination is set to 2 and cellular use is allowed (connection 1), but no licence
        // has been bought yet.
        preferences.edit().putInt("backup_send_to", 2).putInt("backup_connection", 1).apply();

        assertFalse(automaticBackupAtStart());
        // Without a licence, no file is written and no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        licence.buyLicence();
        // only over Wi-Fi
        preferences.edit().putInt("backup_connection", 0).apply();
        assertFalse(automaticBackupAtStart());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Refused over cellular, the backup records no date.
        assertEquals("", preferences.getString("last_backup_date", ""));

        preferences.edit().putInt("backup_connection", 1).apply();
        // With a licence and cellular allowed, the file is written and DriveV3 is started with
        // drive_action 3 and today's file name in file_drive.
        assertTrue(automaticBackupAtStart());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriveV3.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("drive_action", -1));
        assertEquals(todaysBackup().getName(), intent.getStringExtra("file_drive"));
    }
}
