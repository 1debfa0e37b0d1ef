/*
 * Wraps one of three license purchase screen tasks as a Runnable, and run() picks the task by the
 * mode fixed at construction. Mode 0 builds the already-owner dialog, mode 1 queries product
 * details, and any other mode queries the Play products.
 */
package mic.app.gastosdiarios_clasico.activities;

public final class LicensePurchaseRunnable implements Runnable {

    // Selects which task run() executes
    public final int mode;
    public final ActivityLicensePurchase purchase;

    public LicensePurchaseRunnable(ActivityLicensePurchase purchase, int mode) {
        this.mode = mode;
        this.purchase = purchase;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                purchase.buildAlreadyOwnerDialog();
                break;

            case 1:
                purchase.queryProductDetails();
                break;

            default:
                purchase.queryGooglePlayProducts();
                break;
        }
    }
}
