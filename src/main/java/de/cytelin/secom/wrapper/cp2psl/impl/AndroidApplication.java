/*
 * Implements the platform callbacks of IApplication on Android, mostly by forwarding each call to
 * the app's static helpers (SeComApplication, MainActivityClass, MainBasicActivityClass,
 * NetworkUtil and others) with the Context given at construction. The constructor registers this
 * instance with ServerConnectionService along with the shared preferences, then opens the database
 * with a key derived from the stored database key, so both are done before any callback can run.
 * Group-admin events show an OptionsDialog on the current activity's UI thread, and a new one is
 * skipped while the one held in adminDialog is showing. The group call object lives in
 * mucCallActivity between createMucCallActivity and removeMucCallActivity, and while it is set a
 * call counts as active.
 */
package de.cytelin.secom.wrapper.cp2psl.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Toast;

import de.syvolio.R;
import de.syvolio.keys.KeyUtils;
import de.syvolio.misc.DeviceChecks;
import de.syvolio.misc.NetworkUtil;
import de.syvolio.misc.OptionsDialog;
import de.cytelin.secom.CallActivity;
import de.cytelin.secom.ChatActivity;
import de.cytelin.secom.CreateMucActivity;
import de.cytelin.secom.LockedScreen;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.MainBasicActivityClass;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.StartActivity;
import de.cytelin.secom.basics.AndroidUtils;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.DeviceTokenManager;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.basics.SecomHelpers;
import de.cytelin.secom.basics.Toaster;
import de.cytelin.secom.billing.BillingHelper;
import de.cytelin.secom.customviews.progresspercentagebar.ProgressPercentageBar;
import de.cytelin.secom.messaging.impl.UnknownMucException;
import de.cytelin.secom.wrapper.basic.ECodec;
import de.cytelin.secom.wrapper.cp2psl.Group;
import de.cytelin.secom.wrapper.cp2psl.IApplication;
import de.cytelin.secom.wrapper.cp2psl.ICallActivityAction;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.IGroup;
import de.cytelin.secom.wrapper.cp2psl.IMucCallActivity;
import de.cytelin.secom.wrapper.cp2psl.IPreferences;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;

import java.text.MessageFormat;

public class AndroidApplication implements IApplication {
    /**
     * Static, so every instance shares it; getPrefs creates it from the first context passed in.
     */
    private static IPreferences prefs;
    private final Context context;
    private OptionsDialog adminDialog = null;
    /**
     * Set by createMucCallActivity and cleared by removeMucCallActivity; isCallActivityActiv
     * treats any non-null value as a running call.
     */
    private AndroidMucCallActivity mucCallActivity;

    /**
     * Constructor
     *
     * @param context the current context
     */
    public AndroidApplication(Context context){
        this.context = context;

        // This instance is passed in as the application callback, together with the preferences
        // singleton.
        ServerConnectionService.createServerConnection(context, this, getPrefs(context));

        // set the database key
        MainActivityClass.getDatabase(context).open(KeyUtils.deriveKey(SeComApplication.getDbKey(context)));
    }


    /**
     * @param context the current context
     * @return preferences singleton
     */
    public static IPreferences getPrefs(final Context context){
        // Only the first call builds the preferences; later calls return the same object whatever
        // context they pass.
        if(prefs == null){
            prefs = new AndroidPreferences(context);
        }

        return prefs;
    }


    /**
     * @return true if a admin dialog is showing
     */
    private boolean isAdminDialogShowing() {
        // adminDialog is still null before the first admin event; a dismissed dialog stays
        // assigned but reports not showing, so the next event may open a new one.
        return adminDialog != null && adminDialog.isShowing();
    }

