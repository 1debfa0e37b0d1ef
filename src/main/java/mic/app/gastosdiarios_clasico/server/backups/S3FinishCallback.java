/*
 * OnFinished adapter for ServerBackupsS3 that keeps the backups list dialog, so the download or
 * delete-all handler can dismiss it on success; the integer picks which handler runs.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import android.app.Dialog;

import mic.app.gastosdiarios_clasico.server.Services.OnFinished;

final class S3FinishCallback implements OnFinished
{
    private final ServerBackupsS3 backupsS3;
    private final Dialog dialog;
    private final int count;

    S3FinishCallback(ServerBackupsS3 serverBackupsS3, Dialog dialogBackups, int kind)
    {
        count = kind;
        backupsS3 = serverBackupsS3;
        dialog = dialogBackups;
    }

    @Override
    public final void onFinish(Boolean status, String message)
    {
        // ServerBackupsS3 passes 0 for downloads and 1 for delete-all; any nonzero value reaches
        // the delete handler.
        if(count == 0)
        {
            backupsS3.onDownloadBackupFinished(dialog, status, message);
        }
        else
        {
            backupsS3.onDeleteBackupsFinished(dialog, status, message);
        }
    }
}
