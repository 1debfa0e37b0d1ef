/*
 * Closes a dialog when a view inside it is clicked, with mode choosing how. Modes 0, 1, 14 and the
 * default hand the dialog and view to a static helper on ActivityDailyExpenses4,
 * ActivityDailyExpenses4Login or ActivityStore. Modes 2 through 13 all just call dismiss on the
 * dialog.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Dialog;
import android.view.View;

/**
 * Listener generico para dialogos sin contexto extra; mode elige el destino.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;

    public DialogClickListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Modes are bare numbers with no named constants. Values of 15 and above, as well as
        // negative values, all reach dismissInformationDialog, so a new mode needs its own case
        // placed before the default.
        switch (mode) {
            case 0:
                ActivityDailyExpenses4.dismissDialog(dialog, view);
                break;
            case 1:
                ActivityDailyExpenses4Login.dismissDialog(dialog, view);
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                dialog.dismiss();
                break;
            case 7:
                dialog.dismiss();
                break;
            case 8:
                dialog.dismiss();
                break;
            case 9:
                dialog.dismiss();
                break;
            case 10:
                dialog.dismiss();
                break;
            case 11:
                dialog.dismiss();
                break;
            case 12:
                dialog.dismiss();
                break;
            case 13:
                dialog.dismiss();
                break;
            case 14:
                ActivityStore.dismissThanksDialog(dialog, view);
                break;
            default:
                ActivityStore.dismissInformationDialog(dialog, view);
                break;
        }
    }
}
