/*
 * Serves two buttons with one OnClickListener class, chosen by the type fixed at construction, and
 * ties both to a dialog and a rewarded-ad manager.
 */
package mic.app.gastosdiarios_clasico.files;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdiarios_clasico.ads.RewardedManager;
import mic.app.gastosdiarios_clasico.dialogs.DialogShare;

public final class ShareDialogClickListener implements View.OnClickListener {
    // Selects which click handler is called
    public final int type;
    public final Dialog dialog;
    public final RewardedManager rewardedManager;

    public ShareDialogClickListener(Dialog dialog, RewardedManager rewardedManager, int type) {
        this.type = type;
        this.dialog = dialog;
        this.rewardedManager = rewardedManager;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                // The video option of CapturePhotos' licence dialog.
                this.dialog.dismiss();
                // The dialog is closed before the rewarded ad is requested.
                this.rewardedManager.showRewardedAd();
                break;
            default:
                // Any other type hands the dialog, the manager and the clicked view to
                // DialogShare.onRewardedClick.
                DialogShare.onRewardedClick(this.dialog, this.rewardedManager, view);
                break;
        }
    }
}
