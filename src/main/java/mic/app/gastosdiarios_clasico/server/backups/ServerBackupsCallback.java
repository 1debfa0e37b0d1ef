/*
 * Adapter that forwards results from RequestBackups into static result handlers on ServerBackups.
 * It carries the ServerBackups instance and the caller's OnProcessEnd, so the handlers can report
 * the outcome and close the process.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import java.util.List;

import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.server.Services.OnBackupFinished;
import mic.app.gastosdiarios_clasico.server.Services.OnFinished;
import mic.app.gastosdiarios_clasico.server.Services.OnProcessEnd;

final class ServerBackupsCallback implements OnFinished, OnBackupFinished
{
    private final OnProcessEnd onProcessEnd;
    private final ServerBackups serverBackups;
    private final int requestType;

    ServerBackupsCallback(int request, OnProcessEnd callback, ServerBackups backups)
    {
        serverBackups = backups;
        onProcessEnd = callback;
        requestType = request;
    }

    @Override
    public void onFinish(Boolean status, String message)
    {
        // Two-argument results come from insert calls; the request code picks the tables handler
        // for 0 and the plain insert handler for any other value.
        if(requestType == 0) ServerBackups.onInsertBackupTablesResult(serverBackups, onProcessEnd, status, message);
        else ServerBackups.onInsertBackupResult(serverBackups, onProcessEnd, status, message);
    }

    @Override
    public void onFinish(Boolean status, String message, List<ModelFileBackup> fileBackups)
    {
        // Three-argument results carry the fetched backup list and go to the list handler whatever
        // the request code is.
        ServerBackups.onGetBackupsResult(serverBackups, onProcessEnd, status, message, fileBackups);
    }
}
