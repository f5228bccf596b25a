/*
 * Probes the device and build: a resource flag for BlackBerry builds and manufacturer name
 * matching.
 */
package de.syvolio.misc;

import android.content.Context;
import android.os.Build;

import de.syvolio.R;
import de.cytelin.secom.basics.AppLog;

import java.util.Locale;

/**
 * Checks for specific devices and operating systems.
 */
public class DeviceChecks {

    public static boolean isBlackberry(Context context) {
        AppLog.debug("isBlackberry", "" + !context.getResources().getBoolean(R.bool.is_android));
        // The result is the inverse of the is_android resource flag.
        return !context.getResources().getBoolean(R.bool.is_android);
    }

    public static boolean isHtc() {
        // A fixed locale keeps lowercasing independent of the user's locale; a substring match
        // also accepts names such as "HTC Corporation".
        return Build.MANUFACTURER.toLowerCase(Locale.GERMAN).contains("htc");
    }

    public static boolean isSamsung() {
        return Build.MANUFACTURER.toLowerCase(Locale.GERMAN).contains("samsung");
    }


}
