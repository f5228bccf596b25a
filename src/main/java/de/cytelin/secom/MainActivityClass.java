package de.cytelin.secom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.syvolio.R;
import de.syvolio.keys.KeyUtils;
import de.syvolio.database.ChatDatabase;
import de.syvolio.misc.OptionsDialog;
import de.syvolio.phone.PhoneNumberFormatter;
import de.syvolio.util.ActionCallback;
import de.syvolio.util.LockTimer;
import de.cytelin.secom.basics.AndroidUtils;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.ImageUtils;
import de.cytelin.secom.basics.services.ServerConnectionJob;
import de.cytelin.secom.database.DatabaseBackup;
import de.cytelin.secom.database.EncryptedDatabaseWorker;
import de.cytelin.secom.database.UnencryptedDatabaseWorker;
import de.cytelin.secom.wrapper.CP2PSLWrapper;
import de.cytelin.secom.wrapper.cp2psl.Group;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatBroadcast;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatGroup;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Diese Klasse sollte nun alle gemeinsamen Actions und Views enthalten
 */
public abstract class MainActivityClass extends MainBasicActivityClass {

    /**
     * Size of the dbPermits pool. Ordinary getDatabase calls take one permit each, while backup
     * and restore take all of them at once, so a whole-file operation starts only when no ordinary
     * call holds a permit, and new ordinary calls cannot get one while it runs.
     */
    private static final int MAX_DB_PERMITS = 100;
    /**
     * Created on the first enterBackground call, so it is bound to the looper of the thread that
     * made that call, normally the UI thread coming from onPause.
     */
    private static Handler lastActivityHandler;
    /**
     * Posted when entering the background and removed when leaving it; both must use this same
     * instance so that removeCallbacks finds the pending post.
     */
    private static final Runnable lastActivityTask = MainActivityClass::updateLastActivityIfInBackground;