    @Override
    public void adminMissingAdminForGroup(final int groupID) {
        final Activity activity = MainBasicActivityClass.getCurrentActivity();
        // With no foreground activity, or while an admin dialog is visible, the event is dropped
        // rather than queued.
        if (!isAdminDialogShowing() && activity != null) {
            // The dialog is built and shown on the UI thread, because the callback may arrive on
            // any thread.
            activity.runOnUiThread(() -> {
                try {
                    // If the group lookup throws UnknownMucException, the stack trace is printed
                    // and no dialog appears.
                    IChat chat = MainActivityClass.getDatabase(context).getMucTable().getGroup(groupID);

                    String message = MessageFormat.format(context.getString(R.string.dialog_extended_admin_missing_admin), chat.getName());
                    adminDialog = new OptionsDialog(activity,
                            context.getString(R.string.dialog_extended_admin_title),
                            message,
                            context.getString(R.string.btn_ok),
                            (dialog, which) -> {
                                // OK opens CreateMucActivity so the user can choose a second
                                // admin, then closes the dialog.
                                startQuestionForSecondAdmin(groupID);
                                adminDialog.dismiss();
                            });
                    adminDialog.show();
                } catch (UnknownMucException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public void deleteRegistrationInternal() {
        SeComApplication.resetRegistration(context);
    }

    @Override
    public void displayNoValidVersionError() {
        Toaster.showOutdatedVersionAlert();
    }

    @Override
    public void createCallActivity(final IUser user, final boolean incoming, final String callerData) {
        MainBasicActivityClass.startCall(context, user.getId(), incoming, callerData);
    }

    @Override
    public void createMucCallActivity(IGroup group, IUser caller, ECodec codec) {
        mucCallActivity = new AndroidMucCallActivity(group, caller, codec);
    }

    @Override
    public long getAppVersionCode() {
        return SeComApplication.getAppVersionCode(context);
    }

    @Override
    public ICallActivityAction getCallActivity() {
        // Returns null when no CallActivity instance exists, so callers must check before using
        // the result.
        return CallActivity.getInstance() == null ? null : CallActivity.getInstance().getCallInterfaces();
    }

    @Override
    public boolean groupExtendedAdministration() {
        return SeComApplication.isRooted();
    }

    @Override
    public String getDebugIp() {
        return SeComApplication.getDebugIp();
    }

    @Override
    public String getDeviceToken() {
        try {
            return DeviceTokenManager.getDeviceToken(context);
        } catch (Exception e) {
            AppLog.logException("AndroidApplication", "getDeviceToken", e);
        }
        // Null is returned, after logging, whenever fetching the token throws.
        return null;
    }

    @Override
    public String getFeedbackThanks() {
        return SeComResources.getStringRes(R.string.user_syvolio_feedback_thanks);
    }

    @Override
    public boolean getIsAppInBackground() {
        return MainBasicActivityClass.isAppInBackground();
    }

    @Override
    public IMucCallActivity getMucCallActivity() {
        return mucCallActivity;
    }

    @Override
    public IUser getMySelf() {
        // A new ChatUser is built from the context on each call.
        return new ChatUser(context);
    }

    @Override
    public byte[] getPhonePassword() {
        return SecomHelpers.hashContextIds(context);
    }

    @Override
    public boolean isAndroid() {
        // Any device that DeviceChecks does not detect as Blackberry counts as Android.
        return !DeviceChecks.isBlackberry(context);
    }

    @Override
    public boolean isBackgroundServiceRunning() {
        // Both must hold: the service is running and its connection reports connected.
        return ServerConnectionService.isServiceRunning() && MainActivityClass.getConnectionService(context).isConnected(context);
    }

    @Override
    public boolean isCallActivityActiv() {
        final CallActivity activity = CallActivity.getInstance();
        boolean p2pCall = (activity != null) && activity.isCallActive();
        IMucCallActivity mucCallActivity = getMucCallActivity();

        // Same as p2pCall || mucCallActivity != null; with no CallActivity instance but a group
        // call held, the result is true.
        return !(!p2pCall && (mucCallActivity == null));
    }

    @Override
    public boolean isDbError() {
        return SeComApplication.isDbError();
    }

    @Override
    public boolean isDebug() {
        return SeComApplication.isDemoMode();
    }

    @Override
    public boolean isInternetConnected() {
        return NetworkUtil.isInternetConnected(context);
    }

    @Override
    public boolean isPremiumActivated() {
        return BillingHelper.hasPremiumFunction(context, ServerConnectionService.EPremiumFunction.VALIDPREMIUM);
    }

    @Override
    public boolean isRegistered() {
        return SeComApplication.isRegistered(context);
    }

    @Override
    public boolean isThreadMainThread() {
        return AndroidUtils.isMainThread();
    }

    @Override
    public boolean isUserChatActiv(long chatId) {
        ChatActivity activity = ChatActivity.getInstance();
        // chatId is cast to int before comparing, so only values inside the int range match as
        // expected.
        return (activity != null) && activity.isCurrentChat((int) chatId);
    }

    @Override
    public boolean isWifiConnected() {
        return NetworkUtil.isWifiConnected(context);
    }

    @Override
    public void missingAllAdminsForGroup(final int groupID) {
        final Activity activity = MainBasicActivityClass.getCurrentActivity();
        if (!isAdminDialogShowing() && activity != null) {
            activity.runOnUiThread(() -> {
                try {
                    ChatGroup group = MainActivityClass.getDatabase(context).getMucTable().getGroup(groupID);
                    String message = MessageFormat.format(context.getString(R.string.dialog_extended_admin_missing_all_admins), group.getName());
                    adminDialog = new OptionsDialog(activity,
                            context.getString(R.string.dialog_extended_admin_title),
                            message,
                            context.getString(R.string.btn_yes),
                            context.getString(R.string.btn_no),
                            (dialog, which) -> {
                                // Yes asks for an admin determination for the group.
                                Group.SendGroupAdminDetermination(group.getId());
                                adminDialog.dismiss();
                            },
                            (dialog, which) -> {
                                // No deletes the group from the local database and broadcasts a
                                // refresh so lists reload.
                                MainActivityClass.getDatabase(context).getMucTable().deleteMuc(groupID);
                                NotificationHelper.sendRefreshBroadcast();
                                adminDialog.dismiss();
                            });
                    adminDialog.show();
                } catch (UnknownMucException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public void notifyNoValidVersionError() {
        NotificationHelper.showNotification(context,
                context.getString(R.string.notification_wrong_syvolio_version),
                NotificationHelper.createActivityPendingIntent(new Intent(context, LockedScreen.class), context));
    }

    @Override
    public void prepareLooper() {
        // Looper.prepare throws if the calling thread already has a Looper, so it may be called at
        // most once per thread.
        Looper.prepare();
    }

    @Override
    public void reconnectMessagingConnectionService() {
        MainActivityClass.restartServicesDefault(context);
    }

    @Override
    public void removeMucCallActivity() {
        mucCallActivity = null;
    }

    private void startQuestionForSecondAdmin(int groupID) {
        // The current activity is read again when OK is tapped and must not be null then; the
        // extras open CreateMucActivity for this group in second-admin mode, not as a broadcast.
        Intent answerIntent = new Intent(MainBasicActivityClass.getCurrentActivity().getApplicationContext(), CreateMucActivity.class);
        answerIntent.putExtra("MucId", groupID);
        answerIntent.putExtra("SecondAdmin", true);
        answerIntent.putExtra("Broadcast", false);
        MainBasicActivityClass.getCurrentActivity().startActivity(answerIntent);
    }

    @Override
    public void setCallActivityMessageId(long messageId) {
        de.cytelin.secom.CallActivity.setCallStartTime(messageId);
    }

    @Override
    public void showUserSyncFinished(final long updatedContactCount) {

        // Nothing is counted or shown when no activity is in the foreground.
        if(MainBasicActivityClass.getCurrentActivity() != null) {
            // The count walks every stored user and reads the address book, so it runs in the
            // background.
            MainBasicActivityClass.runInBackground(() -> {

                long contactsUpdatedCount = 0;

                // Count the users whose name got updated from the address book
                try (final Cursor usersCursor = MainActivityClass.getDatabase(context).getAllUsers()) {

                    ChatUser user;

                    // A user is counted when the name from the address book differs from the
                    // stored name; with updatedContactCount 3 and two such users, the toast
                    // reports 5.
                    while (usersCursor.moveToNext()) {
                        // Each row is loaded again by its _id; getColumnIndexOrThrow throws if the
                        // cursor lacks that column.
                        user = MainActivityClass.getDatabase(context).getUserTable().getUserById(usersCursor.getInt(usersCursor.getColumnIndexOrThrow("_id")));

                        if (!ChatUser.updateAdressbookName(context, user.getId(), user.getName(), user.getPhonenumber()).equals(user.getName())) {
                            contactsUpdatedCount++;
                        }
                    }
                }
                final long allUpdatedCount = updatedContactCount + contactsUpdatedCount;

                // The activity is read again because it may have changed while the count ran.
                final Activity activity = MainBasicActivityClass.getCurrentActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {

                    // Only the start screen's data is refreshed; the toast still shows on any
                    // activity.
                    if (MainBasicActivityClass.getCurrentActivity() instanceof StartActivity) {
                        ((StartActivity) MainBasicActivityClass.getCurrentActivity()).refreshData();
                    }


                    // The int cast picks the plural form, while the long value is the number
                    // shown.
                    Toast.makeText(activity,
                            SeComResources.getQuantityStringFormatted(R.plurals.activity_start_userlist_sync_done_amount,
                                    (int) allUpdatedCount, allUpdatedCount),
                            Toast.LENGTH_SHORT).show();
                });
            });
        }
    }

    @Override
    public void startOrRestartMessagingServices() {
        MainActivityClass.restartServicesDefault(context);
    }

    @Override
    public void startUserRegistration() {
        MainBasicActivityClass.startRegistrationIfNeeded(context);
    }

    @Override
    public void updateCompressionStatus(int percent, final long messageId) {

        // Every progress update is logged with its message id.
        AppLog.log("updateCompressionStatus", "message_id:" + messageId + " , progress:" + percent);
        // The progress bar is found by message id, so the percent goes to the bar of the matching
        // message.
        ProgressPercentageBar.updateProgress(messageId, percent);
    }

    @Override
    public void youBecameAdmin(int groupID) {
        // Works like adminMissingAdminForGroup: one OK button that leads to choosing a second
        // admin.
        final Activity activity = MainBasicActivityClass.getCurrentActivity();
        if (!isAdminDialogShowing() && activity != null) {
            activity.runOnUiThread(() -> {
                try {
                    IChat chat = MainActivityClass.getDatabase(context).getMucTable().getGroup(groupID);
                    String message = MessageFormat.format(context.getString(R.string.dialog_extended_admin_you_became_admin), chat.getName());
                    adminDialog = new OptionsDialog(activity,
                            context.getString(R.string.dialog_extended_admin_title),
                            message,
                            context.getString(R.string.btn_ok),
                            (dialog, which) -> {
                                startQuestionForSecondAdmin(groupID);
                                adminDialog.dismiss();
                            });
                    adminDialog.show();
                } catch (UnknownMucException e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
