package mic.app.gastosdiarios_clasico.dropbox

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.os.StrictMode.ThreadPolicy
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dropbox.core.DbxException
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.http.HttpRequestor
import com.dropbox.core.http.StandardHttpRequestor
import com.dropbox.core.oauth.DbxCredential
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.WriteMode
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import mic.app.gastosdiarios_clasico.AppController
import mic.app.gastosdiarios_clasico.R
import mic.app.gastosdiarios_clasico.dialogs.DialogBackups
import mic.app.gastosdiarios_clasico.files.BackupManager
import mic.app.gastosdiarios_clasico.models.ModelFileBackup
import mic.app.gastosdiarios_clasico.utils.CustomDialog
import mic.app.gastosdiarios_clasico.utils.Functions

class DropboxV7(private val context: Context) {

    private val backupManager = BackupManager(context)
    private val functions = Functions(context)
    private val preferences: SharedPreferences = functions.getSharedPreferences()
    private val listFiles = mutableListOf<ModelFileBackup>()
    private lateinit var dlgProgress: Dialog
    private lateinit var progressAction: ProgressBar
    private lateinit var textMessage: TextView
    private lateinit var textFileName: TextView
    private lateinit var buttonClose: Button
    private var activity: FragmentActivity? = null
    private var file: File? = null
    private var action = 0
    private var message = context.getString(R.string.message_drive_01)
    private var fileName = ""
    private var client: DbxClientV2? = null
    private var errorOccurred = false

    // Stores the custom folder name, defaulting to the app's name.
    private val folderAppName: String = preferences.getString(
        "dropbox_folder_name",
        context.getString(R.string.app_name)
    ) ?: ""

    private fun clearKeyToken() {
        val editor = preferences.edit()
        editor.putInt("dropbox", 0)
        editor.remove(DROPBOX_CREDENTIAL)
        editor.apply()
    }

    // ----------------------------------------------------------
    // Get list of backup files
    // ----------------------------------------------------------
    /**
     * This method gets the list of backup files from Dropbox.
     *
     * Here the files are sorted starting from newest to oldest,
     * then the automatic backups after the first eight entries
     * are deleted.
     */
    private fun getBackups() {
        Log.i(TAG, "getBackups()")

        // listFiles is never cleared, so repeated calls on the same instance append duplicates of
        // every entry.
        setListFiles()

        if (listFiles.isEmpty()) {
            message = context.getString(R.string.message_dropbox_05)
        }
    }

    // ----------------------------------------------------------
    // Get list of backup files
    // ----------------------------------------------------------
    /**
     * This method gets the list of backup files from Dropbox.
     *
     * Here the files are sorted starting from newest to oldest,
     * then the automatic backups after the first eight entries
     * are deleted.
     */
    private fun setListFiles() {
        // Filter files by '.db', '.string' OR '.sqlite' extension in the custom folder
        val result =
            client?.files()?.listFolder("/" + folderAppName + "/")

        // A null client or listing yields no entries, so listFiles stays empty rather than
        // throwing here; a failed listing itself throws DbxException to DropboxRunnable.
        for (metadata in result?.entries.orEmpty()) {
            val fileNameBackup = metadata.name
            // Text after the last dot decides inclusion; a name with no dot yields the whole name,
            // which only matches if the name itself is "db", "string" or "sqlite".
            when (getExtension(fileNameBackup)) {
                "db", "string", "sqlite" -> {
                    val modelFileBackup =
                        ModelFileBackup(fileNameBackup, getFileDate(fileNameBackup), getFileType(fileNameBackup), 0)
                    listFiles.add(modelFileBackup)
                }
            }
        }

        // This name-descending order is replaced right after by the date sort in
        // cleanBackupFolder, so only the date order decides what is kept.
        listFiles.sortWith { f1: ModelFileBackup, f2: ModelFileBackup ->
            f2.fileName.compareTo(f1.fileName)
        }
        cleanBackupFolder()
    }

