/*
 * Sends two kinds of email through one backend endpoint. sendPassword posts a JSON body carrying
 * the password plus a localized subject and text, and on success reports a localized message that
 * includes the password. sendMailWithFile posts a multipart request whose file part holds the
 * file's bytes and whose text fields come from string resources. Both report once through
 * OnFinished. The static handle and get helpers only forward Volley callbacks and body requests to
 * the instance or to the logging helpers.
 */
package mic.app.gastosdiarios_clasico.server;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.server.volley.VolleyMultipartRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMail extends Services {

    private static final String URL = "https://backend.example/request_email.php";
    private final Context context;

    public RequestMail(Context context){
        this.context = context;
    }

    /**
     * The password travels twice: as its own field and appended to the message text after a space.
     * The language is the default locale's language code, for example "es". If a put fails,
     * captureException records it and the partial body is still sent.
     */
    private JSONObject getParamsPassword(String user, String password){
        JSONObject params = new JSONObject();
        String title = context.getString(R.string.password_recover);
        String appName = context.getString(R.string.app_name);

        try {
            params.put("email", user);
            params.put("password", password);
            params.put("subject", appName + ": " + title);
            params.put("message", context.getString(R.string.password_text_2) + " " + password);
            params.put("icon_name", "daily_expenses_2");
            params.put("app_name", appName);
            params.put("title", title);
            params.put("language", Locale.getDefault().getLanguage());
        }
        catch (JSONException e) {
            captureException("Failed to get json password: ", e);
        }

        return params;
    }

    public void sendPassword(String user, String password, OnFinished onFinished) {
        Log.i("SERVER_RESPONSE", "RequestMail.sendPassword()");

        Response.Listener<JSONObject> successListener = response -> RequestMail.handlePasswordResponse(RequestMail.this, onFinished, password, response);
        Response.ErrorListener errorListener = error -> RequestMail.handlePasswordError(onFinished, error);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL, getParamsPassword(user, password), successListener, errorListener);
        sendRequest(request);
    }

    private static void handlePasswordResponse(RequestMail requestMail, OnFinished onFinished, String password, JSONObject response) {
        requestMail.parsePasswordResponse(onFinished, password, response);
    }

    static void handlePasswordError(OnFinished onFinished, VolleyError error) {
        logPasswordError(onFinished, error);
    }

    /**
     * The success text is the password_message string followed directly by the password, with no
     * separator added here. Any other status yields the generic retry message.
     */
    private void parsePasswordResponse(OnFinished onFinished, String password, JSONObject response) {
        if (statusOK(response)) {
            String text = context.getString(R.string.password_message) + password;
            onFinished.onFinish(true, text);
        }
        else {
            String text = context.getString(R.string.message_error_try_again);
            onFinished.onFinish(false, text);
        }
    }

    private static void logPasswordError(OnFinished onFinished, VolleyError error) {
        VolleyLog.d("SERVER_RESPONSE", "RequestMail.sendPassword(): " + error.getMessage());
        // The raw Volley message is passed on, which may be null.
        onFinished.onFinish(false, error.getMessage());
    }

    public void sendMailWithFile(String username, File file, OnFinished onFinished) {
        Log.i("SERVER_RESPONSE", "sendMailWithFile()");

        // An empty username sends nothing and at once reports the localized empty-email message; a
        // null username throws here.
        boolean validate = !username.isEmpty();

        if (validate) {
            Response.Listener<NetworkResponse> successListener = response -> RequestMail.handleMailFileResponse(RequestMail.this, onFinished, response);
            Response.ErrorListener errorListener = error -> RequestMail.handleMailFileError(onFinished, error);

            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(
                    Request.Method.POST,
                    URL,
                    successListener,
                    errorListener) {

                // These two overrides supply the multipart content: the file bytes under "file"
                // and the text fields. Both are built from the file and username captured here.
                @Override
                public final Map<String, DataPart> getByteData() {
                    return RequestMail.getFileDataParams(RequestMail.this, file);
                }

                @Override
                public final Map<String, String> getParams() {
                    return RequestMail.getAttachedFileParams(RequestMail.this, username, file);
                }
            };

            sendRequest(multipartRequest);
        }
        else {
            String text = context.getString(R.string.message_email_empty);
            onFinished.onFinish(false, text);
        }
    }

    public static void handleMailFileResponse(RequestMail requestMail, OnFinished onFinished, NetworkResponse response) {
        requestMail.parseMailFileResponse(onFinished, response);
    }

    static void handleMailFileError(OnFinished onFinished, VolleyError error) {
        logMailFileError(onFinished, error);
    }

    private static Map<String, VolleyMultipartRequest.DataPart> getFileDataParams(RequestMail requestMail, File file) {
        return requestMail.getParamsData(file);
    }

    /**
     * The buffer is sized from file.length(), cast to int, and filled by a single read call. On an
     * IOException the exception is recorded, and the part is still added with the buffer as it
     * stands. The part is sent as "text/plain" under the file's name.
     */
    private Map<String, VolleyMultipartRequest.DataPart> getParamsData(File file) {
        int size = (int) file.length();
        byte[] bytes = new byte[size];

        try {
            FileInputStream fis = new FileInputStream(file);
            fis.read(bytes);
        }
        catch (IOException e) {
            captureException("getBody()", e);
        }

        Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
        params.put("file", new VolleyMultipartRequest.DataPart(file.getName(), bytes, "text/plain"));

        return params;
    }

    private static Map<String, String> getAttachedFileParams(RequestMail requestMail, String username, File file) {
        return requestMail.getParamsAttachedFile(username, file);
    }

    /**
     * The subject is the file name. Unlike the password mail, the language here comes from a
     * string resource rather than from the locale.
     */
    private Map<String, String> getParamsAttachedFile(String username, File file) {
        Map<String, String> params = new HashMap<>();

        params.put("email", username);
        params.put("subject", file.getName());
        params.put("message", context.getString(R.string.message_email_body));
        params.put("icon_name", "daily_expenses_2");
        params.put("footer", context.getString(R.string.message_email_footer));
        params.put("support_email", context.getString(R.string.support_email));
        params.put("app_name", context.getString(R.string.app_name));
        params.put("language", context.getString(R.string.language));

        return params;
    }

    private void parseMailFileResponse(OnFinished onFinished, NetworkResponse response) {
        try {
            // The response bytes are decoded with the default charset. A body that is not JSON
            // reports failure with the parse message.
            JSONObject result = new JSONObject(new String(response.data));
            onFinished.onFinish(statusOK(result), "");
        } catch (JSONException e) {
            captureException("sendMailWithFile(): ", e);
            onFinished.onFinish(false, e.getMessage());
        }
    }

    private static void logMailFileError(OnFinished onFinished, VolleyError error) {
        // A null error is still reported as a failure, with an empty message.
        if (error != null) {
            VolleyLog.d("SERVER_RESPONSE", "sendMailWithFile(): " + error.getMessage());
            onFinished.onFinish(false, error.getMessage());
        }
        else {
            onFinished.onFinish(false, "");
        }
    }
}
