/*
 * Bridges three asynchronous sources back to the license purchase screen: license server replies
 * via finish, Play Billing product queries via onProductDetailsResponse, and sign-in activity
 * results via onActivityResult. Only finish looks at mode; the other two callbacks forward the
 * same way whatever mode was chosen.
 */
package mic.app.gastosdiarios_clasico.activities;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

import mic.app.gastosdiarios_clasico.server.RequestLicense;

public final class LicensePurchaseCallback implements
        RequestLicense.OnFinishedListener,
        ProductDetailsResponseListener,
        ActivityResultCallback {

    // Selects which handler finish() is routed to
    public final int mode;
    public final ActivityLicensePurchase purchase;

    public LicensePurchaseCallback(ActivityLicensePurchase purchase, int mode) {
        this.mode = mode;
        this.purchase = purchase;
    }

    /**
     * Mode 0 answers a restore, mode 1 a license insert, and any other value a search. donated and
     * errorToShow are passed through untouched.
     */
    @Override
    public void finish(boolean donated, String errorToShow) {
        switch (mode) {
            case 0:
                purchase.onRestoreLicenseResult(donated, errorToShow);
                break;

            case 1:
                purchase.onLicenseInserted(donated, errorToShow);
                break;

            default:
                purchase.onSearchLicenseResult(donated, errorToShow);
                break;
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResultTwo, List productDetailsListTwo) {
        purchase.onProductsQueried(billingResultTwo, productDetailsListTwo);
    }

    @Override
    public void onActivityResult(Object result) {
        // The callback is raw, so the result is cast. If this is registered for a launcher whose
        // result is not an ActivityResult, the cast throws here.
        purchase.onSignInResult((ActivityResult) result);
    }
}
