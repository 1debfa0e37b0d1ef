/*
 * Volley error listener that routes a failed backup-list request to a static error handler, chosen
 * by an integer set at construction, and passes along the stored completion callback.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import mic.app.gastosdiarios_clasico.server.Services.OnBackupFinished;

final class BackupsErrorListener implements Response.ErrorListener
{
    private final OnBackupFinished onBackupFinished;
    private final int backupType;

    BackupsErrorListener(OnBackupFinished callback, int requestType)
    {
        backupType = requestType;
        onBackupFinished = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        // Only 0 selects RequestBackups; every other value, not just 1, goes to the
        // RequestBackupsS3 handler.
        if(backupType == 0) RequestBackups.handleGetListError(onBackupFinished, error);
        else RequestBackupsS3.onGetListError(onBackupFinished, error);
    }
}