    /**
     * Sorts the list of backup files by date, starting from the newest, and deletes
     * old automatic backups.
     *
     * The first eight entries of the sorted list are kept; every automatic backup
     * after them is deleted from Dropbox.
     */
    private fun cleanBackupFolder() {
        Log.i(TAG, "cleanBackupFolder()")

        // We sort the files so that the first files in the array are the newest ones.
        sortListFiles()

        // Automatic backups beyond the first eight entries are deleted.
        for ((position, modelFileBackup) in listFiles.withIndex()) {
            // Positions 0..7 are kept whatever their type; only entries typed as automatic from
            // index 8 on are deleted, and they stay in listFiles, so the dialog can still list
            // files that were just removed.
            if (position > 7 && modelFileBackup.fileFormat == context.getString(R.string.automatic)) {
                deleteFile(modelFileBackup.fileName)
            }
        }
    }

    /**
     * Sorting by the date string works because the substring is compared lexically; with a single
     * entry the sort is skipped, and reverse() then leaves it unchanged.
     */
    private fun sortListFiles() {
        if (listFiles.size > 1) {
            listFiles.sortBy { it.fileDate }
        }
        // Reversing turns the ascending date sort into newest first, which the position check in
        // cleanBackupFolder relies on.
        listFiles.reverse()
    }

    private fun deleteFile(file: String) {
        Log.i(TAG, "deleteFile(): $file")

        try {
            val path = "/$folderAppName/$file"
            val metadata = client?.files()?.getMetadata(path)

            if (metadata != null) {
                client?.files()?.deleteV2(metadata.pathLower)
                Log.i(TAG, "The file: $file was successfully deleted!")
            }
        } catch (err: DbxException) {
            Log.e(TAG, "error: ${err.message}")
        }
    }

    private fun getExtension(fileName: String): String {
        // Text after the last dot
        return fileName.substring(fileName.lastIndexOf(".") + 1)
    }

    private fun getFileDate(fileName: String): String {
        var fileDate = ""
        // Only exact-length names get a date: characters 9..18 (10 chars) are taken, e.g. a
        // 22-char ".db" name or a 26-char ".sqlite" name; any other name yields an empty date,
        // which sorts before every dated file.
        if (fileName.length == 22 && getExtension(fileName) == "db") {
            fileDate = fileName.substring(9, 19)
        } else if (fileName.length == 26 && getExtension(fileName) == "sqlite") {
            fileDate = fileName.substring(9, 19)
        }
        return fileDate
    }

    private fun getFileType(fileName: String): String {
        var fileType = fileName
        // The manual backup is always uploaded under this fixed name, so it is tagged as the
        // user's copy; a 26-char ".sqlite" name is tagged automatic, and every other file keeps
        // its own name as type.
        if (fileName == "database.sqlite") {
            fileType = "${context.getString(R.string.user)} sqlite"
        } else if (fileName.length == 26 && getExtension(fileName) == "sqlite") {
            fileType = context.getString(R.string.automatic)
        }

        return fileType
    }

    private fun getEmail(): String {
        var email = ""
        try {
            val account = client?.users()?.currentAccount
            if (account != null) {
                email = account.email ?: ""
            }
        } catch (err: DbxException) {
            Log.e(TAG, err.message ?: "")
        }
        return email
    }

    // ----------------------------------------------------------
    // Shows backup files.
    // ----------------------------------------------------------
    private fun showDialogBackups() {
        Log.i(TAG, "showDialogBackups()")

        // Check if the activity context is available before creating the dialog.
        if (activity != null) {
            hideDialogConnection()

            // Create the dialog instance.
            val dialogBackups = DialogBackups.newInstance(
                context,
                getEmail(),
                listFiles
            ) { modelFileBackup: ModelFileBackup? ->
                if (modelFileBackup != null) {
                    // The selected file name is mapped to a local container file that the download
                    // writes into and restore later copies from.
                    val backupManager = BackupManager(context)
                    val fileOutput = backupManager.getFileContainer(modelFileBackup.fileName)

                    // Start download
                    startDownloadBackup(fileOutput!!)
                } else {
                    // A null selection means the dialog was closed without choosing, which also
                    // ends the auth activity.
                    close()
                }
            }

            // Sets the cloud service with which the application is associated.
            dialogBackups.setType(R.string.dropbox, 3)

            // ---------------------------------------------------------------------
            // The FragmentManager is retrieved from the activity context
            // and then used to show the dialog, which is associated with the activity,
            // so the dismiss() method will work correctly.
            // ---------------------------------------------------------------------
            dialogBackups.show(activity!!.supportFragmentManager, "")
        } else {
            Log.e(TAG, "Activity is null, cannot show dialog.")
            message = context.getString(R.string.message_error_try_again)
            hideDialogConnection()
        }
    }

