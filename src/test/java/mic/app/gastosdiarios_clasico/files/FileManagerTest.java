package mic.app.gastosdiarios_clasico.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Test
    public void startUpKeepsTheEightNewestBackupsAndEveryUserBackup() throws IOException {
        FileManager fileManager = new FileManager(RuntimeEnvironment.getApplication());
        File folder = fileManager.getFolderBackups();
        assertTrue(folder.isDirectory() && folder.canWrite());
        long time = 1_700_000_000_000L;
        File user = new File(folder, "database.sqlite");
        user.createNewFile();
        user.setLastModified(time);
        for (int day = 10; day <= 21; day++) {
            File file = new File(folder, "database-2024-01-" + day + ".sqlite");
            file.createNewFile();
            file.setLastModified(time + day * 86_400_000L);
        }
        File temp = new File(fileManager.getFolderTemporary(), "photo.jpg");
        temp.createNewFile();

        fileManager.cleanFolderBackups();
        fileManager.cleanFolderTemporary();

        String[] names = folder.list();
        Arrays.sort(names);
        assertArrayEquals(new String[]{"database-2024-01-14.sqlite", "database-2024-01-15.sqlite",
                "database-2024-01-16.sqlite", "database-2024-01-17.sqlite", "database-2024-01-18.sqlite",
                "database-2024-01-19.sqlite", "database-2024-01-20.sqlite", "database-2024-01-21.sqlite",
                "database.sqlite"}, names);
        assertEquals("database-2024-01-21.sqlite", fileManager.sortFilesByDate(folder.listFiles())[0].getName());
        assertEquals(0, fileManager.getFolderTemporary().list().length);
    }
}
