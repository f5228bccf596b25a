/*
 * Lists one-time in-app products from the Google Play Billing library, lets the user pick one and
 * buy it, and hands completed purchases to a PurchaseHelper. launch stores the helper and a debug
 * flag in static fields and starts the activity for a result. onCreate builds the billing client,
 * connects, and on success queries product details for the helper's product ids. The result is
 * posted to the UI thread and fills the list, where a click marks the selection that
 * OnStartPurchase uses to launch the billing flow. Purchase updates come back through the
 * listener, become PurchaseRecord objects for the helper, and end in the success view, while
 * failures switch to the error view.
 */
package de.cytelin.secom.android_client_billing_lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import de.syvolio.billing.ConnectionListener;
import de.syvolio.billing.PurchaseUpdateListener;
import de.syvolio.purchase.PurchaseHelper;
import de.cytelin.secom.android_client_billing_lib.AppResources.Id;
import de.cytelin.secom.android_client_billing_lib.AppResources.Layout;
import de.cytelin.secom.android_client_billing_lib.AppResources.StringRes;

import java.util.ArrayList;
import java.util.List;

public class PurchaseActivity extends Activity {

    /**
     * launch passes this to startActivityForResult, so a caller can match its result callback
     * against it.
     */
    public static final int REQUEST_CODE_PURCHASE = 362129;
    private static final String TAG = "PurchaseActivity";
    /**
     * Static so launch can hand the helper over without putting it in the Intent. launch must run
     * before the activity is created, because querySkuDetails, OnStartPurchase and handlePurchases
     * dereference it.
     */
    private static PurchaseHelper purchaseHelper;
    private static boolean debugLogging;
    /**
     * Products in the order the query returned them. List positions from the adapter index into
     * it, so it and the adapter must be replaced together.
     */
    private ArrayList<ProductDetails> skuDetailsList;
    /**
     * Set only after a successful product query. It tracks the selected row for OnStartPurchase.
     */
    private MyAdapter adapter;
    private com.android.billingclient.api.BillingClient billingClient;

    /**
     * Only the first product id of each purchase is recorded, paired with its token. An empty list
     * still reaches the helper and still ends in the success view, which runOnUiThread shows on
     * the UI thread whatever thread the listener ran on.
     */
    private void handlePurchases(List<Purchase> purchases) {
        List<PurchaseRecord> records = new ArrayList<>();
        for (Purchase purchase : purchases) {
            records.add(new PurchaseRecord(purchase.getProducts().get(0), purchase.getPurchaseToken()));
        }

        purchaseHelper.processPurchases(records);

        runOnUiThread(this::showDefaultSuccess);
    }

    /**
     * A field so the same listener instance is given to the billing client builder in onCreate.
     */
    private final PurchaseUpdateListener purchasesUpdatedListener = this::onPurchasesUpdated;

    private void showDefaultSuccess() {
        showSuccess(getResources().getString(StringRes.msgSuccess));
    }

    /**
     * Any non-zero code, such as the library's user-canceled code, or a null list goes to the
     * error view with the debug message. This path calls showError on the listener's thread
     * without posting.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        int responseCode = billingResult.getResponseCode();
        // response code 0 means the billing call succeeded
        if (responseCode == 0 && purchases != null) {
            handlePurchases(purchases);
        } else {
            showError(billingResult.getDebugMessage());
        }
    }


    /**
     * Records the row for OnStartPurchase and shows the product description in the info view.
     * notifyDataSetChanged makes the list rebind its rows after the selection changes.
     */
    private void onSkuItemClick(AdapterView parent,
                                View clickedView,
                                int position,
                                long id) {
        adapter.setSelectedPosition(position);
        ProductDetails product = skuDetailsList.get(position);
        showMessage(product.getDescription());
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on the UI thread through postSkuDetailsResponse. On failure showErrorView also hides
     * the loading view. On success a new list and adapter replace any earlier ones, so a previous
     * selection is dropped. An empty result leaves an empty list in which OnStartPurchase finds
     * nothing to buy.
     */
    private void onSkuDetailsResponse(BillingResult billingResult, List skuDetails) {
        final int responseCode = billingResult.getResponseCode();
        if (responseCode != 0) {
            showError(getString(StringRes.msgFormatQueryError, billingResult.getDebugMessage()));
            return;
        }

        logDebug(TAG, "Query inventory was successful.");

        skuDetailsList = new ArrayList<>();
        for (Object s : skuDetails) {
            ProductDetails details = (ProductDetails) s;
            logDebug("SKUDETAILS", details.toString());
            skuDetailsList.add(details);
        }

        adapter = new MyAdapter(this, skuDetailsList);
        ListView list = findViewById(Id.listView);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this::onSkuItemClick);

        setLoading(false);
    }



    /**
     * The billing library delivers this callback through its listener, while the views must change
     * on the UI thread, so the handling is posted.
     */
    private void postSkuDetailsResponse(BillingResult billingResult, List skuDetails) {
        runOnUiThread(() -> onSkuDetailsResponse(billingResult, skuDetails));
    }

    /**
     * The flag comes from launch. The Log.e and Log.i calls in showError and showSuccess ignore
     * it.
     */
    private static void logDebug(String tag, String message) {
        if (!debugLogging) {
            return;
        }
        Log.d(tag, message);
    }

    /**
     * Builds one query entry per helper product id, each typed "inapp" as a one-time product, so
     * subscriptions are not requested. It is called from onSetupFinished once the connection
     * reports code 0.
     */
    private void querySkuDetails() {
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        for (String sku : purchaseHelper.getProductIds()) {
            skuList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType("inapp").build());
        }
        QueryProductDetailsParams skuQueryRequest = QueryProductDetailsParams.newBuilder().setProductList(skuList).build();

