package de.syvolio.billing;

import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * Receives the outcome of a purchase flow.
 */
public interface PurchaseUpdateListener extends PurchasesUpdatedListener {
}
