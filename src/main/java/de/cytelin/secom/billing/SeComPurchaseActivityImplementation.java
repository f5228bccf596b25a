/*
 * Supplies the billing library with three subscription SKUs, the stored phone number and a fixed
 * confirmation text, and hands purchases to the server for validation, reconnecting the messaging
 * service when the server returns at least one entry.
 */
package de.cytelin.secom.billing;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.android_client_billing_lib.IPurchase;
import de.cytelin.secom.android_client_billing_lib.util.Purchase;
import de.cytelin.secom.wrapper.cp2psl.PremiumRegistrationConnection;

import java.util.ArrayList;
import java.util.List;

public class SeComPurchaseActivityImplementation implements IPurchase {

	@Override
	public List<String> getProductSkus() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("syvolio.premium_1_month");
		list.add("syvolio.premium_1_year");
		list.add("syvolio.premium_3_years");
		return list;
	}

	@Override
	public String canBuyPruduct(String Sku) {
		return null;
	}

	@Override
	public String getAppLicenseKey() {
		return "YOUR_APP_LICENSE_KEY";
	}

	@Override
	public String getUserPhonenumber() {
		return SeComPrefs.getPhonenumber(SeComApplication.context);
	}

	@Override
	public List<String> verifyPurchases(List<Purchase> purchases) {
		// Whatever list the server connection returns, including null, goes back to the library
		// unchanged; only a non-empty one triggers the reconnect.
		List<String> validatedPurchases = new PremiumRegistrationConnection().payment(purchases);
		if(validatedPurchases != null && validatedPurchases.size() != 0){
			MainActivityClass.getMessagingConnectionService().reconnect();
		}
		return validatedPurchases;
	}

	@Override
	public boolean isNonConsumablePurchase(String sku) {
		// Every SKU is reported as consumable.
		return false;
	}

	@Override
	public String onPurchaseValidatedAndConsumed(String sku) {
		return "Premium-Kauf war erfolgreich";
	}

}
