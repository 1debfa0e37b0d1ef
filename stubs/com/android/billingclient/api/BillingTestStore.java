/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which the registry does not
 * serve: the store behind the stand-in's BillingClient. It starts with no purchases, so every query
 * and purchase flow answers unpaid (a flow ends as USER_CANCELED). Only a test's own call changes
 * that: recordPurchase(productId) makes a product bought (queries then list it, a flow for it answers
 * ITEM_ALREADY_OWNED, acknowledge answers OK); approveNextPurchase() lets the next purchase flow
 * complete as bought; clear() empties the store. The app's own code never calls these.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingTestStore {

    /** The price text the stand-in gives every product. */
    public static final String PRICE = "$0.99";

    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<String> acknowledged = new ArrayList<>();
    private static boolean approveNext;
    private static int counter;

    private BillingTestStore() {
    }

    /** Tests: the product is bought (a purchased, not yet acknowledged purchase). */
    public static synchronized Purchase recordPurchase(String productId) {
        counter++;
        Purchase purchase = new Purchase(productId, "GPA.0000-0000-0000-" + counter,
                "purchase-token-" + counter, System.currentTimeMillis());
        purchases.add(purchase);
        return purchase;
    }

    /** Tests: the next purchase flow completes as bought instead of being cancelled. */
    public static synchronized void approveNextPurchase() {
        approveNext = true;
    }

    /** Tests: whether the purchase with this token was acknowledged. */
    public static synchronized boolean isAcknowledged(String purchaseToken) {
        return acknowledged.contains(purchaseToken);
    }

    /** Tests: no purchases, nothing approved. */
    public static synchronized void clear() {
        purchases.clear();
        acknowledged.clear();
        approveNext = false;
    }

    // Used by the stand-in's BillingClient.

    static synchronized List<Purchase> purchases() {
        return new ArrayList<>(purchases);
    }

    static synchronized List<Purchase> purchasesOf(String productId) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(productId)) list.add(purchase);
        }
        return list;
    }

    static synchronized boolean takeApproval() {
        boolean approved = approveNext;
        approveNext = false;
        return approved;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                if (!acknowledged.contains(purchaseToken)) acknowledged.add(purchaseToken);
                return true;
            }
        }
        return false;
    }
}
