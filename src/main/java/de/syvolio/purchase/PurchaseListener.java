package de.syvolio.purchase;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.android_client_billing_lib.PurchaseRecord;
import de.cytelin.secom.basic.StaticValues;
import de.cytelin.secom.wrapper.cp2psl.PremiumRegistrationConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the premium products and registers bought ones with the server.
 */
public class PurchaseListener implements PurchaseHelper {

    @Override
    public List<String> getProductIds() {
        // A fresh list is built on every call, so callers may change it.
        List<String> productIds = new ArrayList<>();
        productIds.add(StaticValues.PAYMENT_SKU_PREMIUM_1_MONTH);
        productIds.add(StaticValues.PAYMENT_SKU_PREMIUM_1_YEAR);
        productIds.add(StaticValues.PAYMENT_SKU_PREMIUM_3_YEARS);
        return productIds;
    }

    @Override
    public String getPurchaseError(String productId) {
        return null;
    }

    /**
     * The server validates the purchase tokens; when it accepts any, the connection is rebuilt so
     * the new premium state is loaded.
     */
    @Override
    public void processPurchases(List<PurchaseRecord> purchases) {
        List<String> validatedPurchases = new PremiumRegistrationConnection().payment(purchases);
        if (!validatedPurchases.isEmpty()) {
            MainActivityClass.getConnectionService(SeComApplication.appContext).reconnect(SeComApplication.appContext);
        }
    }
}
