/*
 * Handles a button inside a dialog shown by ActivityMain by passing that dialog to the chosen
 * ActivityMain method; the clicked view is not used. OPEN_APP_UPDATE_MARKET has its own case, and
 * every other mode calls openLicenseUpdateMarket.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Dialog;
import android.view.View;

/**
 * Referencia: ActivityMain.
 */
public final class MainDialogClickListener implements View.OnClickListener {
    public static final int OPEN_APP_UPDATE_MARKET = 0;
    public static final int OPEN_LICENSE_UPDATE_MARKET = 1;

    public final int mode;
    public final ActivityMain main;
    public final Dialog dialog;

    public MainDialogClickListener(ActivityMain main, Dialog dialog, int mode) {
        this.mode = mode;
        this.main = main;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case OPEN_APP_UPDATE_MARKET:
                main.openAppUpdateMarket(dialog);
                break;
            default:
                main.openLicenseUpdateMarket(dialog);
                break;
        }
    }
}
