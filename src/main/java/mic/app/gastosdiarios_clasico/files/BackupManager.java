/*
 * Makes, lists, restores and deletes copies of the app's SQLite database file, and decides when
 * automatic backups run. createAutomaticBackup compares today's date, week number or month number
 * with markers that saveBackupDate stores in SharedPreferences. When they differ, sendBackupTo
 * reads the destination and connection preferences. The device route always copies locally. The
 * server, Drive and Dropbox routes need a license and a matching network. Drive and Dropbox first
 * make a dated local copy through generateBackup and then pass it on. The server route chains
 * searchUser, insert and sendTables callbacks.
 */
package mic.app.gastosdiarios_clasico.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.dropbox.DropboxV7;
import mic.app.gastosdiarios_clasico.google.DriveV3;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.server.backups.RequestBackups;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.NetworkState;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

public class BackupManager {

    private final static String TAG = "BACKUP_MANAGER";
    /**
     * PERIOD values are the ones stored under the "backup_period" preference.
     */
    private final static int PERIOD_NEVER = 0;
    private final static int PERIOD_DAILY = 1;
    private final static int PERIOD_WEEKLY = 2;
    private final static int PERIOD_MONTHLY = 3;
    /**
     * BACKUP values match "backup_send_to" and the place argument of saveBackupDate.
     */
    public final static int BACKUP_DEVICE = 0;
    public final static int BACKUP_SERVER = 1;
    public final static int BACKUP_DRIVE = 2;
    public final static int BACKUP_DROPBOX = 3;
    public final static int BACKUP_EMAIL = 4;
    /**
     * CONNECTION values are the ones stored under "backup_connection".
     */
    private final static int CONNECTION_ONLY_WIFI = 0;
    private final static int CONNECTION_WIFI_OR_CELLULAR = 1;
    private final File fileDatabase;
    private final File folderBackups;
    private final File folderTemporary;
    private final Activity activity;
    private final Context context;
    private final FileManager fileManager;
    private final Functions functions;
    private final SharedPreferences preferences;

    public BackupManager(Context context){
        // The cast throws ClassCastException unless an Activity is passed; uploadToDrive needs the
        // activity for its transition.
        activity = (Activity) context;
        this.context = context;
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
        fileDatabase = new File(context.getDatabasePath("database").toString());
        fileManager = new FileManager(context);
        folderBackups = fileManager.getFolderBackups();
        folderTemporary = fileManager.getFolderTemporary();

    }

    /**
     * generate file sqlite in a formatted way
     **/
    private File generateBackup(){
        Log.i(TAG,"generateBackup()");
        Database database = new Database(context);
        String date = functions.getDate();
        String fileName =  "database";
        // A 10-character date yields a name such as database-YYYY-MM-DD.sqlite, built from the
        // year, doubleDigit month and doubleDigit day. Any other length keeps the bare name
        // "database".
        if(date.length() == 10) {
            String day = functions.doubleDigit(functions.getDayInteger(date));
            String month = functions.doubleDigit(functions.getMonthInteger(date));
            fileName = "database-" + functions.getYearInteger(date) + "-" + month + "-" + day + ".sqlite";
        }
        // An empty movements table returns null, so no copy is made. The upload methods skip null.
        if(!database.isTableEmpty("table_movements")) {
            File file = new File(folderBackups, fileName);
            // An existing file with today's name is returned without copying again and without
            // updating the saved dates.
            if (!file.exists()) {
                if (copyFile(fileDatabase, file)) {
                    // Recording the backup updates the daily, weekly and monthly markers, so
                    // createAutomaticBackup won't repeat it in the same period.
                    saveBackupDate(BACKUP_DEVICE);
                    return file;
                }else {
                    return null;
                }
            }
            return file;
        }
        return null;
    }

    /**
     * getInt throws if the key holds a non-int value. The key is then reset to 0 and 0 is
     * returned, so the next period comparison differs unless the current value is also 0.
     */
    private int getPreference(String name){
        try {
            return preferences.getInt(name, 0);
        }catch (Exception e){
            preferences.edit().putInt(name, 0).apply();
            Log.i(TAG,"error: " + e.getMessage());
            return 0;
        }
    }

