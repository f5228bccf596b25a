// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here; the Play
// Store it talks to does not exist on the JVM). Real API names, only the members the project calls.
// The client answers as a device without billing: startConnection reports BILLING_UNAVAILABLE.
package com.android.billingclient.api;

/**
 * Which kinds of pending purchases the app supports.
 */
public final class PendingPurchasesParams {

    private final boolean oneTimeProducts;

    private PendingPurchasesParams(boolean oneTimeProducts) {
        this.oneTimeProducts = oneTimeProducts;
    }

    boolean isOneTimeProductsEnabled() {
        return oneTimeProducts;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean oneTimeProducts;

        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            oneTimeProducts = true;
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams(oneTimeProducts);
        }
    }
}
