package de.syvolio.purchase;

import de.cytelin.secom.android_client_billing_lib.PurchaseRecord;

import java.util.List;

/**
 * What the purchase screen asks of the app: the products to offer, whether one may be bought, and
 * handing over the completed purchases.
 */
public interface PurchaseHelper {

    List<String> getProductIds();

    /**
     * @return an error text why the product cannot be bought, or null if it can
     */
    String getPurchaseError(String productId);

    void processPurchases(List<PurchaseRecord> purchases);
}