        billingClient.queryProductDetailsAsync(skuQueryRequest, (billingResult, skuDetails) -> postSkuDetailsResponse(billingResult, skuDetails));
    }

    /**
     * Sets the static state before starting the activity, since the new instance reads it. A
     * second launch overwrites the helper and flag for any instance still open.
     */
    public static void launch(Activity caller, PurchaseHelper purchaseHelper, boolean debugLog) {
        PurchaseActivity.debugLogging = debugLog;
        PurchaseActivity.purchaseHelper = purchaseHelper;
        Intent intent = new Intent(caller, PurchaseActivity.class);
        caller.startActivityForResult(intent, REQUEST_CODE_PURCHASE);
    }

    /**
     * Finishes without calling setResult, so the caller receives the default canceled result.
     */
    public void OnCancel(View v) {
        finish();
    }

    public void OnConfirm(View v) {
        finish();
    }

    /**
     * Position -1 means no row is selected, and the size check rejects a position beyond the
     * current list. A non-null string from getPurchaseError blocks the purchase and is shown as
     * the error. After launchBillingFlow returns 0, the outcome arrives later in
     * onPurchasesUpdated, with the loading view still up.
     */
    public void OnStartPurchase(View v) {
        int selectedProduct = adapter.getSelectedPosition();
        if (selectedProduct == -1 || selectedProduct >= skuDetailsList.size()) {
            showMessage(getResources().getString(StringRes.msgNoSelection));
            return;
        }

        ProductDetails product = skuDetailsList.get(selectedProduct);
        String error = purchaseHelper.getPurchaseError(product.getProductId());
        if (error != null) {
            showError(error);
            return;
        }

        setLoading(true);
        logDebug(TAG, "Launching purchase flow for gas.");

        List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
        productList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build());
        BillingFlowParams buyIntentParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).build();

        BillingResult billingResult = billingClient.launchBillingFlow(this, buyIntentParams);

        int responseCode = billingResult.getResponseCode();
        if (responseCode != 0) {
            showError(billingResult.getDebugMessage());
        }
    }

    /**
     * Always logs at error level, whatever debugLogging is, then switches to the error view.
     */
    void showError(String errorMessage) {
        Log.e(TAG, "**** Purchase Activity Error: " + errorMessage);
        showErrorView(errorMessage);
    }

    /**
     * Back finishes the activity just as the cancel button does, with only a debug log in
     * addition.
     */
    @Override
    public void onBackPressed() {
        logDebug(TAG, "onBackPressed Called");
        finish();
    }

    /**
     * setContentView must run before any findViewById. The client must be built with its purchase
     * listener and pending-purchase support before startConnection, because onSetupFinished goes
     * on to query products through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layout.purchaseLayout);

        // Create a new billing client
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(getApplicationContext()).setListener(purchasesUpdatedListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();

        // Set up the UI
        findViewById(Id.confirmButton).setOnClickListener(this::OnConfirm);
        findViewById(Id.cancelButton).setOnClickListener(this::OnCancel);
        findViewById(Id.startPurchaseButton).setOnClickListener(this::OnStartPurchase);
        // Both confirm buttons close the activity through OnConfirm.
        findViewById(Id.confirmButton2).setOnClickListener(this::OnConfirm);

        // LinkMovementMethod makes links inside this text respond to taps.
        TextView t = findViewById((Id.linkText));
        t.setMovementMethod(LinkMovementMethod.getInstance());


        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        setLoading(true);

        // onSetupFinished calls querySkuDetails directly, because that query posts its own result.
        // The error branch posts to the UI thread, while onDisconnected calls showError on the
        // listener's thread.
        billingClient.startConnection(new ConnectionListener() {
            private void reportError(BillingResult billingResult) {
                showError(billingResult.getDebugMessage());
            }

            @Override
            public void onSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    querySkuDetails();
                } else {
                    // Oh noes, there was a problem.
                    runOnUiThread(() -> reportError(billingResult));
                }
            }

            @Override
            public void onDisconnected() {
                showError(getResources().getString(StringRes.msgDisconnected));
            }

        });

    }

    /**
     * Hides loading and content before showing the error. The success and info views keep their
     * current visibility.
     */
    void showErrorView(String str) {
        findViewById(Id.loadingView).setVisibility(View.GONE);
        findViewById(Id.contentView).setVisibility(View.GONE);
        findViewById(Id.errorView).setVisibility(View.VISIBLE);
        TextView errorText = findViewById(Id.errorText);
        errorText.setText(str);
    }

    /**
     * Leaves errorView and infoView as they are. Only content and loading are hidden.
     */
    void showSuccessView() {
        findViewById(Id.contentView).setVisibility(View.GONE);
        findViewById(Id.loadingView).setVisibility(View.GONE);
        findViewById(Id.successView).setVisibility(View.VISIBLE);
    }

    /**
     * Toggles only content and loading against each other. Error, success and info views are not
     * touched.
     */
    void setLoading(boolean enabled) {
        findViewById(Id.contentView).setVisibility(enabled ? View.GONE : View.VISIBLE);
        findViewById(Id.loadingView).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the text each time. The info view stays visible afterwards.
     */
    void showMessage(String messageText) {
        findViewById(Id.infoView).setVisibility(View.VISIBLE);
        TextView infoText = findViewById(Id.infoText);
        infoText.setText(messageText);
    }

    /**
     * The text is only written to the log. The success view shows what its layout defines.
     */
    void showSuccess(String successText) {
        Log.i(TAG, "**** Purchase Activity Success: " + successText);
        showSuccessView();
    }
}
