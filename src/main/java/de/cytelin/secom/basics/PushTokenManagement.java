package de.cytelin.secom.basics;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.syvolio.R;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;

import java.net.UnknownHostException;

/**
 * Keeps the push registration id and its flags in SeComPrefs. Blackberry devices register through
 * GCMRegistrar, all others through GoogleCloudMessaging.
 */
public class PushTokenManagement {

	private static final String DEVICE_TOKEN_KEY = "Device_Token";
	private static final String DEVICE_TOKEN_USED_KEY = "Device_Token_used";
	private static final String DEVICE_TOKEN_REG_VER_KEY = "Device_Token_registered_version";
	private static final String DEVICE_TOKEN_ASKED_KEY = "Device_Token_asked";
	private static String PROJECT_ID = "467473082";
	/**
	 * Created on first use by getGCM and reused afterwards.
	 */
	private static GoogleCloudMessaging gcm_service;

	public static boolean wasAskedAboutIt(Context context) {
		return SeComPrefs.getBoolean(context, DEVICE_TOKEN_ASKED_KEY, false);
	}

	public static void setAsked(Context context) {
		SeComPrefs.setBoolean(context, DEVICE_TOKEN_ASKED_KEY, true);
	}

	private static String get_DEVICE_TOKEN_IN_USE_KEY(Context context) {
		return context.getString(R.string.pref_device_token_in_use_key);
	}

	public static boolean is_DEVICE_TOKEN_IN_USE_KEY(Context context) {
		return SeComPrefs.getBoolean(context,
				get_DEVICE_TOKEN_IN_USE_KEY(context), context.getResources()
						.getBoolean(R.bool.pref_device_token_in_use_default));
	}

	private static GoogleCloudMessaging getGCM(Context context) {
		if (gcm_service == null)
			gcm_service = GoogleCloudMessaging.getInstance(context);
		return gcm_service;
	}

	/**
	 * Returns null when the stored id is current and already marked as used at the server, so
	 * callers only send an id that is new or unconfirmed. Throws UnknownHostException when token
	 * use is off, Play Services are missing, or no id can be obtained.
	 */
	public static String getDeviceToken(Context context)
			throws UnknownHostException {
		Log.e("TOKEN", "getDeviceToken");
		if (is_DEVICE_TOKEN_IN_USE_KEY(context) && checkPlayServices(context)) {
			String regid = getRegistrationId(context);
			if (SeComPrefs.getBoolean(context, DEVICE_TOKEN_USED_KEY, false)
					&& regid != null && !regid.isEmpty())
				return null;
			if (regid == null || regid.isEmpty()) {
				regid = registerInBackground(context);
			}
			// On Blackberry registerInBackground always returns null, so a call without a stored
			// id ends here.
			if (regid == null || regid.isEmpty())
				throw new UnknownHostException();
			Log.e("TOKEN", regid);
			return regid;
		}
		throw new UnknownHostException();
	}

	private static boolean checkPlayServices(Context context) {
		// Blackberry devices skip the Play Services check and count as available.
		if (!Device.isBlackberry(context)) {
			GoogleApiAvailability googleAPI = GoogleApiAvailability
					.getInstance();
			int result = googleAPI.isGooglePlayServicesAvailable(context);
			return result == ConnectionResult.SUCCESS;
		} else {
			return true;
		}

	}

	/**
	 * Gets the current registration id for application on GCM service.
	 * 
	 * @return registration id, or null if there is none or the app version
	 *         has changed since the registration.
	 */
	private static String getRegistrationId(Context context) {
		String registrationId = SeComPrefs.getString(context,
				DEVICE_TOKEN_KEY, null);
		if (registrationId == null || registrationId.isEmpty()) {
			return null;
		}
		// Check if app was updated; if so, it must clear the registration id
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = SeComPrefs.getInt(context,
				DEVICE_TOKEN_REG_VER_KEY, 0);
		int currentVersion = SeComApplication.getAppVersionCode(context);
		// A version of 0 means none was stored, e.g. after toggleDeviceToken removed it, so the id
		// is treated as absent.
		if (registeredVersion == 0 || registeredVersion != currentVersion) {
			return null;
		}
		return registrationId;
	}

