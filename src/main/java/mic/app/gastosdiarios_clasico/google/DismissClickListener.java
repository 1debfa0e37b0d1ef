/*
 * Click listener for a Drive dialog. Option 0 passes the dialog and the clicked view to
 * DriveV3.closeDownloadDialog, and any other option passes them to closeRestoreDialog.
 */
package mic.app.gastosdiarios_clasico.google;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener
{
    public final int option;
    public final Dialog dialog;

    public DismissClickListener(Dialog dialog, int option)
    {
        this.option = option;
        this.dialog = dialog;
    }


    @Override
    public final void onClick(View view)
    {
        switch (option)
        {
            case 0:
                DriveV3.closeDownloadDialog(dialog, view);
                break;
            default:
                DriveV3.closeRestoreDialog(dialog, view);
        }
    }
}
