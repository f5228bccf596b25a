// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here; the Play
// Store it talks to does not exist on the JVM). Real API names, only the members the project calls.
// The client answers as a device without billing: startConnection reports BILLING_UNAVAILABLE.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    /** Reports the outcome of a purchase flow; purchases is null when there are none. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
