/*
 * Forwards taps on the license purchase screen to ActivityLicensePurchase along with the tapped
 * view. Mode 0 opens an article, mode 1 starts a purchase, and any other mode restores.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.view.View;

public final class LicensePurchaseClickListener implements View.OnClickListener {

    // Selects which handler the click is routed to
    public final int mode;
    public final ActivityLicensePurchase purchase;

    public LicensePurchaseClickListener(ActivityLicensePurchase purchase, int mode) {
        this.mode = mode;
        this.purchase = purchase;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                purchase.onOpenArticleClicked(view);
                break;

            case 1:
                purchase.onPurchaseClicked(view);
                break;

            default:
                purchase.onRestoreClicked(view);
                break;
        }
    }
}
