/*
 * Stand-in for Google Play Billing's ProductDetailsResponseListener (not served by the registry): hears the products a query listed.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