	/**
	 * Registers the application with the push servers.
	 * <p>
	 * Stores the registration id and app versionCode in the application's
	 * shared preferences.
	 */
	private static String registerInBackground(Context context) {
		try {
			String msg = null;
			// On Blackberry register only starts the registration; msg stays null and nothing is
			// stored here.
			if (Device.isBlackberry(context)) {
				GCMRegistrar.checkDevice(context);
				// Make sure the manifest was properly set.
				GCMRegistrar.checkManifest(context);
				GCMRegistrar.register(context, PROJECT_ID);
			} else {
				msg = getGCM(context).register(PROJECT_ID);
				
				// Sends an empty result into the catch below so the caller gets null.
				if (msg == null || msg.isEmpty())
					throw new NullPointerException();
				setDeviceToken(context, msg);
			}
			
			return msg;
		} catch (Exception ex) {
			Log.e("PushTokenManagement", "registerInBackground", ex);
			return null;
		}
	}

	/**
	 * Marks the device token as successfully de-/activated at the server.
	 */
	public static void setDeviceTokenUsed(Context context) {
		SeComPrefs.setBoolean(context, DEVICE_TOKEN_USED_KEY, true);
	}

	/**
	 * Enables or disables the use of the device token.
	 * 
	 * @param shouldUse
	 *            flag which indicates if the device token should be used.
	 */
	public static boolean toggleDeviceToken(Context context, boolean shouldUse) {
		try {
			SeComPrefs.setBoolean(context,
					get_DEVICE_TOKEN_IN_USE_KEY(context), shouldUse);
			// Clearing this makes the next getDeviceToken return the id again instead of null.
			SeComPrefs.setBoolean(context, DEVICE_TOKEN_USED_KEY, false);
			if (!AndroidBasics.isActualThreadUIThread()) {
				if (shouldUse) {
					String token = registerInBackground(context);
					// Blackberry returns null by design, so only an empty result elsewhere counts
					// as failure.
					if (!Device.isBlackberry(context)
							&& (token == null || token.isEmpty()))
						throw new NullPointerException();
				} else {
					// With both keys gone getRegistrationId returns null, forcing a new
					// registration when use is enabled again.
					SeComPrefs.removeKey(context, DEVICE_TOKEN_KEY);
					SeComPrefs.removeKey(context, DEVICE_TOKEN_REG_VER_KEY);
					if (Device.isBlackberry(context)) {
						GCMRegistrar.unregister(context);
					} else {
						getGCM(context).unregister();
					}
				}
			}
			return true;
		} catch (Exception ex) {
			SeComPrefs.setBoolean(context,
					get_DEVICE_TOKEN_IN_USE_KEY(context), !shouldUse);
			Log.e("toggleDeviceToken", "shouldUse = " + shouldUse, ex);
			return false;
		}
	}

	/**
	 * deviceToken must not be null. On Blackberry a leading "bb-" is stripped before comparing.
	 * Only a changed token resets the used flag; the app version is recorded for every token, so
	 * a token that an update left unchanged counts as valid again.
	 */
	public static void setDeviceToken(Context context, String deviceToken) {
		if (Device.isBlackberry(context) && deviceToken.startsWith("bb-"))
			deviceToken = deviceToken.substring("bb-".length());
		String oldDeviceToken = SeComPrefs
				.getString(context, DEVICE_TOKEN_KEY);
		if (!deviceToken.equals(oldDeviceToken)) {
			SeComPrefs.setString(context, DEVICE_TOKEN_KEY, deviceToken);
			SeComPrefs.setBoolean(context, DEVICE_TOKEN_USED_KEY, false);
			// A new token always enables its use.
			SeComPrefs
					.setBoolean(context, get_DEVICE_TOKEN_IN_USE_KEY(context),
							true);
		}
		SeComPrefs
				.setInt(context, DEVICE_TOKEN_REG_VER_KEY,
						SeComApplication.getAppVersionCode(context));
	}
}
