/*
 * Static accessors for the app's build-time resources: boolean feature and branding flags,
 * strings, colors, dimensions, integers, plural strings, bitmaps and float values. Almost every
 * method uses SeComApplication.appContext for a null context and turns lookup failures into a
 * neutral result such as false, 0 or an empty string; getColor and decodeBitmap are the exceptions
 * and let errors through. All flag readers route through getBoolean2. The overloads without a
 * context parameter delegate to the context versions with the application context.
 */
package de.cytelin.secom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import de.syvolio.R;
import de.cytelin.secom.basics.AppLog;

/**
 * Convenient interface to the app resources.
 */
public class SeComResources {
    ///////////////////////////////////////////////////////////////////////////////
    // Booleans
    ///////////////////////////////////////////////////////////////////////////////

    public static boolean isMobileIron(Context context) {
        try {
            // getBoolean2 already maps a missing or unreadable resource to false, so this catch
            // and the same pattern in the flag readers below rarely fire; an absent flag reads as
            // false.
            return getBoolean2(context, R.bool.is_mobileiron);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isMobileIron", e);
            return false;
        }
    }

    public static boolean isWhitelabel(Context context) {
        try {
            // Read by SeComPrefs.chooseTheme, where true forces the dark theme unless the Maple
            // flag is also set.
            return getBoolean2(context, R.bool.is_whitelabel);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isWhitelabel", e);
            return false;
        }
    }

    public static boolean isWhitelabelBirch(Context context) {
        try {
            return getBoolean2(context, R.bool.is_whitelabel_acktung);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isBirch", e);
            return false;
        }
    }

    public static boolean isWhitelabelCedar(Context context) {
        try {
            // The Cedar, Larch, Maple and Willow flags together decide
            // SeComPrefs.isStandardEdition; any one of them set makes the edition non-standard.
            return getBoolean2(context, R.bool.is_whitelabel_havelland);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isCedar", e);
            return false;
        }
    }

    public static boolean isWhitelabelMaple(Context context) {
        try {
            // Besides its role in isStandardEdition, this flag exempts a whitelabel build from the
            // forced dark theme in SeComPrefs.chooseTheme.
            return getBoolean2(context, R.bool.is_whitelabel_k1);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isWhitelabelMaple", e);
            return false;
        }
    }

    public static boolean isWhitelabelWillow(Context context) {
        try {
            return getBoolean2(context, R.bool.is_whitelabel_mobilisec);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isWhitelabelWillow", e);
            return false;
        }
    }

    public static boolean isWhitelabelAspen(Context context) {
        try {
            return getBoolean2(context, R.bool.is_whitelabel_nalbach);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isWhitelabelAspen", e);
            return false;
        }
    }

    public static boolean useBatteryOptimization(Context context) {
        try {
            return getBoolean2(context, R.bool.use_battery_optimization);
        } catch (Exception e) {
            AppLog.d("SeComResources", "useBatteryOptimization", e);
            return false;
        }
    }

    static boolean useEws(Context context) {
        try {
            // Package-private, unlike the other flag readers, so only classes in this package can
            // query it.
            return getBoolean2(context, R.bool.use_ews);
        } catch (Exception e) {
            AppLog.d("SeComResources", "useEWS", e);
            return false;
        }
    }

    public static boolean isCustomBranded(Context context) {
        try {
            return getBoolean2(context, R.bool.is_custom_branded);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isCustomBranded", e);
            return false;
        }
    }

    public static boolean isPartnerBranded(Context context) {
        try {
            return getBoolean2(context, R.bool.is_partner_branded);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isPartnerBranded", e);
            return false;
        }
    }

    public static boolean isWhitelabelWithMaps(Context context) {
        try {
            return getBoolean2(context, R.bool.is_whitelabel_with_maps);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isWhitelabelWithMaps", e);
            return false;
        }
    }

    public static boolean isWhitelabelWithUpdates(Context context) {
        try {
            return getBoolean2(context, R.bool.is_whitelabel_with_updates);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isWhitelabelWithUpdates", e);
            return false;
        }
    }

    public static boolean isWhitelabelWithoutAbout(Context context) {
        try {
            return getBoolean2(context, R.bool.is_whitelabel_without_about);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isWhitelabelWithoutAbout", e);
            return false;
        }
    }

    public static boolean isWhitelabelWithoutRoundCorners(Context context) {
        try {
            return getBoolean2(context, R.bool.is_whitelabel_without_round_corners);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isWhitelabelWithoutRoundCorners", e);
            return false;
        }
    }

