/*
 * Static helpers that read and write the app's default SharedPreferences. Keys are given either as
 * strings or as string resource ids, which getResKey first turns into key text. Every accessor
 * goes through getPrefs, which caches one SharedPreferences instance in a static field on first
 * use and uses SeComApplication.appContext when the context is null. Getters mostly swallow
 * failures and return the caller's default, while setters write with commit(). The theme choice
 * combines edition flags from SeComResources with a stored style preference, and the
 * theme-attribute lookups resolve against that chosen theme.
 */
package de.cytelin.secom;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;

import de.syvolio.R;
import de.cytelin.secom.basics.AppLog;

import java.util.Random;

public class SeComPrefs {
    /**
     * Set on the first getPrefs call and shared by every method; a context passed to later calls
     * does not change which preferences are used.
     */
    private static SharedPreferences prefs = null;

    /**
     * Resolves a string resource, using the application context for null; any lookup failure, such
     * as an unknown id, is printed and yields defaultValue.
     */
    private static String getStringOrDefault(Context context, int id, String defaultValue) {
        try {
            if (context == null) {
                context = SeComApplication.appContext;
            }
            return context.getString(id);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static String getStringRes(Context context, int id) {
        return getStringResOrDefault(context, id, "");
    }

    public static String getStringResOrDefault(Context context, int id, String defaultValue) {
        try {
            if (context == null) {
                context = SeComApplication.appContext;
            }
            // Two-step lookup: the resource id gives the key text, and the value stored under that
            // key is returned, or defaultValue when the key is absent or anything fails.
            return getStringPrefOrDefault(context, context.getString(id), defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static String getStringPref(Context context, String key) {
        return getStringPrefOrDefault(context, key, "");
    }

    public static String getStringPrefOrDefault(Context context, String key, String defaultValue) {
        try {
            // Also yields defaultValue if the key holds a non-string value, because
            // SharedPreferences throws ClassCastException on a type mismatch and the catch handles
            // it.
            return getPrefs(context).getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static int getAppTheme(Context context) {
        return chooseTheme(context,
                R.style.AppTheme,
                R.style.AppThemeLight
        );
    }

    /**
     * Reads one color attribute from the current app theme; a missing attribute or any exception
     * yields defaultIfNecessary.
     */
    public static int getThemeColor(Context context, int themeAttrId, int defaultIfNecessary) {
        if (context == null) {
            context = SeComApplication.appContext;
        }
        TypedArray a = null;
        try {
            int[] attrs = {themeAttrId};
            a = context.obtainStyledAttributes(getAppTheme(context), attrs);
            return a.getColor(0, defaultIfNecessary);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultIfNecessary;
        } finally {
            // The TypedArray is recycled in finally, so it is released on both the return and the
            // exception path.
            if (a != null) {
                a.recycle();
            }
        }
    }

    public static int chooseTheme(Context context, int darkTheme, int lightTheme) {
        if (context == null) {
            context = SeComApplication.appContext;
        }
        // Order matters: the isOak flag wins over everything and forces the light theme, then a
        // whitelabel build that is not Maple forces dark, and only after both checks is the user's
        // style setting read.
        if (SeComResources.isOak(context)) {
            return lightTheme;
        }
        if (SeComResources.isWhitelabel(context) && !SeComResources.isWhitelabelMaple(context)) {
            return darkTheme;
        }
        String key = context.getString(R.string.pref_style_key);
        // The style value defaults to 1, so with nothing stored the light theme is chosen; 0 gives
        // dark, and any other number, for example 2, reaches the default branch and also gives
        // dark.
        switch (getIntPrefOr(context, key, 1)) {
            case 0:
                return darkTheme;
            case 1:
                return lightTheme;
            default:
                return darkTheme;
        }
    }

    /**
     * Unlike getThemeColor this has no catch and does not replace a null context, so exceptions
     * from obtainStyledAttributes reach the caller.
     */
    public static int getThemeAttrResourceId(Context context, int themeAttrId) {
        TypedArray a = null;
        try {
            // Returned when the chosen theme does not define the attribute.
            int id = R.id.action_create_muc;
            int[] attrs = {themeAttrId};
            a = context.obtainStyledAttributes(getAppTheme(context), attrs);
            id = a.getResourceId(0, id);
            return id;
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    public static Uri getUriPref(Context context, String key, Uri defaultUri) {
        Uri uri;
        String str = getStringPrefOrDefault(context, key, "");
        // An empty or missing stored string means no URI was saved, so defaultUri is returned
        // without parsing.
        if (str != null && !str.isEmpty()) {
            uri = Uri.parse(str);
        } else {
            uri = defaultUri;
        }
        return uri;
    }

    /**
     * Increments and persists a counter; with nothing stored the first call returns 1, the next 2,
     * and so on.
     */
    static int nextPrefCounter(Context context, String key) {
        int i = getIntPrefOr(context, key, 0) + 1;
        setIntPref(context, key, i);
        return i;
    }

    public static void initPrefs(Context context) {
        // Creates the cached preferences early, binding them to this context or, if it is null, to
        // the application context.
        getPrefs(context);
    }

    public static void removePref(Context context, String key) {
        try {
            // commit() writes synchronously; its boolean result is discarded and exceptions are
            // only printed.
            getEditor(context).remove(key).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setBooleanRes(Context context, int id, boolean value) {
        setBooleanPref(context, getResKey(context, id), value);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).commit();
    }

    /**
     * Base64.DEFAULT inserts line breaks; getBytesPref decodes with Base64.DEFAULT too, which
     * accepts them.
     */
    public static void setBytesPref(Context context, String key, byte[] value) {
        String encoded = Base64.encodeToString(value, Base64.DEFAULT);
        setStringPref(context, key, encoded);
    }

    public static void setEwsServer(Context context, String serverUrl) {
        setStringRes(context, R.string.pref_header_ews_server_key, serverUrl);
    }

    public static void setIntRes(Context context, int id, int value) {
        setIntPref(context, getResKey(context, id), value);
    }

    public static void setIntPref(Context context, String key, int value) {
        getEditor(context).putInt(key, value).commit();
    }

    public static void setLastId(Context context, int id) {
        // The stored value is reduced modulo 1000000, for example 1234567 is saved as 234567; a
        // negative id keeps its sign.
        setIntPref(context, "LastId", id % 1000000);
    }

    public static void setLongRes(Context context, int id, long value) {
        setLongPref(context, getResKey(context, id), value);
    }

    public static void setLongPref(Context context, String key, long value) {
        getEditor(context).putLong(key, value).commit();
    }

    static void saveRegisteredUser(Context context, String username) {
        // Username and registered flag are written by two separate commits, username first.
        setStringRes(context, R.string.pref_username_key, username);
        setBooleanRes(context, R.string.pref_is_registered, true);
    }

    public static void setStringRes(Context context, int id, String value) {
        setStringPref(context, getResKey(context, id), value);
    }

    public static void setStringPref(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static boolean isOptForSpeed(Context context) {
        return getBooleanResOrDefaultRes(context, R.string.pref_opt_for_speed_key, R.bool.pref_opt_for_speed_default);
    }

    public static boolean isStandardEdition(Context context) {
        // Demo mode on an isOak build counts as standard even if a whitelabel flag is set;
        // otherwise any one of the four whitelabel flags makes the edition non-standard.
        if (SeComApplication.isDemoMode() && SeComResources.isOak(context)) {
            return true;
        }
        return !SeComResources.isWhitelabelCedar(context)
                && !SeComResources.isWhitelabelLarch(context)
                && !SeComResources.isWhitelabelMaple(context)
                && !SeComResources.isWhitelabelWillow(context);
    }

    static void checkAppVersion(Context context) {
        try {
            // Runs only while the stored version is below 10046; an absent value reads as 0, so a
            // fresh install also enters this block.
            if (getIntPrefOr(context, "prefsAppVersion", 0) < 10046) {
                // The registered flag is recomputed from whether both the key-pair and the
                // username preferences exist, overwriting any earlier value.
                setBooleanRes(context, R.string.pref_is_registered, hasPrefRes(context, R.string.syvolio_key_pair_key) && hasPrefRes(context, R.string.pref_username_key));
                int appVersion = SeComApplication.getAppVersionCode(context);
                // A version code of 0 is not stored, so the block runs again on the next call.
                if (appVersion != 0) {
                    setIntPref(context, "prefsAppVersion", appVersion);
                }
            }
        } catch (Exception e) {
            AppLog.d("SeComPrefs", "checkAppVersion", e);
        }
    }

    static boolean hasPrefRes(Context context, int id) {
        return hasPref(context, getResKey(context, id));
    }

    public static boolean hasPref(Context context, String key) {
        try {
            // contains is true for a value of any type stored under the key.
            return getPrefs(context).contains(key);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean getBooleanRes(Context context, int id) {
        return getBooleanPrefOr(context, getResKey(context, id), false);
    }

    public static boolean getBooleanResOrDefaultRes(Context context, int id, int defaultResourceId) {
        // The default comes from a boolean resource, which getBoolean2 reports as false when it
        // cannot be read.
        return getBooleanPrefOr(context, getResKey(context, id), SeComResources.getBoolean2(context, defaultResourceId));
    }

    public static boolean getBooleanResOr(Context context, int id, boolean defaultValue) {
        return getBooleanPrefOr(context, getResKey(context, id), defaultValue);
    }

    public static boolean getBooleanPref(Context context, String key) {
        return getBooleanPrefOr(context, key, false);
    }

    public static boolean getBooleanPrefOr(Context context, String key, boolean defaultValue) {
        try {
            return getPrefs(context).getBoolean(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static byte[] getBytesPref(Context context, String key) {
        String str = getStringPrefOrDefault(context, key, "");
        // An absent key is decoded from the empty default; a stored string that is not valid
        // Base64 makes Base64.decode throw IllegalArgumentException, which is not caught here.
        return Base64.decode(str, Base64.DEFAULT);
    }

    static boolean isChatScrollHideGui(Context context) {
        // Key and default are read straight from resources here, without the null-context fallback
        // the other getters have.
        return getBooleanPrefOr(context, context.getResources().getString(R.string.pref_chat_scroll_hide_gui_key), context.getResources().getBoolean(R.bool.pref_chat_scroll_hide_gui_default));
    }

    public static int getAlertDialogTheme(Context context) {
        return chooseTheme(context,
                R.style.AlertDialogTheme,
                R.style.AlertDialogThemeLight
        );
    }

    public static String getEwsAddress(Context context) {
        try {
            // A non-empty stored server URL overrides the address from resources; an empty or
            // missing preference falls back to the resource.
            if (!getStringRes(context, R.string.pref_header_ews_server_key).isEmpty()) {
                return getStringRes(context, R.string.pref_header_ews_server_key);
            } else {
                return SeComResources.getString(context, R.string.ews_address);
            }
        } catch (Exception e) {
            AppLog.d("SeComResources", "ewsAddress", e);
            return "";
        }
    }

    public static int getIntRes(Context context, int id) {
        return getIntPref(context, getResKey(context, id));
    }

    public static int getIntResOr(Context context, int id, int defaultValue) {
        return getIntPrefOr(context, getResKey(context, id), defaultValue);
    }

    public static int getIntPref(Context context, String key) {
        return getIntPrefOr(context, key, 0);
    }

    // Reads the value as a numeric string first, then as a stored int.
    public static int getIntPrefOr(Context context, String key, int defaultValue) {
        try {
            // For an absent key the default's text is parsed back, for example 7 becomes "7" and
            // then 7; if an int 5 is stored, getString throws ClassCastException and the second
            // attempt returns 5.
            return Integer.parseInt(getPrefs(context).getString(key, String.valueOf(defaultValue)));
        } catch (Exception e) {
            try {
                return getPrefs(context).getInt(key, defaultValue);
            } catch (Exception e2) {
                // Reached when a stored string is not numeric, for example "abc", because getInt
                // then also fails on the type.
                return defaultValue;
            }
        }
    }

    public static int getLastId(Context context) {
        int lastId = getIntPref(context, "LastId");
        // 0 marks an unset value; the random replacement lies in 0 to 999998 and is not saved, so
        // repeated calls before setLastId can differ.
        return lastId == 0 ? new Random().nextInt(999999) : lastId;
    }

    public static long getLongRes(Context context, int id, long defaultValue) {
        return getLongPrefOr(context, getResKey(context, id), defaultValue);
    }

    public static long getLongPref(Context context, String key) {
        return getLongPrefOr(context, key, 0);
    }

    // Reads the value as a numeric string first, then as a stored long.
    public static long getLongPrefOr(Context context, String key, long defaultValue) {
        try {
            // Same two-step scheme as getIntPrefOr: a stored string such as "42" parses to 42, and
            // a stored long is read by the fallback.
            return Long.parseLong(getPrefs(context).getString(key, String.valueOf(defaultValue)));
        } catch (Exception e) {
            try {
                return getPrefs(context).getLong(key, defaultValue);
            } catch (Exception e2) {
                return defaultValue;
            }
        }
    }

    public static String getUsername(Context context) {
        // The key resource is resolved here and passed on as a plain key, which gives the same
        // result as getStringRes.
        return getStringPref(context, getResKey(context, R.string.pref_username_key));
    }

    public static int getPrefsTheme(Context context) {
        return chooseTheme(context,
                R.style.PrefsTheme,
                R.style.PrefsThemeLight
        );
    }

    private static SharedPreferences getPrefs(Context context) {
        // Only the context of the first call is used; later arguments are ignored once the field
        // is set.
        if (prefs == null) {
            if (context == null) {
                context = SeComApplication.appContext;
            }
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        // Each setter takes its own editor from this and commits a single change.
        return getPrefs(context).edit();
    }

    private static String getResKey(Context context, int id) {
        // When the id cannot be resolved the key becomes an empty string, and reads and writes
        // then go to that key.
        return getStringOrDefault(context, id, "");
    }
}
