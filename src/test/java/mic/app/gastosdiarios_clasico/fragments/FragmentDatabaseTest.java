/*
 * Runs ActivityDatabase, the backup screen, under Robolectric with a backend rule and a licence
 * rule. Before each test, the setup writes currencies, USD, accounts and the cash categories. The
 * helpers add a movement, open the screen, and tap views or list entries in the dialog shown last,
 * idling the main looper after each so queued work runs. The tests cover the automatic backup made
 * on opening, the table details dialog, a backup to the device and the licence check for other
 * places, listing and restoring backups, the automatic backup settings, reset, and the licensed
 * uploads. In the create menu, positions 0 to 4 are device, server, Drive, Dropbox and e-mail, as
 * the picks in these tests show.
 */
package mic.app.gastosdiarios_clasico.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mic.app.gastosdiarios_clasico.Screens.await;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.io.File;

import mic.app.gastosdiarios_clasico.AppController;
import mic.app.gastosdiarios_clasico.LicenceRule;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityDatabase;
import mic.app.gastosdiarios_clasico.dialogs.DialogBackups;
import mic.app.gastosdiarios_clasico.dialogs.DialogLoading;
import mic.app.gastosdiarios_clasico.dropbox.ActivityDropboxAuth;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.google.DriveV3;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.server.BackendRule;
import mic.app.gastosdiarios_clasico.utils.Functions;

import org.junit.Before;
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
public class FragmentDatabaseTest {

    /**
     * buyLicence on the licence rule turns on the licensed paths mid-test, and the backend rule
     * supplies the server URL and its counts.
     */
    @Rule public BackendRule backend = new BackendRule();
    @Rule public LicenceRule licence = new LicenceRule();

