/*
 * Sends POST requests with Volley to a remote backup server, and passes each result to a callback
 * supplied by the caller. Every public method builds a JSON body from the stored email, device and
 * licence details, backup ids or the local database, hands it to the inherited sendRequest, and
 * turns the success or error response into that callback's arguments. The calls share ids.
 * searchUser or insertUser yield an id_user, which insert sends. insert yields an id_backup, which
 * sendTables and restore take. getList returns backup models whose ids deleteAll sends. The email
 * is read once per instance and used by every user-level call.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.server.Services;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBackups extends Services {

    /**
     * Every endpoint is this base plus a different value of the function query parameter, so all
     * calls go to the same script.
     */
    private final static String URL = "https://backend.example/request_backups.php?function=";
    private final static String SEARCH_USER = URL + "search_user";
    private final static String INSERT_USER = URL + "insert_user";
    private final static String GET_BACKUPS_FROM_USER = URL + "get_backups_from_user";
    private final static String DELETE_BACKUPS = URL + "delete_backups";
    private final static String INSERT_BACKUP = URL + "insert_backup";
    private final static String INSERT_ALL_RECORDS = URL + "insert_all_records";
    private final static String GET_ALL_RECORDS = URL + "get_all_records";
    private final Context context;
    private final Functions functions;
    private final SharedPreferences preferences;
    /**
     * Read only in the constructor, so changing the backup_email preference later does not affect
     * an instance that already exists; create a new one to pick it up.
     */
    private final String email;

    public RequestBackups(Context context) {
        this.context = context;
        this.functions = new Functions(context);
        this.preferences = functions.getSharedPreferences();
        // When no email is stored, a string resource is used instead; insertUser and searchUser
        // refuse to send when the result is empty or exactly "Email".
        this.email = preferences.getString("backup_email",
                context.getString(R.string.email));
    }

    /**
     * Builds {"content":[id, id, ...]} from the backup ids in list order. An empty list still
     * produces an empty array, and a JSONException is only reported, so the object may be returned
     * without content.
     */
    private JSONObject getParamsDeleteAll(List<ModelFileBackup> backups) {
        JSONObject params = new JSONObject();
        try {
            // created json list to send
            JSONArray data = new JSONArray();
            for (ModelFileBackup backup : backups) {
                data.put(backup.getIdBackup());
            }
            params.put("content", data);
        } catch (JSONException e) {
            captureException("Failed to create json list: ", e);
        }
        Log.i("SERVER_RESPONSE", "params: " + params);
        return params;
    }

    private JSONObject getParamsEmail() {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
        } catch (JSONException e) {
            captureException("Failed to get json user: ", e);
        }
        Log.i("SERVER_RESPONSE", "getParamsEmail(): " + params);
        return params;
    }

    /**
     * The id is sent under id_backup; restore uses this body to ask for that backup's records.
     */
    private JSONObject getParamsId(String idBackup) {
        JSONObject params = new JSONObject();
        try {
            params.put("id_backup", idBackup);
        } catch (JSONException e) {
            captureException("Failed to get json user: ", e);
        }
        Log.i("SERVER_RESPONSE", "params: " + params);
        return params;
    }

    /**
     * The value received here is the user id passed by insert(), and it is stored under id_user.
     * Example: insert("42", false) sends id_user "42", created_in "V2", automatic "0" and no
     * message. With true, automatic becomes "1" and the localized automatic-backup message is
     * added.
     */
    private JSONObject getParamsInsertBackup(String idBackup, boolean isAutomaticBackup) {
        String automaticBackupMessage = context.getString(R.string.message_server_automatic_backup);
        JSONObject params = new JSONObject();
        // These entries go through the inherited insert helper, so no try/catch is written here,
        // unlike the other builders.
        insert("id_user", idBackup, params);
        insert("created_in", "V2", params);
        insert("automatic", isAutomaticBackup ? "1" : "0", params);
        if (isAutomaticBackup)
            insert("message", automaticBackupMessage, params);
        Log.i("SERVER_RESPONSE", "params: " + params);
        return params;
    }

    /**
     * Registration body: the password is sent empty, the licence flag comes from PurchaseManager,
     * and the platform flags mark the client as android_v3. Country and city fall back to empty
     * strings when the preferences are unset.
     */
    private JSONObject getParamsInsertUser() {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("password", "");
            params.put("license", new PurchaseManager(context).isLicensed() ? "1" : "0");
            params.put("android_v2", "0");
            params.put("android_v3", "1");
            params.put("ios", "0");
            params.put("version_v2", "");
            params.put("version_v3", functions.getAppVersion());
            params.put("version_ios", "");
            params.put("country_code", preferences.getString("user_country_code", ""));
            params.put("city", preferences.getString("user_city", ""));
            params.put("device_name", Build.DEVICE);
            params.put("device_model", Build.MODEL);
            params.put("device_os_version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            captureException("Failed to create json user: ", e);
        }
        Log.i("SERVER_RESPONSE", "params: " + params);
        return params;
    }

    private JSONObject getParamsTables(String idBackUp) {
        JSONObject params = new JSONObject();
        insert("id_backup", idBackUp, params);
        try {
            // The content is the local database serialized by CreateJsonBackup for this backup id;
            // if that throws JSONException, only id_backup is sent.
            params.put("content", new CreateJsonBackup(context).getJsonDatabase(idBackUp));
        } catch (JSONException e) {
            captureException("Failed to create json tables: ", e);
        }
        Log.i("SERVER_RESPONSE", "params: " + params);
        return params;
    }

    /**
     * Maps each element of the response's content array to a ModelFileBackup (id, creation date,
     * created_in). It reports true with an empty message without checking the response's success
     * flag, so an empty or missing array gives an empty list rather than an error.
     */
    private void processList(JSONObject response, OnBackupFinished onBackupFinished) {
        JSONArray jsonArray = getArrayContent(response);
        ArrayList<ModelFileBackup> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = getJSON(i, jsonArray);
            String idBackup = getString("id_backup", object);
            String dateCreation = getString("date_creation", object);
            String createdIndDb = getString("created_in", object);
            list.add(new ModelFileBackup(idBackup, dateCreation, createdIndDb));
        }
        onBackupFinished.onFinish(true, "", list);
    }

    public void deleteAll(List<ModelFileBackup> list, OnFinished onFinished) {
        Log.i("SERVER_RESPONSE", "deleteBackups()");
        sendRequest(new JsonObjectRequest(Request.Method.POST, DELETE_BACKUPS,
                getParamsDeleteAll(list),
                response -> handleDeleteAllResponse(this, onFinished, response),
                error -> handleDeleteAllError(onFinished, error)
        ));
    }

    /**
     * Any response that reaches this handler is reported as success with a localized message; the
     * body is only logged.
     */
    static void handleDeleteAllResponse(RequestBackups requestBackups, OnFinished onFinished, JSONObject response) {
        // successfully
        Log.i("SERVER_RESPONSE", "response: " + response);
        onFinished.onFinish(true,
                requestBackups.context.getString(R.string.message_deleted_backups));
    }

    /**
     * Error texts are prefixed with the calling method's name; a VolleyError without a message
     * yields the text "null" after the prefix.
     */
    public static void handleDeleteAllError(OnFinished onFinished, VolleyError error) {
        // error response
        VolleyLog.d("SERVER_RESPONSE", "deleteBackups(): " + error.getMessage());
        onFinished.onFinish(false, "deleteBackups(): " + error.getMessage());
    }

    public void getList(OnBackupFinished onBackupFinished) {
        Log.i("SERVER_RESPONSE", "getList()");
        sendRequest(new JsonObjectRequest(Request.Method.POST, GET_BACKUPS_FROM_USER,
                getParamsEmail(),
                response -> onBackupResponse(this, onBackupFinished, response),
                error -> handleGetListError(onBackupFinished, error)
        ));
    }

    public static void onBackupResponse(RequestBackups requestBackups, OnBackupFinished onBackupFinished, JSONObject response) {
        // successfully
        Log.i("SERVER_RESPONSE", "response: " + response);
        // The list is built from the response body in processList, which needs this instance to
        // read the JSON.
        requestBackups.processList(response, onBackupFinished);
    }

    static void handleGetListError(OnBackupFinished onBackupFinished, VolleyError error) {
        // error response
        VolleyLog.d("SERVER_RESPONSE", "getList(): " + error.getMessage());
        // The list argument is null on error, so callers must check the flag before using it.
        onBackupFinished.onFinish(false,
                "getList(): " + error.getMessage(), null);
    }

    public void insert(String id_user, boolean isAutomaticBackup, OnFinished onFinished) {
        Log.i("SERVER_RESPONSE", "insert()");
        sendRequest(new JsonObjectRequest(Request.Method.POST, INSERT_BACKUP,
                getParamsInsertBackup(id_user, isAutomaticBackup),
                response -> handleInsertResponse(this, onFinished, response),
                error -> handleInsertError(onFinished, error)
        ));
    }

    static void handleInsertResponse(RequestBackups requestBackups, OnFinished onFinished, JSONObject response) {
        // successfully
        Log.i("SERVER_RESPONSE", "response: " + response);
        // On success the server's new id_backup becomes the message, which is the id sendTables
        // and restore expect; otherwise the server's message is passed on.
        if (requestBackups.success(response)) {
            String id_backup = requestBackups.getString("id_backup", response);
            onFinished.onFinish(true, id_backup);
        } else {
            onFinished.onFinish(false, requestBackups.getString("message", response));
        }
    }

    public static void handleInsertError(OnFinished onFinished, VolleyError error) {
        // error response
        VolleyLog.d("SERVER_RESPONSE", "insert(): " + error.getMessage());
        onFinished.onFinish(false, "insert(): " + error.getMessage());
    }

    public void insertUser(OnFinished onFinished) {
        Log.i("SERVER_RESPONSE", "insertUser()");
        // Checked before any network work, so the callback runs at once on the calling thread,
        // with the offending value shown between << and >>.
        if (email.isEmpty() || email.equals("Email")) {
            String message = context.getString(R.string.message_empty_email) + "\n\n <<" + email + ">>";
            onFinished.onFinish(false, message);
            return;
        }
        sendRequest(new JsonObjectRequest(Request.Method.POST, INSERT_USER,
                getParamsInsertUser(),
                response -> handleInsertUserResponse(this, onFinished, response),
                error -> handleInsertUserError(onFinished, error)
        ));
    }

    static void handleInsertUserResponse(RequestBackups requestBackups, OnFinished onFinished, JSONObject response) {
        // successfully
        Log.i("SERVER_RESPONSE", "params: " + response);
        if (requestBackups.success(response)) {
            // The returned id_user is what insert() later sends to create a backup for this user.
            onFinished.onFinish(true, requestBackups.getString("id_user", response));
        } else {
            onFinished.onFinish(false, requestBackups.getString("message", response));
        }
    }

    public static void handleInsertUserError(OnFinished onFinished, VolleyError error) {
        // error response
        VolleyLog.d("SERVER_RESPONSE", "insertUser(): " + error.getMessage());
        onFinished.onFinish(false, "insertUser(): " + error.getMessage());
    }

    /**
     * The error listener is written inline here and passes a null response, so callers must check
     * the flag before reading records.
     */
    public void restore(String id_backup, OnDownloadFinished onDownloadFinished) {
        Log.i("SERVER_RESPONSE", "restore()");
        sendRequest(new JsonObjectRequest(Request.Method.POST, GET_ALL_RECORDS,
                getParamsId(id_backup),
                response -> onDownloadResponse(this, onDownloadFinished, response),
                error -> {
                    // error response
                    VolleyLog.d("SERVER_RESPONSE", "restore(): " + error.getMessage());
                    onDownloadFinished.onFinish(false,
                            "restore(): " + error.getMessage(), null);
                }
        ));
    }

    public static void onDownloadResponse(RequestBackups requestBackups, OnDownloadFinished onDownloadFinished, JSONObject response) {
        // successfully
        Log.i("SERVER_RESPONSE", "response: " + response);
        // The whole response is handed over together with the success flag and message, so the
        // caller extracts the records itself; the message may be absent when the call succeeded.
        onDownloadFinished.onFinish(
                requestBackups.success(response),
                requestBackups.getString("message", response),
                response);
    }

    public void searchUser(OnSearchFinished onSearchFinished) {
        Log.i("SERVER_RESPONSE", "searchUser()");
        if (email.isEmpty() || email.equals("Email")) {
            String message = context.getString(R.string.message_empty_email) + "\n\n <<" + email + ">>";
            // The third argument stays false because no request was made.
            onSearchFinished.onFinish(false, message, false);
            return;
        }
        sendRequest(new JsonObjectRequest(Request.Method.POST, SEARCH_USER,
                getParamsEmail(),
                response -> onSearchResponse(this, onSearchFinished, response),
                error -> handleSearchUserError(onSearchFinished, error)
        ));
    }

    public static void onSearchResponse(RequestBackups requestBackups, OnSearchFinished onSearchFinished, JSONObject response) {
        // successfully
        Log.i("SERVER_RESPONSE", "response: " + response);
        // Only the first row of content is read. Example: content [] gives onFinish(false, "",
        // true); content [{"id_user":"7"}] gives (true, "7", true). The third argument tells a
        // server reply that found no user apart from a failed request.
        if (requestBackups.success(response)) {
            JSONArray jsonArray = requestBackups.getArrayContent(response);
            String idUser = "";
            if (jsonArray.length() > 0) {
                JSONObject user = requestBackups.getJSON(0, jsonArray);
                idUser = requestBackups.getString("id_user", user);
            }
            onSearchFinished.onFinish(!idUser.isEmpty(), idUser, true);
        } else {
            // A server-side failure reports false for both flags and passes on the server's
            // message.
            onSearchFinished.onFinish(false, requestBackups.getString("message", response), false);
        }
    }

    /**
     * The third argument is false, as on every failure path, so callers can tell a network failure
     * from a user who was not found.
     */
    static void handleSearchUserError(OnSearchFinished onSearchFinished, VolleyError error) {
        // error response
        onSearchFinished.onFinish(false,
                "searchUser(): " + error.getMessage(), false);
    }

    public void sendTables(String idBackup, OnFinished onFinished) {
        Log.i("SERVER_RESPONSE", "sendTables()");
        // Pass the id_backup returned by insert(), so the uploaded tables are attached to that
        // backup.
        sendRequest(new JsonObjectRequest(Request.Method.POST, INSERT_ALL_RECORDS,
                getParamsTables(idBackup),
                response -> handleSendTablesResponse(this, onFinished, response),
                error -> handleSendTablesError(onFinished, error)
        ));
    }

    static void handleSendTablesResponse(RequestBackups requestBackups, OnFinished onFinished, JSONObject response) {
        // successfully
        Log.i("SERVER_RESPONSE", "response: " + response);
        // On success a localized saved-backup message is shown instead of any text from the
        // server.
        if (requestBackups.success(response)) {
            onFinished.onFinish(true, requestBackups.context.getString(R.string.message_saved_backup));
        } else {
            onFinished.onFinish(false, requestBackups.getString("message", response));
        }
    }

    public static void handleSendTablesError(OnFinished onFinished, VolleyError error) {
        // error response
        VolleyLog.d("SERVER_RESPONSE", "sendTables(): " + error.getMessage());
        onFinished.onFinish(false, "sendTables(): " + error.getMessage());
    }
}
