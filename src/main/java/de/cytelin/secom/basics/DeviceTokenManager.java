package de.cytelin.secom.basics;

import android.content.Context;

import de.syvolio.R;
import de.syvolio.misc.DeviceChecks;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;

import java.net.UnknownHostException;

/**
 * Device token (push messaging) manager.
 */
public class DeviceTokenManager {

    private static final String DEVICE_TOKEN_KEY = "Device_Token";
    private static final String REGISTERED_VERSION_KEY = "Device_Token_registered_version";
    private static final String USED_KEY = "Device_Token_used";
    private static final String ASKED_KEY = "Device_Token_asked";

    /**
     * Returns device token for push message registration.
     * If the stored token is still valid and was already used to register for push messages,
     * null is returned.
     */
    public static String getDeviceToken(Context context) throws UnknownHostException {
        AppLog.log("TOKEN", "getDeviceToken");
        // A disabled token feature is reported to callers as UnknownHostException, the same as an
        // unreachable token service.
        if (!isTokenInUse(context)) {
            throw new UnknownHostException();
        }

        String deviceToken = getStoredToken(context);
        // A token that is still valid for this app version and already marked used yields null,
        // meaning there is nothing new to register.
        if (SeComPrefs.getBooleanPrefOr(context, USED_KEY, false) &&
            deviceToken != null && !deviceToken.isEmpty())
            return null;

        // fetchFirebaseToken also stores a newly received token through storeToken, which resets
        // the used flag and records the app version.
        if (deviceToken == null || deviceToken.isEmpty()) {
            deviceToken = fetchFirebaseToken(context);
        }

        // fetchToken returns the empty string when fetching fails, so that case becomes
        // UnknownHostException here.
        if (deviceToken.isEmpty()) throw new UnknownHostException();
        AppLog.log("TOKEN", deviceToken);
        return deviceToken;
    }

    private static String getStoredToken(Context context) {
        String deviceToken = SeComPrefs.getStringPrefOrDefault(context, DEVICE_TOKEN_KEY, null);

        if (deviceToken == null || deviceToken.isEmpty())
            return null;

        //Check App-Version, try to regain new token on app-updates
        int registeredVersion = SeComPrefs.getIntPrefOr(context, REGISTERED_VERSION_KEY, 0);
        int currentVersion = SeComApplication.getAppVersionCode(context);
        if (registeredVersion == 0 || registeredVersion != currentVersion)
            return null;

        return deviceToken;
    }

    private static String getTokenInUseKey(Context context) {
        return context.getString(R.string.pref_device_token_in_use_key);
    }

    /**
     * Returns the use device token preference.
     */
    public static boolean isTokenInUse(Context context) {
        // Without a stored choice, the default comes from the bool resource.
        return SeComPrefs.getBooleanPrefOr(context, getTokenInUseKey(context), context.getResources().getBoolean(R.bool.pref_device_token_in_use_default));
    }

    private static String fetchFirebaseToken(Context context) {
        return PushTokenManager.fetchToken(context);
    }

    /**
     * Mark the user asked in preferences.
     */
    public static void markAsked(Context context) {
        SeComPrefs.setBooleanPref(context, ASKED_KEY, true);
    }

    /**
     * Store newly received token from Firebase.
     */
    static void storeToken(Context context, String token) {
        // On BlackBerry the "bb-" prefix is stripped before comparing, so "bb-abc" and "abc" are
        // stored as the same token.
        if (DeviceChecks.isBlackberry(context) && token.startsWith("bb-"))
            token = token.substring(3);

        // Only a changed token resets the used flag, so getDeviceToken hands it out once more for
        // registration. The app version is recorded for every received token, so a token that an
        // update left unchanged counts as valid again.
        if (!token.equals(SeComPrefs.getStringPref(context, DEVICE_TOKEN_KEY))) {
            SeComPrefs.setStringPref(context, DEVICE_TOKEN_KEY, token);
            SeComPrefs.setBooleanPref(context, USED_KEY, false);
            SeComPrefs.setBooleanPref(context, getTokenInUseKey(context), true);
        }
        SeComPrefs.setIntPref(context, REGISTERED_VERSION_KEY, SeComApplication.getAppVersionCode(context));
    }

    /**
     * Mark current token to have been used to register for push messages.
     */
    static void markUsed(Context context) {
        SeComPrefs.setBooleanPref(context, USED_KEY, true);
    }

    /**
     * Activates or deactivates the device token feature.
     * If the device token is activated off the main thread, a token is requested immediately.
     * If it is deactivated off the main thread, the stored token will be removed.
     *
     * @return FALSE on problems
     */
    public static boolean toggleDeviceToken(Context context, boolean activate) {
        boolean result = true;
        try {
            SeComPrefs.setBooleanPref(context, getTokenInUseKey(context), activate);
            // Cleared in both directions so the next getDeviceToken returns the token for
            // registration again.
            SeComPrefs.setBooleanPref(context, USED_KEY, false);
            //only fetch or release the token when not on the main thread
            if (!AndroidUtils.isMainThread()) {
                if (activate) {
                    String firebaseToken = fetchFirebaseToken(context);
                    // On BlackBerry an empty token is accepted; elsewhere it is turned into an
                    // exception so the catch reverts the flag.
                    if (!DeviceChecks.isBlackberry(context) && firebaseToken.isEmpty())
                        throw new NullPointerException();
                } else {
                    SeComPrefs.removePref(context, DEVICE_TOKEN_KEY);
                    SeComPrefs.removePref(context, REGISTERED_VERSION_KEY);
                    PushTokenManager.release(context);
                }
            }
        }
        catch (Exception e) {
            result = false;
            // Restores the flag to the opposite of the requested state; the used flag stays
            // cleared.
            SeComPrefs.setBooleanPref(context, getTokenInUseKey(context), !activate);
            AppLog.logException("toggleDeviceToken", "shouldUse = " + activate, e);
        }
        return result;
    }

    /**
     * Return true if user was asked already.
     */
    public static boolean wasAsked(Context context) {
        return SeComPrefs.getBooleanPrefOr(context, ASKED_KEY, false);
    }
}