    private Context context;
    private Database database;
    private SharedPreferences preferences;
    private File folderBackups;
    private String cash;
    private String today;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        preferences = new Functions(context).getSharedPreferences();
        folderBackups = new FileManager(context).getFolderBackups();
        today = new Functions(context).getDate();
        cash = context.getString(R.string.cash);
        database = new Database(context);
        database.createCurrencies();
        database.setISOCode("USD");
        database.createAccounts(true);
        // Categories are written for the cash account so writeMovement can take its first expense
        // category.
        database.createCategories(cash);
    }

    private void writeMovement(String amount) {
        // Takes the first expense category of cash, so this needs createCategories to have written
        // at least one. Each call builds its date index from today at 10:00 am.
        String category = database.getCategories(cash, "-").get(0);
        database.writeMovement(0, cash, category, amount, "-", "", today, "10:00 am",
                database.getUniqueDateIdx(today, "10:00 am"), "", "", true, false);
    }

    private int movements() {
        return database.getCount("table_movements", "rows");
    }

    private ActivityDatabase open() {
        ActivityDatabase activity = Robolectric.buildActivity(ActivityDatabase.class).setup().get();
        // Idles after setup so the work queued on opening, such as the automatic backup, has run
        // before the test reads the screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps an entry of the list in the dialog shown last. */
    private static void pick(int listId, int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(listId);
        // Taps by position with no row view, passing the position as the item id too.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static void click(ActivityDatabase activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Search on the device: the list of backups the screen shows. */
    private DialogBackups searchOnDevice(ActivityDatabase activity) {
        click(activity, R.id.buttonSearch);
        // Entry 0 of the search dialog searches the device.
        pick(R.id.listBackups, 0);
        DialogBackups[] found = new DialogBackups[1];
        // The backups dialog shows up after a search, so the fragments are polled until it has a
        // Dialog. The one-element array lets the lambda set the result, since captured locals must
        // be effectively final.
        await(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogBackups) found[0] = (DialogBackups) fragment;
            }
            return found[0] != null && found[0].getDialog() != null;
        });
        return found[0];
    }

    private static ModelFileBackup backupAt(DialogBackups dialog, int position) {
        ListView list = dialog.getDialog().findViewById(R.id.listBackups);
        return (ModelFileBackup) list.getAdapter().getItem(position);
    }

    @Test
    public void openingShowsTheLastBackupAndTheDetailsOfTheTables() {
        writeMovement("10");
        writeMovement("20");

        ActivityDatabase activity = open();

        // with movements and no backup today, opening the screen makes the automatic one
        String last = ((TextView) activity.findViewById(R.id.textLastBackup)).getText().toString();
        // Two movements and no backup today, so opening made one, and the last-backup label names
        // the device as its place.
        assertTrue(last, last.startsWith(context.getString(R.string.database_backup_last)));
        assertTrue(last, last.endsWith("(" + context.getString(R.string.device) + ")"));
        assertEquals(context.getString(R.string.daily),
                ((TextView) activity.findViewById(R.id.spinnerBackup)).getText().toString());
        // The connection row stays hidden while no send-to place is chosen.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutConnection).getVisibility());

        click(activity, R.id.buttonDetails);
        Dialog details = ShadowDialog.getLatestDialog();
        // The first row shows the two movements written above; the other cells are compared with
        // the Database counts.
        assertEquals("2", text(details, R.id.database_row_1));
        assertEquals(String.valueOf(database.getCount("table_categories", "rows")),
                text(details, R.id.database_row_2));
        assertEquals("3", text(details, R.id.database_row_5));
        assertEquals(String.valueOf(database.getCount("table_movements", "cols")),
                text(details, R.id.database_col_1));
        assertEquals(context.getString(R.string.database_version) + " 1", text(details, R.id.textVersion));

        // the hidden test mode refuses to fill a database that has movements
        for (int i = 0; i < 3; i++) details.findViewById(R.id.textVersion).performClick();
        assertEquals(context.getString(R.string.message_attention_20),
                text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        assertEquals(2, movements());
    }

    @Test
    public void backupNowOnTheDeviceWritesTheFileAndTheOtherPlacesNeedTheLicence() {
        writeMovement("10");
        ActivityDatabase activity = open();

        click(activity, R.id.buttonCreate);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listBackups);
        // The create menu offers five places.
        assertEquals(5, options.getAdapter().getCount());
        pick(R.id.listBackups, 0);

        File file = new File(folderBackups, "database.sqlite");
        assertTrue(file.exists());
        // The copy has the same byte length as the live database file.
        assertEquals(context.getDatabasePath("database").length(), file.length());
        Dialog information = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.message_information_04), text(information, R.id.textLine1));
        assertEquals(file.toString(), text(information, R.id.textLine2));

        // Drive without the licence: the licence dialog, nothing started
        click(activity, R.id.buttonCreate);
        // Entry 2 is Drive. Without the licence only the licence dialog (with textBenefits)
        // appears, and no activity is started.
        pick(R.id.listBackups, 2);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textBenefits));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void twoBackupsAreListedNewestFirst() throws Exception {
        writeMovement("10");
        ActivityDatabase activity = open();
        click(activity, R.id.buttonCreate);
        pick(R.id.listBackups, 0);
        // Two files are present: the automatic backup made on opening and the database.sqlite just
        // written.
        File[] files = folderBackups.listFiles();
        assertEquals(2, files.length);
        File user = new File(folderBackups, "database.sqlite");
        for (File file : files) {
            // database.sqlite gets the larger timestamp, so it must come first in a list sorted
            // newest first.
            file.setLastModified(file.equals(user) ? 1_700_000_000_000L : 1_600_000_000_000L);
        }
        // a file that is no backup is not listed
        assertTrue(new File(folderBackups, "notes.txt").createNewFile());

        DialogBackups dialog = searchOnDevice(activity);

        ListView list = dialog.getDialog().findViewById(R.id.listBackups);
        // notes.txt is in the folder but not among the two listed entries.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("database.sqlite", backupAt(dialog, 0).getFileName());
        assertTrue(backupAt(dialog, 1).getFileName().startsWith("database-"));
    }

    @Test
    public void aPickedBackupIsRestoredAfterTheConfirmation() throws Exception {
        writeMovement("10");
        writeMovement("20");
        ActivityDatabase activity = open();
        // after the automatic backup of the opening: one movement more, one less
        writeMovement("30");
        database.delete("table_movements", "amount=10");
        // An empty file with a backup-like name, listed next to the automatic backup.
        assertTrue(new File(folderBackups, "database.string").createNewFile());

        DialogBackups dialog = searchOnDevice(activity);
        // Which of the two entries is the automatic backup depends on the order, so it is picked
        // by its "database-" prefix.
        int automatic = backupAt(dialog, 0).getFileName().startsWith("database-") ? 0 : 1;
        ((ListView) dialog.getDialog().findViewById(R.id.listBackups)).performItemClick(null, automatic, automatic);
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.message_question_04), text(confirm, R.id.textBody));
        clickInDialog(R.id.buttonOk);

        assertEquals(context.getString(R.string.message_information_02),
                text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        // the movements of that moment: 10 and 20, not 30
        assertEquals(2, movements());
        // After the restore the expenses are 10 + 20 = 30, and one of them is the 10 that had been
        // deleted.
        assertEquals(30.0, database.getSum("-", ""), 0.001);
        assertEquals(10.0, database.getSum("-", "amount=10"), 0.001);

        // the list also shows database.string, which is no database file: the code refuses it
        dialog = searchOnDevice(activity);
        int string = -1;
        // Only two entries are listed, the automatic backup and database.string, so the search
        // stops at index 2.
        for (int i = 0; i < 2; i++) if (backupAt(dialog, i).getFileName().equals("database.string")) string = i;
        ((ListView) dialog.getDialog().findViewById(R.id.listBackups)).performItemClick(null, string, string);
        ShadowLooper.idleMainLooper();
        clickInDialog(R.id.buttonOk);
        assertEquals(context.getString(R.string.message_attention_04),
                text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        // The refused restore leaves the two restored movements.
        assertEquals(2, movements());
    }

    @Test
    public void theAutomaticBackupSettingsAreStoredAndTheRowsFollowThem() throws Exception {
        ActivityDatabase activity = open();
        // Marks today's daily backup as done, so the test can see the period change clear the
        // mark.
        preferences.edit().putString("automatic_backup_daily", today).apply();

        click(activity, R.id.spinnerBackup);
        pick(R.id.listView, 2);
        // Entry 2 is weekly. Changing the period clears the daily mark and sets the monthly value
        // to 0. The -1 defaults make sure these values were written.
        assertEquals(2, preferences.getInt("backup_period", -1));
        assertEquals("", preferences.getString("automatic_backup_daily", null));
        assertEquals(0, preferences.getInt("automatic_backup_monthly", -1));
        assertEquals(context.getString(R.string.weekly),
                ((TextView) activity.findViewById(R.id.spinnerBackup)).getText().toString());

        // Drive without the licence is refused
        click(activity, R.id.spinnerSendTo);
        pick(R.id.listView, 2);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textBenefits));
        // Drive was refused without the licence, so backup_send_to keeps its default 0.
        assertEquals(0, preferences.getInt("backup_send_to", 0));

        // with the licence, Dropbox needs a linked account first
        licence.buyLicence();
        click(activity, R.id.spinnerSendTo);
        pick(R.id.listView, 3);
        // With the licence but no linked Dropbox account, the choice is refused and a message asks
        // for a manual backup first.
        assertEquals(context.getString(R.string.manual_backup_required_01),
                text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        assertEquals(0, preferences.getInt("backup_send_to", 0));
        // Setting the dropbox preference to 1 is enough for the next choice of Dropbox to be
        // stored.
        preferences.edit().putInt("dropbox", 1).apply();
        click(activity, R.id.spinnerSendTo);
        pick(R.id.listView, 3);
        assertEquals(3, preferences.getInt("backup_send_to", 0));
        // A send-to place other than 0 shows the connection row.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutConnection).getVisibility());

        click(activity, R.id.spinnerConnection);
        pick(R.id.listView, 1);
        assertEquals(1, preferences.getInt("backup_connection", 0));
        assertEquals(context.getString(R.string.database_backup_connection_02),
                ((TextView) activity.findViewById(R.id.spinnerConnection)).getText().toString());

        click(activity, R.id.spinnerBackup);
        pick(R.id.listView, 0);
        assertEquals(0, preferences.getInt("backup_period", -1));
        // Period 0 hides both the send-to row and the connection row.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutSendTo).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutConnection).getVisibility());
    }

    @Test
    public void resetAfterTheConfirmationEmptiesTheDataAndWritesTheDefaults() {
        writeMovement("10");
        database.writeAccount(0, "Wallet", "", 0, "+", "USD", 1, "", 0, 0, 0, 0, 0, true, true, false);
        ActivityDatabase activity = open();

        click(activity, R.id.buttonReset);
        // Cancel leaves the data as it was.
        clickInDialog(R.id.buttonCancel);
        assertEquals(1, movements());

        click(activity, R.id.buttonReset);
        clickInDialog(R.id.buttonOk);
        // Reset finishes on its own schedule and shows a toast at the end, so the test polls for
        // the toast.
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(context.getString(R.string.message_toast_04), ShadowToast.getTextOfLatestToast());
        assertEquals(0, movements());
        assertFalse(database.existAccount("Wallet"));
        // The reset removes Wallet and writes the default cash account and its categories again.
        assertTrue(database.existAccount(cash));
        assertFalse(database.getCategories(cash, "-").isEmpty());
    }

    /** The message of the loading dialog shown last. */
    private static String loadingMessage(ActivityDatabase activity) {
        String message = "";
        // If several loading dialogs have a view, the last one's message is returned; with none,
        // the result is empty.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogLoading && fragment.getView() != null) {
                message = ((TextView) fragment.getView().findViewById(R.id.textMessage)).getText().toString();
            }
        }
        return message;
    }

    @Test
    public void theOtherPlacesReachTheirServicesOnceLicensed() throws Exception {
        writeMovement("10");
        licence.buyLicence();
        // The backend URL is set as a system property before opening, so the screen talks to the
        // backend rule's server.
        System.setProperty(AppController.BACKEND_URL, backend.standIn.baseUrl());
        ActivityDatabase activity = open();
        BackendRule.online(activity);

        // the server with no e-mail stored: Google sign-in first (the host's answer handed in), then the upload
        click(activity, R.id.buttonCreate);
        pick(R.id.listBackups, 1);
        // Entry 1 is the server. With no e-mail stored, a Google sign-in activity is started for a
        // result first. The test answers it with an account and a success status in the extras.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("ana@example.com", "com.google"));
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        // The create button is enabled again once the upload is done. By then the signed-in
        // address is stored and the server holds one backup for it.
        await(() -> activity.findViewById(R.id.buttonCreate).isEnabled());
        assertEquals("ana@example.com", preferences.getString("backup_email", ""));
        assertEquals(1, backend.standIn.countBackups("ana@example.com"));

        // the e-mail button only changes the address: nothing is sent
        click(activity, R.id.buttonEmail);
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        account = GoogleSignInAccount.fromAccount(new Account("bob@example.com", "com.google"));
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        await(() -> activity.findViewById(R.id.buttonCreate).isEnabled());
        assertEquals("bob@example.com", preferences.getString("backup_email", ""));
        // The e-mail button stores the new address but uploads nothing, so the server holds no
        // backup for it.
        assertEquals(0, backend.standIn.countBackups("bob@example.com"));

        // e-mail to the stored address: a copy of the database as the attachment
        click(activity, R.id.buttonCreate);
        pick(R.id.listBackups, 4);
        await(() -> context.getString(R.string.message_email_sent).equals(loadingMessage(activity)));
        // The e-mail goes to the stored address, and its attachment is a copy of the database
        // file, compared by length.
        File attachment = new File(new File(backend.standIn.getMailFolder(), "1"), "database.sqlite");
        assertEquals(context.getDatabasePath("database").length(), attachment.length());

        // Drive and Dropbox (not linked yet) open their screens
        click(activity, R.id.buttonCreate);
        pick(R.id.listBackups, 2);
        Intent drive = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriveV3.class.getName(), drive.getComponent().getClassName());
        // Drive is started with drive_action 0.
        assertEquals(0, drive.getIntExtra("drive_action", -1));
        click(activity, R.id.buttonCreate);
        pick(R.id.listBackups, 3);
        // No Dropbox account is linked in this test, so the Dropbox auth screen is started. It may
        // start later, so the test polls for it.
        await(() -> ActivityDropboxAuth.class.getName().equals(shadowOf(activity).peekNextStartedActivity().getComponent().getClassName()));
    }
}
