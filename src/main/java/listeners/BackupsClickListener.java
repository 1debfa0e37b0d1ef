/*
 * Routes a click to one of two DialogBackups handlers, picked by the mode fixed at construction.
 */
package listeners;

import android.view.View;

import mic.app.gastosdiarios_clasico.dialogs.DialogBackups;

public final class BackupsClickListener implements View.OnClickListener {
    public final int mode;

    public final DialogBackups backups;

    public BackupsClickListener(DialogBackups dialogBackups, int mode) {
        this.mode = mode;
        this.backups = dialogBackups;
    }

    @Override
    public final void onClick(View view) {
        // Only mode 0 reaches handleButtonClick0; every other value, including negatives, goes to
        // handleButtonClick1.
        switch (this.mode) {
            case 0:
                DialogBackups.handleButtonClick0(this.backups, view);
                return;
            default:
                DialogBackups.handleButtonClick1(this.backups, view);
                return;
        }
    }
}
