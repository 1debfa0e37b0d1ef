package mic.app.gastosdiarios_clasico.files;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

import mic.app.gastosdiarios_clasico.R;

/**
 * The app's folders: backups and temporary files live in the app's own external files folder (the
 * internal files folder when there is no external storage), so they need no storage permission;
 * saved photos go to Pictures/<app name>. Each folder is created when it is asked for.
 */
public class FileManager {

    private static final String TAG = "FILE_MANAGER";
    private static final String FOLDER_BACKUPS = "backups";
    private static final String FOLDER_TEMPORARY = "temporary";
    // Newest backups kept whatever their type; older automatic backups are deleted
    private static final int BACKUPS_KEPT = 8;

    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    private File getFolderApp() {
        File folder = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage isn't available.
        return folder != null ? folder : context.getFilesDir();
    }

    private File getFolder(File folder) {
        // A failure is only logged; the folder is still returned, so a later write into it fails
        // instead.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "can't create " + folder.getAbsolutePath());
        }
        return folder;
    }

    public File getFolderBackups() {
        return getFolder(new File(getFolderApp(), FOLDER_BACKUPS));
    }

    public File getFolderTemporary() {
        return getFolder(new File(getFolderApp(), FOLDER_TEMPORARY));
    }

    public File getFolderPictures() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return getFolder(new File(pictures, context.getString(R.string.app_name)));
    }

    /**
     * The same folder as getFolderPictures, as the relative path MediaStore stores.
     */
    public String getPathFolderPictures() {
        return Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.app_name);
    }

    /**
     * Newest first; files changed in the same moment are ordered by name, the greater first, so
     * dated backups keep their date order. Null stays null.
     */
    public File[] sortFilesByDate(File[] files) {
        if (files == null) return null;
        // Sorts a copy so the caller's array keeps its order.
        File[] sorted = files.clone();
        Arrays.sort(sorted, FileManager::compareFiles);
        return sorted;
    }

    public static int compareFiles(File file1, File file2) {
        int result = Long.compare(file2.lastModified(), file1.lastModified());
        // Same-moment files compare by name in reverse; a later date in a dated name sorts
        // greater, so it comes first.
        return result != 0 ? result : file2.getName().compareTo(file1.getName());
    }

    private static boolean isBackup(String name) {
        return name.endsWith(".sqlite") || name.equals("database.string");
    }

    /**
     * Backups that older versions kept in the public folder named after the app are moved into the
     * backups folder, unless a file of the same name is already there.
     */
    public void moveToAuthorizedFolders() {
        File folderOld = new File(Environment.getExternalStorageDirectory(),
                context.getString(R.string.app_folder_old));
        File[] files = folderOld.listFiles();
        // listFiles gives null when the folder is missing or can't be read; there is then nothing
        // to move.
        if (files == null) return;
        File folderBackups = getFolderBackups();
        for (File file : files) {
            if (file.isFile() && isBackup(file.getName())) {
                File target = new File(folderBackups, file.getName());
                // An existing backup of the same name is left alone, and the old copy then stays
                // where it was.
                if (!target.exists() && !file.renameTo(target)) {
                    Log.e(TAG, "can't move " + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Keeps the newest backups and deletes the automatic ones (database-yyyy-mm-dd.sqlite) past
     * them; the user's own backups are never deleted.
     */
    public void cleanFolderBackups() {
        File[] files = sortFilesByDate(getFolderBackups().listFiles());
        if (files == null) return;
        // Index starts past the newest backups of any type, so a user backup among them still
        // takes one of the kept places. With 10 files, only the two oldest are checked.
        for (int i = BACKUPS_KEPT; i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isFile() && name.matches("database-\\d{4}-\\d{2}-\\d{2}\\.sqlite")) {
                Log.i(TAG, "deleting old backup " + name);
                files[i].delete();
            }
        }
    }

    public void cleanFolderTemporary() {
        File[] files = getFolderTemporary().listFiles();
        if (files == null) return;
        for (File file : files) {
            // Only plain files are deleted; subfolders stay.
            if (file.isFile()) file.delete();
        }
    }
}
