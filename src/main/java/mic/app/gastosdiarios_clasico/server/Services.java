/*
 * Shared helpers for the server requests: constants for operation codes, record field keys and
 * backup table names, callback interfaces that report outcomes, and lenient readers for JSON
 * replies. Each reader returns a neutral value, such as false, an empty string or an empty array
 * or object, and logs through captureException when a field is missing or has the wrong type. The
 * sendRequest overloads add Volley requests of each type to the one queue held by AppController,
 * and writeToFile stores raw bytes in the temporary folder.
 */
package mic.app.gastosdiarios_clasico.server;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import mic.app.gastosdiarios_clasico.AppController;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.server.volley.BinaryRequest;
import mic.app.gastosdiarios_clasico.server.volley.VolleyMultipartRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Services {
    /**
     * The operation codes are not contiguous, because the value 1 is not assigned.
     */
    public static final int UPLOAD_FILE = 0,
        GET_FILE_LIST = 2, UPLOAD_AUTOMATIC_BACKUP = 3,
        SEND_EMAIL_PASSWORD = 4, SEND_EMAIL_FILE = 5;

    /**
     * KEY_NAME and KEY_NAME2 are different fields, name and key_name, so they must not be swapped.
     */
    public static final String KEY_ID_USER = "id_user",
        KEY_ID_CATEGORY = "id_category", KEY_TIME = "time_record",
        KEY_DATE = "date_record", KEY_CODE = "operation_code",
        KEY_ICON = "icon_name",
        KEY_NAME = "name", KEY_ID_ACCOUNT = "id_account",
        KEY_ID_OPERATION = "id_operation",
        KEY_EACH = "each_number", KEY_SHOW = "show_card",
        KEY_DATE_CREATION = "date_creation",
        KEY_DATE_INITIAL = "initial_date", KEY_DATE_NEXT = "next_date",
        KEY_DATE_FINAL = "final_date", KEY_BALANCE_FINAL = "final_balance",
        KEY_CREATED_IN = "created_in", KEY_NEGATIVE = "negative_limit",
        KEY_POSITIVE = "positive_limit", KEY_NAME2 = "key_name",
        KEY_REPEAT = "repeat_number", KEY_ID_EXTRA = "id_extra",
        KEY_ID_BACKUP = "id_backup", KEY_AUTOMATIC = "automatic";
    /**
     * One table name for each kind of stored data that a backup holds.
     */
    public final static String BACKUP_ACCOUNTS = "backup_accounts",
            BACKUP_AUTOMATICS = "backup_automatics", BACKUP_CARDVIEWS = "backup_cardviews",
            BACKUP_BUDGETS = "backup_budgets", BACKUP_MOVEMENTS = "backup_movements",
            BACKUP_CATEGORIES = "backup_categories", BACKUP_EXTRAS = "backup_extras",
            BACKUP_PREFERENCES = "backup_preferences", BACKUP_CURRENCIES = "backup_currencies";
    public final static String TAG = "SERVER_RESPONSE";

    public interface OnBackupFinished {
        void onFinish(Boolean success, String message, List<ModelFileBackup> backups);
    }

    public interface OnDownloadFinished {
        void onFinish(Boolean success, String message, JSONObject response);
    }

    public interface OnFinished {
        void onFinish(Boolean success, String message);
    }

    public interface OnProcessEnd {
        void onEnd();
    }

    public interface OnSearchFinished {
        void onFinish(Boolean success, String message, Boolean found);
    }

    /**
     * Only logs the key and the exception message and rethrows nothing, so callers go on with
     * their fallback value.
     */
    public static void captureException(String key, Exception exception) {
        String message = key + ": " + exception.getMessage();
        Log.e(TAG, message);
    }

    /**
     * Accepts found as the integer 1 or the boolean true; any other type, such as the string "1"
     * or 1.0, counts as not found, and a missing key is logged.
     */
    public boolean found(JSONObject response) {
        try {
            Object object = response.get("found");
            if (object instanceof Integer) {
                return (int) object == 1;
            } else if (object instanceof Boolean) {
                return (boolean) object;
            }
        } catch (JSONException e) {
            Log.e(TAG, "found(): ", e);
        }

        return false;
    }

    /**
     * Unlike the array reader in ServerDailyExpenses4, this method logs a missing key as an error
     * before it returns the empty array.
     */
    public JSONArray getArrayContent(JSONObject response) {
        try {
            return response.getJSONArray("content");
        } catch (JSONException e) {
            captureException("getContent(): ", e);
            return new JSONArray();
        }
    }

    public JSONArray getArrayData(JSONObject response) {
        try {
            return response.getJSONArray("data");
        } catch (JSONException e) {
            captureException("getArrayData(): ", e);
            return new JSONArray();
        }
    }

    /**
     * The index comes first here, unlike in ServerDailyExpenses4.getJsonObject. An out-of-range
     * index or an element that is not an object gives an empty object.
     */
    public JSONObject getJSON(int index, JSONArray array) {
        try {
            return array.getJSONObject(index);
        } catch (JSONException e) {
            captureException("getJSON(): ", e);
            return new JSONObject();
        }
    }

    /**
     * A missing key or a value that is not an object gives an empty object; getArrayContent
     * handles the array form of content.
     */
    public JSONObject getObjectContent(JSONObject response) {
        try {
            return response.getJSONObject("content");
        } catch (JSONException e) {
            captureException("getContent(): ", e);
            return new JSONObject();
        }
    }

    public JSONObject getObjectData(JSONObject response) {
        try {
            return response.getJSONObject("data");
        } catch (JSONException e) {
            captureException("getObjectData(): ", e);
            return new JSONObject();
        }
    }

    /**
     * Android's org.json getString turns non-string values into text, so the number 5 becomes "5";
     * only a missing key gives an empty string.
     */
    public String getString(String key, JSONObject response) {
        try {
            return response.getString(key);
        } catch (JSONException e) {
            captureException("getString(): ", e);
            return "";
        }
    }

    /**
     * Despite its name, the response object is the target, and this method changes it in place.
     */
    public void insert(String key, String value, JSONObject response) {
        try {
            response.put(key, value);
        } catch (JSONException e) {
            captureException("Failed to insert: " + value + " in key: " + key, e);
        }
    }

    /**
     * There is one overload for each request class, and all of them add to the same queue; unlike
     * ServerDailyExpenses4, none of them changes the request's retry policy here.
     */
    public void sendRequest(BinaryRequest request) {
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Reads an integer status equal to 1, whereas success reads a boolean success field, so the
     * two match different reply shapes.
     */
    public boolean statusOK(JSONObject response) {
        int status;

        try {
            status = response.getInt("status");
        } catch (JSONException e) {
            captureException("status(): ", e);
            return false;
        }

        return status == 1;
    }

    public boolean success(JSONObject response) {
        boolean status;
        try {
            status = response.getBoolean("success");
        } catch (JSONException e) {
            captureException("success(): ", e);
            return false;
        }

        return status;
    }

    /**
     * Overwrites any file with the same name in the temporary folder; a failed write is only
     * logged.
     */
    public void writeToFile(Context context, String name, byte[] data) {
        Log.i(TAG, "writeToFile()");
        File file;
        try {
            file = new FileManager(context).getFolderTemporary();
            file = new File(file, name);

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
        } catch (IOException e) {

            captureException("File write failed: ", e);
        }
    }

    public void sendRequest(ImageRequest request) {
        AppController.getInstance().addToRequestQueue(request);
    }

    public void sendRequest(JsonObjectRequest request) {
        AppController.getInstance().addToRequestQueue(request);
    }

    public void sendRequest(VolleyMultipartRequest request) {
        AppController.getInstance().addToRequestQueue(request);
    }
}
