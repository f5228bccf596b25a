// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here; the Play
// Store it talks to does not exist on the JVM). Real API names, only the members the project calls.
// The client answers as a device without billing: startConnection reports BILLING_UNAVAILABLE.
// Only a test may make it offer products, through offerProductForTest; main code never calls it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Connects to the billing service, lists products and runs purchase flows. Callbacks arrive on the
 * main thread, as with the real library.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    /**
     * Products a test has put on offer, by product id; empty means no billing on this device.
     */
    private static final Map<String, ProductDetails> offeredForTest = new LinkedHashMap<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * For tests only: puts a one-time product on offer, so that clients connect and can list and
     * buy it. Nothing in the app calls this.
     */
    public static void offerProductForTest(String productId, String name, String description) {
        synchronized (offeredForTest) {
            offeredForTest.put(productId, new ProductDetails(productId, ProductType.INAPP, name, description));
        }
    }

    /**
     * For tests only: takes every product off offer again (no billing on this device).
     */
    public static void clearOfferedProductsForTest() {
        synchronized (offeredForTest) {
            offeredForTest.clear();
        }
    }

    private static ProductDetails offered(String productId) {
        synchronized (offeredForTest) {
            return offeredForTest.get(productId);
        }
    }

    private static boolean billingAvailable() {
        synchronized (offeredForTest) {
            return !offeredForTest.isEmpty();
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        final BillingResult billingResult;
        if (billingAvailable()) {
            connected = true;
            billingResult = result(BillingResponseCode.OK, "");
        } else {
            connected = false;
            billingResult = result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        mainHandler.post(() -> listener.onBillingSetupFinished(billingResult));
    }

    /**
     * Answers with the details of the requested products that are on offer, in request order.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!connected) {
            BillingResult notConnected = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
            mainHandler.post(() -> listener.onProductDetailsResponse(notConnected, new ArrayList<>()));
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails offered = offered(product.getProductId());
            if (offered != null && offered.getProductType().equals(product.getProductType())) {
                details.add(offered);
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    /**
     * Starts buying the products of params. The test store completes the purchase at once and
     * reports it, with a new purchase token, to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        }
        List<Purchase> purchases = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams productParams : params.getProductDetailsParamsList()) {
            String productId = productParams.getProductDetails().getProductId();
            if (offered(productId) == null) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is unavailable for purchase.");
            }
            purchases.add(new Purchase(productId, UUID.randomUUID().toString()));
        }
        if (purchases.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No products to purchase.");
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                purchases));
        return result(BillingResponseCode.OK, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams pendingPurchasesParams) {
            this.pendingPurchasesParams = pendingPurchasesParams;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null || !pendingPurchasesParams.isOneTimeProductsEnabled()) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(listener);
        }
    }
}
