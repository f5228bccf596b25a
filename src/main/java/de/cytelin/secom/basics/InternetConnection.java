/*
 * Answers connectivity questions through a ConnectivityManager cached statically on first use, so
 * the first caller's context supplies it for all later calls.
 */
package de.cytelin.secom.basics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;

import de.syvolio.R;
import de.cytelin.secom.SeComPrefs;

public class InternetConnection {
	private static ConnectivityManager connectivityManager;
	
	private static ConnectivityManager getConnectivityManager(Context context) {
		if(connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return connectivityManager;
	}
	
	public static boolean isWifiConnected(Context context) {
		try {
			// No active network, or any exception, yields false.
			if(getConnectivityManager(context).getActiveNetworkInfo() != null &&
					getConnectivityManager(context).getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		} catch (Exception e) {
			AppLog.error("isWifiConnected", "exception", e);
		}
		return false;
	}
 
	public static boolean isInternetConnected(Context context) {
		boolean isConnected = false;
		try {
			// With no active network, getActiveNetworkInfo returns null, the exception is caught,
			// and isConnected stays false.
			isConnected = getConnectivityManager(context).getActiveNetworkInfo().isConnected();
		} catch (Exception e) {
			AppLog.error("isInternetConnected", "getActiveNetworkInfo", e);
		}
		try {
			// Airplane mode must be off; it is read from Settings.System below API 17 and from
			// Settings.Global from 17 on. A failure here leaves the earlier result unchanged.
			isConnected &= (Build.VERSION.SDK_INT < 17 ? Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0 
							: Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0);
		} catch (Exception e) {
			AppLog.error("isInternetConnected", "AIRPLANE_MODE_ON", e);
		}
		return isConnected;
	}
	
	/**
	 * Reads an int preference, pref_codec_key with pref_codec_default as fallback, rather than
	 * measuring anything.
	 */
	public static int getMaxBandwidth(Context context) {
		return SeComPrefs.getIntResOr(context, R.string.pref_codec_key, R.integer.pref_codec_default);
	}
}
