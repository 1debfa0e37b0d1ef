/*
 * Fetches a URL with an HTTP GET through Volley and hands the raw response body, as bytes, to the
 * caller's listener. The constructor fixes the method, turns caching off and builds the header map
 * once. Volley then calls getHeaders when sending, parseNetworkResponse to wrap the body, and
 * deliverResponse to pass it on.
 */
package mic.app.gastosdiarios_clasico.server.volley;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class BinaryRequest extends Request<byte []> {
    public static final String TAG = "SERVER_RESPONSE";
    private final Response.Listener<byte[]> listener;
    private final Map<String, String> headers;

    public BinaryRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        Log.i(TAG, "BinaryRequest()");
        // With caching off, every request goes to the network. The cache headers parsed later only
        // describe the response.
        setShouldCache(false);
        this.listener = listener;
        // The header map is built once here, and every getHeaders call returns that same map.
        headers = getParamsHeaders();
    }

    private Map<String, String> getParamsHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("Accept", "*/*");
        params.put("User-Agent", "AndroidApp");
        return params;
    }

    @Override
    protected final void deliverResponse(byte[] response) {
        Log.i(TAG, "deliverResponse()");
        listener.onResponse(response);
    }

    @Override
    protected final Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        Log.i(TAG, "parseNetworkResponse()");
        // The body bytes are passed through untouched; no decoding is done here.
        return Response.success(
                response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
