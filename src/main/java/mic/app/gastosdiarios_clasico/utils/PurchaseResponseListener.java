package mic.app.gastosdiarios_clasico.utils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import mic.app.gastosdiarios_clasico.server.RequestLicense;

/**
 * One object for two callbacks: a Play Billing purchase query and the result of a refund request
 * to RequestLicense. Both go to the PurchaseManager handlers.
 */
public final class PurchaseResponseListener implements PurchasesResponseListener, RequestLicense.OnFinishedListener {

	public final PurchaseManager manager;

	public PurchaseResponseListener(final PurchaseManager manager) {
		this.manager = manager;
	}

	@Override
	public void finish(final boolean isSuccess, final String message) {
		this.manager.onRefundResult(message, isSuccess);
	}

	@Override
	public void onQueryPurchasesResponse(final BillingResult result, final List purchases) {
		this.manager.onPurchasesQueried(result, purchases);
	}
}
