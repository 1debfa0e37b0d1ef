/*
 * Stand-in for Google Play Billing's PurchasesResponseListener (not served by the registry): hears the purchases a query found.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
