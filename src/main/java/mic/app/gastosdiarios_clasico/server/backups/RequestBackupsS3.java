/*
 * Connects the app to a remote backup server through Volley. It registers or finds the user,
 * lists, uploads, downloads and deletes backups, and fetches public links. The constructor reads
 * the stored email and user id from shared preferences, and every URL is built from them, so a
 * user id must exist before the list, upload and delete calls mean anything. insertUser and
 * searchUser write the id the server returns into both the field and preferences. Each public
 * method queues one request through sendRequest and sends the Volley callback to a static handler,
 * which turns the outcome into a success flag and a message for the caller's callback.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.server.Services;
import mic.app.gastosdiarios_clasico.server.volley.BinaryRequest;
import mic.app.gastosdiarios_clasico.server.volley.VolleyMultipartRequest;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBackupsS3 extends Services {

    /**
     * Base address plus two prefixes: user registration and lookup go under "user/", and every
     * backup operation goes under "backup/".
     */
    private static final String
            ROOT = "https://backups-s3.example/",
            URL_USER = ROOT + "user/",
            URL_BACKUP = ROOT + "backup/";

    private final Context context;
    private final Functions functions;
    private final SharedPreferences preferences;
    /**
     * Not final because the insert and search responses overwrite it, and later requests from the
     * same instance read the new value.
     */
    private String idUser;
    private final String email;

    /**
     * Email and id are read once here and default to an empty string when never stored; because
     * email is final, a changed "backup_email" preference is only seen by a new instance.
     */
    public RequestBackupsS3(Context context) {
        super();
        this.context = context;
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
        email = preferences.getString("backup_email", "");
        idUser = preferences.getString("id_user", "");
    }

    /**
     * Reads the whole file into an array sized from file.length() and wraps it as the multipart
     * part named "file", keeping the file's own name and a text/plain content type. If the read
     * throws, the error goes to captureException and the part is still returned with the array as
     * it stands.
     */
    private Map<String, VolleyMultipartRequest.DataPart> getParamsFile(File file) {
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream inputStream = new FileInputStream(file)) {
            inputStream.read(bytes);
        } catch (IOException e) {
            captureException("getBody()", e);
        }
        Map<String, VolleyMultipartRequest.DataPart> dataParts = new HashMap<>();
        dataParts.put("file", new VolleyMultipartRequest.DataPart(file.getName(), bytes, "text/plain"));
        return dataParts;
    }

    /**
     * Builds the JSON body for user registration, with flags that mark the caller as the v3
     * Android client. license is "1" or "0" depending on PurchaseManager. If a put throws, the
     * object is returned with only the keys added before the failure.
     */
    private JSONObject getParamsInsertUser() {
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("password", "");
            json.put("license", new PurchaseManager(context).isLicensed() ? "1" : "0");
            json.put("android_v2", "0");
            json.put("android_v3", "1");
            json.put("ios", "0");
            json.put("version_v2", "");
            json.put("version_v3", functions.getAppVersion());
            json.put("version_ios", "");
            json.put("country_code", preferences.getString("user_country_code", ""));
            json.put("city", preferences.getString("user_city", ""));
            json.put("device_name", Build.DEVICE);
            json.put("device_model", Build.MODEL);
            json.put("device_os_version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            captureException("Failed to create json user: ", e);
        }
        Log.i("SERVER_RESPONSE", "params: " + json);
        return json;
    }

    /**
     * Form fields sent next to the file part of an upload; "automatic" set to "0" marks the backup
     * as one started by the user.
     */
    private Map<String, String> getParamsUpload() {
        Map<String, String> params = new HashMap<>();
        params.put("id_user", idUser);
        params.put("created_in", "V2");
        params.put("automatic", "0");
        Log.i("SERVER_RESPONSE", "params: " + params);
        return params;
    }

    /**
     * Turns each element of the response's data array into a ModelFileBackup. It starts from
     * defaults (top-level date_time, created "?", isFile false) that the nested "backup" object
     * overrides. For example, {"id_backup":"7","date_time":"D"} with no "backup" key yields
     * ("7","D","?",false). The callback always reports success with an empty message, even for an
     * empty array.
     */
    private void processResponse(JSONObject response, OnBackupFinished onBackupFinished) {
        String idBackup, created, creationDate;
        boolean isFile;
        JSONObject jsonObject;
        JSONArray data = getArrayData(response);
        ArrayList<ModelFileBackup> files = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            jsonObject = getJSON(i, data);
            idBackup = getString("id_backup", jsonObject);
            creationDate = getString("date_time", jsonObject);
            created = "?";
            isFile = false;
            // The reads run in order, so a missing key keeps the values read before it and the
            // defaults after it; for example, a missing date_creation keeps the new created_in but
            // the top-level date and isFile false.
            try {
                JSONObject dataBackup = jsonObject.getJSONObject("backup");
                created = dataBackup.getString("created_in");
                creationDate = dataBackup.getString("date_creation");
                // Only the integer 1 counts as a file; any other number gives false.
                int isFileNumber = dataBackup.getInt("is_file");
                isFile = isFileNumber == 1;
            } catch (JSONException e) {
                Log.e("SERVER_RESPONSE", "processResponse(): " + e);
            }
            Log.i("SERVER_RESPONSE", creationDate + " -> (" + idBackup + ")");
            files.add(new ModelFileBackup(idBackup, creationDate, created, isFile));
        }
        onBackupFinished.onFinish(true, "", files);
    }

    /**
     * Writes the downloaded bytes into the backup container named fileName, then copies that
     * container over the app's database file. Nothing is written unless the container already
     * exists; otherwise the caller gets a failure naming the missing path.
     */
    private void saveFile(String fileName, byte[] bytes, OnFinished onFinished) {
        Log.i("SERVER_RESPONSE", "saveFile(): " + bytes.length);
        File fileContainer = new BackupManager(context).getFileContainer(fileName);
        // Destination is the database file the app opens under the name "database", so a
        // successful copy replaces the live data.
        File realDB = new File(context.getDatabasePath("database").toString());
        if (fileContainer.exists()) {
            try (FileOutputStream fos = new FileOutputStream(fileContainer)) {
                fos.write(bytes);
                // Runs only after the write finished without an exception, so the copy reads the
                // new bytes; its boolean result decides between the success and attention
                // messages.
                boolean isCopied = new BackupManager(context).copyFile(fileContainer, realDB);
                if (isCopied) {
                    onFinished.onFinish(true, context.getString(R.string.message_information_02) + "\n\n" + fileName);
                } else {
                    onFinished.onFinish(false, context.getString(R.string.message_attention_04));
                }
            } catch (IOException e) {
                // Manejar el error si la escritura del archivo falla
                Log.e("SERVER_RESPONSE", "Error writing SQLite file.", e);
                onFinished.onFinish(false, "Error writing SQLite file.");
            }
        } else {
            Log.e("SERVER_RESPONSE", "File not found: " + fileContainer.getAbsolutePath());
            onFinished.onFinish(false, "File not found: " + fileContainer.getAbsolutePath());
        }
    }

    /**
     * DELETE with the user id and email as query parameters and no body; the server is expected to
     * remove all of this user's backups.
     */
    public void deleteAll(OnFinished onFinished) {
        String url = URL_BACKUP + "delete-backups?id_user=" + idUser + "&email=" + email;
        Log.i("SERVER_RESPONSE", "deleteAll(): " + url);
        sendRequest(new JsonObjectRequest(Request.Method.DELETE, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onDeleteAllResponse(RequestBackupsS3.this, onFinished, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onDeleteAllError(onFinished, error);
                    }
                }
        ));
    }

    /**
     * Reports success whenever the server answers without an HTTP error; the response body is only
     * logged.
     */
    static void onDeleteAllResponse(RequestBackupsS3 requestBackupsS3, OnFinished onFinished, JSONObject response) {
        Log.i("SERVER_RESPONSE", "response: " + response);
        onFinished.onFinish(true, requestBackupsS3.context.getString(R.string.message_deleted_backups));
    }

    /**
     * Prefixes the Volley message with the method name so the caller can tell which call failed.
     */
    public static void onDeleteAllError(OnFinished onFinished, VolleyError error) {
        VolleyLog.d("SERVER_RESPONSE", "deleteAll(): " + error.getMessage());
        onFinished.onFinish(false, "deleteAll(): " + error.getMessage());
    }

    /**
     * The URL comes from the caller, such as a link obtained from getPublicUrl. BinaryRequest
     * hands the raw response bytes to saveFile, which decides the final success.
     */
    public void download(String fileName, String url, OnFinished onFinished) {
        Log.i("SERVER_RESPONSE", "download(): " + url);
        sendRequest(new BinaryRequest(url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        saveFile(fileName, response, onFinished);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onDownloadError(onFinished, error);
                    }
                }
        ));
    }

    public static void onDownloadError(OnFinished onFinished, VolleyError error) {
        Log.e("SERVER_RESPONSE", "download(): " + error.getMessage());
        // Passes the error's string form rather than getMessage, so the message includes the
        // exception class.
        onFinished.onFinish(false, "download(): " + error);
    }

    /**
     * Plain GET, since this JsonObjectRequest constructor takes no body; the reply's data array
     * goes to processResponse.
     */
    public void getList(OnBackupFinished onBackupFinished) {
        String url = URL_BACKUP + "get-backups-sqlite?id_user=" + idUser + "&email=" + email;
        Log.i("SERVER_RESPONSE", "getList(): " + url);
        sendRequest(new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onBackupResponse(RequestBackupsS3.this, onBackupFinished, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onGetListError(onBackupFinished, error);
                    }
                }
        ));
    }

    /**
     * The static handlers take the instance as a parameter so they can reach its private helpers
     * and fields.
     */
    public static void onBackupResponse(RequestBackupsS3 requestBackupsS3, OnBackupFinished onBackupFinished, JSONObject response) {
        Log.i("SERVER_RESPONSE", "response: " + response);
        requestBackupsS3.processResponse(response, onBackupFinished);
    }

    static void onGetListError(OnBackupFinished onBackupFinished, VolleyError error) {
        VolleyLog.e("SERVER_RESPONSE", "getList(): " + error.getMessage());
        // The list is null on failure, so callers must check the flag before using it.
        onBackupFinished.onFinish(false, "getList(): " + error.getMessage(), null);
    }

    /**
     * Needs only the email and the backup name, not the user id; on success the link is the "data"
     * string of the reply and is passed as the message.
     */
    public void getPublicUrl(String fileName, OnFinished onFinished) {
        String url = URL_BACKUP + "get-public-url?email=" + email + "&name=" + fileName;
        Log.i("SERVER_RESPONSE", "getPublicUrl(): " + url);
        sendRequest(new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onGetPublicUrlResponse(RequestBackupsS3.this, onFinished, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onGetPublicUrlError(onFinished, error);
                    }
                }
        ));
    }

    static void onGetPublicUrlResponse(RequestBackupsS3 requestBackupsS3, OnFinished onFinished, JSONObject response) {
        Log.i("SERVER_RESPONSE", "response: " + response);
        onFinished.onFinish(true, requestBackupsS3.getString("data", response));
    }

    public static void onGetPublicUrlError(OnFinished onFinished, VolleyError error) {
        VolleyLog.d("SERVER_RESPONSE", "getPublicUrl(): " + error.getMessage());
        onFinished.onFinish(false, "getPublicUrl(): " + error.getMessage());
    }

    /**
     * POST whose JSON body is built at call time from current preferences, license state and
     * device details.
     */
    public void insertUser(OnFinished onFinished) {
        String url = URL_USER + "insert";
        Log.i("SERVER_RESPONSE", "insertUser(): " + url);
        sendRequest(new JsonObjectRequest(Request.Method.POST, url, getParamsInsertUser(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onInsertUserResponse(RequestBackupsS3.this, onFinished, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onInsertUserError(onFinished, error);
                    }
                }
        ));
    }

    /**
     * On an OK status, takes id_user from the data object and stores it in both the field and
     * preferences, so this instance and later ones use it; the id is also the success message.
     * Otherwise the server's "message" is passed on.
     */
    static void onInsertUserResponse(RequestBackupsS3 requestBackupsS3, OnFinished onFinished, JSONObject response) {
        Log.i("SERVER_RESPONSE", "response: " + response);
        if (requestBackupsS3.statusOK(response)) {
            requestBackupsS3.idUser = requestBackupsS3.getString("id_user", requestBackupsS3.getObjectData(response));
            requestBackupsS3.preferences.edit().putString("id_user", requestBackupsS3.idUser).apply();
            onFinished.onFinish(true, requestBackupsS3.idUser);
        } else {
            onFinished.onFinish(false, requestBackupsS3.getString("message", response));
        }
    }

    public static void onInsertUserError(OnFinished onFinished, VolleyError error) {
        VolleyLog.d("SERVER_RESPONSE", "insertUser(): " + error.getMessage());
        onFinished.onFinish(false, "insertUser(): " + error.getMessage());
    }

    /**
     * Looks the user up by email alone, so it works before any id has been stored.
     */
    public void searchUser(OnSearchFinished onSearchFinished) {
        String url = URL_USER + "find?email=" + email;
        Log.i("SERVER_RESPONSE", "searchUser(): " + url);
        sendRequest(new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onSearchResponse(RequestBackupsS3.this, onSearchFinished, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onSearchUserError(onSearchFinished, error);
                    }
                }
        ));
    }

    /**
     * With an OK status and found true, a non-null data object stores its id_user and reports
     * (true, id, true). A null data object turns found into false and reports (true, message,
     * false). When the status is not OK, the found flag goes on as the server reported it.
     */
    public static void onSearchResponse(RequestBackupsS3 requestBackupsS3, OnSearchFinished onSearchFinished, JSONObject response) {
        Log.i("SERVER_RESPONSE", "response: " + response);
        Log.i("SERVER_RESPONSE", "status: " + requestBackupsS3.statusOK(response) + ", found: " + requestBackupsS3.found(response));
        boolean isFound = requestBackupsS3.found(response);
        if (requestBackupsS3.statusOK(response)) {
            if (isFound) {
                if (!response.isNull("data")) {
                    requestBackupsS3.idUser = requestBackupsS3.getString("id_user", requestBackupsS3.getObjectData(response));
                    requestBackupsS3.preferences.edit().putString("id_user", requestBackupsS3.idUser).apply();
                } else {
                    isFound = false;
                }
            }
        }
        // The first argument reflects the status alone; the message is the id when found and the
        // server's message otherwise.
        onSearchFinished.onFinish(requestBackupsS3.statusOK(response), isFound ? requestBackupsS3.idUser : requestBackupsS3.getString("message", response), isFound);
    }

    /**
     * A transport error always reports both failure and not found.
     */
    static void onSearchUserError(OnSearchFinished onSearchFinished, VolleyError error) {
        VolleyLog.e("SERVER_RESPONSE", "getList(): " + error.getMessage());
        onSearchFinished.onFinish(false, "getList(): " + error.getMessage(), false);
    }

    /**
     * Multipart POST carrying the user id and email in the query string, and the id again in the
     * form fields. The overrides give the body its parts, so the file is read only when the
     * request asks for its byte data, not when upload is called.
     */
    public void upload(File file, OnFinished onFinished) {
        String url = URL_BACKUP + "upload?id_user=" + idUser + "&email=" + email;
        Log.i("SERVER_RESPONSE", "upload(): " + url);
        sendRequest(new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        onUploadResponse(RequestBackupsS3.this, onFinished, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onUploadError(onFinished, error);
                    }
                }
        ) {
            @Override
            public final Map<String, String> getParams() {
                return getParamsUpload();
            }

            @Override
            public final Map<String, DataPart> getByteData() {
                return getParamsFile(file);
            }
        });
    }

    /**
     * Decodes the raw body with the platform default charset and parses it as JSON. The success
     * flag comes from the status check and the message is empty. A body that is not JSON reports
     * failure with the parser's message.
     */
    static void onUploadResponse(RequestBackupsS3 requestBackupsS3, OnFinished onFinished, NetworkResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            Log.i("SERVER_RESPONSE", "response: " + jsonObject);
            onFinished.onFinish(requestBackupsS3.statusOK(jsonObject), "");
        } catch (JSONException e) {
            captureException("insert(): ", e);
            onFinished.onFinish(false, "insert(): " + e.getMessage());
        }
    }

    /**
     * The error is recorded through captureException; its message, which Throwable allows to be
     * null, goes to the caller unprefixed.
     */
    public static void onUploadError(OnFinished onFinished, VolleyError error) {
        captureException("upload(): ", error);
        onFinished.onFinish(false, error.getMessage());
    }
}