    private fun showDialogConfirmRestore() {
        Log.i(TAG, "showDialogConfirmRestore()")
        val customDialog = CustomDialog(context)
        val dialog = customDialog.buildDialog(R.layout.dialog_confirm, true)

        customDialog.setTextDialog(R.id.textBody).setText(R.string.message_question_04)

        val buttonOk = customDialog.setButtonDialog(R.id.buttonOk)
        val buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel)

        // Restore copies the file held in 'file', which startDownloadBackup set to the downloaded
        // backup.
        buttonOk.setOnClickListener { v: View ->
            dialog.dismiss()

            // The selected backup is restored.
            file?.let { restore(it) }
        }

        buttonCancel.setOnClickListener { v: View ->
            dialog.dismiss()
        }
    }

    private fun restore(fileOutput: File) {
        Log.i(TAG, "restore(): $fileName")

        // The download overwrites the live database file; a failed copy keeps the old database and
        // shows the warning.
        val fileInput = File(context.getDatabasePath("database").toString())
        val backupManager = BackupManager(context)
        val result = backupManager.copyFile(fileOutput, fileInput)

        if (result) {
            textMessage.setText(R.string.message_information_02)
            textFileName.text = fileName
            textFileName.visibility = View.VISIBLE
        } else {
            textMessage.setText(R.string.message_attention_04)
        }
    }

    // --------------------------------------------------
    // DOWNLOAD FUNCTION: Retrieves a specific backup file from Dropbox.
    // --------------------------------------------------
    /**
     * Downloads a file from the Dropbox API.
     *
     * This function is called when a file is selected from the backup list dialog.
     * It constructs the full path on Dropbox using the name of the selected file and the folder name,
     * and uses `FileOutputStream` to write the file's content directly to the local file object (`file`).
     *
     * @throws DbxException for Dropbox-specific errors.
     * @throws IOException for file system I/O errors.
     */
    private fun downloadBackup() {
        Log.i(TAG, "downloadBackup(): $fileName")
        // Download reads from the same folder that uploads write to, so a renamed folder
        // preference hides earlier backups.
        val path = "/$folderAppName/$fileName"
        // Get metadata (to check if the file exists)
        val metadata = client?.files()?.getMetadata(path)
        // If the file is missing, getMetadata throws; the null check only covers a missing client,
        // and then the message stays unchanged.
        if (metadata != null) {
            // Download the file content and write it to the named output file
            FileOutputStream(file).use { outputStream ->
                // client.files().download(path) returns a Downloader object
                val downloader = client?.files()?.download(metadata.pathLower)

                // Execute the download and write the content to the FileOutputStream
                downloader?.download(outputStream)
            }
            // Notify success
            message = context.getString(R.string.message_file_downloaded) + "\n\n" + fileName
        }
    }

    // --------------------------------------------------
    // UPLOAD FOR DOCUMENTS: Uploads external documents.
    // --------------------------------------------------
    /**
     * Handles the upload of external documents.
     */
    private fun uploadDocument() {
        Log.i(TAG, "uploadDocument(): $fileName")
        val path = "/$folderAppName/$fileName"
        FileInputStream(file).use { inputStream ->
            client?.files()
                ?.uploadBuilder(path)
                ?.withMode(WriteMode.OVERWRITE)
                ?.uploadAndFinish(inputStream)
        }
        message = context.getString(R.string.message_file_uploaded) + "\n\n" + fileName
    }

    // --------------------------------------------------
    // UPLOAD FOR BACKUPS: Uploads automatic and manual backup files.
    // --------------------------------------------------
    /**
     * Uploads a backup file to the Dropbox cloud. A backup can be of two types:
     * 1. **automatic**: An automatic backup made by the system.
     * 2. **manual**: A backup of the local database that can be used to restore the information.
     *
     * For manual backups, the backup file name will always be "database.sqlite".
     */
    private fun uploadBackup() {
        Log.i(TAG, "uploadBackup(): $fileName")
        val path = "/$folderAppName/$fileName"
        FileInputStream(file).use { inputStream ->
            client?.files()
                ?.uploadBuilder(path)
                ?.withMode(WriteMode.OVERWRITE)
                ?.uploadAndFinish(inputStream)
        }
        // Listing after the upload also prunes old automatic backups, so each automatic upload
        // keeps the folder trimmed.
        setListFiles()

        message = context.getString(R.string.message_file_uploaded) + "\n\n" + fileName

        // The backup date is saved only when the upload and listing did not throw.
        backupManager.saveBackupDate(BackupManager.BACKUP_DROPBOX)
    }

    // ----------------------------------------------------------
    // Shows progress to the user.
    // ----------------------------------------------------------
    private fun showDialogConnection() {
        Log.i(TAG, "showDialogConnection()")

        // Display the dialog box to the user, which shows the progress.
        dlgProgress = Dialog(context)
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dlgProgress.setContentView(R.layout.dialog_connection)
        dlgProgress.setCancelable(true)
        dlgProgress.show()

        val imageLogo: ImageView = dlgProgress.findViewById(R.id.imageLogo)
        val textTitle: TextView = dlgProgress.findViewById(R.id.textTitle)
        imageLogo.setImageResource(R.drawable.dropbox)
        textTitle.setText(R.string.dropbox)

        val textEmail: TextView = dlgProgress.findViewById(R.id.textEmail)

        progressAction = dlgProgress.findViewById(R.id.progressAction)
        textMessage = dlgProgress.findViewById(R.id.textMessage)
        textFileName = dlgProgress.findViewById(R.id.textFileName)
        buttonClose = dlgProgress.findViewById(R.id.buttonClose)
        buttonClose.visibility = View.GONE
        buttonClose.setOnClickListener { view: View? ->
            close()
        }

        // Load the account e-mail.
        val executorService = Executors.newSingleThreadExecutor()
        executorService.execute { loadEmailAsync(textEmail) }
    }

    private fun updateEmailView(email: String, textEmail: TextView) {
        if (email.isNotEmpty()) {
            textEmail.text = email
            // The action-specific progress text replaces the default only once the account has
            // answered; an empty e-mail means no account was reached.
            textMessage.setText(getMessageConnection())
        } else {
            textMessage.setText(R.string.message_dropbox_07)
        }
    }

    private fun loadEmailAsync(textEmail: TextView) {
        val email = getEmail()
        Handler(Looper.getMainLooper()).post { updateEmailView(email, textEmail) }
    }

    // ----------------------------------------------------------
    //
    // These special processes dependent on the Dropbox service
    // are specified below...
    //
    // ----------------------------------------------------------
    private fun getClient(): DbxClientV2? {
        var client: DbxClientV2? = null
        val credential = getSavedCredential()
        if (credential != null) {
            // The client identifier passed here names this app in Dropbox requests; the credential
            // decides which account is used.
            val config = DbxRequestConfig.newBuilder("dropbox").withHttpRequestor(BackendHttpRequestor).build()
            client = DbxClientV2(config, credential)
        }
        return client
    }

    private fun getSavedCredential(): DbxCredential? {
        val json = preferences.getString(DROPBOX_CREDENTIAL, null)
        return if (json != null) {
            try {
                // A corrupt or old stored JSON is treated as not logged in rather than crashing.
                DbxCredential.Reader.readFully(json)
            } catch (e: Exception) {
                Log.e(TAG, "getSavedCredential()", e)
                null
            }
        } else {
            null
        }
    }

    private fun executeOnBackground() {
        Log.i(TAG, "executeOnBackground()")

        // The client is built before the worker starts, so DropboxRunnable reads a fixed value for
        // this run.
        client = getClient()
        errorOccurred = false

        showDialogConnection()
        // A new single-thread executor is made per call and never shut down; each operation gets
        // its own thread.
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
        executor.execute(DropboxRunnable())
    }

    private inner class DropboxRunnable : Runnable {
        override fun run() {

            // Without a client nothing runs and no error is set, but the UI is still updated below
            // so the progress dialog does not spin forever.
            if (client != null) {
                try {
                    when (action) {
                        UPLOAD_DOCUMENT -> uploadDocument()
                        UPLOAD_BACKUP -> uploadBackup()
                        DOWNLOAD_BACKUP -> downloadBackup()
                        GET_BACKUPS_LIST -> getBackups()
                        UPLOAD_AUTOMATIC_BACKUP -> {
                            Log.i(TAG, "automatic backup")
                            uploadBackup()
                        }
                    }
                } catch (e: DbxException) {
                    // Only DbxException and IOException are caught; any other exception ends the
                    // worker thread without the UI update being posted.
                    handleDbxException(e)
                } catch (e: IOException) {
                    handleIOException(e)
                }
            }

            // The views belong to the main thread, so the result is posted back there after the
            // background work finishes or fails.
            Handler(Looper.getMainLooper()).post {
                updateUiAfterTask()
            }
        }
    }

    private fun handleDbxException(e: DbxException) {
        var message: String? = e.message

        errorOccurred = true

        // A missing folder or file is reported with the "no backups" message instead of the raw
        // API text.
        if (message != null && message.contains("not_found")) {
            message = context.getString(R.string.message_dropbox_05)
        }
        this.message = context.getString(R.string.message_error_try_again) + "\n\n" + message

        // These texts mean the stored credential is unusable, so it is cleared and the next
        // start() goes through authorization again.
        if (this.message.contains("token is malformed") ||
            this.message.contains("oauth2-access-token") ||
            this.message.contains("invalid_access_token")
        ) {
            clearKeyToken()
            if (this.message.contains("invalid_access_token")) {
                this.message =
                    context.getString(R.string.message_dropbox_03) + "\n\n" + context.getString(
                        R.string.title_settings
                    ) + "-" + context.getString(R.string.dropbox)
            }
        }

        Log.e(TAG, "Error: ${e.message}")
    }

    private fun handleIOException(e: IOException) {
        errorOccurred = true
        message = context.getString(R.string.message_error_try_again) + "\n\n" + e.message
        Log.e(TAG, "Error: ${e.message}")
    }

    private fun updateUiAfterTask() {
        textMessage.text = message
        progressAction.visibility = View.GONE

        // An automatic backup closes its dialog by itself only on success; on error it stays open
        // with the message and no close button.
        if (action == UPLOAD_AUTOMATIC_BACKUP) {
            if (!errorOccurred) hideDialogConnection()
        } else {
            buttonClose.visibility = View.VISIBLE
            // This is the action after the background work is done.
            if (action == GET_BACKUPS_LIST && listFiles.isNotEmpty()) {
                showDialogBackups()
            }

            // Restore is offered only when a client ran the download and no error was reported.
            if (action == DOWNLOAD_BACKUP && client != null && !errorOccurred) {
                showDialogConfirmRestore()
            }
        }
    }

    private fun getMessageConnection(): Int {
        val returnMessage: Int = when (action) {
            UPLOAD_DOCUMENT ->
                R.string.message_dropbox_01

            UPLOAD_BACKUP ->
                R.string.message_dropbox_01

            DOWNLOAD_BACKUP ->
                R.string.message_dropbox_02

            UPLOAD_AUTOMATIC_BACKUP ->
                R.string.message_dropbox_01

            else ->
                R.string.message_progress_07
        }

        return returnMessage
    }

    private fun hideDialogConnection() {
        // dlgProgress is lateinit; calling this before showDialogConnection throws.
        dlgProgress.dismiss()
    }

    // ----------------------------------------------------------
    //
    // These process activation methods are called to perform a
    // specific process. The process is executed in a thread
    // that is launched from the start() method.
    //
    // ----------------------------------------------------------
    // ----------------------------------------------------------
    // PROCESS ACTIVATION: Gets the list of all backup files.
    //
    // Returns a list with the information of all the backup
    // files, both from the user and automatic.
    // ----------------------------------------------------------
    fun getBackupList(activity: FragmentActivity) {
        action = GET_BACKUPS_LIST
        this.activity = activity
        start()
    }

    // ----------------------------------------------------------
    // PROCESS ACTIVATION: Download file from cloud service.
    //
    // Start from the backup list.
    // ----------------------------------------------------------
    fun startDownloadBackup(file: File) {
        action = DOWNLOAD_BACKUP
        this.file = file
        fileName = file.name
        start()
    }

    // ----------------------------------------------------------
    // PROCESS ACTIVATION: Upload file to cloud service.
    // ----------------------------------------------------------
    fun startUploadBackup(file: File, automatic: Boolean) {
        this.file = file
        action = if (automatic) {
            UPLOAD_AUTOMATIC_BACKUP
        } else {
            UPLOAD_BACKUP
        }
        fileName = if (automatic) {
            file.name
        } else {
            "database.sqlite"
        }
        start()
    }

    // ----------------------------------------------------------
    // PROCESS ACTIVATION: Upload external file (document)
    // from users device to cloud service.
    // ----------------------------------------------------------
    fun startUploadFile(file: File) {
        this.file = file
        action = UPLOAD_DOCUMENT
        fileName = file.name
        start()
    }

    // ----------------------------------------------------------
    // PROCESS ACTIVATION: Start work activity.
    //
    // ----------------------------------------------------------
    private fun start() {
        // permitAll relaxes StrictMode on the calling thread.
        val policy = ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // isLogged makes a network call to confirm the stored credential still works, not only
        // that one is saved, so it runs on a worker thread and the result is handled on the main thread.
        Executors.newSingleThreadExecutor().execute {
            val logged = isLogged
            Handler(Looper.getMainLooper()).post {
                if (logged) {
                    executeOnBackground()
                    Log.i(TAG, "Dropbox: app is linked.")
                } else {
                    // The pending action is handed to the auth activity through preferences, so it can be
                    // resumed after the user links the account.
                    startActivityDropboxAuth(context, action, file, fileName)
                    Log.e(TAG, "Dropbox: app isn't linked, open the ActivityDropboxAuth.")
                }
            }
        }
    }

    private fun close() {
        hideDialogConnection()
        // The auth activity may be holding this flow open after login, so it is finished together
        // with the dialog.
        ActivityDropboxAuth.instance?.finish()
    }

    /* ----------------------------------------------------------
     * Triggers a cloud service authorization request.
     *
     * The parameters received are necessary so that the cloud service
     * knows what action must be performed once the authorization is
     * concluded. This is effective because that happens in the
     * external activity.
     *
     * The 'dropbox_show_message' parameter indicates to the returning
     * activity if it must display the finalization progress message
     * or not.
     * ----------------------------------------------------------
     */
    private fun startActivityDropboxAuth(
        context: Context?,
        action: Int,
        file: File?,
        fileName: String?
    ) {
        Log.i(TAG, "ActivityDropboxAuth()")

        // These parameters are saved so that the pending action can be
        // performed after the authorization.
        val editor = preferences.edit()
        editor.putInt("dropbox_action", action)
        editor.putString("file_name", fileName)
        editor.putBoolean("dropbox_show_message", false)
        if (file != null) {
            // Only the file name is stored, not its path, so the file must be rebuilt from that
            // name after authorization.
            editor.putString("file_output", file.name)
        }
        editor.apply()

        // Opens the activity ActivityDropboxAuth to perform the connection with the service.
        // Here the class that performs the authentication of the app is executed.
        val intentDropbox = Intent(context, ActivityDropboxAuth::class.java)
        context?.startActivity(intentDropbox)
    }

    private val isLogged: Boolean
        get() {
            if (getSavedCredential() == null) {
                return false
            }

            return try {
                getClient()?.users()?.currentAccount
                true
            } catch (e: Exception) {
                Log.e(TAG, e.message ?: "")
                false
            }
        }

    // Every Dropbox address passes through the backend setting (AppController.backendUrl).
    private object BackendHttpRequestor : StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
        override fun prepRequest(url: String, headers: Iterable<HttpRequestor.Header>, streaming: Boolean) =
            super.prepRequest(AppController.backendUrl(url), headers, streaming)
    }

    companion object {
        // Tag for log messages
        private const val TAG = "DROPBOX_V7"

        const val DROPBOX_CREDENTIAL = "DROPBOX_CREDENTIAL"

        /**
         * Use the variables below to associate the application with the Dropbox account.
         */
        const val APP_KEY: String = "YOUR_DROPBOX_APP_KEY" // insert your app key here

        const val FOLDER_V2 = 0
        const val FOLDER_V3 = 1
        const val FOLDER_IOS = 3

        /**
         * At this time, the methods to perform the three types of uploads are available:
         * - UPLOAD_DOCUMENT: Upload any document file.
         * - UPLOAD_BACKUP: Upload a backup user file.
         * - UPLOAD_AUTOMATIC_BACKUP: Upload an automatic backup file.
         */
        const val UPLOAD_DOCUMENT = 1
        const val UPLOAD_BACKUP = 2
        const val DOWNLOAD_BACKUP = 3
        const val GET_BACKUPS_LIST = 4
        const val UPLOAD_AUTOMATIC_BACKUP = 5
    }
}
