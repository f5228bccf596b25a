package de.cytelin.secom.android_client_billing_lib;

/**
 * One bought product and the purchase token the server validates it with.
 */
public class PurchaseRecord {

    private final String productId;
    private final String token;

    public PurchaseRecord(String productId, String token) {
        this.productId = productId;
        this.token = token;
    }

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return token;
    }
}
