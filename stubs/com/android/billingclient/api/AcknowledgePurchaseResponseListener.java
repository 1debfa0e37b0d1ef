/*
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (not served by the registry): hears the answer to an acknowledgement.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
