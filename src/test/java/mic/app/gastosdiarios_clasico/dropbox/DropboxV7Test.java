/*
 * Runs DropboxV7's link, upload, backup list, restore and missing-file paths inside a bare
 * FragmentActivity, against the Dropbox account that BackendRule supplies. The link flag "dropbox"
 * and the stored credential live in the Functions preferences. A test either earns them through
 * ActivityDropboxAuth or writes them directly. Progress is followed through the connection
 * dialog's text that message() reads, and BackendRule.await waits for that text or for screens to
 * appear.
 */
package mic.app.gastosdiarios_clasico.dropbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.dialogs.DialogBackups;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.server.BackendRule;
import mic.app.gastosdiarios_clasico.utils.Functions;

/** Dropbox: link, upload, list and restore through DropboxV7 as FragmentDatabase calls it, against the Dropbox stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DropboxV7Test
{
    @Rule public BackendRule backend = new BackendRule();
    private FragmentActivity activity;
    private SharedPreferences preferences;

    @Before
    public void setUp()
    {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        // Dialogs that inflate AppCompat widgets need an AppCompat theme on the host activity.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        preferences = new Functions(activity).getSharedPreferences();
    }

    @After
    public void tearDown()
    {
        // The result is a static field, so clearing it keeps one test's login from reaching the
        // next.
        AuthActivity.result = null;
    }

    /** The text of the latest progress dialog (dialog_connection). */
    private static String message()
    {
        // Every shown dialog is scanned and the last one with a textMessage wins. The result is an
        // empty string if there is none.
        String message = "";
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.findViewById(R.id.textMessage) != null)
                message = ((TextView) dialog.findViewById(R.id.textMessage)).getText().toString();
        return message;
    }

    private static void awaitMessage(String expected)
    {
        // Matches on a prefix, so text appended after the expected message still counts.
        BackendRule.await(() -> message().startsWith(expected));
    }

    @Test
    public void uploadAsksForTheLinkFirstThenUploads() throws Exception
    {
        File database = File.createTempFile("database", ".sqlite");
        Files.write(database.toPath(), "rows".getBytes());

        // With no link stored, the first call opens ActivityDropboxAuth instead of uploading.
        new DropboxV7(activity).startUploadBackup(database, false);
        BackendRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDropboxAuth.class.getName(), login.getComponent().getClassName());

        // the Dropbox app hands back the account's token
        ActivityController<ActivityDropboxAuth> auth = Robolectric.buildActivity(ActivityDropboxAuth.class, login).setup();
        // The Dropbox app's answer is faked: the backend's token goes in ACCESS_SECRET, next to
        // the app key.
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("UID", "1")
                .putExtra("ACCESS_SECRET", backend.standIn.getDropbox().getToken()).putExtra("CONSUMER_KEY", DropboxV7.APP_KEY);
        // The auth screen reads the result when it resumes, so pause and resume trigger the link.
        auth.pause().resume();
        assertEquals(activity.getString(R.string.message_drive_01),
                ((TextView) auth.get().findViewById(R.id.textMessage)).getText().toString());
        assertEquals(1, preferences.getInt("dropbox", 0));

        // Now that the link is stored, the same call uploads the file.
        new DropboxV7(activity).startUploadBackup(database, false);
        awaitMessage(activity.getString(R.string.message_file_uploaded));

        String path = "/" + activity.getString(R.string.app_name).toLowerCase() + "/database.sqlite";
        // The uploaded bytes are checked at the path built from the lower-cased app name.
        assertArrayEquals("rows".getBytes(), backend.standIn.getDropbox().getEntries().get(path).content);
    }

    @Test
    public void backupIsListedAndRestored() throws Exception
    {
        // The database is closed before its file is read, so the copied bytes are what was
        // written.
        Database database = Screens.lunch();
        database.close();
        byte[] backup = Files.readAllBytes(activity.getDatabasePath("database").toPath());
        backend.standIn.getDropbox().putFile("/" + activity.getString(R.string.app_name) + "/database.sqlite", backup);
        // table_movements is changed after the copy, so the count checked after the restore
        // reflects the backup.
        database.delete("table_movements", "1");
        // Writing the link flag and the credential JSON directly skips the auth screen. commit
        // writes synchronously, so the next DropboxV7 reads them.
        preferences.edit().putInt("dropbox", 1)
                .putString(DropboxV7.DROPBOX_CREDENTIAL, "{\"access_token\":\"" + backend.standIn.getDropbox().getToken() + "\"}").commit();

        new DropboxV7(activity).getBackupList(activity);
        // Waits for a DialogBackups whose view exists, so requireView below cannot fail.
        BackendRule.await(() -> backups() != null);
        ListView list = backups().requireView().findViewById(R.id.listBackups);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        // Waits until the restore confirmation with an OK button is on top.
        BackendRule.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonOk).performClick();

        assertEquals(1, new Database(activity).getCount("table_movements", "rows"));
        assertEquals(activity.getString(R.string.message_information_02), message());
    }

    @Test
    public void aBackupThatIsNotThereIsNotOfferedForRestore() throws Exception
    {
        preferences.edit().putInt("dropbox", 1)
                .putString(DropboxV7.DROPBOX_CREDENTIAL, "{\"access_token\":\"" + backend.standIn.getDropbox().getToken() + "\"}").commit();
        // The temp file's name was never put on Dropbox, so the download finds nothing.
        new DropboxV7(activity).startDownloadBackup(File.createTempFile("gone", ".sqlite"));
        awaitMessage(activity.getString(R.string.message_error_try_again));
        // The error dialog offers no OK button, so no restore confirmation is shown.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
    }

    /**
     * Only a fragment whose view is already created counts; otherwise the result is null, which
     * await treats as not ready.
     */
    private DialogBackups backups()
    {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof DialogBackups && fragment.getView() != null) return (DialogBackups) fragment;
        return null;
    }
}
