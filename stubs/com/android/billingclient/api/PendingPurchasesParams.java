/*
 * Stand-in for Google Play Billing's PendingPurchasesParams (not served by the registry): the
 * stand-in has no pending purchases, so the setting is only accepted.
 */
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        /**
         * Ignored here, unlike Play Billing.
         */
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
