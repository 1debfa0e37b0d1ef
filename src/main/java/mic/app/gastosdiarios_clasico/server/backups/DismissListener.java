package mic.app.gastosdiarios_clasico.server.backups;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Count 0 delegates to ServerBackups; any other value dismisses the held dialog directly.
 */
final class DismissListener implements DialogInterface.OnDismissListener
{
    private final Dialog dialog;
    private final int count;

    DismissListener(Dialog dialog2, int i)
    {
        count = i;
        dialog = dialog2;
    }

    @Override
    public final void onDismiss(DialogInterface dialog2)
    {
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
