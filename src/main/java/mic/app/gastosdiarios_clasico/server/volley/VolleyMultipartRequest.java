/*
 * Sends a form through Volley as one multipart/form-data request and hands the raw NetworkResponse
 * to the listener. getBody opens each part with the instance's boundary and closes the body with
 * that boundary plus two dashes. getBodyContentType reports the same boundary to the server.
 * Subclasses supply the parts by overriding getParams and getByteData.
 */
package mic.app.gastosdiarios_clasico.server.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Volley request that posts a multipart/form-data body: the text fields of getParams, then one
 * file part per getByteData entry, named by its key. The listener gets the raw response.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    public static final String TAG = "SERVER_RESPONSE";
    private static final String LINE_END = "\r\n";
    /**
     * Set once per instance from the clock; the header and every separator in the body read this
     * field, so they always agree.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, keyed by form field name. Subclasses override it; none by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // A null map skips the text parts; an AuthFailureError thrown by getParams propagates
            // out of getBody.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    write(bos, "--" + boundary + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    // Two line ends: the blank line that separates a part's headers from its
                    // value.
                    write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    write(bos, entry.getValue() + LINE_END);
                }
            }

            // The default getByteData returns null, so a plain instance sends text parts only.
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    write(bos, "--" + boundary + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.fileName + "\"" + LINE_END);
                    write(bos, "Content-Type: " + part.type + LINE_END + LINE_END);
                    // Bytes are written untouched rather than through write, so binary content is
                    // not re-encoded.
                    bos.write(part.content);
                    write(bos, LINE_END);
                }
            }

            // Written even when both maps are empty, so such a body is this one line alone.
            write(bos, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            // The error is only logged; the bytes written so far are still returned as the body.
            Log.e(TAG, "getBody(): " + e.getMessage());
        }

        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String text) throws IOException {
        // Headers and text values are encoded as UTF-8, the charset the text parts declare.
        bos.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response passes through as it is; only its cache entry is derived from the headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Reached only after parseNetworkResponse succeeds; errors go to the error listener
        // instead.
        listener.onResponse(response);
    }

    /**
     * One file of the body: its name, its bytes and its MIME type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