    private static void logResult(Boolean success, String message){
        Log.i(TAG, "success: " + success + ", message: " + message);
    }

    /**
     * Last step of the server chain: on success, insert's result message is passed to sendTables,
     * whose outcome is only logged.
     */
    static void sendTablesOnSuccess(RequestBackups b, Boolean success, String message){
        if(success){
            b.sendTables(message, BackupManager::logResult);
        }else {
            Log.e(TAG, message);
        }
    }

    /**
     * Second step: insert runs only when the search succeeded and found the user, and it gets the
     * search message.
     */
    static void insertBackupIfUserFound(RequestBackups b, Boolean success, String message, Boolean userFound){
        if(success) {
            if (userFound) {
                b.insert(message, true, (inserted, result) -> sendTablesOnSuccess(b, inserted, result));
            } else {
                Log.i(TAG, "User not found: " + message);
            }
        }else {
            Log.e(TAG, message);
        }
    }

    /**
     * Returns at once; the requests finish asynchronously, and their outcomes are only logged.
     */
    private void requestAutomaticBackup(){
        Log.i(TAG,"requestAutomaticBackup()");
        RequestBackups b = new RequestBackups(context);
        b.searchUser((success, message, userFound) -> insertBackupIfUserFound(b, success, message, userFound));
    }

    private void sendBackupTo(){

        // get destination where the backups will be started
        // backup_send_to: [0: device, 1: server, 2: drive, 3: dropbox]
        // backup_connection: [0: only wifi, 1: wifi or cellular]

        File file;
        PurchaseManager manager = new PurchaseManager(context);
        boolean premium = manager.isLicensed();
        int where = preferences.getInt("backup_send_to", 0);
        int connection = preferences.getInt("backup_connection", 0);
        NetworkState n = new NetworkState(context);
        Log.i(TAG,"sendBackupTo(): " + where);
        Log.i(TAG,"isWiFiAvailable(): " + n.isWiFiAvailable()
                + ", isNetworkAvailable(): " + n.isNetworkAvailable());
        // True when either Wi-Fi or any network is available; used by the wifi-or-cellular
        // setting.
        boolean isFound = n.isWiFiAvailable() || n.isNetworkAvailable();

        switch (where) {
            case BACKUP_DEVICE:

                Log.i(TAG, "Backup on device...");
                // The device route ignores both the license and the connection setting.
                generateBackup();

                break;
            case BACKUP_SERVER:

                if(premium) {
                    Log.i(TAG, "Backup on server...");
                    // With only-wifi chosen, having cellular alone makes no backup. A connection
                    // value other than 0 or 1 makes no backup either.
                    if (connection == CONNECTION_ONLY_WIFI && n.isWiFiAvailable()) {
                        Log.i(TAG, "wifi is available...");
                        requestAutomaticBackup();
                    } else if (connection == CONNECTION_WIFI_OR_CELLULAR && isFound) {
                        Log.i(TAG, "network is available...");
                        requestAutomaticBackup();
                    }
                }

                break;
            case BACKUP_DRIVE:

                if(premium) {
                    Log.i(TAG, "Backup on drive...");
                    if (connection == CONNECTION_ONLY_WIFI && n.isWiFiAvailable()) {
                        Log.i(TAG, "wifi is available...");
                        // generateBackup returns null for an empty table or a failed copy, and the
                        // upload is then skipped.
                        file = generateBackup();
                        uploadToDrive(file);
                    } else if (connection == CONNECTION_WIFI_OR_CELLULAR && isFound) {
                        Log.i(TAG, "network is available...");
                        file = generateBackup();
                        uploadToDrive(file);
                    }
                }

                break;

            case BACKUP_DROPBOX:

                if(premium){
                    Log.i(TAG, "Backup on dropbox...");
                    if (connection== CONNECTION_ONLY_WIFI && n.isWiFiAvailable()) {
                        Log.i(TAG, "wifi is available...");
                        file = generateBackup();
                        uploadToDropbox(file);
                    } else if (connection == CONNECTION_WIFI_OR_CELLULAR && isFound) {
                        Log.i(TAG, "network is available...");
                        file = generateBackup();
                        uploadToDropbox(file);
                    }
                }

                break;
        }
    }

