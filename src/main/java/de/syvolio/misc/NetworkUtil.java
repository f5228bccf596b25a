/*
 * Answers connectivity questions through a lazily cached ConnectivityManager and reads the
 * configured codec preference. Any exception is logged and treated as not connected.
 */
package de.syvolio.misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import de.syvolio.R;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.basics.AppLog;

public class NetworkUtil {

    /**
     * Set once from the first context passed in; later contexts reuse this instance.
     */
    private static ConnectivityManager networkInformation;


    private static ConnectivityManager getConnectivityManager(Context context) {
        if (networkInformation == null)
            networkInformation = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return networkInformation;
    }


    /**
     * @return the configured codec
     */

    public static int getCodec(Context context) {
        // Passes the resource ids of the preference key and default, not the values themselves.
        return SeComPrefs.getIntResOr(context, R.string.pref_codec_key,
                R.integer.pref_codec_default);

    }




    /**
     * @return
     *      True, if connected to the internet and flight mode is off
     */

    public static boolean isInternetConnected(Context context) {
        boolean network;

        try {
            // getActiveNetworkInfo returns null when no network is active; the resulting exception
            // is caught and gives false.
            network = getConnectivityManager(context).getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
            AppLog.error("isInternetConnected", "getActiveNetworkInfo", e);
            network = false;
        }

        // If the airplane-mode setting cannot be read, the network result is kept unchanged.
        try {
            // flight mode must be off
            boolean state = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0;
            // The result is true only when a network is connected and airplane mode is off.
            network &= state;
        } catch (Exception e) {
            AppLog.error("isInternetConnected", "AIRPLANE_MODE_ON", e);
        }

        return network;
    }


    /**
     * @return
     *      True, if the active network is wifi
     */

    public static boolean isWifiConnected(Context context) {
        boolean wifi = false;
        try {
            // The null check lets the no-network case give false without going through the catch.
            if (getConnectivityManager(context).getActiveNetworkInfo() != null
                    && getConnectivityManager(context).getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                wifi = true;
            }
        } catch (Exception e) {
            AppLog.error("isWifiConnected", "exception", e);
        }

        return wifi;
    }
}
