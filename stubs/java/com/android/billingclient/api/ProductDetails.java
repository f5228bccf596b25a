// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here; the Play
// Store it talks to does not exist on the JVM). Real API names, only the members the project calls.
// The client answers as a device without billing: startConnection reports BILLING_UNAVAILABLE.
package com.android.billingclient.api;

/**
 * A product as the Play Store lists it.
 */
public final class ProductDetails {

    private final String productId;
    private final String productType;
    private final String name;
    private final String description;

    ProductDetails(String productId, String productType, String name, String description) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        this.description = description;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "', name='" + name
                + "', description='" + description + "'}";
    }
}
