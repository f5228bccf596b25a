// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here; the Play
// Store it talks to does not exist on the JVM). Real API names, only the members the project calls.
// The client answers as a device without billing: startConnection reports BILLING_UNAVAILABLE.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * A completed purchase: the bought product ids and the token the server validates.
 */
public final class Purchase {

    private final List<String> products;
    private final String purchaseToken;

    Purchase(String productId, String purchaseToken) {
        this.products = Collections.singletonList(productId);
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase. Products: " + products;
    }
}
