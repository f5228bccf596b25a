package de.cytelin.secom.billing;

import android.app.Activity;
import android.content.Context;

import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.android_client_billing_lib.PurchaseActivity;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;

public class Billing {
	private static final int    MAX_MUC_SIZE          = 10;
	private static final int    MAX_PREMIUM_MUC_SIZE  = 50;
	/**
	 * 4 * 1024 * 1024 = 4,194,304 bytes for standard users; premium raises it to 10 * 1024 * 1024
	 * = 10,485,760 bytes.
	 */
	private static final long   MAX_FILESIZE           = 1024 * 1024 *  4;
	private static final long   MAX_PREMIUM_FILESIZE   = 1024 * 1024 * 10;
	
	

	/**
	 * checks if premium or not
	 * @return true if premium
	 */
	public static boolean isPremium(Context c){
		// Either SeComResources check makes the build premium without asking the server;
		// ServerConnectionService is consulted only when both are false.
		return SeComResources.isWhitelabel(c) || SeComResources.isAmazonUnderground(c) ? true : ServerConnectionService.isPremium();
	}
	
	/**
	 * @return timestamp user is premium
	 */
	public static long validPremiumUntil(){
		return ServerConnectionService.validPremiumUntil();
	}
	
	/**
	 * starts purchase activity
	 * @param context from the calling Activity
	 */
	public static void startInAppBilling(Activity context){
		PurchaseActivity.showInAppPurchaseActivityForResult(context,new SeComPurchaseActivityImplementation(), SeComApplication.debugLog());
	}
	
	/**
	 * calculates max size of group conversation
	 * @return max size
	 */
	public static int getMaxMucSize(Context c){
		// Re-evaluated on every call, so the limits follow premium status as soon as it changes.
		return isPremium(c) ? MAX_PREMIUM_MUC_SIZE : MAX_MUC_SIZE;
	}
	
	/**
	 * calculates max size of file which can be send
	 * @return max file size
	 */
	public static long getMaxFilesize(Context c){
		return isPremium(c) ? MAX_PREMIUM_FILESIZE : MAX_FILESIZE;
	}
}
