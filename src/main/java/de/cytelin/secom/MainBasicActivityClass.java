/*
 * Static UI helpers used by all activities, together with a base activity that does per-screen
 * setup. The static state is shared by every subclass in the process: screen metrics,
 * premium-preview back-off, the background flag and the current activity. The navigation helpers
 * build explicit intents for chats, calls, detail screens and the start screen, and add
 * shared-element transitions when views are passed. Premium gating combines BillingHelper checks
 * with toasts or a purchase dialog; confirming that dialog opens either the QR scanner, whose
 * result arrives in onActivityResult, or the billing flow.
 */
package de.cytelin.secom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.palette.graphics.Palette;

import de.syvolio.R;
import de.syvolio.misc.OptionsDialog;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.ImageUtils;
import de.cytelin.secom.basics.PhoneNumbers;
import de.cytelin.secom.basics.QrCodeHandler;
import de.cytelin.secom.basics.SecomHelpers;
import de.cytelin.secom.basics.services.IncomingCallService;
import de.cytelin.secom.billing.BillingHelper;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidMucCallActivity;

import java.text.MessageFormat;

public abstract class MainBasicActivityClass extends APermissionActivity
{
    /**
     * True while the app is in the background: set when an activity pauses, cleared when one
     * resumes (isAppInBackground() returns it). Starts as true; startRegistrationIfNeeded opens the
     * login screen only once this is false.
     */
    protected static boolean appInBackground = true;
    /**
     * Only read in this class: finishWithSavedIntent finishes this activity after storing its
     * intent in savedIntent.
     */
    protected static Activity currentActivity  = null;
    protected static Intent savedIntent = null;
    /**
     * Delay in milliseconds for each preview level. Because showPremiumPreview raises the level
     * before it uses it, the first toast shows at once and the next ones wait 5 s, then 30 s, then
     * 90 s for every later toast.
     */
    private static final int[] previewDelays = new int[]{0, 5000, 30000, 90000};
    /**
     * Maps a feature's string resource id to its back-off state. It is shared by all activities
     * for the lifetime of the process.
     */
    private static final SparseArray<PreviewEntry> previewEntries = new SparseArray<>();
    /**
     * These metrics are filled only by updateScreenMetrics and stay 0 until it has run, so
     * getDensity, the size getters and isLandscape depend on that call.
     */
    private static float density;
    private static int screenHeight;
    private static int screenWidth;
    private static int maxScreenSize;

    /**
     * Links the scanner launched from the premium dialog to the result handling in
     * onActivityResult; both sides read this field.
     */
    public static int scannerRequestCode = 37;


    /**
     * level is an index into previewDelays, and expiryTime is a System.currentTimeMillis value
     * before which no further preview toast is shown.
     */
    private static class PreviewEntry
    {
        int level;
        long expiryTime;

        PreviewEntry(int level, long expiryTime)
        {
            this.level = level;
            this.expiryTime = expiryTime;
        }
    }

    /**
     * Goes through showToastWithGravity, so this toast uses LENGTH_LONG, unlike showToast.
     */
    public static void showCenteredToast(Activity activity, String message)
    {
        showToastWithGravity(activity, message, Gravity.CENTER);
    }

