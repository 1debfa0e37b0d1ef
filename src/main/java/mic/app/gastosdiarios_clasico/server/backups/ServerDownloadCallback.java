/*
 * One object that can serve as the end, download and plain-finish callback for ServerBackups
 * restore work. It forwards each call to a static ServerBackups handler along with the instance
 * and a stored Dialog.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import android.app.Dialog;

import mic.app.gastosdiarios_clasico.server.Services.OnDownloadFinished;
import mic.app.gastosdiarios_clasico.server.Services.OnFinished;
import mic.app.gastosdiarios_clasico.server.Services.OnProcessEnd;

import org.json.JSONObject;

final class ServerDownloadCallback implements OnProcessEnd, OnDownloadFinished, OnFinished
{
    private final ServerBackups serverBackups;
    private final Dialog dialogLoading;

    ServerDownloadCallback(ServerBackups backups, Dialog dialog)
    {
        serverBackups = backups;
        dialogLoading = dialog;
    }

    @Override
    public void onEnd()
    {
        // Called when the restore process ends.
        ServerBackups.onRestoreFinished(serverBackups, dialogLoading);
    }

    @Override
    public void onFinish(Boolean status, String message, JSONObject db)
    {
        // Download result, with the database as JSON for restoring.
        ServerBackups.onRestoreBackupResult(serverBackups, dialogLoading, status, message, db);
    }

    @Override
    public void onFinish(Boolean status, String message)
    {
        // The two-argument form is routed to the delete-backups handler, not to a restore step.
        ServerBackups.onDeleteBackupsResult(serverBackups, dialogLoading, status, message);
    }
}
