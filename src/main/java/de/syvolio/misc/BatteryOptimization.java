/*
 * Checks whether the app is still under Android battery optimization and sends the user to the
 * system screens that can exempt it. Every method does nothing below API 23.
 */
package de.syvolio.misc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

public class BatteryOptimization {

	/**
	 * Returns true if the app is still subject to battery optimizations.
	 */
	@TargetApi(23)
	public static boolean isBatteryOptimized(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Defaults to false, so below API 23, without a PowerManager or when the query throws, the
		// app is reported as not optimized.
		boolean optimized = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (pm != null){
				String name = context.getPackageName();
				try{
					optimized = !pm.isIgnoringBatteryOptimizations(name);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}

		return optimized;
	}
	
	@TargetApi(23)
    public static void requestIgnoreBatteryOptimization(Activity activity) {
        try {
        	// Asks only while still optimized, so once the exemption is granted later calls open
        	// nothing.
        	if(isBatteryOptimized(activity.getApplicationContext())){
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					// The package URI targets this app's own entry in the system dialog.
					Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
							Uri.parse("package:" + activity.getApplicationContext().getPackageName()));
					activity.startActivity(intent);
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
		
	@TargetApi(23)
	public static void openBatteryOptimizationSettings(Activity activity){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Opens the general list of apps instead of the per-app dialog; there is no catch
			// here, so a failed startActivity reaches the caller.
			Intent intent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
			activity.startActivity(intent);
		}
	}
}
