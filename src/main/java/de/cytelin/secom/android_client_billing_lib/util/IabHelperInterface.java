/*
 * Callbacks the billing helper reports to when setup, consuming several purchases, an inventory
 * query, a purchase or a validation completes, each with an IabResult, plus hooks to verify
 * purchases and supply a phone number.
 */
package de.cytelin.secom.android_client_billing_lib.util;

import java.util.List;

public interface IabHelperInterface {
	
	public void onIabSetupFinished(IabResult result);
	public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	public void onIabPurchaseFinished(IabResult result, Purchase info);
	
	public void onPurchaseValidationFinished(List<Purchase> purchaseTokens, IabResult result, PurchaseList insufficientData);
	public List<String> verifyPurchases(List<Purchase> purchaseTokens);
	
	public String getUserPhonenumber();
}
