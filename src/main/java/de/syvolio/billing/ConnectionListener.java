/*
 * Adapts BillingClientStateListener: its two callbacks are defaults that forward to
 * onSetupFinished and onDisconnected, so an implementer writes only those two methods.
 */
package de.syvolio.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * Connection state of the billing client, under shorter names.
 */
public interface ConnectionListener extends BillingClientStateListener {

    void onSetupFinished(BillingResult billingResult);

    void onDisconnected();

    @Override
    default void onBillingSetupFinished(BillingResult billingResult) {
        onSetupFinished(billingResult);
    }

    @Override
    default void onBillingServiceDisconnected() {
        onDisconnected();
    }
}
