/*
 * Routes a click to one of six DialogShare handlers, picked by a mode number set at construction,
 * so one class serves several buttons of the share dialog.
 */
package listeners;

import android.view.View;

import mic.app.gastosdiarios_clasico.dialogs.DialogShare;

public final class ShareClickListener implements View.OnClickListener {
    public final int mode;

    public final DialogShare share;

    public ShareClickListener(DialogShare dialogShare, int mode) {
        this.mode = mode;
        this.share = dialogShare;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 to 4 map to the matching handler; mode 5 and every value outside 0 to 4 run
        // handleButtonClick5.
        switch (this.mode) {
            case 0:
                DialogShare.handleButtonClick0(this.share, view);
                return;
            case 1:
                DialogShare.handleButtonClick1(this.share, view);
                return;
            case 2:
                DialogShare.handleButtonClick2(this.share, view);
                return;
            case 3:
                DialogShare.handleButtonClick3(this.share, view);
                return;
            case 4:
                DialogShare.handleButtonClick4(this.share, view);
                return;
            default:
                DialogShare.handleButtonClick5(this.share, view);
                return;
        }
    }
}
