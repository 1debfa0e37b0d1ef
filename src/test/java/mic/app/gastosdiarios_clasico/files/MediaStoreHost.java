package mic.app.gastosdiarios_clasico.files;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's media provider (authority "media"), which Robolectric lacks: an image
 * row is a file under external storage at its RELATIVE_PATH and DISPLAY_NAME; insert adds a row,
 * query(row) gives its _data path, openFile opens its file.
 */
public class MediaStoreHost extends ContentProvider {

    /**
     * A row's id is its 1-based position here; rows are never removed, so ids stay valid.
     */
    private final List<File> rows = new ArrayList<>();

    /** Registers the stand-in, as the device has it. */
    public static MediaStoreHost install() {
        return Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // the shared storage root, where Robolectric puts the public folders
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile();
        File folder = new File(root, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        rows.add(new File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
        // The id is the size after adding, so the first insert gets 1.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
    }

    private File file(Uri uri) throws FileNotFoundException {
        int row = (int) ContentUris.parseId(uri);
        // Ids outside 1 to size fail the same way as a missing file.
        if (row < 1 || row > rows.size()) throw new FileNotFoundException(uri.toString());
        return rows.get(row - 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor has only the DATA column, whatever projection is asked for.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        try {
            cursor.addRow(new Object[]{file(uri).getAbsolutePath()});
        } catch (FileNotFoundException e) {
            // no such row: an empty cursor
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        // Insert only records the path, so the folders are made when the file is first opened.
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Every row reports JPEG, whatever its name.
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are never deleted or changed; both calls report zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
