/*
 * Wraps blocking Google Drive REST calls for uploading, replacing, deleting, listing and
 * downloading text files, and for creating, renaming and listing folders. Each public Async method
 * hands its blocking twin to one single-thread executor through Tasks.call, so calls made on one
 * DriveService run one at a time, in the order they are submitted. Return values and thrown
 * IOExceptions reach callers as the result or the failure of the returned Task. Files are uploaded
 * as text/plain into a folder given by its ID, and new folders are created under the root.
 */
package mic.app.gastosdiarios_clasico.google;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class DriveService {

    /**
     * With one worker thread, a queued upload finishes before a later query on the same instance
     * starts.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive driveClient;
    private static final String TAG = "DRIVE_API_REST";

    public DriveService(Drive driveClient) {
        this.driveClient = driveClient;
    }

//  upload local file to drive

    private String createFile(String folderId, String fileName, String filePath) throws IOException {

        File metadata = new File()
                .setParents(Collections.singletonList(folderId))
                .setMimeType("text/plain")
                .setName(fileName);

        java.io.File localFile = new java.io.File(filePath);

        // A missing local file does not fail the Task: it succeeds with a null ID, and nothing is
        // uploaded.
        if (!localFile.exists()) {
            Log.i(TAG, "File not found: " + localFile);
            return null;
        }

        FileContent mediaContent = new FileContent("text/plain", localFile);

        File file = this.driveClient.files()
                .create(metadata, mediaContent)
                .execute();

        // This Drive ID is what callers later pass to delete, download or overwrite the file.
        return file.getId();
    }

    public final Task<String> createFileAsync(String fileName, String filePath, String folderId) {
        return Tasks.call(this.executor, () -> createFile(folderId, fileName, filePath));
    }

//  delete file from drive

    Void deleteFile(String fileId) throws IOException {
        // Returning a null Void lets this method serve as the Callable for Tasks.call.
        this.driveClient.files().delete(fileId).execute();
        return null;
    }

    public final Task<Void> deleteFileAsync(String fileId) {
        return Tasks.call(this.executor, () -> deleteFile(fileId));
    }

//  create folder on drive

    String createFolder(String folderName) throws IOException {

        // The parent "root" is Drive's alias for the top of the user's My Drive.
        File metadata = new File()
                .setParents(Collections.singletonList("root"))
                .setMimeType("application/vnd.google-apps.folder")
                .setName(folderName);

        File googleFile = this.driveClient.files().create(metadata).execute();

        // Turning a null response into an IOException makes the returned Task fail rather than
        // succeed with no ID.
        if (googleFile == null) {
            throw new IOException("Null result when requesting file creation.");
        }

        return googleFile.getId();
    }

    public final Task<String> createFolderAsync(String folderName) {
        return Tasks.call(this.executor, () -> createFolder(folderName));
    }

//  download a drive file into a local file

    Void downloadFile(java.io.File localFile, String fileId) throws IOException {
        // Opening the stream creates or truncates the local file first, so a failed download
        // leaves it empty or partly written; try-with-resources still closes the stream.
        try (FileOutputStream outputStream = new FileOutputStream(localFile)) {
            this.driveClient.files().get(fileId).executeMediaAndDownloadTo(outputStream);
        }
        return null;
    }

    public final Task<Void> downloadFileAsync(java.io.File localFile, String fileId) {
        return Tasks.call(this.executor, () -> downloadFile(localFile, fileId));
    }

//  overwrite a file on the drive

    private String overwriteFile(
            String fileId, String folderId, String fileName, String filePath)
            throws IOException {

        // The old Drive file is deleted only after its replacement is uploaded; if the local file
        // is missing, null is returned and the old file stays.
        File metadata = new File()
                .setParents(Collections.singletonList(folderId))
                .setMimeType("text/plain")
                .setName(fileName);

        // Path to the file to upload.
        java.io.File localFile = new java.io.File(filePath);

        if (!localFile.exists()) {
            Log.i(TAG, "File not found: " + localFile);
            return null;
        }

        // Create a changed file
        FileContent mediaContent = new FileContent("text/plain", localFile);

        // send a new file
        File file = this.driveClient.files()
                .create(metadata, mediaContent)
                .execute();

        // Then remove the old file
        this.driveClient.files().delete(fileId).execute();

        // If the delete above throws, the Task fails even though the new file was already
        // uploaded, so the folder then holds both copies.
        return file.getId();
    }

    /**
     * Argument order differs from overwriteFile; lastFileId is the Drive file replaced.
     */
    public final Task<String> overwriteFileAsync(String fileName, String filePath, String folderId, String lastFileId) {
        return Tasks.call(this.executor,
                () -> this.overwriteFile(lastFileId, folderId, fileName, filePath));
    }

    FileList queryFiles(String folderId) throws IOException {

        // Only text/plain files whose parents include the given folder match; files in its
        // subfolders are not listed.
        return this.driveClient.files().list()

                // (ContentTypeText && 'folderId' in parents)
                .setQ("mimeType='text/plain' and '" + folderId + "' in parents")
                .setSpaces("drive")
                .execute();
    }

    public final Task<FileList> queryFilesAsync(String mainFolderId) {
        return Tasks.call(this.executor, () -> queryFiles(mainFolderId));
    }

//  drive's folders operations

    String renameFolder(String mainFolderName, String folderId) throws IOException {

        // Only the name and MIME type are sent, so update renames the folder in place and leaves
        // its parents unchanged.
        File metadata = new File()
                .setMimeType("application/vnd.google-apps.folder")
                .setName(mainFolderName);

        return this.driveClient.files().update(folderId, metadata).execute().getId();
    }

    /**
     * The second argument is used as the ID of the folder to update; no lookup by name takes
     * place.
     */
    public final Task<String> renameFolderAsync(String mainFolderName, String oldFolderName) {
        return Tasks.call(this.executor, () -> renameFolder(mainFolderName, oldFolderName));
    }

    private FileList queryFolders() throws IOException {
        // This lists folders of any parent, so callers must pick the one they want from the result
        // by name or ID.
        return this.driveClient.files().list()
                .setQ("mimeType='application/vnd.google-apps.folder'")
                .execute();
    }

    public final Task<FileList> queryFoldersAsync() {
        return Tasks.call(this.executor, () -> queryFolders());
    }
}