    public static boolean isPremiumEnabled(Context context) {
        try {
            return getBoolean2(context, R.bool.is_premium_enabled);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isPremiumEnabled", e);
            return false;
        }
    }

    public static boolean usesQrActivation(Context context) {
        try {
            return getBoolean2(context, R.bool.uses_qr_activation);
        } catch (Exception e) {
            AppLog.d("SeComResources", "usesQrActivation", e);
            return false;
        }
    }

    public static boolean usesCircleAvatars(Context context) {
        try {
            return getBoolean2(context, R.bool.uses_circle_avatars);
        } catch (Exception e) {
            AppLog.d("SeComResources", "usesCircleAvatars", e);
            return false;
        }
    }

    public static boolean usesPhoneNumberLookup(Context context) {
        try {
            return getBoolean2(context, R.bool.uses_phone_number_lookup);
        } catch (Exception e) {
            AppLog.d("SeComResources", "usesPhoneNumberLookup", e);
            return false;
        }
    }

    public static boolean disablesPaletteColors(Context context) {
        try {
            return getBoolean2(context, R.bool.disables_palette_colors);
        } catch (Exception e) {
            AppLog.d("SeComResources", "disablesPaletteColors", e);
            return false;
        }
    }

    public static boolean usesLightIncomingText(Context context) {
        try {
            return getBoolean2(context, R.bool.uses_light_incoming_text);
        } catch (Exception e) {
            AppLog.d("SeComResources", "usesLightIncomingText", e);
            return false;
        }
    }

    public static boolean hidesNewMessageHighlight(Context context) {
        try {
            return getBoolean2(context, R.bool.hides_new_message_highlight);
        } catch (Exception e) {
            AppLog.d("SeComResources", "hidesNewMessageHighlight", e);
            return false;
        }
    }

    public static boolean isInlineSenderStyle(Context context) {
        try {
            return getBoolean2(context, R.bool.is_inline_sender_style);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isInlineSenderStyle", e);
            return false;
        }
    }

    public static boolean useBuiltInSounds(Context context) {
        try {
            return getBoolean2(context, R.bool.use_built_in_sounds);
        } catch (Exception e) {
            AppLog.d("SeComResources", "useBuiltInSounds", e);
            return false;
        }
    }

    public static boolean isGpsStandardLocation(Context context) {
        // Has no try of its own and needs none, since getBoolean2 returns false on any failure;
        // the coordinates and zoom for this case come from getGpsLatitude, getGpsLongitude and
        // getGpsZoom.
        return getBoolean2(context, R.bool.gps_standard_location);
    }

    public static String getAppName() {
        try {
            // Falls back to a fixed literal name when the application context is not yet set or
            // the resource is missing.
            return SeComApplication.appContext.getResources().getString(R.string.app_name);
        } catch (Exception e) {
            return "Syvolio";
        }
    }

    public static boolean getBooleanRes(int id) {
        // Uses the application context directly; if that is null as well, getBoolean2 ends in its
        // catch and returns false.
        return getBoolean2(SeComApplication.appContext, id);
    }

    public static boolean getBoolean2(Context context, int id) {
        if (context == null) {
            context = SeComApplication.appContext;
        }
        try {
            // Any exception, including Resources.NotFoundException for an unknown id or a
            // NullPointerException when no context is available, becomes false, so a failed read
            // looks the same as a flag set to false.
            return context.getResources().getBoolean(id);
        } catch (Exception other) {
            return false;
        }
    }

    public static int getColorRes(int id) {
        return getColor(SeComApplication.appContext, id);
    }

    public static int getColor(Context context, int id) {
        if (context == null) {
            context = SeComApplication.appContext;
        }
        // No catch here: ContextCompat.getColor throws Resources.NotFoundException for an unknown
        // id, and the caller must handle it.
        return ContextCompat.getColor(context, id);
    }

    public static int getDimensionPx(Context context, int id) {
        if (context == null) {
            context = SeComApplication.appContext;
        }
        try {
            // getDimension returns pixels for the current display; the cast truncates toward zero,
            // for example 12.7 becomes 12, and a failed lookup gives 0.
            return (int) context.getResources().getDimension(id);
        } catch (Exception other) {
            return 0;
        }
    }

    private static float getFloatValue(Context context, int id) {
        if (context == null) {
            context = SeComApplication.appContext;
        }
        try {
            TypedValue typedValue = new TypedValue();
            // resolveRefs is true, so a value that references another resource is followed to its
            // final value before it is read as a float.
            context.getResources().getValue(id, typedValue, true);
            return typedValue.getFloat();
        } catch (Exception other) {
            // A failure gives 0, so getGpsLatitude, getGpsLongitude and getGpsZoom then report 0.0
            // instead of failing.
            return 0;
        }
    }

