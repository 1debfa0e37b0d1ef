package mic.app.gastosdiarios_clasico.server.backups;

import android.app.Dialog;

import mic.app.gastosdiarios_clasico.server.Services.OnFinished;

/**
 * Count 0 marks a download and any other value a delete; both receive the backups dialog.
 */
final class S3FinishCallback implements OnFinished
{
    private final ServerBackupsS3 backupsS3;
    private final Dialog dialog;
    private final int count;

    S3FinishCallback(ServerBackupsS3 backupsDropbox, Dialog dialog2, int i)
    {
        count = i;
        backupsS3 = backupsDropbox;
        dialog = dialog2;
    }

    @Override
    public final void onFinish(Boolean status, String message)
    {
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
