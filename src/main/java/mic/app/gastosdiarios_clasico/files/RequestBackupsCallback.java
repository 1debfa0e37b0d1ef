/*
 * Lets one object serve as two Services callbacks for a RequestBackups run. The two-argument
 * finish forwards to BackupManager.sendTablesOnSuccess, and the three-argument finish, which also
 * reports whether the user was found, forwards to BackupManager.insertBackupIfUserFound.
 */
package mic.app.gastosdiarios_clasico.files;

import mic.app.gastosdiarios_clasico.server.Services;
import mic.app.gastosdiarios_clasico.server.backups.RequestBackups;

public final class RequestBackupsCallback
        implements Services.OnSearchFinished, Services.OnFinished {
    public final RequestBackups requestBackups;

    public RequestBackupsCallback(RequestBackups requestBackups) {
        this.requestBackups = requestBackups;
    }

    @Override
    public final void onFinish(Boolean success, String message) {
        BackupManager.sendTablesOnSuccess(this.requestBackups, success, message);
    }

    @Override
    public final void onFinish(Boolean success, String message, Boolean userFound) {
        BackupManager.insertBackupIfUserFound(this.requestBackups, success, message, userFound);
    }
}