    public static void showToast(Activity activity, String message)
    {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastWithGravity(Activity activity, String message, int gravity)
    {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static boolean isAppInBackground()
    {
        return appInBackground;
    }

    /**
     * text fills the {0} argument of the premium-feature message; MessageFormat treats single
     * quotes in that resource as escapes, so a literal quote must be doubled. Only the OK button
     * has a handler, and cancel passes null.
     */
    private static OptionsDialog createPremiumDialog(Activity activity, String text)
    {
        return new OptionsDialog(activity,
               activity.getString(R.string.acquire_premium),
               MessageFormat.format(activity.getString(R.string.this_func_premium_feature), text),
               activity.getString(R.string.btn_ok),
               activity.getString(R.string.btn_cancel),
                (dialog, which) -> onPremiumDialogConfirm(activity, dialog, which),
                null
        );
    }

    public static Intent createStartIntent(Context context)
    {
        return new Intent(context, StartActivity.class);
    }

    /**
     * On builds that use QR activation, the scanner is started for a result, which is handled by
     * onActivityResult under scannerRequestCode; other builds start a purchase through
     * BillingHelper.
     */
    private static void onPremiumDialogConfirm(Activity activity, DialogInterface dialog, int which)
    {
        {
            if (SeComResources.usesQrActivation(activity))
            {
                    Intent i = new Intent(activity, ScannerActivity.class);
                    activity.startActivityForResult(i, scannerRequestCode);
            }
            else
                BillingHelper.startPurchase(activity);
        }
    }

    private static void showBigGroupPremiumDialog(Activity activity)
    {
        createPremiumDialog(activity, "Big Group").show();
    }

    public static float getDensity()
    {
        return density;
    }

    /**
     * Broadcast lists always pass. Other groups pass when their member count is at most the
     * GROUPSIZE premium limit, or when the user has valid premium; with a limit of 10, for
     * example, 10 members pass and 11 show the dialog. The dialog is posted with runOnUiThread,
     * and an exception counts as not allowed.
     */
    public static boolean checkGroupSizeAllowed(Activity activity, IMultiChat muc)
    {
        try
        {
            if (muc.isBroadcast() || !muc.isBroadcast() && muc.getMemberCount() <= BillingHelper.getPremiumLimit(activity, ServerConnectionService.EPremiumFunctionValue.GROUPSIZE) || BillingHelper.hasPremiumFunction(activity, ServerConnectionService.EPremiumFunction.VALIDPREMIUM))
                return true;

            activity.runOnUiThread(() -> showBigGroupPremiumDialog(activity));
        }
        catch (Exception ex)
        {
            AppLog.logException("ToasterPremiumPreview", "ToasterPremiumPreview", ex);
        }
        return false;
    }

    /**
     * Does nothing for premium users; for everyone else it shows at most one toast per resource id
     * within each back-off window.
     */
    public static void showPremiumPreview(Activity activity, int resourceId)
    {
        try
        {
            if(BillingHelper.hasPremiumFunction(activity, ServerConnectionService.EPremiumFunction.VALIDPREMIUM))
                return;

            PreviewEntry entry = previewEntries.get(resourceId);
            if(entry == null || (entry.expiryTime < System.currentTimeMillis()))
            {
                showToast(activity, MessageFormat.format(activity.getString(R.string.this_func_premium_preview_feature), activity.getString(resourceId)));
                // Example: on the first call entry is null, so the level becomes 1 and the next
                // toast is allowed after 5000 ms. Later calls move it to 2 (30000 ms) and then 3
                // (90000 ms), where it stays because of the cap at previewDelays.length-1.
                int nextLevel = (entry == null) ? 0 : entry.level;
                if (nextLevel >= previewDelays.length-1)
                    nextLevel = previewDelays.length-1;
                else
                    nextLevel++;
                previewEntries.put(resourceId, new PreviewEntry(nextLevel, System.currentTimeMillis() + previewDelays[nextLevel]));
            }
        }
        catch (Exception ex)
        {
            AppLog.logException("ToasterPremiumPreview", "ToasterPremiumPreview", ex);
        }
    }

    /**
     * Returns true only for valid premium. Otherwise it shows the dialog directly, without posting
     * to the UI thread as checkGroupSizeAllowed does, and returns false; a thrown exception also
     * gives false.
     */
    public static boolean requirePremiumFeature(Activity activity, int resourceId)
    {
        try
        {
            if (BillingHelper.hasPremiumFunction(activity, ServerConnectionService.EPremiumFunction.VALIDPREMIUM))
                return true;

            OptionsDialog dlg = createPremiumDialog(activity, activity.getString(resourceId));
            dlg.show();
        }
        catch (Exception ex)
        {
            AppLog.logException("ToasterPremiumPreview", "ToasterPremiumPreview", ex);
        }
        return false;
    }

    /**
     * A file whose size is at most BillingHelper's limit passes, e.g. with a 100 MB limit exactly
     * 100 MB is allowed. A larger file shows the too-big toast, and any exception is logged; both
     * cases return false.
     */
    public static boolean checkFileSizeAllowed(Activity activity, String path)
    {
        try
        {
            if (Files.getFileSize(path) <= BillingHelper.getFileSizeLimit(activity))
                return true;

            if (Files.getFileSize(path) > BillingHelper.getFileSizeLimit(activity))
                showToastResource(activity, R.string.exception_video_too_big);
            else
                createPremiumDialog(activity, "Big Message").show();
        }
        catch (Exception ex)
        {
            AppLog.logException("ToasterPremiumPreview", "ToasterPremiumPreview", ex);
        }
        return false;
    }

    /**
     * Each call starts a new thread; nothing here keeps, joins or catches errors from it.
     */
    public static void runInBackground(Runnable runnable)
    {
        new Thread(runnable).start();
    }

    /**
     * Works without an activity. A null context falls back to SeComApplication.appContext, which
     * the base onCreate sets, and NEW_TASK lets the start come from a non-activity context. The
     * report text is the global error string, a blank line, message, the version name (or a fixed
     * marker if the lookup fails) and the stack trace, separated by the platform line separator.
     */
    public static void sendErrorReport(Context context, String message, Throwable ex)
    {
        if (context == null)
            context = SeComApplication.appContext;
        Intent errorActivityIntent = new Intent(context, ErrorReportActivity.class);
        String text = message + System.getProperty("line.separator");
        try
        {
            text += context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored)
        {
            text += "VERSION UNBEKANNT";
        }
        errorActivityIntent.putExtra("error", context.getString(R.string.exception_global) + System.getProperty("line.separator") + System.getProperty("line.separator") + text + System.getProperty("line.separator") + SecomHelpers.stackTraceToString(ex));
        errorActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        errorActivityIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        errorActivityIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        context.startActivity(errorActivityIntent);
    }

    /**
     * The call object is handed over through the static MucCallActivity.setActiveCall before the
     * start; only from travels in the intent, as MucCallFrom.
     */
    public static void startMucCall(Context context, AndroidMucCallActivity activity, int from)
    {
        MucCallActivity.setActiveCall(activity);
        Intent callIntent = new Intent(context, MucCallActivity.class);
        callIntent.putExtra("MucCallFrom", from);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        callIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        context.startActivity(callIntent);
    }

    public static void showToastResource(Activity activity, int messageResourceId)
    {
        showToast(activity, activity.getString(messageResourceId));
    }

    /**
     * Shows a LENGTH_LONG toast through showToastWithGravity with gravity 0, which is
     * Gravity.NO_GRAVITY.
     */
    public static void showShortToast(Activity activity, String text)
    {
        showToastWithGravity(activity, text, 0);
    }

    /**
     * A mucId of 0 adds no MucId extra. If pic is given it becomes the shared element
     * transProfilePic, which the target screen's layout must use for the animation to run.
     */
    public static void openMucDetail(Activity activity, int mucId, @Nullable View pic)
    {
        Intent detailIntent = new Intent(activity, MucDetailActivity.class);

        if (mucId != 0)
            detailIntent.putExtra("MucId", mucId);

        ActivityOptionsCompat activityOptions = null;
        if (pic != null)
        {
            activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pic, "transProfilePic");
        }

        if (activityOptions != null)
            activity.startActivity(detailIntent, activityOptions.toBundle());
        else
            activity.startActivity(detailIntent);
    }

    public static void startCall(Context context, int userOrMucId, boolean incoming, String callerData)
    {
        startCallWithTransition(context, userOrMucId, incoming, callerData, null);
    }

    public static void startCallWithTransition(Context context, int userOrMucId, boolean incoming, String callerData, @Nullable View pic)
    {
        // When call-PIN is enabled, no call screen or service is started; the method returns
        // silently.
        if (SeComPrefs.getBooleanResOr(context, R.string.pref_call_with_pin_key, false))
        {
            return;
        }
        // From Android Q on, incoming calls go through the foreground
        // IncomingCallService rather than starting an activity directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && incoming)
        {
            Intent callIntent = new Intent(context, IncomingCallService.class);
            callIntent.putExtra("CallIsIncoming", incoming);
            callIntent.putExtra("CallFrom", userOrMucId);
            callIntent.putExtra("CallFrom_Data", callerData);
            context.startForegroundService(callIntent);
        } else
        {
            Intent callIntent = new Intent(context, CallActivity.class);
            callIntent.putExtra("CallIsIncoming", incoming);
            // Incoming calls carry CallFrom and the caller data; outgoing calls carry only CallTo.
            if (incoming)
            {
                callIntent.putExtra("CallFrom", userOrMucId);
                callIntent.putExtra("CallFrom_Data", callerData);
            } else
                callIntent.putExtra("CallTo", userOrMucId);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            callIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);

            ActivityOptionsCompat activityOptions = null;
            // A transition needs an Activity; with an application context the call screen opens
            // without animation.
            if(pic != null && context instanceof Activity)
            {
                activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, pic, "transProfilePic");
            }

            if (activityOptions != null)
                context.startActivity(callIntent, activityOptions.toBundle());
            else
                context.startActivity(callIntent);
        }
    }

    public static void openChat(Activity activity, int userOrMucId, Bundle forwardBundle)
    {
        openChatWithTransition(activity, userOrMucId, forwardBundle, null, null);
    }

    /**
     * Only one ChatActivity is kept, because a running instance is finished first. The id goes in
     * the ChatUser extra, whereas openMucChatWithTransition uses Muc. A forward bundle rules out
     * any transition; with both views the picture and the name animate, and with pic alone only
     * the picture does.
     */
    public static void openChatWithTransition(Activity activity, int userOrMucId, Bundle forwardBundle, @Nullable View pic, @Nullable View user)
    {
        if (ChatActivity.getInstance() != null)
            ChatActivity.getInstance().finish();

        Intent chatIntent = new Intent(activity.getApplicationContext(), ChatActivity.class);
        chatIntent.putExtra("ChatUser", userOrMucId);

        ActivityOptionsCompat activityOptions = null;

        if (forwardBundle != null)
            chatIntent.putExtras(forwardBundle);
        else if (user != null && pic != null)
        {
            activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    Pair.create(pic, "transProfilePic"),
                    Pair.create(user, "transProfileName"));
        }
        else if(pic != null)
        {
            activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pic, "transProfilePic");
        }

        if (activityOptions != null)
            activity.startActivity(chatIntent, activityOptions.toBundle());
        else
            activity.startActivity(chatIntent);
    }

    public static void openUserDetail(Activity activity)
    {
        openUserDetailWithTransition(activity, 0, null);
    }

    public static void openUserDetailById(Activity activity, int userId)
    {
        openUserDetailWithTransition(activity, userId, null);
    }

    /**
     * A userId of 0 adds no UserId extra; openUserDetail and openOwnUserDetail always pass 0.
     */
    public static void openUserDetailWithTransition(Activity activity, int userId,  @Nullable View pic)
    {
        Intent detailIntent = new Intent(activity, UserDetailActivity.class);

        if (userId != 0)
            detailIntent.putExtra("UserId", userId);

        ActivityOptionsCompat activityOptions = null;
        if (pic != null)
            activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pic, "transProfilePic");

        if (activityOptions != null)
            activity.startActivity(detailIntent, activityOptions.toBundle());
        else
            activity.startActivity(detailIntent);
    }

    /**
     * The flags allow starting from an application context, as IntentFilterActivity does; any
     * failure is only logged.
     */
    public static void startRegistrationIfNeeded(Context context)
    {
        try
        {
            if (!appInBackground)
            {
                Intent loginActivityIntent = new Intent(context, LoginActivity.class);
                loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                loginActivityIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                context.startActivity(loginActivityIntent);
            }
        } catch (Exception ex)
        {
            AppLog.logException("MainAct", "startUserRegistration", ex);
        }
    }

    /**
     * A swatch is taken only when the build uses neither circle avatars nor disabled palette
     * colors. Without a swatch nothing is changed, so the views keep their theme colors. The
     * heading takes the swatch's title text color and the subheading its body text color.
     */
    protected void applyPaletteColors(Bitmap bitmap, View toolbar, TextView toolbarHeading, TextView toolbarSubHeading, ImageView[] tintedIcons)
    {
        Palette.Swatch swatch = null;
        if (!SeComResources.usesCircleAvatars(this.getApplicationContext()) && !SeComResources.disablesPaletteColors(this.getApplicationContext()))
            swatch = ImageUtils.getDominantSwatch(bitmap);

        if (swatch != null)
        {
            if (toolbarHeading != null)
                toolbarHeading.setTextColor(swatch.getTitleTextColor());
            if (toolbarSubHeading != null)
                toolbarSubHeading.setTextColor(swatch.getBodyTextColor());
            this.applyPaletteToViews(swatch, toolbar, tintedIcons);
        }
    }

    /**
     * The toolbar gets the swatch color, the icons are multiplied with the body text color, and
     * then the status bar is tinted. A null array is skipped, but each icon in the array must be
     * non-null.
     */
    private void applyPaletteToViews(Palette.Swatch swatch, View toolbar, ImageView[] tintedIcons)
    {
        if (swatch != null)
        {
            if (toolbar != null)
                toolbar.setBackgroundColor(swatch.getRgb());
            if (tintedIcons != null)
                for (ImageView icon : tintedIcons)
                    icon.setColorFilter(swatch.getBodyTextColor(), PorterDuff.Mode.MULTIPLY);
            this.applyStatusBarColor(swatch);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarColor(Palette.Swatch swatch)
    {
        try
        {
            Window window = this.getWindow();
            if (window != null)
            {
                // The translucent-status flag must be cleared and the system-bar-background flag
                // set for setStatusBarColor to have an effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                float[] toneHsv = new float[3];
                Color.colorToHSV(swatch.getRgb(), toneHsv);
                final float componentReduction = 0.2F;
                // Raises the HSV value toward 1 as v*0.8+0.2, so 0.5 becomes 0.6 and 1 stays 1;
                // hue and saturation are unchanged.
                toneHsv[2] = toneHsv[2] * (1 - componentReduction) + componentReduction;
                window.setStatusBarColor(Color.HSVToColor(toneHsv));
            }
        } catch (Exception ioe)
        {
            ioe.printStackTrace();
        }
    }

    protected void setSensorLandscape()
    {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    protected void setPortraitOrientation()
    {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public boolean allowsOrientationChange()
    {
        return false;
    }

    protected boolean isFullscreen()
    {
        return (this.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Uses the stored metrics from the last updateScreenMetrics, not the current configuration, so
     * after a rotation it is only current once refreshScreenMetrics has run. With both values
     * still 0 it returns false.
     */
    public boolean isLandscape()
    {
        return screenWidth > screenHeight;
    }
    public boolean isAutoRotateDisabled()
    {
        // A missing setting reads as 0, which counts as auto-rotate disabled.
        return android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }

    /**
     * All values are pixels for the current orientation; maxScreenSize is the longer side, so 1080
     * x 2340 gives 2340.
     */
    public static void updateScreenMetrics(Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        maxScreenSize = Math.max(screenWidth, screenHeight);
    }

    public static int getMaxScreenSize()
    {
        return maxScreenSize;
    }

    public static int getScreenWidth()
    {
        return screenWidth;
    }

    public static int getScreenHeight()
    {
        return screenHeight;
    }

    public static Activity getCurrentActivity()
    {
        return currentActivity;
    }

    public void refreshScreenMetrics()
    {
        updateScreenMetrics(this);
    }

    /**
     * FLAG_SECURE is only set here and never cleared in this class, so turning the preference off
     * affects only windows created afterwards.
     */
    public void applyScreenshotBlock(Activity activity)
    {
        Context context = activity.getApplicationContext();
        boolean blockScreenshot = SeComPrefs.getBooleanPrefOr(context, context.getString(R.string.pref_no_screenshot_key), context.getResources().getBoolean(R.bool.pref_no_screenshot_default));
        if (blockScreenshot)
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void openOwnUserDetail()
    {
        openUserDetailWithTransition(this, 0, null);
    }

    public void showToastResourceMessage(int messageResourceId)
    {
        showShortToastMessage(getString(messageResourceId));
    }

    public void showShortToastMessage(String text)
    {
        MainBasicActivityClass.showToast(this, text);
    }

    public void showLongToast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void showLongToastTop(String text)
    {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 150);
        toast.show();
    }

    /**
     * Keeps the intent of the current activity in savedIntent before finishing that activity, then
     * also finishes this one.
     */
    public void finishWithSavedIntent()
    {
        if (MainBasicActivityClass.currentActivity != null)
        {
            MainBasicActivityClass.savedIntent = MainBasicActivityClass.currentActivity.getIntent();
            MainBasicActivityClass.currentActivity.finish();
        }
        this.finish();
    }

    public boolean requirePremiumFeature(int resourceId)
    {
        return MainBasicActivityClass.requirePremiumFeature(this, resourceId);
    }

    public void showPremiumPreview(int resourceId)
    {
        MainBasicActivityClass.showPremiumPreview(this, resourceId);
    }

    public void showShortToastTop(String msg)
    {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 150);
        toast.show();
    }

    public void openMucChat(int mucId, Bundle forwardBundle)
    {
        openMucChatWithTransition(mucId, forwardBundle, null, null);
    }

    /**
     * Follows the same rules as openChatWithTransition, but puts the id under Muc.
     */
    public void openMucChatWithTransition(int mucId, Bundle forwardBundle, @Nullable View pic, @Nullable View user)
    {
        if (ChatActivity.getInstance() != null)
            ChatActivity.getInstance().finish();

        Intent chatIntent = new Intent(this.getApplicationContext(), ChatActivity.class);
        chatIntent.putExtra("Muc", mucId);

        ActivityOptionsCompat activityOptions = null;

        if (forwardBundle != null)
            chatIntent.putExtras(forwardBundle);
        else if (user != null && pic != null)
        {
            activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    Pair.create(pic, "transProfilePic"),
                    Pair.create(user, "transProfileName"));
        }
        else if(pic != null)
        {
            activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pic, "transProfilePic");
        }

        if (activityOptions != null)
            startActivity(chatIntent, activityOptions.toBundle());
        else
            startActivity(chatIntent);
    }

    public void openMucDetailWithTransition(int mucId, @Nullable View pic)
    {
        this.openMucDetail(this, mucId, pic);
    }

    /**
     * Starts the screen with no extras; any content for it must be stored with
     * StartActivity.setPendingExtras before this call.
     */
    public void openStartActivity()
    {
        Intent startIntent = new Intent(this.getApplicationContext(), StartActivity.class);
        this.startActivity(startIntent);
    }

    public void openChatById(int userOrMucId, Bundle forwardBundle)
    {
        this.openChatWithSharedViews(userOrMucId, forwardBundle, null, null);
    }

    public void openChatWithSharedView(int userOrMucId, Bundle forwardBundle, View pic)
    {
        this.openChatWithSharedViews(userOrMucId, forwardBundle, pic, null);
    }

    public void openChatWithSharedViews(int userOrMucId, Bundle forwardBundle, View pic, View user)
    {
        MainBasicActivityClass.openChatWithTransition(this, userOrMucId, forwardBundle, pic, user);
    }

    public void openUserDetailWithSharedView(int userId, View pic)
    {
        this.openUserDetailWithTransition(this, userId, pic);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only an OK result for scannerRequestCode, and reads the scanned text from the
        // result extra; data is dereferenced, so an OK result must carry it.
        if (requestCode == scannerRequestCode && resultCode == RESULT_OK)
        {
            QrCodeHandler handler = new QrCodeHandler(this);
            handler.handleQrCode(data.getStringExtra("result"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Stores the application context, not this activity, as the fallback for sendErrorReport.
        SeComApplication.appContext = this.getApplicationContext();
        // The screenshot flag and the theme are applied before super.onCreate so that they are in
        // place before any subclass inflates its layout.
        this.applyScreenshotBlock(this);
        this.setTheme(SeComPrefs.getAppTheme(this.getApplicationContext()));
        if (SeComResources.usesPhoneNumberLookup(this.getApplicationContext()))
            PhoneNumbers.init(getApplicationContext());
        // roundAsCircle is a process-wide ImageUtils switch; this code only turns it on.
        if (SeComResources.usesCircleAvatars(this.getApplicationContext()))
            ImageUtils.roundAsCircle = true;
        // Portrait is forced when system auto-rotate is off; onResume applies the same rule again
        // for full-screen windows.
        if (this.isAutoRotateDisabled())
            this.setPortraitOrientation();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Full-screen windows follow the auto-rotate setting: portrait when it is off, the full
        // sensor otherwise.
        if (this.isFullscreen())
        {
            if (this.isAutoRotateDisabled())
                this.setPortraitOrientation();
            else
                this.setSensorLandscape();
        }
        // Expired self-destruct messages are purged from the database on every resume; on the
        // main thread getDatabase gives null while another thread opens the database.
        if (MainActivityClass.getDatabase(this.getApplicationContext()) != null)
            MainActivityClass.getDatabase(this.getApplicationContext()).deleteSelfDestructMessages();
    }
}
