/*
 * Runs DriveV3 with each action its callers use (upload, list and restore, automatic upload)
 * against the Drive server that BackendRule provides. Every run answers the Google sign-in request
 * with a fixed account. The test then polls until a message shows or the server's file list
 * reaches the expected state. The checks cover folder creation and file replacement, restoring a
 * listed backup, renaming a folder that has the old name, and pruning old automatic backups.
 */
package mic.app.gastosdiarios_clasico.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.server.BackendRule;
import standin.server.DriveStandIn;

/** Google Drive backups (DriveV3 as FragmentDatabase and BackupManager start it) against the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleAuthUtil.class, instrumentedPackages = "com.google.android.gms.auth")
public class DriveV3Test
{
    @Rule public BackendRule backend = new BackendRule();
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts DriveV3 with its callers' extras and answers the Google sign-in as the host would. */
    private DriveV3 start(int action, String name, File file)
    {
        // drive_action picks the operation. The file name and path are added only when a file is
        // given, because listing takes neither.
        Intent intent = new Intent().putExtra("drive_action", action);
        if (file != null) intent.putExtra("file_drive", name).putExtra("file_path", file.getAbsolutePath());
        DriveV3 activity = Robolectric.buildActivity(DriveV3.class, intent).setup().get();
        // Setup makes the activity start sign-in for a result. The test answers with RESULT_OK and
        // puts the account and a success status in the reply's extras.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("ana@example.com", "com.google"));
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        return activity;
    }

    private static void awaitMessage(Activity activity, TextView text, int message)
    {
        String expected = activity.getString(message);
        // The work runs off the main thread, so the message text is polled until it matches.
        BackendRule.await(() -> text.getText().toString().equals(expected));
    }

    private List<String> names()
    {
        List<String> names = new ArrayList<>();
        for (DriveStandIn.DriveFile file : backend.standIn.getDrive().getFiles()) names.add(file.name);
        return names;
    }

    private DriveStandIn.DriveFile appFolder()
    {
        // Creates the app-named folder under root. The returned entry's id serves as the parent of
        // the backups placed there.
        return backend.standIn.getDrive().put(context.getString(R.string.app_name), DriveStandIn.FOLDER, "root", null);
    }

    @Test
    public void backupNowMakesTheFolderAndReplacesTheFile() throws Exception
    {
        File database = File.createTempFile("backup", ".sqlite");
        // Two uploads with different content must end with one backup file holding the second
        // content, not two files.
        for (String content : new String[]{"first", "second"})
        {
            Files.write(database.toPath(), content.getBytes());
            DriveV3 activity = start(DriveV3.UPLOAD_FILE, "database.sqlite", database);
            awaitMessage(activity, activity.findViewById(R.id.textMessage), R.string.message_file_uploaded);
        }
        // A local file that is gone replaces nothing: the backup on Drive stays.
        DriveV3 missing = start(DriveV3.UPLOAD_FILE, "database.sqlite", new File(database.getPath() + ".gone"));
        awaitMessage(missing, missing.findViewById(R.id.textMessage), R.string.message_file_uploaded);

        assertEquals(List.of(context.getString(R.string.app_name), "database.sqlite"), names());
        // Index 0 is the folder, so index 1 is the backup file.
        assertArrayEquals("second".getBytes(), backend.standIn.getDrive().getFiles().get(1).content);
    }

    @Test
    public void backupIsListedAndRestored() throws Exception
    {
        Database database = Screens.lunch();
        database.close();
        // The database is closed first so the bytes read are the complete file. Those bytes become
        // the backup inside the app folder.
        byte[] backup = Files.readAllBytes(context.getDatabasePath("database").toPath());
        backend.standIn.getDrive().put("database.sqlite", "text/plain", appFolder().id, backup);
        // Emptying the local movements means the count of one after the restore can only come from
        // the backup.
        database.delete("table_movements", "1");

        DriveV3 activity = start(DriveV3.GET_FILE_LIST, null, null);
        BackendRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listBackups) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listBackups);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        BackendRule.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        assertEquals(1, new Database(context).getCount("table_movements", "rows"));
        Dialog information = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.message_information_02),
                ((TextView) information.findViewById(R.id.textLine1)).getText().toString());
    }

    @Test
    public void folderWithTheOldNameIsRenamed()
    {
        // Only a folder with the old name exists. Listing renames it to the app name, shows
        // message_drive_10, and leaves that single entry.
        backend.standIn.getDrive().put(context.getString(R.string.app_folder_old), DriveStandIn.FOLDER, "root", null);

        DriveV3 activity = start(DriveV3.GET_FILE_LIST, null, null);
        awaitMessage(activity, activity.findViewById(R.id.textMessage), R.string.message_drive_10);

        assertEquals(List.of(context.getString(R.string.app_name)), names());
    }

    @Test
    public void automaticUploadKeepsTheNewestEightAutomaticBackups() throws Exception
    {
        String folder = appFolder().id;
        // Nine automatic backups, named by day, are placed in the app folder. With the folder that
        // makes ten entries before the upload.
        for (int day = 1; day <= 9; day++)
            backend.standIn.getDrive().put("database-2024-01-0" + day + ".sqlite", "text/plain", folder, new byte[]{1});
        File automatic = File.createTempFile("database", ".sqlite");

        DriveV3 activity = start(DriveV3.UPLOAD_AUTOMATIC_BACKUP, "database-2024-02-01.sqlite", automatic);
        // Pruning finishes after the upload, so the wait covers both the activity finishing and
        // the oldest backup disappearing.
        BackendRule.await(() -> activity.isFinishing() && !names().contains("database-2024-01-01.sqlite"));

        assertTrue(names().contains("database-2024-02-01.sqlite"));
        assertTrue(names().contains("database-2024-01-02.sqlite"));
        // Ten entries remain: the folder, the eight newer earlier backups and the new upload,
        // since one was added and the oldest removed.
        assertEquals(10, names().size());
    }
}
