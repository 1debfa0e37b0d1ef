/*
 * Sends JSON POST requests to a single backend endpoint to sign a user in and to upload the local
 * database, then turns each reply into a listener call. Every request carries a JSON content type
 * and a token header, goes through sendRequest to the app-wide Volley queue, and is answered by a
 * success handler or a failure handler. Replies are read defensively: a missing or malformed field
 * becomes 0, an empty string, or an empty JSON value instead of an exception. A successful sign-in
 * stores the returned token in shared preferences.
 */
package mic.app.gastosdiarios_clasico.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mic.app.gastosdiarios_clasico.AppController;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.utils.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerDailyExpenses4 {
    public final static String ROOT = "https://backend.example/api_3.0/request.php";
    private final static String TAG = "SERVER_DE4";
    private final Context context;
    /**
     * onSearchUser writes the session token here under the key token.
     */
    private final SharedPreferences preferences;

    /**
     * responded is false only when the request itself failed; when the server replies with a
     * status other than 1, found is false and both ids are 0.
     */
    public interface OnResponseUser {
        void onResponse(boolean responded, boolean found, String message, int idUser, int idLicense);
    }

    public interface OnResponseServer {
        void onResponse(boolean ok, String message);
    }

    public ServerDailyExpenses4(Context context) {
        this.context = context;
        preferences = new Functions(context).getSharedPreferences();
    }

    /**
     * Sets a 0 ms initial timeout with Volley's default retry count and backoff multiplier before
     * queuing, and both request methods go through this step.
     */
    private void sendRequest(JsonObjectRequest request){
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Returns a new empty array when the object is null, lacks the key, holds JSON null there, or
     * holds a value that is not an array, so callers can index the result without null checks.
     */
    public static JSONArray getArray(JSONObject object, String key) {
        JSONArray clear = new JSONArray();
        try {
            if (object != null && object.has(key) && !object.isNull(key))
                return object.getJSONArray(key);
        } catch (JSONException e) {
            Log.e(TAG, "getArray(): " + e.getMessage());
        }
        return clear;
    }

    /**
     * Built again on each getHeaders call; the token comes from a string resource and not from the
     * token saved in preferences.
     */
    private Map<String, String> getDefaultHeaders(){
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("x-token", context.getString(R.string.token_default));
        return headers;
    }

    /**
     * An index out of range, such as 0 on an empty array, or an element that is not an object
     * yields an empty object, so a later getInt on it returns 0.
     */
    public static JSONObject getJsonObject(JSONArray array, int index) {
        try {
            return array.getJSONObject(index);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Gives an empty string when message is absent or null, and listeners receive that empty
     * string.
     */
    private String getMessage(JSONObject response) {
        String message = "";
        try {
            if (response.has("message") && !response.isNull("message"))
                message = response.getString("message");
        } catch (JSONException e) {
            Log.e(TAG, "getMessage(): " + e.getMessage());
        }
        return message;
    }

    /**
     * If a put throws, the partly filled body is still returned and sent.
     */
    private JSONObject getParamsLogin(String email, String password, int idService) {
        JSONObject body = new JSONObject();
        try {
            body.put("request", "user");
            body.put("database", "MAIN");
            body.put("option", "login");
            body.put("email", email);
            body.put("password", password);
            body.put("service", idService);
            body.put("device", new JSONObject());
        } catch (JSONException e) {
            Log.e(TAG, "getParamsLogin() " + e.getMessage());
        }
        return body;
    }

    private String getString(JSONObject object, String key) {
        String empty = "";
        try {
            if (object.has(key) && !object.isNull(key))
                return object.getString(key);
        } catch (JSONException e) {
            Log.e(TAG, "getString(): " + e.getMessage());
        }
        return empty;
    }

    /**
     * Static entry point that lets other code deliver a login reply to the private onSearchUser of
     * a given instance.
     */
    public static void onUserResponse(ServerDailyExpenses4 server, OnResponseUser listener, JSONObject response) {
        server.onSearchUser(listener, response);
    }

    /**
     * On status 1, reads pk_user from the first entry of data.user_accounts and pk_subscription
     * from the first entry of data.user_subscriptions. For example, user_accounts [{pk_user:7}]
     * with an empty user_subscriptions reports idUser 7 and idLicense 0.
     */
    private void onSearchUser(ServerDailyExpenses4.OnResponseUser listener, JSONObject response) {
        Log.i(TAG, "response: " + response);

        if (success(response)) {
            JSONObject data = getData(response);
            JSONArray accounts = getArray(data, "user_accounts");
            JSONArray subscriptions = getArray(data, "user_subscriptions");

            JSONObject account = getJsonObject(accounts, 0);
            JSONObject subscription = getJsonObject(subscriptions, 0);

            int idUser = getInt(account, "pk_user");
            int idLicense = getInt(subscription, "pk_subscription");

            // The token is saved even when absent, and then an empty string replaces any stored
            // token; apply writes to disk asynchronously.
            String token = getString(data, "token");
            preferences.edit().putString("token", token).apply();

            // found is read from the top-level reply, not from data.
            listener.onResponse(true, found(response), getMessage(response), idUser, idLicense);
        } else
            listener.onResponse(true, false, getMessage(response), 0, 0);
    }

    public static void onSearchUserFailure(JSONObject params, OnResponseUser listener, VolleyError error) {
        // Logs the request without the password
        try {
            // Logging works on a copy, so removing the password leaves the body object held by the
            // request unchanged.
            JSONObject logged = new JSONObject(params.toString());
            logged.remove("password");
            Log.i(TAG, "params: " + logged);
        } catch (JSONException ignored) {
        }
        if (error.getMessage() != null)
            Log.e(TAG, error.getMessage());

        // The Volley message may be null and is passed on as it is.
        listener.onResponse(false, false, error.getMessage(), 0, 0);
    }
    /**
     * On status 1 the message carries the user id; for example, idUser 42 gives "fk_user: 42".
     * Otherwise it carries the server's message, or an empty string.
     */
    private void onSendDatabase(ServerDailyExpenses4.OnResponseServer listener, int idUser, JSONObject response) {
        Log.i(TAG, "response: " + response);

        if (success(response))
            listener.onResponse(true, "fk_user: " + idUser);
        else
            listener.onResponse(false, getMessage(response));
    }

    /**
     * Reports failure with the Volley message, which can be null; a NullPointerException inside
     * the try block is reported with an empty message.
     */
    private static void onSendDatabaseFailure(OnResponseServer listener, VolleyError error) {
        try {
            if (error.getMessage() != null)
                Log.e(TAG, error.getMessage());

            listener.onResponse(false, error.getMessage());
        } catch (NullPointerException e) {
            listener.onResponse(false, "");
        }
    }

    /**
     * Only a status equal to 1 counts as success; a missing or non-numeric status is logged and
     * counts as failure.
     */
    private boolean success(JSONObject response) {
        int success = 0;

        try {
            success = response.getInt("status");
        } catch (JSONException e) {
            Log.e(TAG, "success(): " + e.getMessage());
        }

        return success == 1;
    }

    /**
     * Overwrites any file with the same name in the temporary folder; an IOException is logged and
     * the write is dropped.
     */
    private void writeToFile(String name, byte[] data) {
        Log.i(TAG, "writeToFile()");
        File file;
        try {
            file = new FileManager(context).getFolderTemporary();
            file = new File(file, name);

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
        } catch (IOException e) {
            Log.e(TAG, "writeToFile(): " + e.getMessage());
        }
    }

    /**
     * A missing found key, or one that is not numeric, counts as not found.
     */
    public boolean found(JSONObject response) {
        int found = 0;

        try {
            found = response.getInt("found");
        } catch (JSONException e) {
            Log.e(TAG, "found(): " + e.getMessage());
        }

        return found == 1;
    }

    /**
     * Unlike getArray, this method expects a non-null object.
     */
    public JSONObject getData(JSONObject object) {
        JSONObject clear = new JSONObject();

        try {
            if (object.has("data") && !object.isNull("data"))
                return object.getJSONObject("data");
        } catch (JSONException ignored) {
        }

        return clear;
    }

    /**
     * 0 also stands for a missing value, so callers cannot tell an absent id from a real 0.
     */
    public int getInt(JSONObject object, String key) {
        try {
            if (object.has(key) && !object.isNull(key))
                return object.getInt(key);
        } catch (JSONException e) {
            Log.e(TAG, "getInt(): " + e.getMessage());
        }

        return 0;
    }

    public void requestSearchUser(String email, String password, int idService, OnResponseUser listener) {
        Log.i(TAG, "requestSearchUser()");
        JSONObject body = getParamsLogin(email, password, idService);
        // The failure lambda captures the body so that the failure handler can log it with the
        // password removed.
        JsonObjectRequest json = new JsonObjectRequest(Request.Method.POST,
                ROOT, body, response -> onSearchUser(listener, response),
                error -> onSearchUserFailure(body, listener, error)) {
            @Override
            public Map<String, String> getHeaders() {
                return getDefaultHeaders();
            }
        };
        sendRequest(json);
    }

    public void requestSendDatabase(String secondaryUserDB, int idUser, int idService, OnResponseServer listener) {
        Log.i(TAG, "requestSendDatabase()");
        // CreateJsonDatabase builds the upload body from the secondary database name, the user and
        // the service; idUser is echoed back in the success message.
        JSONObject body = new CreateJsonDatabase(context).getParamsDatabase(secondaryUserDB, idUser, idService, 1);
        JsonObjectRequest json = new JsonObjectRequest(Request.Method.POST, ROOT, body,
                response -> onSendDatabase(listener, idUser, response),
                error -> onSendDatabaseFailure(listener, error)) {
            @Override
            public Map<String, String> getHeaders() {
                return getDefaultHeaders();
            }
        };
        sendRequest(json);
    }
}
