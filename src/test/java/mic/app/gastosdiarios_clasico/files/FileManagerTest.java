/*
 * Starting the main activity should tidy the app's storage, and this test checks that. It plants
 * two backups and a note in the old app folder, eleven dated backups plus two user-named ones in
 * the backup folder, and a stray photo in the temporary folder. It then expects the dated backups
 * to be moved in and cut to the eight newest, the user-named ones kept, the note left behind and
 * the temporary folder emptied.
 */
package mic.app.gastosdiarios_clasico.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Test
    public void startUpMovesOldBackupsInKeepsTheEightNewestAndEmptiesTheTemporaryFolder() throws IOException, InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        FileManager fileManager = new FileManager(context);
        File old = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder_old));
        // mkdirs returns false if the folder already exists, so this also proves the old folder
        // starts absent.
        assertTrue(old.mkdirs());
        // Created now, this file's last-modified time is later than every fixed stamp set below,
        // so once moved it counts as the newest automatic backup.
        assertTrue(new File(old, "database-2024-01-10.sqlite").createNewFile());
        assertTrue(new File(old, "notes.txt").createNewFile());
        // ten automatic backups and the user's own, oldest of all
        File backups = fileManager.getFolderBackups();
        // Ten dated backups one day apart, from base plus one day up to base plus ten days; the
        // ones stamped day 1, 2 and 3 are the oldest.
        for (int day = 1; day <= 10; day++) {
            File file = new File(backups, String.format("database-2020-01-%02d.sqlite", day));
            assertTrue(file.createNewFile());
            // 86_400_000 ms is one day, so day 10 gets base + 864_000_000 and is the newest of the
            // ten.
            file.setLastModified(1_600_000_000_000L + day * 86_400_000L);
        }
        File user = new File(backups, "database.sqlite");
        assertTrue(user.createNewFile());
        // The user's backup is stamped older than every automatic one, so an oldest-first trim
        // that counted it would delete it first.
        user.setLastModified(1_500_000_000_000L);
        File named = new File(backups, "before the move.sqlite");
        assertTrue(named.createNewFile());
        named.setLastModified(1_500_000_000_000L);
        File temp = new File(fileManager.getFolderTemporary(), "photo.jpg");
        assertTrue(temp.createNewFile());

        // setup() drives the activity through create, start and resume, which triggers the storage
        // work checked below.
        Robolectric.buildActivity(ActivityMain.class).setup();
        // Waits for the photo to disappear instead of assuming setup has finished the clean-up.
        Screens.await(() -> !temp.exists());

        assertArrayEquals(new String[0], fileManager.getFolderTemporary().list());
        // the moved one is the newest; the user's own are never deleted
        String[] names = backups.list();
        // File.list gives no order, so the names are sorted before comparing.
        Arrays.sort(names);
        // Eight dated backups remain: 04 to 10 and the moved one, so 01 to 03 were dropped; the
        // two user-named files survive.
        assertArrayEquals(new String[]{"before the move.sqlite", "database-2020-01-04.sqlite", "database-2020-01-05.sqlite",
                "database-2020-01-06.sqlite", "database-2020-01-07.sqlite", "database-2020-01-08.sqlite",
                "database-2020-01-09.sqlite", "database-2020-01-10.sqlite", "database-2024-01-10.sqlite",
                "database.sqlite"}, names);
        // Only the dated backup leaves the old folder; the text file stays.
        assertArrayEquals(new String[]{"notes.txt"}, old.list());
    }
}
