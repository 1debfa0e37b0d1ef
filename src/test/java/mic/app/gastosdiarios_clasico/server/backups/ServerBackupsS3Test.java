/*
 * Drives ServerBackupsS3 through sendRequest the way the Database screen does, against the backend
 * that BackendRule provides. Request type 0 uploads a backup. Type 2 opens a list dialog from
 * which one backup is restored or all are deleted. setUp stores the backup e-mail that backups are
 * counted under. request waits for the end callback, and loadingMessage reads the text of any
 * DialogLoading fragment to see what the screen reported.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.dialogs.DialogLoading;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.server.BackendRule;
import mic.app.gastosdiarios_clasico.utils.Functions;

/** The server backups of the Database screen, through ServerBackupsS3 as FragmentDatabase calls it. */
@RunWith(RobolectricTestRunner.class)
public class ServerBackupsS3Test
{
    /**
     * Supplies the backend for the test; backend.standIn counts the backups kept for an e-mail.
     */
    @Rule public BackendRule backend = new BackendRule();
    private FragmentActivity activity;
    private Database database;
    private String cash;

    @Before
    public void setUp()
    {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        // Gives the activity an AppCompat theme, which AppCompat widgets and dialogs require.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        // commit writes synchronously, so the e-mail is stored before any request reads it.
        new Functions(activity).getSharedPreferences().edit().putString("backup_email", "ana@example.com").commit();
        database = new Database(activity);
        cash = activity.getString(R.string.cash);
        database.createCategories(cash);
        database.createAccounts(true);
    }

    private void addMovement(String detail)
    {
        database.writeMovement(0, cash, "Food", "12.5", "-", detail, "05/03/2024", "10:15 am",
                "20240305101500", "", "", true, false);
    }

    private int movements()
    {
        // A new Database instance reads the count as it stands after the restore.
        return new Database(activity).getCount("table_movements", "rows");
    }

    /** Runs a request and waits for the screen's end callback. */
    private void request(int type)
    {
        AtomicInteger ends = new AtomicInteger();
        new ServerBackupsS3(activity, activity.getSupportFragmentManager()).sendRequest(type, ends::incrementAndGet);
        // Blocks until the end callback has run exactly once.
        BackendRule.await(() -> ends.get() == 1);
    }

    private String loadingMessage()
    {
        // Stays null when no DialogLoading is showing; if several are showing, the last one found
        // wins.
        String message = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof DialogLoading)
                message = ((TextView) fragment.requireView().findViewById(R.id.textMessage)).getText().toString();
        return message;
    }

    @Test
    public void backupsAreUploadedListedRestoredAndDeleted()
    {
        // Marks the host as having internet access; the second test leaves this out.
        BackendRule.online(activity);
        addMovement("lunch");
        request(0);
        assertEquals(activity.getString(R.string.message_saved_backup), loadingMessage());
        addMovement("dinner");
        request(0);
        // Two uploads, one with one movement and one with two, leave two backups on the server.
        assertEquals(2, backend.standIn.countBackups("ana@example.com"));

        // The condition "1" matches every row, which empties the movements table so the restore's
        // effect can be counted.
        database.delete("table_movements", "1");
        request(2);
        Dialog backups = ShadowDialog.getLatestDialog();
        ListView list = backups.findViewById(R.id.listBackups);
        assertEquals(2, list.getAdapter().getCount());

        // the first backup holds one movement
        shadowOf(list).performItemClick(0);
        // Confirms the restore of the chosen backup in the dialog that the item click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        BackendRule.await(() -> movements() == 1);
        // Runs the pending main-thread work so the loading dialog shows its final message.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.message_information_02), loadingMessage());

        request(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDeleteAll).performClick();
        // Confirms the delete-all request before the test waits for the server to hold no backups.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        BackendRule.await(() -> backend.standIn.countBackups("ana@example.com") == 0);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.message_deleted_backups), loadingMessage());

        request(2);
        // With no backups left, listing them shows message_dropbox_05 instead of the list.
        assertEquals(activity.getString(R.string.message_dropbox_05), loadingMessage());
    }

    @Test
    public void withoutNetworkTheScreenSaysSo()
    {
        // no BackendRule.online: the host reports no network that reaches the internet
        new ServerBackupsS3(activity, activity.getSupportFragmentManager()).sendRequest(0, () -> { });

        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.textLine1);
        assertEquals(activity.getString(R.string.message_not_network), text.getText().toString());
        // Nothing was uploaded, since the request stopped at the network check.
        assertEquals(0, backend.standIn.countBackups("ana@example.com"));
    }
}
