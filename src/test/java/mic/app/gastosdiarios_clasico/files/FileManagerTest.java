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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Test
    public void startUpMovesTheOldFolderBackupsInAndEmptiesTheTemporaryFolder() throws IOException, InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        FileManager fileManager = new FileManager(context);
        File old = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder_old));
        assertTrue(old.mkdirs());
        assertTrue(new File(old, "database-2024-01-10.sqlite").createNewFile());
        assertTrue(new File(old, "notes.txt").createNewFile());
        File temp = new File(fileManager.getFolderTemporary(), "photo.jpg");
        assertTrue(temp.createNewFile());

        Robolectric.buildActivity(ActivityMain.class).setup();
        long end = System.currentTimeMillis() + 20000;
        while (temp.exists() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertArrayEquals(new String[0], fileManager.getFolderTemporary().list());
        assertArrayEquals(new String[]{"database-2024-01-10.sqlite"}, fileManager.getFolderBackups().list());
        assertArrayEquals(new String[]{"notes.txt"}, old.list());
    }
}
