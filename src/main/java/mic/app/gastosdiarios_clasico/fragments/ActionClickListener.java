/*
 * Adapts one View.OnClickListener type to six click handlers spread over three fragments and two
 * server-backup classes. A constructor stores an owner, a target view or dialog, two extra values
 * and an action code. onClick later casts these back to the types the chosen handler expects, and
 * passes the clicked view along when that handler takes one. The two typed constructors fix the
 * action at 1 and 3 so that their argument types match those cases.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.List;

import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.server.backups.ServerBackups;
import mic.app.gastosdiarios_clasico.server.backups.ServerBackupsS3;

// Shared click listener; action selects the owner type and the handler to call.
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object owner;
    public final Object first;
    public final Object second;
    public final KeyEvent.Callback target;

    public ActionClickListener(Object owner, KeyEvent.Callback target, Object first, Object second, int action) {
        this.action = action;
        this.owner = owner;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View v) {

        // Types are only checked here, at click time, so an action code paired with the wrong
        // owner or argument types compiles but throws ClassCastException when clicked.
        switch (action) {
            case 0:
                ((FragmentFrequentRecords) owner).openCreatedRecords((Dialog) target, (String) first, (String) second, v);
                break;
            case 1:
                ((FragmentHome) owner).restoreSelectedBackup((List) first, (BackupManager) second, (Dialog) target, v);
                break;
            case 2:
                ((FragmentSettings) owner).toggleBiometric((ImageView) target, (EditText) first, (EditText) second);
                break;
            case 3:
                ServerBackups.confirmDeleteBackupsAction((ServerBackups) owner, (List) first, (Dialog) target, (Dialog) second, v);
                break;
            case 4:
                ServerBackups.confirmRestoreBackupAction((ServerBackups) owner, (Dialog) target, (String) first, (Dialog) second, v);
                break;
            // Any action outside 0 to 4, for example 5 or -1, ends here and so needs a
            // ServerBackupsS3 owner.
            default:
                ((ServerBackupsS3) owner).onDownloadConfirmed((Dialog) target, (String) first, (Dialog) second, v);
                break;
        }

    }

    public ActionClickListener(FragmentHome owner, List first, BackupManager second, Dialog target) {
        this.action = 1;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.target = target;
    }

    public ActionClickListener(ServerBackups owner, List first, Dialog target, Dialog second) {
        this.action = 3;
        this.owner = owner;
        this.first = first;
        this.target = target;
        this.second = second;
    }
}
