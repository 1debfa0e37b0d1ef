/*
 * Routes a failed Volley request to one of several static error handlers, chosen by the integer
 * kind fixed at construction. The stored completion callback is passed on so the handler can
 * report the outcome. Kinds 0 and 1 go to the mail handlers, 2 to 5 to the backup handlers, and 6
 * to 9 to the S3 backup handlers.
 */
package mic.app.gastosdiarios_clasico.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import mic.app.gastosdiarios_clasico.server.backups.RequestBackups;
import mic.app.gastosdiarios_clasico.server.backups.RequestBackupsS3;

public final class BackupErrorListener implements Response.ErrorListener {
    public final int kind;
    public final Services.OnFinished finished;

    public BackupErrorListener(Services.OnFinished finished, int kind) {
        this.kind = kind;
        this.finished = finished;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // The kind is read on every call, so one instance always reaches the same handler.
        switch (kind) {
            case 0:
                RequestMail.handlePasswordError(this.finished, error);
                break;

            case 1:
                RequestMail.handleMailFileError(this.finished, error);
                break;

            case 2:
                RequestBackups.handleSendTablesError(this.finished, error);
                break;

            case 3:
                RequestBackups.handleInsertError(this.finished, error);
                break;

            case 4:
                RequestBackups.handleInsertUserError(this.finished, error);
                break;

            case 5:
                RequestBackups.handleDeleteAllError(this.finished, error);
                break;

            case 6:
                RequestBackupsS3.onInsertUserError(this.finished, error);
                break;

            case 7:
                RequestBackupsS3.onUploadError(this.finished, error);
                break;

            case 8:
                RequestBackupsS3.onDeleteAllError(this.finished, error);
                break;

            case 9:
                RequestBackupsS3.onGetPublicUrlError(this.finished, error);
                break;

            // Any kind outside 0 to 9, including negative values, lands here, so an unknown kind
            // is handled as a download failure and is not ignored.
            default:
                RequestBackupsS3.onDownloadError(this.finished, error);
                break;
        }
    }
}
