/*
 * Registers, looks up and refunds a license on a backend endpoint, choosing the action by
 * appending "insert", "search" or "refund" to the URL. Each public call builds a JSON body,
 * creates a POST request and hands it to sendRequest from Services. Volley later invokes the
 * matching response or error handler, which reports through OnFinishedListener. Only search
 * changes local state: its response handler writes the order id and license flags into
 * PurchaseManager before the listener runs, so the listener can read the updated values.
 */
package mic.app.gastosdiarios_clasico.server;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLicense extends Services {

    private static final String URL = "https://backend.example/request_licenses.php?function=";
    private static final String TAG = "REQUEST_LICENSE";
    /**
     * Needed only to build a PurchaseManager when a search result is stored.
     */
    private final Context context;

    public RequestLicense(Context context) {
        this.context = context;
    }

    /**
     * The user id is sent under the "email" key, while version, store and apk_license are fixed
     * values. If a put fails, the body is sent with the keys added so far.
     */
    private JSONObject getParamsInsert(String user_id, String orderID, String token) {
        JSONObject params = new JSONObject();

        try {
            params.put("email", user_id);
            params.put("version", "2");
            params.put("order_id", orderID);
            params.put("token", token);
            params.put("store", 1);
            params.put("apk_license", 0);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to get params: "  + e.getMessage());
        }

        return params;
    }

    /**
     * Body shared by search and refund: the user id under "email" plus the version.
     */
    private JSONObject getParamsSearch(String user_id) {
        JSONObject params = new JSONObject();

        try {
            params.put("email", user_id);
            params.put("version", "2");
        } catch (JSONException e) {
            Log.e(TAG, "Failed to get params: "  + e.getMessage());
        }

        return params;
    }

    /**
     * The null check keeps a null message away from Log.e, but the listener still receives it,
     * possibly null.
     */
    private static void onSearchError(OnFinishedListener listener, VolleyError error) {
        VolleyLog.d(TAG, error.getMessage());
        if (error.getMessage() != null)
            Log.e(TAG, error.getMessage());

        listener.finish(false, error.getMessage());
    }

    /**
     * On success, the reported result is whether a record was found, not the request status; a
     * successful search with no record gives finish(false, ""). On failure, the server's "message"
     * is passed on.
     */
    void onSearchResponse(OnFinishedListener listener, JSONObject response) {
        if (success(response)) {
            updateLicense(response);
            listener.finish(found(response), "");
        }
        else {
            String message = getString("message", response);
            listener.finish(false, message);
        }
    }

    static void onInsertError(OnFinishedListener listener, VolleyError error) {
        VolleyLog.d(TAG, error.getMessage());
        if (error.getMessage() != null)
            Log.e(TAG, error.getMessage());

        listener.finish(false, error.getMessage());
    }

    /**
     * The listener is called before the response is logged.
     */
    void onInsertResponse(OnFinishedListener listener, JSONObject response) {
        boolean success = success(response);
        String message = getString("message", response);
        listener.finish(success, message);

        Log.i(TAG, response.toString());
    }

    void onRefundResponse(OnFinishedListener listener, JSONObject response) {
        Log.i(TAG, response.toString());

        boolean success = success(response);
        String message = getString("message", response);
        listener.finish(success, message);
    }

    /**
     * Refund network errors are only logged; the refund listener is not called in this case.
     */
    static void onRefundError(VolleyError error) {
        VolleyLog.d(TAG, error.getMessage());
        if (error.getMessage() != null)
            Log.e(TAG, error.getMessage());
    }

    /**
     * A response without "record" yields an empty object, so the later field reads find no data in
     * it.
     */
    private JSONObject getRecord(JSONObject response) {
        JSONObject obj;

        try {
            obj = response.getJSONObject("record");
        } catch (JSONException e) {
            obj = new JSONObject();
            Log.e(TAG, "getRecord(): ", e);
        }

        return obj;
    }

    /**
     * When no record is found, orderId stays empty and apkLicense stays "0", so the license flag
     * is cleared and the in-app flag is set. Exactly one of the apk and in-app flags ends up true;
     * any apk_license other than "1" counts as in-app.
     */
    private void updateLicense(JSONObject response) {
        String orderId = "";
        String apkLicense = "0";
        if (found(response)) {
            JSONObject record = getRecord(response);
            orderId = getString("order_id", record);
            apkLicense = getString("apk_license", record);
        }

        PurchaseManager purchaseManager = new PurchaseManager(context);
        purchaseManager.setOrderId(orderId);
        purchaseManager.setLicense(found(response));

        if (apkLicense.equals("1")) {
            purchaseManager.setApkLicense(true);
            purchaseManager.setInAppLicense(false);
        }
        else {
            purchaseManager.setApkLicense(false);
            purchaseManager.setInAppLicense(true);
        }
    }

    public void insert(String user_id, String orderID, String token, OnFinishedListener listener) {
        Log.i(TAG, "insert()");

        String action = "insert";
        Response.Listener<JSONObject> successListener = response -> onInsertResponse(listener, response);
        Response.ErrorListener errorListener = error -> RequestLicense.onInsertError(listener, error);
        // The URL becomes URL + "insert", and the body is built now, when the request is created.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL + action, getParamsInsert(user_id, orderID, token), successListener, errorListener);

        sendRequest(request);
    }

    public void refund(String user_id, OnFinishedListener listener) {
        Log.i(TAG, "refund()");

        String action = "refund";
        Response.Listener<JSONObject> successListener = response -> onRefundResponse(listener, response);
        Response.ErrorListener errorListener = RequestLicense::onRefundError;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL + action, getParamsSearch(user_id), successListener, errorListener);

        sendRequest(request);
    }

    public void search(String user_id, OnFinishedListener listener) {
        String action = "search";
        Log.i(TAG, "search(): " + URL + action);
        Response.Listener<JSONObject> successListener = response -> onSearchResponse(listener, response);
        Response.ErrorListener errorListener = error -> RequestLicense.onSearchError(listener, error);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL + action, getParamsSearch(user_id), successListener, errorListener);
        sendRequest(request);
    }

    public interface OnFinishedListener {
        void finish(boolean success, String message);
    }
}
