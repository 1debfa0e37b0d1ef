/*
 * Volley JSON response listener that forwards each reply to one of four static handlers in
 * RequestBackups, passing the owning RequestBackups instance and the caller's completion callback,
 * so one class can serve several request kinds.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import com.android.volley.Response;

import mic.app.gastosdiarios_clasico.server.Services.OnFinished;

import org.json.JSONObject;

final class BackupsResponseListener implements Response.Listener<JSONObject>
{
    private final RequestBackups requestBackups;
    private final OnFinished onFinished;
    private final int type;

    BackupsResponseListener(RequestBackups requestBackups, OnFinished callback, int requestType)
    {
        type = requestType;
        this.requestBackups = requestBackups;
        onFinished = callback;
    }

    @Override
    public final void onResponse(JSONObject response)
    {
        // Types 0, 1 and 2 map to the send-tables, insert and insert-user handlers; every other
        // value, not only 3, falls through to the delete-all handler.
        if(type == 0) RequestBackups.handleSendTablesResponse(requestBackups, onFinished, response);
        else if(type == 1) RequestBackups.handleInsertResponse(requestBackups, onFinished, response);
        else if(type == 2) RequestBackups.handleInsertUserResponse(requestBackups, onFinished, response);
        else RequestBackups.handleDeleteAllResponse(requestBackups, onFinished, response);
    }
}
