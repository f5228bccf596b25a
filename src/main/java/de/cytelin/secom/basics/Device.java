/*
 * Manufacturer checks match a substring after lowercasing with a fixed German locale, independent
 * of the user's locale; isBlackberry inverts the is_android boolean resource and logs it.
 */
package de.cytelin.secom.basics;

import android.content.Context;

import de.syvolio.R;

import java.util.Locale;

public class Device {
	
	public static boolean isHTC() {
		return android.os.Build.MANUFACTURER.toLowerCase(Locale.GERMAN).contains("htc"); 
	}
	
	public static boolean isSamsung() {
		return android.os.Build.MANUFACTURER.toLowerCase(Locale.GERMAN).contains("samsung");
	}
	
	public static boolean isBlackberry(Context context){
		AppLog.e("isBlackberry", ""+!context.getResources().getBoolean(R.bool.is_android));
		return !context.getResources().getBoolean(R.bool.is_android);
	}
	
}