    /**
     * One decoded background image shared by every activity of this class; setBackgroundImage
     * replaces it and loadBackgroundImage fills it lazily.
     */
    private static Bitmap backgroundBitmap;
    /**
     * Timer, nach dessen Ablauf ggf. der PinScreen angezeigt wird
     */
    private static LockTimer lockTimer = null;
    /**
     * Process-wide database instance, created lazily by getDatabase and rebuilt after a successful
     * restore.
     */
    private static ChatDatabase database;
    /**
     * Set by the binder callback below or through setConnectionService; getConnectionService waits
     * on serviceLock until this is non-null.
     */
    private static ServerConnectionService connectionService = null;
    /**
     * Monitor used only to wake threads waiting in getConnectionService once the service has been
     * bound.
     */
    private static final Object serviceLock = new Object();
    /**
     * Passed to bindService in startServicesDirect on devices below Android O.
     */
    private static final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {

            // The field is assigned before notifyAll, so a waiter that wakes up sees the service
            // and leaves its wait loop.
            connectionService = ((ServerConnectionService.XmppConnectionServiceBinder) iBinder).getService();
            synchronized (serviceLock) {
                serviceLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };

    /**
     * True while backupDatabase or restoreDatabase runs; non-forced getDatabase calls return null
     * while it is set.
     */
    private final static AtomicBoolean dbOperationRunning = new AtomicBoolean(false);
    /**
     * Set to true just before the SQLCipher native libraries are loaded for the encrypted worker.
     */
    protected static AtomicBoolean dbLibsLoading = new AtomicBoolean(false);
    /**
     * Set to true once an encrypted database worker has been created.
     */
    protected static AtomicBoolean dbOpened = new AtomicBoolean(false);

    private static final Semaphore dbPermits = new Semaphore(MAX_DB_PERMITS);
    /**
     * A single permit, so only one thread at a time creates the database worker.
     */
    private final static Semaphore dbOpenLock = new Semaphore(1);

    /**
     * Labels of the menu currently shown. The item handlers index this array with the tapped item
     * view's id, so those ids are positions in the array, and each label must differ from the
     * others for the equals checks to pick a single branch.
     */
    private String[] contextMenuItems;


    /**
     * True for a CallActivity when the call-with-pin preference is off (default false);
     * onLockTimerExpired then leaves such an activity unlocked.
     */
    private static boolean isCallWithoutPin(final Activity activity) {
        return !SeComPrefs.getBooleanResOr(activity, R.string.pref_call_with_pin_key, false) && activity instanceof CallActivity;
    }

    /**
     * Removes the broadcast entry itself through deleteMuc, then runs the callback so the caller
     * can refresh its list.
     */
    private void deleteBroadcastConfirmed(final ChatBroadcast broadcast, final ActionCallback callback, DialogInterface dialog, int which) {
        getDatabase(getApplicationContext()).getMucTable().deleteMuc(broadcast.getId());
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Handles a tap in the broadcast menu. The label at the item's id is compared with resource
     * strings: info opens the detail screen, and the two delete actions only open a confirmation
     * dialog whose positive button calls the matching Confirmed method. Any exception, for example
     * an id outside the array, is logged and ignored.
     */
    private void onBroadcastContextItem(final ChatBroadcast broadcast, final Activity activity, final ActionCallback callback, final View contextMenuItem, final ImageView image, final TextView text) {
        try {
            final String selectedItem = contextMenuItems[contextMenuItem.getId()];
            if (selectedItem.equals(getString(R.string.action_broadcast_info))) {
                openMucDetailWithTransition(broadcast.getId(), image);
            } else if (selectedItem.equals(getString(R.string.user_history_delete))) {
                // Clearing the history removes only the messages; the broadcast entry stays.
                new OptionsDialog(activity,
                        getString(R.string.dialog_delete_chat_progress_title),
                        MessageFormat.format(getString(R.string.dialog_delete_chat_progress_message), broadcast.getName()),
                        (dialog, which) -> deleteBroadcastChatConfirmed(broadcast, callback, dialog, which)).show();
            } else if (selectedItem.equals(getString(R.string.action_delete_broadcast))) {
                // Removing the broadcast itself is handled by deleteBroadcastConfirmed once the
                // user confirms.
                new OptionsDialog(activity,
                        getString(R.string.activity_muc_detail_delete_broadcast),
                        getString(R.string.activity_muc_detail_delete_broadcast_message),
                        (dialog, which) -> deleteBroadcastConfirmed(broadcast, callback, dialog, which)).show();
            }
        } catch (Exception e) {
            AppLog.error("StartActivity", "contextMenu MUC", e);
        }
    }

    /**
     * canLeaveGroup is checked again at confirmation time; when leaving is refused, an info dialog
     * with a single OK button appears and the callback is not run.
     */
    private void leaveGroupConfirmed(final ChatGroup group, final ActionCallback callback, DialogInterface dialog, int which) {
        if (canLeaveGroup(group)) {
            // The callback runs as soon as SendGroupLeave returns.
            Group.SendGroupLeave(group.getId());
            if (callback != null) {
                callback.onDone();
            }
        } else {
            new OptionsDialog(this,
                    getString(R.string.activity_muc_detail_delete_not_allowed),
                    getString(R.string.activity_muc_detail_delete_not_allowed_message),
                    getString(R.string.btn_ok)).show();
        }
    }

    /**
     * Uses the same dispatch scheme as the broadcast menu: info, clear history or leave, with each
     * of the last two behind a confirmation dialog.
     */
    private void onGroupContextItem(final ChatGroup group, final Activity activity, final ActionCallback callback, final View contextMenuItem, final ImageView image, final TextView text) {
        try {
            final String selectedItem = contextMenuItems[contextMenuItem.getId()];
            if (selectedItem.equals(getString(R.string.action_muc_info))) {
                openMucDetailWithTransition(group.getId(), image);
            } else if (selectedItem.equals(getString(R.string.user_history_delete))) {
                new OptionsDialog(activity,
                        getString(R.string.dialog_delete_chat_progress_title),
                        MessageFormat.format(getString(R.string.dialog_delete_chat_progress_message), group.getName()),
                        (dialog, which) -> deleteGroupConfirmed(group, callback, dialog, which)).show();
            } else if (selectedItem.equals(getString(R.string.action_leave_muc))) {
                new OptionsDialog(activity,
                        getString(R.string.activity_muc_detail_delete),
                        getString(R.string.activity_muc_detail_delete_message),
                        (dialog, which) -> leaveGroupConfirmed(group, callback, dialog, which)).show();
            }
        } catch (Exception e) {
            AppLog.error("StartActivity", "contextMenu MUC", e);
        }
    }

    /**
     * Clears the group's stored messages; the group entry itself stays in the table.
     */
    private void deleteGroupConfirmed(final ChatGroup group, final ActionCallback callback, DialogInterface dialog, int which) {
        getDatabase(getApplicationContext()).getMucTable().clearMessages(group.getId());
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Reached from startServicesOptionallyAsync on the thread given by runInBackground.
     */
    private static void startServicesNow(final Context context, final boolean autoconnecting) {
        // Dienste direkt starten
        startServicesDirect(context, autoconnecting);
    }

    /**
     * Picks one of three paths. When the service is running but no reference is stored, it fetches
     * the reference, possibly waiting for the binding, and reconnects. When nothing is running, it
     * calls the static checkConnection and starts the services. When a reference is known, only
     * that instance's checkConnection runs.
     */
    private static void restartServices(Context context, final boolean autoconnecting) {
        AppLog.debug("startOrRestartMessagingServices", "Start");
        if (connectionService == null && ServerConnectionService.isServiceRunning()) {
            AppLog.debug("startOrRestartMessagingServices", "1");
            // getConnectionService can block for about five seconds while waiting for a binding;
            // the second call returns at once once the first has found the service.
            if (getConnectionService(context) != null) {
                AppLog.debug("startOrRestartMessagingServices", "2");
                getConnectionService(context).reconnect(context);
            }
        } else if (connectionService == null) {
            AppLog.debug("startOrRestartMessagingServices", "3");
            ServerConnectionService.checkConnection();
            startServicesWithFlag(context, autoconnecting);
        } else {
            AppLog.debug("startOrRestartMessagingServices", "4");
            connectionService.checkConnection(context);
        }
    }

    /**
     * Deletes the chat messages with this user but keeps the contact.
     */
    private void deleteUserChatConfirmed(final ChatUser user, final ActionCallback callback, DialogInterface dialog, int which) {
        getDatabase(getApplicationContext()).getUserTable().deleteChatMessages(user.getId());
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * The callback runs only when deleteUser reports success; on false nothing is shown.
     */
    private void deleteUserConfirmed(final ChatUser user, final ActionCallback callback, DialogInterface dialog, int which) {
        if (getDatabase(getApplicationContext()).getUserTable().deleteUser(user.getId())) {
            if (callback != null) {
                callback.onDone();
            }
        }
    }

    /**
     * The callback runs only when blockUser reports success.
     */
    private void blockUserConfirmed(final ChatUser user, final ActionCallback callback, DialogInterface dialog, int which) {
        if (getDatabase(getApplicationContext()).getUserTable().blockUser(user.getId())) {
            if (callback != null) {
                callback.onDone();
            }
        }
    }

    /**
     * Handles a tap in the user menu. The dialogs read the user's current name from the user table
     * by id, not from the passed ChatUser, so their text shows the stored name. Every destructive
     * action waits for the dialog's OK button; the add and export items act at once.
     */
    private void onUserContextItem(final Activity activity, final ChatUser user, final ActionCallback callback, final View contextMenuItem, final ImageView image, final TextView text) {
        final String selectedItem = contextMenuItems[contextMenuItem.getId()];
        if (selectedItem.equals(getString(R.string.user_info))) {
            openUserDetailWithTransition(activity, user.getId(), image);
        } else if (selectedItem.equals(getString(R.string.user_history_delete))) {
            new OptionsDialog(activity,
                    getString(R.string.dialog_delete_chat_progress_title),
                    MessageFormat.format(getString(R.string.dialog_delete_chat_progress_message), getDatabase(getApplicationContext()).getUserTable().getUserById(user.getId()).getName()),
                    getString(R.string.btn_ok),
                    getString(R.string.btn_cancel),
                    (dialog, which) -> deleteUserChatConfirmed(user, callback, dialog, which),
                    null).show();
        } else if (selectedItem.equals(getString(R.string.user_delete))) {
            new OptionsDialog(activity,
                    getString(R.string.dialog_delete_user_title),
                    MessageFormat.format(getString(R.string.dialog_delete_user_message), getDatabase(getApplicationContext()).getUserTable().getUserById(user.getId()).getName()),
                    getString(R.string.btn_ok),
                    getString(R.string.btn_cancel),
                    (dialog, which) -> deleteUserConfirmed(user, callback, dialog, which),
                    null).show();
        } else if (selectedItem.equals(getString(R.string.user_block))) {
            new OptionsDialog(activity,
                    getString(R.string.dialog_block_user_title),
                    MessageFormat.format(getString(R.string.dialog_block_user_message), getDatabase(getApplicationContext()).getUserTable().getUserById(user.getId()).getName()),
                    getString(R.string.btn_ok),
                    getString(R.string.btn_cancel),
                    (dialog, which) -> blockUserConfirmed(user, callback, dialog, which),
                    null).show();
        } else if (selectedItem.equals(getString(R.string.activity_start_context_user_add))) {
            // Opens the system contact editor in insert-or-edit mode with the user's formatted
            // number prefilled; this item is only in the menu for users whose name is unknown.
            Intent addIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            addIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            addIntent.putExtra(ContactsContract.Intents.Insert.PHONE, PhoneNumberFormatter.format(getDatabase(getApplicationContext()).getUserTable().getUserById(user.getId()).getPhonenumber()));
            startActivity(addIntent);
        } else if (selectedItem.equals(getString(R.string.export_chat_progress))) {
            try {
                AppLog.info("Chatverlauf", "sichern");
                // At most 5000 messages are exported. incoming 0 (own) is written as "ICH: ", 1 as
                // "DU: ", and any other value as "SYSTEM: ".
                try (Cursor chatCrs = getDatabase(getApplicationContext()).getUserTable().searchMessages(user, 5000, "")) {
                    // The export file goes to the TEMP location and is named from the user name
                    // and the current Date in its toString form.
                    final File export = Files.getFile(getApplicationContext(), FileLocation.FileType.TEMP, user.getName() + "_" + new Date() + ".txt");
                    try (PrintWriter chatWriter = new PrintWriter(new FileWriter(export))) {
                        // try-with-resources skips closing a null cursor, and the null check here
                        // means that a null cursor produces an empty file.
                        while (chatCrs != null && chatCrs.moveToNext()) {
                            final int incoming = chatCrs.getInt(chatCrs.getColumnIndexOrThrow("incoming"));
                            final String msgStr = (incoming == 0 ? "ICH: " : incoming == 1 ? "DU: " : "SYSTEM: ") + chatCrs.getString(chatCrs.getColumnIndexOrThrow("message"));
                            AppLog.info("Chatverlauf", "Nachricht " + chatCrs.getPosition());
                            chatWriter.println(msgStr);
                        }
                    }
                    // The toast shows the full path so the user can find the export; any failure
                    // above, including creating the file, shows the exception message instead.
                    showLongToast(getString(R.string.export_chat_progress) + ": " + export.getAbsolutePath());
                }
            } catch (Exception e) {
                showLongToast(getString(R.string.export_chat_progress) + " ERROR: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Starts the call screen for this user with a transition from the avatar image; the menu item
     * view and text are not used.
     */
    private static void callUser(final Activity activity, final ChatUser user, final View contextMenuItem, final ImageView image, final TextView text) {
        startCallWithTransition(activity, user.getId(), false, null, image);
    }

    /**
     * Opens the chat with this user, with the avatar and name views as shared elements of the
     * transition.
     */
    private void openUserChat(final ChatUser user, final View contextMenuItem, final ImageView image, final TextView text) {
        openChatWithSharedViews(user.getId(), null, image, text);
    }

    /**
     * Runs on its own thread because getConnectionService may start the services and wait for the
     * binding.
     */
    private static void updateLastActivity() {
        final ServerConnectionService service = getConnectionService();
        if (service != null) {
            service.setMyLastActivity(SeComApplication.appContext);
        }
    }

    /**
     * Task posted by enterBackground. It checks appInBackground again when it runs and hands the
     * update to a new thread, so the looper thread is not held by the wait inside
     * getConnectionService.
     */
    private static void updateLastActivityIfInBackground() {
        if (isAppInBackground()) {
            new Thread(MainActivityClass::updateLastActivity).start();
        }
    }

    /**
     * Callback of lockTimer. Nothing happens while a call is active or when the current activity
     * is a CallActivity exempt from the PIN. With a PIN set and the app unlocked, the unlock is
     * cleared, and the lock screen opens if the app is in the foreground; otherwise the activity
     * finishes with its saved intent. Without a PIN the timer is stopped. With a PIN set but the
     * app already locked, nothing changes.
     */
    private void onLockTimerExpired() {
        if ((CallActivity.getInstance() == null || !CallActivity.getInstance().isCallActive()) && !isCallWithoutPin(currentActivity)) {
            if (LockedScreen.isPinSet(getApplicationContext()) && LockedScreen.isUnlocked()) {
                LockedScreen.clearUnlocked();
                if (!isAppInBackground()) {
                    launchLockScreen(this);
                } else {
                    finishWithSavedIntent();
                }
            } else if (!LockedScreen.isPinSet(getApplicationContext())) {
                stopLockTimer();
            }
        }
    }

    /**
     * Clears the broadcast's messages; the broadcast entry stays.
     */
    private void deleteBroadcastChatConfirmed(final ChatBroadcast broadcast, final ActionCallback callback, DialogInterface dialog, int which) {
        getDatabase(getApplicationContext()).getMucTable().clearMessages(broadcast.getId());
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Counterpart of isCallWithoutPin: true only for a CallActivity when the call-with-pin
     * preference is on.
     */
    private static boolean isCallWithPin(final Activity activity) {
        return SeComPrefs.getBooleanResOr(activity, R.string.pref_call_with_pin_key, false) && activity instanceof CallActivity;
    }

    /**
     * Passes the application context to enterBackground, which only reads preferences from it.
     */
    protected static void onActivityPaused(final Activity activity) {
        enterBackground(activity.getApplicationContext());
    }

    /**
     * This runs from onPause. It sets appInBackground and, when the online preference is on, posts the
     * last-activity update after 3987 ms. A resume within that time cancels it in leaveBackground.
     */
    private static void enterBackground(final Context parentContext) {
        // Set before the preference check, so the lock timer callback sees the app as in the
        // background even when the online preference is off.
        appInBackground = true;
        if (SeComPrefs.getBooleanPrefOr(parentContext,
                parentContext.getString(R.string.pref_online_key),
                parentContext.getResources().getBoolean(R.bool.pref_online_default))) {
            if (lastActivityHandler == null) {
                lastActivityHandler = new Handler();
            }
            // Each pause posts one more task; leaveBackground removes every pending post of this
            // runnable at once.
            lastActivityHandler.postDelayed(lastActivityTask, 3987L);
        }
    }

    /**
     * Stores the activity as currentActivity for onLockTimerExpired. It returns false after
     * launching the lock screen, and in that case the timer reset, the background load and
     * leaveBackground are all skipped.
     */
    protected static boolean checkLockOnResume(final Activity activity) {
        currentActivity = activity;
        // Locks when a PIN is set and the app is not unlocked, unless the activity is a
        // CallActivity with the call-with-pin preference off.
        if (isCallWithPin(activity) && LockedScreen.isPinSet(activity) && !LockedScreen.isUnlocked() ||
                (!(activity instanceof CallActivity) && LockedScreen.isPinSet(activity) && !LockedScreen.isUnlocked())) {
            launchLockScreen(activity);
            return false;
        }
        // Restarts the inactivity timeout from now; it has no effect when no timer exists.
        resetLockTimer();
        loadBackgroundImage(activity);
        // Cancelling here drops a last-activity update posted by an earlier onPause and clears
        // appInBackground.
        leaveBackground();

        return true;
    }

    /**
     * Starts LockedScreen in a new task, finishes the calling activity (through
     * finishWithSavedIntent when it is a MainActivityClass) and drops the timer, so onCreate
     * builds a fresh one for the next activity created while a PIN is set.
     */
    private static void launchLockScreen(final Activity activity) {
        Intent lIntent = new Intent(activity.getApplicationContext(), LockedScreen.class);
        lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(lIntent);
        if (activity instanceof MainActivityClass) {
            ((MainActivityClass) activity).finishWithSavedIntent();
        } else {
            activity.finish();
        }
        stopLockTimer();
    }

    /**
     * Starts the services on a background thread with autoconnecting set to false.
     */
    public static void startServices(final Context context) {
        startServicesWithFlag(context, false);
    }

    public static void startServicesWithFlag(final Context context, final boolean autoconnecting) {
        startServicesOptionallyAsync(context, autoconnecting, true);
    }

    /**
     * A null context falls back to SeComApplication.appContext; when both are null, it only logs.
     * With asynch true the work runs through runInBackground; with false it runs on the calling
     * thread.
     */
    public static void startServicesOptionallyAsync(final Context context, final boolean autoconnecting, boolean asynch) {
        Context intContext = context;
        if (intContext == null) {
            intContext = SeComApplication.appContext;
        }
        if (intContext == null) {
            AppLog.info("startMessagingServices", "context == null");
            return;
        }
        if (asynch) {
            final Context internContext = intContext;
            runInBackground(() -> startServicesNow(internContext, autoconnecting));
        } else {
            startServicesDirect(intContext, autoconnecting);
        }
    }

    /**
     * With a known service reference, only checkConnection runs. Otherwise, on Android O and later
     * a ServerConnectionJob is scheduled with the autoconnecting flag; on older versions the
     * service is started and bound, and serviceConnection stores the reference later.
     * autoconnecting is used only on the job path. A RuntimeException from bindService is only
     * logged.
     */
    private static void startServicesDirect(final Context context, final boolean autoconnecting) {
        if (connectionService == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServerConnectionJob.scheduleJob(context, autoconnecting);
            } else {
                final Intent intent = new Intent(context, ServerConnectionService.class);
                context.startService(intent);
                try {
                    if (context.bindService(intent, serviceConnection, Context.BIND_ABOVE_CLIENT)) {
                        AppLog.info("startMessagingServices", "connected");
                    }
                } catch (RuntimeException e) {
                    AppLog.info("startMessagingServicesInternally", e.getLocalizedMessage());
                }
            }
        } else {
            connectionService.checkConnection(context);
        }
    }

    public static void restartServicesDefault(final Context context) {
        restartServicesAsync(context, false);
    }

    /**
     * Uses the same context fallback as startServicesOptionallyAsync, but always runs
     * restartServices on a background thread because it can block in getConnectionService.
     */
    public static void restartServicesAsync(final Context context, boolean autoconnecting) {
        Context intContext = context;
        if (intContext == null) {
            intContext = SeComApplication.appContext;
        }
        if (intContext == null) {
            AppLog.debug("startOrRestartMessagingServices", "internContext == null");
            return;
        }
        final Context internContext = intContext;
        runInBackground(() -> restartServices(internContext, autoconnecting));
    }

    /**
     * Takes all 100 permits at once or none, waiting up to 30 seconds, so it succeeds only once
     * every non-forced getDatabase call has given back its single permit. A timeout or an
     * interrupt gives false. A true result must be paired with releaseDbPermits.
     */
    public static boolean acquireDbPermit() {
        try {
            return dbPermits.tryAcquire(MAX_DB_PERMITS, 30, TimeUnit.SECONDS);
        } catch (Exception e) {
            AppLog.error("acquireDb", "Exception", e);
            return false;
        }
    }

    /**
     * Gives back all 100 permits. Call it only after acquireDbPermit returned true;
     * Semaphore.release would otherwise raise the pool above its size.
     */
    public static void releaseDbPermits() {
        dbPermits.release(MAX_DB_PERMITS);
    }

    /**
     * Reads the saved background path again and decodes it anew. Unlike loadBackgroundImage, this
     * replaces an existing bitmap, so a changed preference takes effect.
     */
    public static boolean reloadBackground(final Context context) {
        final String backgroundPath = SeComPrefs.getStringPref(context, context.getString(R.string.custom_background_key));
        return setBackgroundImage(backgroundPath);
    }

    /**
     * The previous bitmap is recycled and the field cleared before decoding, so when decoding
     * throws, the result is false and no background is kept. A null or empty path only clears the
     * image and returns true.
     */
    public static boolean setBackgroundImage(String path) {
        try {
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
            }
            backgroundBitmap = null;
            if (path != null && !path.isEmpty()) {
                backgroundBitmap = ImageUtils.decodeScaledRotated(path, ImageUtils.getMaxDimensions(path), false);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Called from checkLockOnResume. It removes every pending lastActivityTask, so a pause
     * followed by a resume within 3987 ms sends no update.
     */
    private static void leaveBackground() {
        appInBackground = false;
        if (lastActivityHandler != null) {
            lastActivityHandler.removeCallbacks(lastActivityTask);
        }
    }

    /**
     * Called on each user interaction and on each resume that passes the lock check.
     */
    public static void resetLockTimer() {
        if (lockTimer != null) {
            lockTimer.reset();
        }
    }

    /**
     * Makes an unprotected copy; the three-argument form with a null pw returns the copy's path.
     */
    public static String backupDatabase(final Context context, final File backupFile) {
        return backupDatabase(context, backupFile, null);
    }

    public static boolean restoreDatabase(final Context context, final File backupFile) {
        return restoreDatabase(context, backupFile, null);
    }

    /**
     * Runs with all database permits held and dbOperationRunning set. Copies the database file to
     * backupFile. Without pw it returns that path, or null when the copy fails. With pw the copy
     * is passed to CP2PSLWrapper.backupDB, the plain copy is deleted and the path returned by
     * backupDB is returned. Any exception is logged and gives null, and the finally clears the
     * flag and returns the permits only if they were taken.
     */
    public static String backupDatabase(final Context context, final File backupFile, final String pw) {
        boolean success = false;
        boolean dbPermissen = false;
        try {
            if (!acquireDbPermit()) {
                // A permit timeout becomes an exception so the outer catch logs it and the method
                // returns null; dbPermissen is still false, so no permits are released.
                throw new NullPointerException();
            }
            dbPermissen = true;
            dbOperationRunning.set(true);
            AppLog.info("backupDb", backupFile.getAbsolutePath());
            success = DatabaseBackup.copyDatabaseFile(context.getDatabasePath("de.cytelin.secom.db"), backupFile);
            if (!success || pw == null) {
                return success ? backupFile.getAbsolutePath() : null;
            } else {
                final String backupPath = CP2PSLWrapper.backupDB(backupFile.getAbsolutePath(), pw);
                Files.deleteFile(backupFile);
                return backupPath;
            }
        } catch (Exception e) {
            AppLog.error("backupDb", "Exception", e);
        } finally {
            dbOperationRunning.set(false);
            if (dbPermissen) {
                releaseDbPermits();
            }
        }
        return null;
    }

    /**
     * The file name is the current local time as year_month_day_hour_minute_second with extension
     * db, in the DB_BACKUP location, so names sort in time order; two backups in the same second
     * get the same name.
     */
    public static String backupDatabaseTimestamped(final Context context, final String pw) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat s = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        try {
            return backupDatabase(context, Files.getFileWithExtension(context, FileLocation.FileType.DB_BACKUP, s.format(new Date()), "db"), pw);
        } catch (Exception e) {
            AppLog.error("backupDb", "Exception", e);
            return null;
        }
    }

    /**
     * Holds all permits and sets dbOperationRunning, as backupDatabase does. Without pw,
     * restoreFile is copied over the database directly. With pw, CP2PSLWrapper.restoreDB returns a
     * file path at index 0 and a second value at index 1; that file is opened and checked,
     * committed, copied over the database and then deleted. On success the cached database is
     * closed and rebuilt. It returns true only when the copy succeeded; errors are logged and give
     * false.
     */
    public static boolean restoreDatabase(final Context context, final File restoreFile, String pw) {
        boolean success = false;
        boolean dbPermissen = false;
        try {
            if (!acquireDbPermit()) {
                throw new NullPointerException();
            }
            dbPermissen = true;
            dbOperationRunning.set(true);
            boolean encrypted = false;
            File dcryptedFile = null;
            // When the path ends in cdb and pw is empty, the method acts as if no password was
            // given, so the file is copied without restoreDB.
            if (restoreFile.getAbsolutePath().endsWith("cdb") && "".equals(pw)) {
                pw = null;
            }
            if (pw != null) {
                final String restoreResult[] = CP2PSLWrapper.restoreDB(restoreFile.getAbsolutePath(), pw);
                AppLog.info("restoredFile", restoreResult[0]);
                ChatDatabase restoredDb = null;
                boolean restoredDbValid = false;
                try {
                    // The restored file is opened with an EncryptedDatabaseWorker whatever
                    // DB_ENC_LEVEL holds, using index 1 and the file at index 0.
                    restoredDb = new EncryptedDatabaseWorker(context).openDatabase(restoreResult[1], new File(restoreResult[0]));
                    AppLog.info("restoredFile", restoredDb.getMaxUserId() + " - " + restoredDb.getMaxMucId() + " - " + Arrays.toString(restoredDb.getAllServers()));
                    // A restored database with no chats and no users, or with no servers, is
                    // rejected. The exception skips the commit and the restore, so success stays
                    // false. The finally below still closes restoredDb first and then deletes the
                    // decrypted file.
                    if (restoredDb.getMaxMucId() + restoredDb.getMaxUserId() == 0 || restoredDb.getAllServers() == null || restoredDb.getAllServers().length == 0) {
                        throw new NullPointerException("db leer");
                    }
                    restoredDbValid = true;
                } finally {
                    if (restoredDb != null) {
                        restoredDb.close();
                    }
                    if (!restoredDbValid) {
                        new File(restoreResult[0]).delete();
                    }
                }
                // Reached only when validation succeeded, since a failed check throws past this
                // line.
                CP2PSLWrapper.commitRestoredDB(restoreResult[1]);
                dcryptedFile = new File(restoreResult[0]);
                encrypted = true;
            }
            // Overwrites the live database file, copying from the file produced by restoreDB when
            // a password was used and from restoreFile otherwise.
            success = DatabaseBackup.restoreCopyFile(context.getDatabasePath("de.cytelin.secom.db"), encrypted ? dcryptedFile : restoreFile);
            if (encrypted) {
                if (dcryptedFile.exists()) {
                    dcryptedFile.delete();
                }
            }
            if (success) {
                // The old instance is closed and cleared so that getDatabase builds a new worker
                // for the replaced file.
                if (database != null) {
                    database.close();
                }
                database = null;
                // force is needed here. dbOperationRunning is still true and this method holds all
                // permits, so a non-forced call would wait 10 seconds for a permit and then return
                // null.
                database = getDatabase(context, true);
                if (database != null) {
                    database.open(KeyUtils.deriveKey(SeComApplication.getDbKey(context)));
                }

            }
        } catch (Exception e) {
            AppLog.error("restoreDb", "Exception", e);
        } finally {
            dbOperationRunning.set(false);
            if (dbPermissen) {
                releaseDbPermits();
            }
        }
        return success;
    }

    /**
     * A non-forced call: it takes a permit and returns null while a backup or restore runs.
     */
    public static ChatDatabase getDatabase(final Context context) {
        return getDatabase(context, false);
    }

    /**
     * Non-forced calls first take one permit, waiting up to 10 seconds; after a timed-out wait
     * they continue without one. They return null while dbOperationRunning is set. The worker is
     * created once under dbOpenLock, with a second null check inside the lock so that two threads
     * do not both create one. Forced calls skip the permit and the running check. A permit that
     * was taken is released in the outer finally on every return path.
     */
    public static ChatDatabase getDatabase(final Context context, boolean force) {
        boolean dbPermitAcquired = false;
        try {
            if (!force) {
                dbPermitAcquired = dbPermits.tryAcquire(1, 10, TimeUnit.SECONDS);
                // ggf. wird es hier hängen, erst nach Timeout antworten wenn noch ein permit vergeben ist
            }
        } catch (InterruptedException e) {
            AppLog.error("MainActivityClass", "getDb", e);
        }
        try {
            if (!force && dbOperationRunning.get()) {
                return null;
            }
            if (database == null) {
                Context useContext = context;
                // The first caller with a context stores the application context for later calls;
                // a null context uses that stored one.
                if (SeComApplication.appContext == null && context != null) {
                    SeComApplication.appContext = context.getApplicationContext();
                } else if (context == null) {
                    useContext = SeComApplication.appContext;
                }
                try {
                    // The UI thread only tries the lock without waiting; other threads wait up to
                    // 10 seconds. If the lock is not obtained, the method returns the current
                    // field, which may still be null.
                    if (AndroidUtils.isMainThread() && dbOpenLock.tryAcquire() ||
                            !AndroidUtils.isMainThread() && dbOpenLock.tryAcquire(10, TimeUnit.SECONDS)) {
                        try {
                            if (database == null) {
                                // DB_ENC_LEVEL 1 or 3 selects the unencrypted worker; any other
                                // value, including whatever getIntPref gives for an unset key,
                                // selects the SQLCipher worker, which needs loadLibs first.
                                if (SeComPrefs.getIntPref(useContext, "DB_ENC_LEVEL") != 1 && SeComPrefs.getIntPref(useContext, "DB_ENC_LEVEL") != 3) {
                                    dbLibsLoading.set(true);
                                    SQLiteDatabase.loadLibs(useContext);
                                    database = new EncryptedDatabaseWorker(useContext);
                                    dbOpened.set(true);
                                } else {
                                    database = new UnencryptedDatabaseWorker(useContext);
                                }
                            }
                        } finally {
                            // Released in finally so that an exception while creating the worker
                            // does not leave the lock held.
                            dbOpenLock.release(1);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error("MainActivityClass", "getDb", e);
                }
            }
            return database;
        } finally {
            if (!force && dbPermitAcquired) {
                dbPermits.release();
            }
        }
    }


    /**
     * Uses the application context; it returns null when no binding arrives within the wait.
     */
    public static ServerConnectionService getConnectionService() {
        return getConnectionService(SeComApplication.appContext);
    }

    /**
     * When no reference is known, it starts the services asynchronously and waits on serviceLock,
     * stopping as soon as the field is set. It returns null if the field is still unset after the
     * last wait; an interrupt ends the waiting early.
     */
    public static ServerConnectionService getConnectionService(final Context context) {
        if (connectionService == null) {
            startServices(context);
            try {
                int i = 1;
                while (connectionService == null && i < 5) {
                    synchronized (serviceLock) {
                        // Each wait is i * 1000 / 2 ms: i = 1 gives 500 ms, then 1000, 1500 and
                        // 2000 ms for i = 4. The loop stops before i = 5, so the total is at most
                        // about 5 seconds.
                        serviceLock.wait(1000l * ((long) i) / 2l);
                    }
                    i++;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return connectionService;
    }

    /**
     * Stores a reference from outside the binder callback. It does not notify serviceLock, so a
     * thread already waiting in getConnectionService sees the new value only when its current wait
     * ends.
     */
    public static void setConnectionService(ServerConnectionService connectionService) {
        MainActivityClass.connectionService = connectionService;
    }

    /**
     * Decodes the saved background only when no bitmap is cached, then puts the cached bitmap into
     * the activity's background view. A layout without that view makes findViewById return null,
     * and the resulting NullPointerException is ignored; other errors only print a stack trace.
     */
    protected static void loadBackgroundImage(final Activity activity) {
        try {
            final String backgroundPath = SeComPrefs.getStringPref(activity.getApplicationContext(), activity.getString(R.string.custom_background_key));
            if (backgroundBitmap == null && backgroundPath != null && !backgroundPath.isEmpty()) {
                backgroundBitmap = ImageUtils.decodeScaledRotated(backgroundPath, ImageUtils.getMaxDimensions(backgroundPath), false);
            }
            try {
                ((ImageView) activity.findViewById(R.id.activity_background_pic)).setImageBitmap(backgroundBitmap);
            } catch (NullPointerException e) {
                // Layout ohne Hintergrundbild
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the timer and drops it, so that onCreate can create a new one.
     */
    private static void stopLockTimer() {
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }
    }

    /**
     * Extends the current timeout by ms; it has no effect when no timer exists.
     */
    public static void extendLockTimer(final long ms) {
        if (lockTimer != null) {
            lockTimer.extend(ms);
        }
    }

    /**
     * Any touch or key press counts as activity and restarts the lock timeout.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        resetLockTimer();
    }

    /**
     * A timer is created only while a PIN is set and no timer exists yet. The timeout preference
     * is in seconds with a default of 30, so 30 gives 1000 * 30 = 30000 ms.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (lockTimer == null && LockedScreen.isPinSet(getApplicationContext())) {
            lockTimer = new LockTimer(this::onLockTimerExpired, 1000l * ((long) SeComPrefs.getIntResOr(getApplicationContext(), R.string.pref_pin_timeout_key, 30)));
            lockTimer.start();
        }
    }

    @Override
    protected void onPause() {
        // super.onPause runs first; after that, the app is marked as in the background and the
        // last-activity update is scheduled.
        super.onPause();
        onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        // The lock check runs before super.onResume.
        checkLockOnResume(this);
        super.onResume();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The hardware menu key opens the activity's context menu with no anchor view;
        // showContextMenu does nothing unless a subclass overrides it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showContextMenu(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Standardmäßig kein Kontextmenü
    public void showContextMenu(View view) {
    }

    /**
     * Builds the user menu from a string array and, for a user whose name is unknown, appends the
     * add-to-contacts item at the end, which onUserContextItem then finds by its index. The dialog
     * gets three handlers: menu item taps, call and open chat.
     */
    protected void showUserContextMenu(final Activity activity, final TextView userName, final ImageView userImage, final ChatUser user, final ActionCallback callback) {
        contextMenuItems = getResources().getStringArray(R.array.activity_start_context_user);
        if (user.unknownName()) {
            String[] strings = new String[contextMenuItems.length + 1];
            System.arraycopy(contextMenuItems, 0, strings, 0, contextMenuItems.length);
            strings[contextMenuItems.length] = getString(R.string.activity_start_context_user_add);
            contextMenuItems = strings;
        }

        new OptionsDialog(this,
                userName,
                userImage,
                user,
                contextMenuItems,
                (itemView, itemImage, itemText) ->
                        onUserContextItem(activity, user, callback, itemView, itemImage, itemText),
                (itemView, itemImage, itemText) ->
                        callUser(activity, user, itemView, itemImage, itemText),
                (itemView, itemImage, itemText) ->
                        openUserChat(user, itemView, itemImage, itemText))
                .show();
    }

    /**
     * Loads the group menu labels into contextMenuItems before the dialog shows, and sends taps to
     * onGroupContextItem.
     */
    protected void showGroupContextMenu(final Activity activity, final ChatGroup group, final ActionCallback callback) {
        contextMenuItems = getResources().getStringArray(R.array.activity_start_context_group);
        new OptionsDialog(this,
                group.getName(),
                group.getDescription(),
                contextMenuItems,
                group.getAvatar(),
                (itemView, itemImage, itemText) ->
                        onGroupContextItem(group, activity, callback, itemView, itemImage, itemText))
                .show();
    }

    /**
     * Loads the broadcast menu labels into contextMenuItems before the dialog shows, and sends
     * taps to onBroadcastContextItem.
     */
    protected void showBroadcastContextMenu(final Activity activity, final ChatBroadcast broadcast, final ActionCallback callback) {
        contextMenuItems = getResources().getStringArray(R.array.activity_start_context_broadcast);
        new OptionsDialog(this,
                broadcast.getName(),
                broadcast.getDescription(),
                contextMenuItems,
                broadcast.getAvatar(),
                (itemView, itemImage, itemText) ->
                        onBroadcastContextItem(broadcast, activity, callback, itemView, itemImage, itemText))
                .show();
    }

    /**
     * @param currentGroup Gruppe im Fokus
     * @return ob die aktuelle Gruppe verlassen werden darf
     */
    public boolean canLeaveGroup(IMultiChat currentGroup) {
        // The checks below apply only to an admin on a device where
        // SeComApplication.isRooted() is true. Everyone else may always leave.
        if (currentGroup.amAdmin() && SeComApplication.isRooted()) {
            final long memberCount = currentGroup.getMemberCount();
            // Ich bin alleine in der Gruppe, kann folglich gelöscht werden
            if (memberCount == 1 || memberCount == 0) {
                return true;
            }
            // myCount starts at 1 and grows by one for each admin member. A single admin gives
            // 2, which exceeds memberCount + 1 only if memberCount is 0 or 1, both handled above.
            // In effect, leaving needs at least two admins. For example, 5 members with 2
            // admins gives 3, which is allowed; 5 members with 1 admin gives 2, which is
            // refused.
            long myCount = 1;
            // Reads the group's stored members and counts the admins among them with one
            // isMucAdmin lookup per row.
            try (final Cursor muc = getDatabase(getApplicationContext()).getMucTable().getMucUsers(currentGroup.getId())) {
                while (muc.moveToNext()) {
                    final int groupUserId = muc.getInt(muc.getColumnIndexOrThrow("_id"));
                    if (getDatabase(getApplicationContext()).getMucTable().isMucAdmin(currentGroup.getId(), groupUserId)) {
                        myCount++;
                    }
                }
            }
            return myCount > 2 || myCount == memberCount + 1;
        }
        return true;
    }
}
