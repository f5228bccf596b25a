// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here; the Play
// Store it talks to does not exist on the JVM). Real API names, only the members the project calls.
// The client answers as a device without billing: startConnection reports BILLING_UNAVAILABLE.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
