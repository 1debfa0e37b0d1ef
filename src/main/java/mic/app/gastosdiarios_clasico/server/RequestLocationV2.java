/*
 * Looks up the device's city and country from an IP geolocation service. The constructor queues a
 * GET, and the response handler reads data.location.city.name and data.location.country.alpha3.
 * OnFinished is called once, with both strings upper-cased on success and empty on any parse or
 * network failure.
 */
package mic.app.gastosdiarios_clasico.server;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mic.app.gastosdiarios_clasico.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLocationV2 {

    private static final String TAG = "REQUEST_LOCATION";
    private static final String URL_API = "https://api.ipbase.com/v2/info?apikey=YOUR_API_KEY";

    public RequestLocationV2(OnFinished listener) {
        Log.i(TAG, "RequestLocationV2()");

        Response.Listener<JSONObject> successListener = response -> RequestLocationV2.handleLocationResponse(listener, response);
        Response.ErrorListener errorListener = error -> RequestLocationV2.handleLocationError(listener, error);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL_API, null, successListener, errorListener);
        // Unlike the exchange-rate request, this one is queued without a tag.
        AppController.getInstance().addToRequestQueue(request);
    }

    static void handleLocationResponse(OnFinished listener, JSONObject response) {
        parseLocationResponse(listener, response);
    }

    static void handleLocationError(OnFinished listener, VolleyError error) {
        logLocationError(listener, error);
    }

    /**
     * Any missing object or field throws JSONException and is reported as a failure rather than as
     * partial data. For example, a city "Lima" with code "per" arrives as "LIMA" and "PER".
     */
    private static void parseLocationResponse(OnFinished listener, JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("data");
            JSONObject location = data.getJSONObject("location");
            JSONObject country = location.getJSONObject("country");
            JSONObject city = location.getJSONObject("city");

            String countryCode = country.getString("alpha3");
            String cityName = city.getString("name");

            listener.onFinish(true, cityName.toUpperCase(), countryCode.toUpperCase());
        }
        catch (JSONException e) {
            Log.e(TAG,"catch -> RequestLocationV2(): " + e.getMessage());
            listener.onFinish(false, "", "");
        }
    }

    private static void logLocationError(OnFinished listener, VolleyError error) {
        // The Volley message is only logged; the listener gets success false and empty strings.
        Log.e(TAG,"error -> RequestLocationV2(): " + error.getMessage());
        listener.onFinish(false, "", "");
    }

    public interface OnFinished {
        void onFinish(boolean success, String cityName, String countryCode);
    }
}
