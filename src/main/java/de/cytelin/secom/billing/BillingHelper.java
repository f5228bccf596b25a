/*
 * Static premium checks for the rest of the app. Whitelabel and Amazon Underground editions get
 * fixed size limits and every premium function. Other builds use the premium values and flags kept
 * by ServerConnectionService, and a forced-premium switch also grants every function. Purchases
 * open the billing library's purchase activity.
 */
package de.cytelin.secom.billing;

import android.app.Activity;
import android.content.Context;

import de.syvolio.purchase.PurchaseListener;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.android_client_billing_lib.PurchaseActivity;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;

public class BillingHelper {


    public static long getFileSizeLimit(final Context context){
        // Casting to long before multiplying avoids int overflow for large limits. For example,
        // the fixed 10 becomes 10 × 1024 × 1024 = 10,485,760 bytes.
        return (long) getPremiumLimit(context, ServerConnectionService.EPremiumFunctionValue.FILESIZE) * 1024L * 1024L; // Mebibyte
    }

    public static int getPremiumLimit(final Context context, final ServerConnectionService.EPremiumFunctionValue value){
        // special editions use fixed limits instead of the server's premium values
        if (SeComResources.isWhitelabel(context) || SeComResources.isAmazonUnderground(context)) {
            switch (value) {
                case BROADCASTSIZE:
                case GROUPSIZE:
                    return 200;
                case FILESIZE:
                    return 10;
                // Other values fall through to the server's value, even in the special editions.
                default:
                    break;
            }
        }
        return ServerConnectionService.getPremiumValue(value);
    }

    public static boolean hasPremiumFunction(final Context context, final ServerConnectionService.EPremiumFunction function){
        return SeComResources.isWhitelabel(context) || SeComResources.isAmazonUnderground(context)
                || ServerConnectionService.isPremium(function) || SeComApplication.isPremiumForced();
    }

    public static void startPurchase(final Activity activity){
        PurchaseActivity.launch(activity, new PurchaseListener(), SeComApplication.debugLog());
    }

    public static long getPremiumValidUntil(){
        return ServerConnectionService.validPremiumUntil();
    }


}
