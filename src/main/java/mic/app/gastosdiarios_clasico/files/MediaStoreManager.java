/*
 * Wraps a ContentResolver to find, copy, insert and delete JPEG images in the shared MediaStore
 * image collection. It chooses at run time between the RELATIVE_PATH column of API 29 and later
 * and the file-path DATA column of older systems. Folder queries from queryFolder feed the
 * cleaning, deleting and copying loops, which walk the cursor row by row and remove entries
 * through delete by row id. The boolean methods catch their errors, log them under one tag and
 * return false instead of throwing. Bitmaps read from a Uri are scaled so their longer side is
 * 2000 pixels.
 */
package mic.app.gastosdiarios_clasico.files;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaStoreManager {

    private static final String TAG = "MEDIA_STORE_MANAGER";

    // Images
    private static final int BITMAP_WIDTH_MAX = 2000;
    private static final int BITMAP_HEIGHT_MAX = 2000;

    /**
     * Taken from the context once at construction and used by every query, insert and delete.
     */
    private final ContentResolver contentResolver;

    public MediaStoreManager(Context context) {
        contentResolver = context.getContentResolver();
    }

    // From API 29 the images are matched by their relative path, below that by their file path
    public Cursor queryFolder(String relativePath) {
        // The selection is an SQL equality, so only rows whose RELATIVE_PATH is exactly
        // relativePath are returned on these systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.MediaColumns.RELATIVE_PATH + "=?",
                    new String[]{relativePath},null);
        }
        // Below API 29 an image matches when its DATA path starts with the folder's path on the
        // external storage.
        return contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.MediaColumns.DATA+ " LIKE ? ",
                new String[]{Environment.getExternalStorageDirectory() + "/" + relativePath + "%"},null);
    }

    /**
     * Deletes every image in the folder whose display name equals filename.
     */
    public void queryAndDelete(String filename, String relativePath) {
        Log.i(TAG, "queryAndDelete(): " + relativePath);
        try {
            // ContentResolver.query can return null. A null cursor raises a NullPointerException
            // at the next call, and the RuntimeException handler below logs it.
            Cursor cursor = queryFolder(relativePath);
            Log.i(TAG, "count: " + cursor.getCount());

            // moveToFirst is false for an empty cursor, so an empty folder skips the loop and only
            // closes the cursor.
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    // An equality test: only the stored name identical to filename matches.
                    if (filename.equals(name)) {
                        // Every row with the matching name is deleted, so duplicates sharing that
                        // name all go. Each delete is by the row's _ID.
                        if (delete(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID)))) {
                            Log.i(TAG, "deleted: " + relativePath + filename);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RuntimeException e) {
            Log.e(TAG, "queryAndDelete(): " + e.getMessage());
        }
    }

    /**
     * Builds the item's content URI by appending the row id to the external images collection and
     * asks the resolver to delete it. The method returns true whenever the call does not throw,
     * because the count of deleted rows is not checked.
     */
    public boolean delete(long fileId) {
        try {
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileId);
            Log.i(TAG, "delete(): " + uri);
            contentResolver.delete(uri, null, null);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "delete(): " + e.getMessage());
        }
        return false;
    }

    /**
     * Registers an existing file at its absolute path without copying any bytes, which works only
     * below API 29, where the DATA column names the file. On API 29 and later it logs and returns
     * false without touching the store. The MIME type is always image/jpeg, whatever the file
     * holds.
     */
    public boolean insert(File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Log.i(TAG, "insert(): " + file.getAbsolutePath());
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());

            try {
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                return true;
            } catch(Throwable e) {
                Log.e(TAG, "insert(): " + e.getMessage());
            }
        } else {
            Log.e(TAG, "insert(): CALLED FROM WRONG API!");
        }
        return false;
    }

    // Utilizar añadiendo una carpeta de destino
    @RequiresApi(api = 29)
    public boolean insert(File file, String relativePath, String fileName) {
        // The stored name comes from fileName, not from the file. Any failure in the insert, the
        // open or the write is caught and returns false.
        Log.i(TAG, "insert(): " + relativePath + fileName);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);

        try {
            // The row must be inserted first, because the Uri it returns is what the output stream
            // is opened on and the bytes are written into.
            OutputStream outputStream = contentResolver.openOutputStream(
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            outputStream.write(getBytes(file));
            outputStream.close();
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "insert(): " + e.getMessage());
        }
        return false;
    }

    /**
     * Below API 29, creates a store row pointing at destinyFile's path and fills it with
     * sourceFile's bytes through the resolver, so copying and registering happen in one step. On
     * API 29 and later it logs and returns false.
     */
    public boolean copyAndInsert(File sourceFile, File destinyFile) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Log.i(TAG, "copyAndInsert(): " + sourceFile.getAbsolutePath() + " -> " + destinyFile.getAbsolutePath());
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, destinyFile.getName());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, destinyFile.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.DATA, destinyFile.getAbsolutePath());

            try {
                OutputStream outputStream = contentResolver.openOutputStream(
                        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
                outputStream.write(getBytes(sourceFile));
                outputStream.close();
                return true;
            } catch (Throwable e) {
                Log.e(TAG, "copyAndInsert(): " + e.getMessage());
            }
        } else {
            Log.e(TAG, "copyAndInsert(): CALLED FROM WRONG API!");
        }
        return false;
    }

    /**
     * Writes sourceFile's bytes to destinyFile through a file Uri opened by the resolver. No
     * MediaStore row is added.
     */
    public boolean copyFile(File sourceFile, File destinyFile) {
        try {
            OutputStream outputStream = contentResolver.openOutputStream(Uri.fromFile(destinyFile));
            outputStream.write(getBytes(sourceFile));
            outputStream.close();
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "copyFile(): " + e.getMessage());
        }
        return false;
    }

    /**
     * Inserts a row carrying only a RELATIVE_PATH below the standard Pictures directory and
     * IS_PENDING set to false. For example, a relativePath of "Album" gives "Pictures/Album". Only
     * the two listed exception types are caught.
     */
    @RequiresApi(api = 29)
    public void insertFolderOnPictures(String relativePath) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES.concat("/" + relativePath));
            values.put(MediaStore.MediaColumns.IS_PENDING, false);

            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "insertFolderOnPictures: " + e);
        }
    }

    /**
     * Deletes every row queryFolder returns, whatever its name, with one delete per row id. The
     * name is read only for the log.
     */
    public void cleanFolder(String relativePath) {
        Log.i(TAG, "cleanFolder(): " + relativePath);
        try {
            Cursor cursor = queryFolder(relativePath);
            Log.i(TAG, "count: " + cursor.getCount());
            String filename;

            if (cursor.moveToFirst()) {
                do {
                    filename = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    if (delete(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID)))) {
                        Log.i(TAG, "deleted: " + relativePath + filename);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RuntimeException e) {
            Log.e(TAG, "cleanFolder(): " + e.getMessage());
        }
    }

    /**
     * For each image in relativePath whose display name also exists as a file in pictures, deletes
     * by name through queryAndDelete, which reruns the folder query for each hit. Unlike the other
     * folder loops, this method catches no exceptions, so they reach the caller.
     */
    public void deleteImagesIfExistsOnPicturesFolder(String relativePath, File pictures) {
        Cursor cursor = queryFolder(relativePath);

        if (cursor.moveToFirst()) {
            do {
                String filename = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                if (new File(pictures, filename).exists()) {
                    queryAndDelete(filename, relativePath);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Copies each image of the sourcePath folder into destinyPath by the API-specific route. When
     * a file with the same name already sits in pictures, the entry with that name in destinyPath
     * is deleted first.
     */
    public void insertImagesToPicturesFolder(String destinyPath, String sourcePath, File pictures) {
        Log.i(TAG, "insertImagesToPicturesFolder()");
        try {
            Cursor cursor = queryFolder(sourcePath);
            Log.i(TAG, "count: " + cursor.getCount());

            if (cursor.moveToFirst()) {
                String srcFilepath;
                String destFilename;

                do {
                    // The destination keeps the source's file name. For example, a DATA value
                    // ending in /a.jpg gives a.jpg inside pictures.
                    srcFilepath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    File srcFile = new File(srcFilepath);
                    destFilename = srcFile.getName();
                    File destFile = new File(pictures, destFilename);

                    // Removing the existing entry first keeps a repeat copy from adding a second
                    // row with that name in destinyPath.
                    if (destFile.exists()) {
                        queryAndDelete(srcFile.getName(), destinyPath);
                    }

                    // A source row whose file is missing is logged and skipped, and the loop goes
                    // on.
                    if (srcFile.exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            insert(srcFile, destinyPath, destFilename);
                        } else {
                            copyAndInsert(srcFile, destFile);
                        }
                    } else {
                        Log.e(TAG, "FILE NOT FOUND: " + srcFile.getAbsolutePath());
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RuntimeException e) {
            Log.e(TAG, "insertImagesToPicturesFolder(): " + e.getMessage());
        }
    }

    /**
     * Reads the file in a single read into an array sized by available(). If opening or reading
     * throws an IOException, the empty array is returned and callers write it as a zero-byte image
     * without reporting an error.
     */
    private byte[] getBytes(File srcFile) {
        FileInputStream fileInputStream;
        byte[] data = new byte[0];
        try {
            fileInputStream = new FileInputStream(srcFile);
            data = new byte[fileInputStream.available()];
            //noinspection ResultOfMethodCallIgnored
            fileInputStream.read(data);
            fileInputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "error: " + e.getMessage());
        }
        return data;
    }

    /**
     * Queries only the DATA column for the given content Uri and returns the path from the first
     * row. A null cursor or an empty result gives an empty string.
     */
    public String getPath(Uri uri) {
        String[] proj = { MediaStore.MediaColumns.DATA };
        Cursor cursor = contentResolver.query(uri, proj, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return cursor.getString(column_index);
            }
            cursor.close();
        }
        return "";
    }

    /**
     * Decodes the image behind the Uri and scales it with resizeBitmap. An IOException is logged
     * and yields null, so callers must handle a null bitmap.
     */
    public Bitmap getBitmap(Uri uri) {
        try {
            return resizeBitmap(MediaStore.Images.Media.getBitmap(contentResolver, uri));
        } catch (IOException e) {
            Log.e(TAG, "error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Scales the bitmap so its longer side becomes 2000 pixels and the other side keeps the aspect
     * ratio, which enlarges smaller images too. A 4000x3000 image has a ratio of 1.333, so the
     * width stays 2000 and the height is (int)(2000/1.333) = 1500. A 1000x2000 image has a ratio
     * of 0.5, giving a width of 1000 and a height of 2000. A square image takes the else branch
     * and becomes 2000x2000. Any runtime failure while scaling is logged and the original bitmap
     * is returned.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap) {
        try {
            float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
            int width = BITMAP_WIDTH_MAX;
            final int height;
            if (1 > aspectRatio) {
                width = ((int) (width * aspectRatio));
                height = BITMAP_HEIGHT_MAX;
            } else {
                height = ((int) (BITMAP_HEIGHT_MAX / aspectRatio));
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (RuntimeException e) {
            Log.e(TAG, "error: " + e.getMessage());
            return bitmap;
        }
    }
}
