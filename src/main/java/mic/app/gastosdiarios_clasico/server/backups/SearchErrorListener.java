/*
 * Volley error listener for the user lookup request that sends the failure, along with the search
 * callback, to the RequestBackups or RequestBackupsS3 error handler.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import mic.app.gastosdiarios_clasico.server.Services.OnSearchFinished;

final class SearchErrorListener implements Response.ErrorListener
{
    private final OnSearchFinished onSearchFinished;
    private final int requestType;

    SearchErrorListener(OnSearchFinished callback, int backupType)
    {
        requestType = backupType;
        onSearchFinished = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        // Only 0 selects RequestBackups; every other type goes to the S3 handler.
        if(requestType == 0) RequestBackups.handleSearchUserError(onSearchFinished, error);
        else RequestBackupsS3.onSearchUserError(onSearchFinished, error);
    }
}
