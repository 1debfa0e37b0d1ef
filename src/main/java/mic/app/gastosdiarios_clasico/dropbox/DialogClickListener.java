/*
 * Sends a click on a dialog's view to one handler picked by an integer action code, fixed when the
 * listener is built. Each handler gets the owning dialog and the clicked view. Some codes call a
 * static method on another class. Others only close the dialog. One instance serves one button,
 * and its code decides which routine runs on every click.
 */
package mic.app.gastosdiarios_clasico.dropbox;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdiarios_clasico.files.CapturePhotos;
import mic.app.gastosdiarios_clasico.files.SearchBackupsOnDevice;
import mic.app.gastosdiarios_clasico.fragments.FragmentAccounts;
import mic.app.gastosdiarios_clasico.fragments.FragmentBudgets;
import mic.app.gastosdiarios_clasico.fragments.FragmentDatabase;
import mic.app.gastosdiarios_clasico.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;

public final class DialogClickListener implements View.OnClickListener {

    /**
     * Passed to every handler, and closed directly by the codes that only dismiss.
     */
    public final Dialog dialog;
    /**
     * Final, so a given listener takes the same branch on each click; for example, code 11 always
     * just dismisses.
     */
    public final int action;

    public DialogClickListener(Dialog dialog, int action){
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                DropboxV7.f(dialog,v);
                break;
            case 1:
                CapturePhotos.d(dialog,v);
                break;
            case 2:
                CapturePhotos.a(dialog,v);
                break;
            case 3:
                SearchBackupsOnDevice.dismissDialog(dialog,v);
                break;
            case 4:
                FragmentAccounts.z(dialog,v);
                break;
            case 5:
                FragmentAccounts.f0(dialog,v);
                break;
            case 6:
                FragmentAccounts.V(dialog,v);
                break;
            case 7:
                FragmentAccounts.i0(dialog,v);
                break;
            case 8:
                FragmentAccounts.I(dialog,v);
                break;
            case 9:
                FragmentBudgets.F(dialog,v);
                break;
            case 10:
                FragmentBudgets.L(dialog,v);
                break;
            case 11:
                // Codes 11 to 20, and later 26 and 27, do nothing but close the dialog.
                dialog.dismiss();
                break;
            case 12:
                dialog.dismiss();
                break;
            case 13:
                dialog.dismiss();
                break;
            case 14:
                dialog.dismiss();
                break;
            case 15:
                dialog.dismiss();
                break;
            case 16:
                dialog.dismiss();
                break;
            case 17:
                dialog.dismiss();
                break;
            case 18:
                dialog.dismiss();
                break;
            case 19:
                dialog.dismiss();
                break;
            case 20:
                dialog.dismiss();
                break;
            case 21:
                FragmentFrequentRecords.b0(dialog,v);
                break;
            case 22:
                FragmentFrequentRecords.f0(dialog,v);
                break;
            case 23:
                FragmentFrequentRecords.Y(dialog,v);
                break;
            case 24:
                FragmentFrequentRecords.E(dialog,v);
                break;
            case 25:
                FragmentFrequentRecords.Q(dialog,v);
                break;
            case 26:
                dialog.dismiss();
                break;
            case 27:
                dialog.dismiss();
                break;
            case 28:
                // Only code 28 reaches FragmentHome.S.
                FragmentHome.S(dialog,v);
                break;
            // Any code outside 0 to 28, including negative values, falls through to
            // FragmentHome.H.
            default:
                FragmentHome.H(dialog,v);
                break;
        }
    }
}
