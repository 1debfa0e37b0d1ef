/*
 * Untyped Volley response listener for RequestBackupsS3 that casts each reply to the type its
 * request produces and passes it, with the RequestBackupsS3 instance and the completion callback,
 * to one of four static handlers.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import mic.app.gastosdiarios_clasico.server.Services.OnFinished;

import org.json.JSONObject;

final class S3ResponseListener implements Response.Listener 
{
    private final RequestBackupsS3 apiDropbox;
    private final OnFinished onFinished;
    private final int requestType;

    S3ResponseListener(RequestBackupsS3 backupsDropbox, OnFinished callback, int kind)
    {
        apiDropbox = backupsDropbox;
        onFinished = callback;
        requestType = kind;
    }

    @Override
    public final void onResponse(Object response)
    {
        // Kind 1 expects a NetworkResponse and the others a JSONObject, so a kind paired with a
        // request of the other reply type makes the cast throw ClassCastException; values above 2
        // all reach the public-URL handler.
        if(requestType == 0) RequestBackupsS3.onInsertUserResponse(apiDropbox, onFinished, (JSONObject) response);
        else if(requestType == 1) RequestBackupsS3.onUploadResponse(apiDropbox, onFinished, (NetworkResponse) response);
        else if(requestType == 2) RequestBackupsS3.onDeleteAllResponse(apiDropbox, onFinished, (JSONObject) response);
        else RequestBackupsS3.onGetPublicUrlResponse(apiDropbox, onFinished, (JSONObject) response);
    }
}
