/*
 * Fetches one exchange rate. The constructor queues a GET for the latest rates based on currencyA,
 * and the response handler picks the rate for currencyB out of conversion_rates. Every path ends
 * with one call to OnFinished, and on any failure the rate passed back is 1.0.
 */
package mic.app.gastosdiarios_clasico.server;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import mic.app.gastosdiarios_clasico.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestExchangeRate {

    private static final String TAG = "REQUEST_EXCHANGE_RATE";

    public RequestExchangeRate(String currencyA, String currencyB, OnFinished listener) {
        Log.i(TAG, "RequestExchangeRate()");

        // The base currency is upper-cased into the path, so "usd" becomes ".../latest/USD".
        String url = "https://v6.exchangerate-api.com/v6/YOUR_API_KEY/latest/"  + currencyA.toUpperCase();
        Log.i(TAG, url);

        Response.Listener<JSONObject> successListener = response -> RequestExchangeRate.handleRateResponse(currencyB, listener, response);
        Response.ErrorListener errorListener = error -> RequestExchangeRate.handleRateError(listener, error);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, successListener, errorListener);

        // The request is queued under TAG.
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    public static void handleRateResponse(String currencyB, OnFinished listener, JSONObject response) {
        parseRateResponse(currencyB, listener, response);
    }

    private static void handleRateError(OnFinished listener, VolleyError error) {
        logRateError(listener, error);
    }

    private static void parseRateResponse(String currencyB, OnFinished listener, JSONObject response) {
        Log.i(TAG, "response: " + response.toString());
        JSONObject responseConversion = null;
        // This default is what every failure path reports, because getDouble throws before it can
        // assign.
        double rate = 1.0;

        try {
            responseConversion = new JSONObject(response.toString());
            String result = responseConversion.getString("result");

            if (result.equals("success")) {
                JSONObject conversionRates = responseConversion.getJSONObject("conversion_rates");

                // A currencyB missing from conversion_rates throws here and ends in the catch with
                // success false.
                rate = conversionRates.getDouble(currencyB.toUpperCase());
                Log.i(TAG, "rate: " + rate);

                listener.onFinish(true, "", rate);
            }
            else {
                Log.e(TAG, "error: " + result);
                // A non-success reply that lacks "error-type" also throws into the catch.
                String error_type = responseConversion.getString("error-type");
                listener.onFinish(false, error_type, rate);
            }

        } catch (JSONException e) {
            Log.e(TAG, "error: " + e.getMessage());
            listener.onFinish(false, e.getMessage(), rate);
        }
    }

    private static void logRateError(OnFinished listener, VolleyError error) {
        VolleyLog.d(TAG, "error: " + error.getMessage());
        // Network failures pass on the Volley message, which may be null.
        listener.onFinish(false, error.getMessage(), 1.0);
    }

    /**
     * message is empty on success; otherwise it holds the server's error type or the exception
     * text.
     */
    public interface OnFinished {
        void onFinish(Boolean success, String message, double rate);
    }
}
