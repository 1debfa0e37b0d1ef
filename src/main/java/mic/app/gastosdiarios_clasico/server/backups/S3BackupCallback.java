/*
 * Adapter that lets one object serve as both completion callbacks for the RequestBackupsS3 upload
 * and list calls, forwarding each result to ServerBackupsS3 together with the OnProcessEnd that
 * closes out the caller's process.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import java.util.List;

import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.server.Services.OnBackupFinished;
import mic.app.gastosdiarios_clasico.server.Services.OnFinished;
import mic.app.gastosdiarios_clasico.server.Services.OnProcessEnd;

final class S3BackupCallback implements OnBackupFinished, OnFinished
{
    private final ServerBackupsS3 backupsS3;
    private final OnProcessEnd onProcessEnd;

    S3BackupCallback(ServerBackupsS3 backupsDropbox, OnProcessEnd endRequest)
    {
        backupsS3 = backupsDropbox;
        onProcessEnd = endRequest;
    }

    /**
     * The two-argument form carries an upload result and is routed to the insert-backup handler.
     */
    @Override
    public void onFinish(Boolean status, String message)
    {
        backupsS3.onInsertBackupFinished(onProcessEnd, status, message);
    }

    /**
     * The three-argument form carries the result of a list fetch, including the backups found.
     */
    @Override
    public void onFinish(Boolean status, String message, List<ModelFileBackup> fileBackups)
    {
        backupsS3.onGetBackupsFinished(onProcessEnd, status, message, fileBackups);
    }
}