    public static Bitmap getBitmap(int id) {
        return decodeBitmap(SeComApplication.appContext, id);
    }

    private static Bitmap decodeBitmap(Context context, int id) {
        if (context == null) {
            context = SeComApplication.appContext;
        }
        // BitmapFactory.decodeResource returns null when the data cannot be decoded as an image;
        // there is no catch, so an unknown id throws to the caller.
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    public static int getIntegerRes(int id) {
        return getInteger(SeComApplication.appContext, id);
    }

    public static int getInteger(Context context, int id) {
        if (context == null) {
            context = SeComApplication.appContext;
        }
        try {
            // A missing or unreadable integer resource yields 0.
            return context.getResources().getInteger(id);
        } catch (Exception other) {
            return 0;
        }
    }

    public static String getQuantityStringRes(int id, int quantity) {
        return getQuantityString(SeComApplication.appContext, id, quantity);
    }

    public static String getQuantityStringFormatted(int id, int quantity, Object... formatArgs) {
        return getQuantityStringFormatted(SeComApplication.appContext, id, quantity, formatArgs);
    }

    public static String getQuantityString(Context context, int id, int quantity) {
        if (context == null) {
            context = SeComApplication.appContext;
        }
        try {
            // quantity picks the plural form under the current locale's rules, for example 1
            // usually selects the "one" form; the text comes back unformatted, so any placeholders
            // remain in it.
            return context.getResources().getQuantityString(id, quantity);
        } catch (Exception other) {
            return "";
        }
    }

    public static String getQuantityStringFormatted(Context context, int id, int quantity, Object... formatArgs) {
        if (context == null) {
            context = SeComApplication.appContext;
        }
        try {
            // formatArgs are substituted into the chosen plural form; quantity only selects the
            // form and is inserted only if it is also passed among formatArgs.
            return context.getResources().getQuantityString(id, quantity, formatArgs);
        } catch (Exception other) {
            return "";
        }
    }

    public static long getSpecialEditionId(Context context) {
        try {
            // getInteger already returns 0 on failure, so 0 also covers a missing resource; the
            // int is widened to long.
            return getInteger(context, R.integer.special_edition_id);
        } catch (Exception e) {
            AppLog.d("SeComResources", "getSpecialEditionID", e);
            return 0;
        }
    }

    public static double getGpsLatitude(Context context) {
        // The float read by getFloatValue is widened to double.
        return getFloatValue(context, R.dimen.gps_standard_location_latitude);
    }

    public static double getGpsLongitude(Context context) {
        return getFloatValue(context, R.dimen.gps_standard_location_longitude);
    }

    public static double getGpsZoom(Context context) {
        return getFloatValue(context, R.dimen.gps_standard_location_zoom);
    }

    public static String getStringRes(int id) {
        return getString(SeComApplication.appContext, id);
    }

    public static String getStringFormatted(int id, Object... formatArgs) {
        return getStringFormatted(SeComApplication.appContext, id, formatArgs);
    }

    public static String getString(Context context, int id) {
        if (context == null) {
            context = SeComApplication.appContext;
        }
        try {
            // An unknown id gives an empty string, which callers cannot tell apart from a resource
            // that is itself empty.
            return context.getString(id);
        } catch (Exception other) {
            return "";
        }
    }

    public static String getStringFormatted(Context context, int id, Object... formatArgs) {
        if (context == null) {
            context = SeComApplication.appContext;
        }
        try {
            // A mismatch between the placeholders and formatArgs, such as too few arguments,
            // throws inside the try and also yields an empty string.
            return context.getString(id, formatArgs);
        } catch (Exception other) {
            return "";
        }
    }

    public static boolean isOak(Context context) {
        try {
            // Checked first in SeComPrefs.chooseTheme, where true forces the light theme, and
            // combined with demo mode in SeComPrefs.isStandardEdition.
            return getBoolean2(context, R.bool.is_awo);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isOak", e);
            return false;
        }
    }

    public static boolean isAmazonUnderground(Context context) {
        try {
            return getBoolean2(context, R.bool.is_amazon_underground);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isAmazonUnderground", e);
            return false;
        }
    }

    public static boolean isWhitelabelLarch(Context context) {
        try {
            // One of the four flags SeComPrefs.isStandardEdition checks; true here makes the
            // edition non-standard unless the demo-mode case applies.
            return getBoolean2(context, R.bool.is_whitelabel_aquila);
        } catch (Exception e) {
            AppLog.d("SeComResources", "isLarch", e);
            return false;
        }
    }
}