    private void uploadToDrive(File file){
        if(file != null) {
            Intent intent = new Intent(activity, DriveV3.class);
            // DriveV3 receives the file's name and absolute path as extras.
            intent.putExtra("file_drive", file.getName());
            intent.putExtra("file_path", file.getAbsolutePath());
            // This action code is passed to DriveV3, and DriveV3 decides what it means.
            intent.putExtra("drive_action", DriveV3.UPLOAD_AUTOMATIC_BACKUP);
            context.startActivity(intent);
            // Applies the fade animations to the transition just started, so it must follow
            // startActivity.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void uploadToDropbox(File file){
        if(file != null){
            new DropboxV7(context).startUploadBackup(file, true);
        }
    }

    /**
     * Copies the whole source through FileChannel.transferFrom, starting at position 0, for the
     * source's size. Writability is checked on the backups folder wherever dst lies, so restores
     * and temp copies also depend on it. Returns false when that folder can't be written or an
     * IOException occurs.
     */
    public boolean copyFile(File src, File dst) {
        FileChannel in;
        FileChannel out;
        try {
            if (folderBackups.canWrite()) {
                if (!dst.exists()) {
                    dst.createNewFile();
                }
                in = new FileInputStream(src).getChannel();
                out = new FileOutputStream(dst).getChannel();
                out.transferFrom(in, 0, in.size());
                in.close();
                out.close();
                return true;
            }
        } catch (IOException e) {
            // The message is logged only when it is non-null; the method then returns false.
            if(e.getMessage() != null)
                Log.i(TAG,e.getMessage());
        }
        return false;
    }

    public void createAutomaticBackup(){
        // Falls back to daily when no period has been saved.
        int period = preferences.getInt("backup_period", PERIOD_DAILY);
        String date = functions.getDate();
        Log.i(TAG,"createAutomaticBackups(): " + period);
        switch (period) {
            case PERIOD_NEVER:
                Log.i(TAG,"PERIOD_NEVER:");
                break;
            case PERIOD_DAILY: {
                String saveDate = preferences.getString("automatic_backup_daily", "");
                // A never-saved marker is the empty string, which never equals today's date, so
                // the first run always backs up.
                if (!saveDate.equals(date)) {
                    Log.i(TAG, "PERIOD_DAILY: " + saveDate + " != " + date);
                    sendBackupTo();
                } else {
                    Log.i(TAG, "PERIOD_DAILY: today is not necessary...");
                }
                break;
            }
            case PERIOD_WEEKLY: {
                int saveWeek = getPreference("automatic_backup_weekly");
                // Weekly and monthly compare only the week or month number against the stored
                // integer.
                int currWeek = functions.getWeekInteger(date);
                if(saveWeek != currWeek) {
                    Log.i(TAG, "PERIOD_WEEKLY: " + saveWeek + " != " + currWeek);
                    sendBackupTo();
                }else {
                    Log.i(TAG,"PERIOD_WEEKLY: this week is not necessary...");
                }
                break;
            }
            case PERIOD_MONTHLY: {
                int saveMonth = getPreference("automatic_backup_monthly");
                int currMonth = functions.getMonthInteger(date);
                if(saveMonth != currMonth) {
                    Log.i(TAG, "PERIOD_MONTHLY: " + saveMonth + " != " + currMonth);
                    sendBackupTo();
                }else {
                    Log.i(TAG,"PERIOD_MONTHLY: this month is not necessary...");
                }
                break;
            }
        }
    }

    /**
     * Returns [status, message, path], where status is "success" or "error".
     */
    public String[] createBackupOnDevice(String fileName){
        File file = new File(folderBackups, fileName);
        if(copyFile(fileDatabase,file)){
            return new String[]{"success", context.getString(R.string.message_information_04), file.toString()};
        }
        return new String[]{"error", context.getString(R.string.message_attention_21), file.toString()};
    }

    /**
     * Returns the File whether or not the copy succeeded; null only when the temporary folder is
     * missing.
     */
    public File createBackupTemp(String fileName){
        if(folderTemporary.exists()){
            File temp = new File(folderTemporary, fileName);
            copyFile(fileDatabase, temp);
            return temp;
        }
        return null;
    }

    public List<ModelFileBackup> createListBackups(boolean account){
        // Files are labelled by name. "database.sqlite" is the user's sqlite copy, any other
        // .sqlite file is automatic, and "database.string" is listed only when account is true.
        // All other files are left out.
        File[] files = fileManager.sortFilesByDate(folderBackups.listFiles());
        List<ModelFileBackup> list = new ArrayList<>();
        if (files != null && folderBackups.exists()){
            for (File file:files) {
                if(file.isFile()){
                    String name = file.getName();
                    String path = file.getAbsolutePath();
                    // For a path with no dot, lastIndexOf returns -1, so the whole path becomes
                    // the extension and matches nothing.
                    String extension = path.substring(path.lastIndexOf(".") + 1);
                    if(name.equals("database.sqlite")){
                        list.add(new ModelFileBackup(file,context.getString(R.string.user) + " sqlite"));
                    }else if(extension.equals("sqlite")){
                        list.add(new ModelFileBackup(file,context.getString(R.string.automatic)));
                    }else if(name.equals("database.string")) {
                        if(account) {
                            list.add(new ModelFileBackup(file, context.getString(R.string.user) + " string"));
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Removes every entry in the backups folder; failed deletions are ignored.
     */
    public void deleteBackups(){
        if(folderBackups.exists()){
            File[] files = folderBackups.listFiles();
            if(files != null){
                for (File file:files) {
                    file.delete();
                }
            }
        }
    }

    public String getBackupDate(){
        String date = preferences.getString("last_backup_date","");
        String time = preferences.getString("last_backup_time", "");
        String place = preferences.getString("last_backup_place", "");
        // Builds a three-line message from the saved date, time and place. An empty saved date
        // replaces it with the no-backup text.
        String text = context.getString(R.string.database_backup_last) + "\n" +
                functions.getDateToDisplay(date) + ", " + time + "\n (" +
                place + ")";
        if(date.isEmpty())
            text = context.getString(R.string.database_no_backup);
        return text;
    }

    /**
     * Creates an empty file in the temporary folder, leaving an existing one as is. On IOException
     * it shows a toast and still returns the File.
     */
    public File getFileContainer(String fileName){
        File file = new File(folderTemporary, fileName);
        try {
            file.createNewFile();
        }catch (IOException e){
            Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
            Log.e(TAG,"Error: " + e.getMessage());
        }
        return file;
    }

    public File getFileDatabase(){
        return fileDatabase;
    }

    public boolean restoreBackup(String file_name){
        // The name only has to contain ".sqlite" or ".db" somewhere, so "x.db.bak" passes. The
        // live database file is then overwritten by the copy.
        if(file_name.contains(".sqlite") || file_name.contains(".db")) {
            File file = new File(folderBackups, file_name);
            return copyFile(file,fileDatabase);
        }
        return false;
    }

    public void saveBackupDate(int where){
        Log.i(TAG,"saveBackupDate()");
        // The device label is the default for BACKUP_DEVICE and for any code without a case.
        String place = context.getString(R.string.device);
        switch (where) {
            case BACKUP_SERVER:
                place = context.getString(R.string.server);
                break;
            case BACKUP_DRIVE:
                place = context.getString(R.string.drive);
                break;
            case BACKUP_DROPBOX:
                place = context.getString(R.string.dropbox);
                break;
        }
        String date = functions.getDate();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_backup_date", date);
        editor.putString("last_backup_time", functions.getTime());
        editor.putString("last_backup_place", place);
        // These three markers are what createAutomaticBackup compares, so any recorded backup
        // resets all periods at once.
        editor.putString("automatic_backup_daily", date);
        editor.putInt("automatic_backup_weekly", functions.getWeekInteger(date));
        editor.putInt("automatic_backup_monthly", functions.getMonthInteger(date));
        editor.apply();
    }
}
