/*
 * Contract a billing client implements: it supplies a license key, product SKUs and a phone
 * number, and answers SKU and purchase-token queries and verification of purchase lists.
 */
package de.cytelin.secom.android_client_billing_lib;

import de.cytelin.secom.android_client_billing_lib.util.Purchase;

import java.util.List;

public interface IPurchase {
	public String getAppLicenseKey();
	public List<String> getProductSkus();
	public String canBuyPruduct(String productSku);
	public boolean isNonConsumablePurchase(String productSku);
	public String onPurchaseValidatedAndConsumed(String purchaseToken);
	public List<String> verifyPurchases(List<Purchase> purchases);
	public String getUserPhonenumber();
}
