/*
 * Stand-in for Google Play Billing's BillingClientStateListener (not served by the registry): hears
 * that the connection is set up (the stand-in always connects).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
