/*
 * Dismiss listener that, depending on the integer given at construction, either hands both dialogs
 * to ServerBackups or simply dismisses the stored dialog when the watched one closes.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import android.app.Dialog;
import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener
{
    private final Dialog dialog;
    private final int count;

    DismissListener(Dialog dialogBackups, int kind)
    {
        count = kind;
        dialog = dialogBackups;
    }

    @Override
    public final void onDismiss(DialogInterface dialog2)
    {
        // Zero delegates to ServerBackups; any other value dismisses the stored dialog directly.
        if(count == 0)
        {
            ServerBackups.dismissBackupsOnDismiss(dialog, dialog2);
        }
        else
        {
            dialog.dismiss();
        }
    }
}
