/*
 * Main chat-list screen: it loads the chat list in the background, shows it in a list, and turns
 * touches on list rows into actions. On the first touch of a row, onTouch records that row's
 * chatId and chatType. A tap then opens the chat, holding for 750 ms shows a context menu, and
 * swiping right far enough starts a call. RefreshDataAsync runs each list query one at a time and
 * hands the resulting cursor to ChatListAdapter on the UI thread; refreshData, broadcasts, search
 * and sort changes all go through it. Contact sync is rate-limited through the static lastSyncTime
 * and runs on a background task. Static fields (instance, lastSyncTime, pendingExtras) carry state
 * across instances of this activity.
 */
package de.cytelin.secom;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.syvolio.R;
import de.syvolio.callback.BatchListener;
import de.syvolio.callback.Condition;
import de.syvolio.callback.ListenerDispatch;
import de.syvolio.misc.BatteryOptimization;
import de.syvolio.misc.OptionsDialog;
import de.cytelin.secom.adapter.ChatListAdapter;
import de.cytelin.secom.basic.StaticValues;
import de.cytelin.secom.basics.AutostartReceiver;
import de.cytelin.secom.basics.ContactsException;
import de.cytelin.secom.basics.DelayedTextWatchTrigger;
import de.cytelin.secom.basics.DeviceTokenManager;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.basics.ParallelAsyncTask;
import de.cytelin.secom.basics.PhoneNumbers;
import de.cytelin.secom.basics.Toaster;
import de.cytelin.secom.basics.UncaughtSyvolioExceptionHandler;
import de.cytelin.secom.database.DatabaseBackup;
import de.cytelin.secom.messaging.impl.UnknownMucException;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as its own listener for list scroll, touch, item click, footer click and popup-menu
 * events. As a Condition, it reports whether the list is currently flinging.
 */
public class StartActivity extends MainActivityClass implements Condition, AbsListView.OnScrollListener,
                                                                View.OnTouchListener,
                                                                AdapterView.OnItemClickListener,
                                                                View.OnClickListener,
                                                                PopupMenu.OnMenuItemClickListener {
    /**
     * Set in onCreate before super.onCreate and cleared by finishStartActivity, so other code can
     * close the screen without holding a reference to it.
     */
    private static StartActivity instance;
    /**
     * Static so the sync limit holds across activity instances. It is stamped when a sync is
     * requested, kept or restamped on success, and reset to 0 by the sync task when there is no
     * service, no numbers, or the sync fails.
     */
    private static long lastSyncTime;
    /**
     * Extras handed to the next chat opened from the list, and only to that one (see
     * takePendingExtras). Dropped in onPause.
     */
    private static Bundle pendingExtras;
    /**
     * Latest non-null chat-list cursor delivered by RefreshDataAsync; a null result leaves the
     * previous cursor in place.
     */
    private Cursor cursor;
    /**
     * Listview-object witch contains the Chat-Items.
     */
    private ListView userList;
    /**
     * ProgressBar (Spinner) for Search.
     */
    private ProgressBar searchProgress;
    /**
     * Exists only while the search bar is shown; it is created in showSearchBar and detached and
     * nulled when the bar hides.
     */
    private DelayedTextWatchTrigger searchTrigger;
    /**
     * Edittext-object for Search.
     */
    private EditText searchEdit;
    /**
     * Textview Status Text.
     */
    private TextView statusText;
    /**
     * Textview Title Text.
     */
    private TextView titleText;
    /**
     * Still null on the first refresh. The updateCursor call in RefreshDataAsync.onPostExecute
     * then throws, and its catch block builds the adapter and attaches it to the list.
     */
    private ChatListAdapter chatAdapter;
    /**
     * Sort order passed to getChatList, either 0 or 1. toggleChatOrderBy flips it, and 0 shows the
     * az sort icon.
     */
    private int chatOrderBy = 0;
    /**
     * Registered in onCreate for battery-changed and time-tick broadcasts, and unregistered in
     * onDestroy.
     */
    private AutostartReceiver autostartReceiver;

    /**
     * Created while the activity is being constructed, so posted long-press tasks run on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * Replaced on every ACTION_DOWN, and the pending one is removed first, so only the latest
     * touch can raise a context menu.
     */
    private LongPressRunnable longPressTask;
    
    /**
     * Registered in onResume and unregistered in onPause, so "refreshData" local broadcasts only
     * update the list while the screen is in front.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Try to analize the reported error
            String errorMessage = intent.getStringExtra("error");
            // The "error" extra is optional; without it the broadcast only triggers a refresh.
            if (errorMessage != null) {
                // popup error
                showShortToastMessage(errorMessage);
            }

            // The list is refreshed in every case, whether or not an error was reported.
            refreshData();
        }
    };

    // Die Id des ausgewaehlten Chats.
    private int chatId;
    // Der Chattyp des ausgewaehlten Chat.
    private int chatType;
    // ImageView fuer den Zurueckstreifhintergrund.
    private ImageView rightBackground;
    // ImageView fuer den Loeschstreifhintergrund.
    private ImageView leftBackground;
    // Bool'sches Flag: Streifgeste wurde aktiviert.
    private boolean swipeOpen = false;
    
    /**
     * Set when the finger drifts vertically past touchTolerance; after that, the rest of the
     * gesture is neither a swipe nor a long press.
     */
    private boolean swipeBlocked = false;
    /**
     * Set when ACTION_DOWN could not resolve a chat row; later MOVE and UP events are then
     * ignored.
     */
    private boolean touchFailed = false;
    /**
     * True between ACTION_DOWN and ACTION_UP; LongPressRunnable checks it so the menu only appears
     * while the finger is still down.
     */
    private boolean touchDown = false;
    /**
     * Set by LongPressRunnable. It makes onItemClick do nothing and makes the next ACTION_UP
     * consume the event and reset the flag.
     */
    private boolean longPressActive = false;

    // Bool'sches Flag: Gibt an, ob die Liste gerade geupdatet wird und nicht schon ein anderes
    // Update angestossen werden soll.
    private boolean listUpdating = false;
    // Bool'sches Flag: Gibt an, ob die Liste gerade geupdatet wird und nicht schon ein anderes
    // Update angestossen werden soll.
    private volatile boolean queryRunning = false;
    // Bool'sches Flag: Gibt an, ob momentan ein neuer Query dieser Liste gestartet werden soll
    private volatile boolean refreshWaiting = false;
    // Bool'sches Flag: Gibt an, ob der Benutzer momentan aktiv scrollt.
    private boolean listScrolling = false;
    // Startpunkt(X-Koordinate) des Streifvorganges des Fingers bei geklicktem Item der Liste.
    private float touchStartX = Float.NaN;
    // Startpunkt(Y-Koordinate) des Streifvorganges des Fingers bei geklicktem Item der Liste.
    private float touchStartY = Float.NaN;
    /**
     * Half the screen width, set in onCreate. For example, on a 1080 px wide screen it is 540:
     * moving 180 px (a third) shows the swipe background, and releasing past 540 px starts a call.
     */
    private float swipeThreshold = Float.NaN;
    /**
     * Vertical slack for a swipe, equal to 100 density-independent units. At density 3 that is 300
     * px above or below the start point.
     */
    private float touchTolerance = Float.NaN;
    /**
     * True only from the end of onResume until onPause. showSearchBar checks it so that closing
     * the search from onPause does not start a refresh.
     */
    private boolean resumed = false;
    private boolean searchVisible = false;
    /**
     * Search text passed to getChatList; showSearchBar resets it to an empty string when the bar
     * closes.
     */
    private String searchQuery = "";
    /**
     * Button für die einstellungen
     */
    private ImageButton optionsButton;
    /**
     * Shown only together with the search bar.
     */
    private ImageButton sortButton;

    /**
     * Uses chatId and chatType recorded by the last ACTION_DOWN. Type 1 gets the user menu; any
     * other type is looked up as a muc and gets the broadcast or group menu. Each menu gets
     * refreshData as its callback, so changes made there update the list. An unknown muc is only
     * reported, and no menu appears.
     */
    private void showChatContextMenu(View anchor) {
        if (chatType == 1)
            showUserContextMenu(this, anchor.findViewById(R.id.user_list_layout_text_name),
                                anchor.findViewById(R.id.user_list_layout_image_chatphoto),
                                getDatabase(getApplicationContext()).getUserTable().getUserById(chatId), this::refreshData);
        else {
            try {
                if (getDatabase(getApplicationContext()).getMucTable().getMuc(chatId).isBroadcast())
                    showBroadcastContextMenu(this, getDatabase(getApplicationContext()).getMucTable().getBroadcast(chatId), this::refreshData);
                else
                    showGroupContextMenu(this, getDatabase(getApplicationContext()).getMucTable().getGroup(chatId), this::refreshData);
            } catch (UnknownMucException e) {
                sendErrorReport(getApplicationContext(), "contextmenu get muc from db", e);
            }
        }
    }

    /**
     * The finally block clears the field after the return value is taken, so the extras reach one
     * chat only; later calls return null until setPendingExtras runs again.
     */
    private static Bundle takePendingExtras() {
        try {
            return pendingExtras;
        } finally {
            pendingExtras = null;
        }
    }

    /**
     * Beendet diese Activity
     */
    public static void finishStartActivity() {
        // Safe to call when no instance exists; the reference is cleared in every case.
        if (instance != null)
            instance.finish();

        instance = null;
    }

    private void onSyncDialogConfirmed(DialogInterface dialog, int which) {
        ensureContactsPermissionAndSync();
    }

    /**
     * Static and given the activity explicitly so the dialog lambda can start the task. The task
     * holds the activity only weakly.
     */
    private static void enableDevicePushToken(StartActivity activity, DialogInterface dialog, int which) {
        new ToggleDevicePushTokenAsyncTask(activity).executeParallel();
    }

    /**
     * Declining needs no action, because onCreate has already marked the question as asked.
     */
    private static void onPushDialogDeclined(DialogInterface dialog, int which) {
    }

    /**
     * position is used directly as an index into list, which onMenuItemClick sorted by display
     * name. The shared intent is then aimed at the chosen package and activity and started in a
     * new task.
     */
    private void launchShareTarget(List list, Intent intent, AdapterView parent,  View view, int position, long id) {
        final ActivityInfo activity = ((ResolveInfo) list.get(position)).activityInfo;
        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(name);
        this.startActivity(intent);
    }

    /**
     * Started from the database upgrade dialog shown in onResume.
     */
    private static void startDatabaseBackup(StartActivity activity, DialogInterface dialog, int which) {
        new BackupUnecrytedDatabaseForUpgradeAsyncTask(activity).executeParallel();
    }

    /**
     * Called by the search DelayedTextWatchTrigger once typing pauses; each accepted term triggers
     * a list refresh.
     */
    private void setSearchQuery(String query) {
        searchQuery = query;
        refreshData();
    }

    /**
     * Runs on the UI thread. If phone numbers are disabled, lastSyncTime is reset to 0 so a retry
     * after changing settings is not blocked, and SettingsActivity is opened with its EWS section
     * flagged to open.
     */
    private void onContactSyncResult(boolean enabled, StartActivity activity) {
        if (enabled) {
            showShortToastMessage(getString(R.string.activity_start_sync_contact_started));
            new ContactSynchronizationAsyncTask(activity).executeParallel();
        } else {
            lastSyncTime = 0;
            SettingsActivity.pendingEwsSectionOpen = true;
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
        }

    }

    /**
     * Called through runInBackground, so the PhoneNumbers check happens off the UI thread. Only
     * the result is posted back.
     */
    private void syncContactsOnUiThread(StartActivity activity) {
        final boolean enabled = PhoneNumbers.isEnabled(getApplicationContext());
        runOnUiThread(() -> onContactSyncResult(enabled, activity));
    }

    /**
     * The stored bundle is consumed by the next chat opened through onItemClick, or discarded in
     * onPause.
     */
    protected static void setPendingExtras(Bundle extras) {
        pendingExtras = extras;
    }

    private void requestContactSync() {
        // Contact sync is limited to once per BLOCK_CONTACT_SYNC (5 minutes), except in demo mode. A
        // lastSyncTime of 0 lifts the limit, which is what failures and the settings path rely on.
        if (lastSyncTime < System.currentTimeMillis() - StaticValues.BLOCK_CONTACT_SYNC || SeComApplication.isDemoMode()) {
            // The timestamp is taken before the sync runs. A second request during the sync or
            // within the block interval is therefore denied: a sync at minute 0 blocks requests at
            // minute 2, but not at minute 6.
            lastSyncTime = System.currentTimeMillis();
            runInBackground(() -> this.syncContactsOnUiThread(this));
        } else {
            this.showShortToastMessage(
                getString(
                    R.string
                      .activity_start_sync_contact_denied));
        }

    }

    /**
     * Skips the call while a refresh is already waiting for the query slot. The waiting task reads
     * chatOrderBy and searchQuery only when it runs, so it already covers this request.
     */
    public void refreshData() {
        if (!refreshWaiting)
            new RefreshDataAsync(this).executeParallel();
    }

    /**
     * When EWS is used, contacts come from there and no READ_CONTACTS permission is requested.
     * Otherwise, the permission callback's onUpdated triggers the rate-limited sync.
     */
    public void ensureContactsPermissionAndSync() {
        if (SeComResources.useEws(getApplicationContext()))
            requestContactSync();
        else
            requestPermission(Manifest.permission.READ_CONTACTS, new BatchListener() {
                @Override
                public void onAdded(String[] permissions) {
                    ListenerDispatch.notifyRemoved(this, permissions);
                }
                @Override
                public void onRemoved(String[] permissions) {
                    ListenerDispatch.notifyAdded(this, permissions);
                }
                @Override
                public void onUpdated(String[] permissions, boolean result) {
                    requestContactSync();
                }
            });
    }

    @Override
    public boolean isSatisfied() {
        // True only during a fling. Touch-scrolling and idle both count as not scrolling.
        return listScrolling;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search bar. Otherwise the task moves to the background instead
        // of finishing this activity.
        if (searchVisible)
            showSearchBar(null);
        else
            moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        // The only registered click target is the list footer inflated in onCreate, so a footer
        // tap starts a contact sync.
        ensureContactsPermissionAndSync();
    }

    /**
     * Receivers, services and the permission request start before super.onCreate. The instance is
     * published just before super.onCreate runs, and the views are looked up only after
     * setContentView.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        autostartReceiver = new AutostartReceiver();
        final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        registerReceiver(autostartReceiver, filter);

        registerReceiver(autostartReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        startServices(getApplicationContext());
        final String[] requestables;

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so it is
        // requested only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestables = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.POST_NOTIFICATIONS};
        else {
            requestables = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
        }

        requestPermissionBatch(requestables, new BatchListener() {
            @Override
            public void onAdded(String[] permissions) {
                ListenerDispatch.notifyRemoved(this, permissions);
            }

            @Override
            public void onRemoved(String[] permissions) {
                ListenerDispatch.notifyAdded(this, permissions);
            }

            @Override
            public void onUpdated(String[] permissions, boolean result) {
                ListenerDispatch.notifyUpdated(this, permissions, result);
            }
        });

        // Activity fertig laden lassen
        instance = this;
        
        super.onCreate(bundle);

        // Screen metrics are refreshed first because the swipe threshold and the touch tolerance
        // are derived from them.
        refreshScreenMetrics();
        swipeThreshold = getScreenWidth() / 2f;
        touchTolerance = getDensity() * 100f;
        // Install a default handler for uncaught exceptions that wraps the previous one.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtSyvolioExceptionHandler(getApplicationContext(),
                                                                                 Thread.getDefaultUncaughtExceptionHandler()));

        super.setContentView(R.layout.activity_start);
        searchEdit = findViewById(R.id.activity_start_actionbar_search_edittext);
        optionsButton = findViewById(R.id.activity_start_actionbar_image_btnoptions);
        sortButton = findViewById(R.id.activity_start_actionbar_image_btnsort);
        searchProgress = findViewById(R.id.activity_start_actionbar_search_progressbar);
        ImageView chatphobild = findViewById(R.id.activity_start_actionbar_image_chatphoto);
        statusText = findViewById(R.id.activity_start_actionbar_text_status);
        titleText = findViewById(R.id.activity_start_actionbar_text_title);
        userList = findViewById(R.id.activity_start_listview_userlist);

        // In layouts that allow rotation, the options button is collapsed to zero width.
        if (allowsOrientationChange()) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) optionsButton.getLayoutParams();
            p.width = 0;
            optionsButton.setLayoutParams(p);
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the list as parent for layout params but not attached (false), then added
        // as a footer. Its clicks go to onClick.
        View inflated = inflater.inflate(R.layout.user_list_footer, userList, false);
        userList.addFooterView(inflated);
        inflated.setOnClickListener(this);

        // In restricted mode without custom or partner branding, the header photo is replaced with
        // a transparent pixel.
        if (SeComApplication.isRunningWithRestrictions() && !SeComResources.isCustomBranded(getApplicationContext())
            && !SeComResources.isPartnerBranded(getApplicationContext()))
            chatphobild.setImageResource(R.drawable.transparentpixel);
        // An empty normal-user table suggests no contacts have been synced yet, so a sync is
        // offered; cancelling passes null and does nothing.
        if (getDatabase(getApplicationContext()) != null
            && getDatabase(getApplicationContext()).getUserTable().getNormalUserIds().length == 0) {
            new OptionsDialog(this,
                              getString(R.string.activity_start_sync_contact_question_header),
                              this.getString(R.string.activity_start_sync_contact_question_text),
                              getString(R.string.activity_start_sync_contact_btn),
                              getString(R.string.abord),
                                (dialog, which) -> this.onSyncDialogConfirmed(dialog, which),
                              null).show();
        }

        // Marked as asked before the dialog appears, so the push question shows only once,
        // whatever the answer.
        if (!DeviceTokenManager.wasAsked(getApplicationContext())) {
            DeviceTokenManager.markAsked(getApplicationContext());
            new OptionsDialog(this,
                              getString(R.string.pref_device_token_header),
                              getString(R.string.pref_device_token_enable_message),
                                (dialog, which) -> enableDevicePushToken(this, dialog, which),
                                (dialog, which) -> onPushDialogDeclined(dialog, which)
            ).show();
        }

        // Any failure while checking or starting the token fetch is reported and does not stop
        // onCreate.
        try {
            if (DeviceTokenManager.isTokenInUse(getApplicationContext()))
                new GetDevicePushTokenAsyncTask(this).executeParallel();
        } catch (Exception pE) {
            sendErrorReport(getApplicationContext(), "get device token", pE);
        }

        if (SeComResources.useBatteryOptimization(getApplicationContext()) && BatteryOptimization.isBatteryOptimized(
            getApplicationContext()))
            BatteryOptimization.requestIgnoreBatteryOptimization(this);
    }

    @Override
    protected void onDestroy() {
        // The adapter's cursor is cleared before the adapter is dropped.
        if (chatAdapter != null)
            chatAdapter.clearCursor();

        chatAdapter = null;
        unregisterReceiver(autostartReceiver);

        super.onDestroy();
    }

    /**
     * Relies on chatId and chatType recorded by onTouch at ACTION_DOWN; onTouch returns false
     * there, so the list still delivers this click. A running long press or an open swipe
     * suppresses opening. Types other than 1 and 2 open nothing, and any exception is swallowed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (!longPressActive && !swipeOpen) {
                // Removing the listener blocks a second tap from opening the chat twice; onResume
                // sets it again.
                userList.setOnItemClickListener(null);
                // The unread badge is hidden at once, without waiting for the next list refresh.
                View v = view.findViewById(R.id.user_list_layout_text_unread_messages);
                if (v != null)
                    v.setVisibility(View.INVISIBLE);

                if (chatType == 2)
                    openMucChatWithTransition(chatId, takePendingExtras(), view.findViewById(R.id.user_list_layout_image_chatphoto),
                                              view.findViewById(R.id.user_list_layout_text_name));
                else if (chatType == 1)
                    openChatWithSharedViews(chatId, takePendingExtras(), view.findViewById(R.id.user_list_layout_image_chatphoto),
                                        view.findViewById(R.id.user_list_layout_text_name));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Handles the popup menu from showContextMenu. Ids not matched here are passed to
     * onOptionsItemSelected.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(i);
            return true;
        }
        if (item.getItemId() == R.id.action_qr_code_reader) {
            Intent i = new Intent(getApplicationContext(), ScannerActivity.class);
            startActivityForResult(i, scannerRequestCode);
            return true;
        }
        if (item.getItemId() == R.id.action_editme) {
            Intent i = new Intent(getApplicationContext(), UserDetailActivity.class);
            startActivity(i);
            return true;
        }
        if (item.getItemId() == R.id.action_create_muc) {
            Intent i = new Intent(getApplicationContext(), CreateMucActivity.class);
            startActivity(i);
            return true;
        }
        if (item.getItemId() == R.id.action_create_broadcast) {
            // The premium preview is shown, and the broadcast creation screen opens right after
            // it.
            showPremiumPreview(R.string.action_create_broadcast);

            Intent i = new Intent(getApplicationContext(), CreateMucActivity.class);
            i.putExtra("Broadcast", true);
            startActivity(i);
            return true;
        }
        if (item.getItemId() == R.id.action_sync) {
            ensureContactsPermissionAndSync();
            return true;
        }
        if (item.getItemId() == R.id.action_recommend) {
            // Builds its own chooser: activities that accept plain-text ACTION_SEND are listed by
            // display name, and launchShareTarget starts the one picked.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.activity_start_recommend));
            final List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, 0);
            Collections.sort(resolveInfoList, new ResolveInfo.DisplayNameComparator(getPackageManager()));
            new OptionsDialog(this, resolveInfoList, getPackageManager(),
                              (pParent, pView, pPosition, pId) -> launchShareTarget(
                                          resolveInfoList, intent, pParent, pView, pPosition, pId)).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // resumed is cleared first, so closing the search bar below does not start a refresh.
        resumed = false;
        super.onPause();
        // Extras not used by a chat while the screen was shown are dropped, so they are not
        // attached to a chat opened later.
        pendingExtras = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);

        if (searchVisible)
            showSearchBar(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are set here on every resume, which also restores the item-click listener that
        // onItemClick removes.
        userList.setOnItemClickListener(this);
        userList.setOnTouchListener(this);
        userList.setOnScrollListener(this);
        NotificationHelper.resetNotifications(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                                                                                          new IntentFilter("refreshData"));
        refreshData();
        ChatUser user = new ChatUser(getApplicationContext());
        statusText.setText(user.getStatustext());
        // An invalid server version always shows the outdated alert. Otherwise, if the check
        // interval is not 0, the newest-version check runs once the last check is older than that
        // many DAY_MILLIS; with 7, a check from 8 days ago triggers a new one. The interval is
        // cast to long before multiplying.
        if (!ServerConnectionService.isValidVersion())
            Toaster.showOutdatedVersionAlert();
        else if (SeComPrefs.getIntRes(this, R.string.pref_check_newest_version_value_key) != 0)
            if (SeComPrefs.getLongRes(this, R.string.newest_version_check_time_key, 0L)
                < System.currentTimeMillis() - ((long) SeComPrefs.getIntRes(this, R.string.pref_check_newest_version_value_key)) * StaticValues.DAY_MILLIS)
                Toaster.checkVersionAndDisplay(this, true);

        // Offered only when the database libraries are not loading and DB_ENC_LEVEL is 1. The
        // level is then set to 3, so the dialog is not offered again whether or not the user
        // accepts.
        if (!MainActivityClass.dbLibsLoading.get() && SeComPrefs.getIntPref(getApplicationContext(), "DB_ENC_LEVEL") == 1) {
            new OptionsDialog(this,
                              this.getString(
                                  R.string
                                    .dialog_encrypted_database_upgrade_header),
                              this.getString(
                                  R.string
                                    .dialog_encrypted_database_upgrade_message),
                              this.getString(
                                  R.string
                                    .dialog_encrypted_database_upgrade_ok),
                              this.getString(
                                  R.string
                                    .dialog_encrypted_database_upgrade_cancel),
                              (dialogInterface,
                               i) -> startDatabaseBackup(this,
                                                 dialogInterface,
                                                 i)).show();

            if (SeComPrefs.getIntPref(getApplicationContext(), "DB_ENC_LEVEL") == 1)
                SeComPrefs.setIntPref(getApplicationContext(), "DB_ENC_LEVEL", 3);
        }

        resumed = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * DEFINITION OF INTERFACE {@link AbsListView.OnScrollListener}.
     * <p> Interface ueberpruefung des Scrollstatus des ListViews.
     *
     * @param view
     *     Dasselbe ListView, dessen Scroll-Status sich geaendert hat.
     * @param scrollState
     *     Der aktuelle Scroll-Status.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only SCROLL_STATE_FLING counts; touch-scroll and idle both set the flag to false.
        listScrolling = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
    }

    /**
     * Works out which list row lies under the finger and uses that row as the anchor for the
     * context menu and the call transition. ACTION_DOWN resets the gesture state and schedules a
     * long press. MOVE tracks the swipe, and UP starts a call or ends the swipe.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Rect viewRect = new Rect();

        int childCount = userList.getChildCount();
        int[] listViewCoordinates = new int[2];
        userList.getLocationOnScreen(listViewCoordinates);
        // Raw screen coordinates are shifted by the list's screen position so they can be compared
        // with each child's hit rect, which is in list coordinates.
        int x = (int) event.getRawX() - listViewCoordinates[0];
        int y = (int) event.getRawY() - listViewCoordinates[1];
        View child = null;

        for (int i = 0; i < childCount; i++) {
            child = userList.getChildAt(i);
            child.getHitRect(viewRect);
            if (viewRect.contains(x, y))
                break;
            else
                child = null;
        }

        // Without a row under the finger, v stays the list view itself.
        if (child != null)
            v = child;

        switch (event.getAction()) {
            // Every new gesture clears the previous flags and cancels any pending long press
            // before recording the start point.
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                swipeOpen = false;
                swipeBlocked = false;
                touchFailed = false;
                handler.removeCallbacks(longPressTask);
                touchStartX = (event.getX());
                touchStartY = event.getY();
                try {
                    int viewPosition = userList.pointToPosition((int) touchStartX, (int) touchStartY);
                    // Any failure while resolving the touched row sets touchFailed, including a
                    // position with no cursor row or an adapter that is still null. A chat id of 0
                    // is treated the same way.
                    Cursor cursor = (Cursor) chatAdapter.getItem(viewPosition);
                    chatId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    chatType = cursor.getInt(cursor.getColumnIndexOrThrow("chattype"));
                    if (chatId == 0)
                        throw new Exception();

                    // Converts the adapter position to a child index. For example, with the first
                    // visible position 5, no headers and a touched position of 7, the child index
                    // is 2.
                    int relativePosition =
                            viewPosition - (userList.getFirstVisiblePosition() - userList.getHeaderViewsCount());
                    View relativeView = userList.getChildAt(relativePosition);
                    rightBackground = relativeView.findViewById(R.id.user_list_layout_image_background_right);
                    rightBackground.setVisibility(View.VISIBLE);
                    leftBackground = relativeView.findViewById(R.id.user_list_layout_image_background_left);
                    leftBackground.setVisibility(View.VISIBLE);
                    // Padding of the largest screen size pushes both backgrounds' content fully
                    // aside, so they are visible but show nothing until a swipe pulls them in.
                    rightBackground.setPadding(getMaxScreenSize(), 0, 0, 0);
                    leftBackground.setPadding(0, 0, getMaxScreenSize(), 0);
                    longPressTask = new LongPressRunnable(v);
                    handler.postDelayed(longPressTask, 750);
                } catch (Exception pE) {
                    touchFailed = true;
                }
                // Returning false lets the list go on handling the touch for scrolling and item
                // clicks.
                return false;

            // Swipes are ignored for chat type 2, and after a blocked or failed touch.
            case MotionEvent.ACTION_MOVE:
                if (swipeBlocked || touchFailed || this.chatType == 2)
                    return false;

                // Leaving the vertical band of ±touchTolerance ends the swipe for good. The
                // backgrounds collapse, and swipeOpen is set so the release does not open the
                // chat.
                if (touchStartY - touchTolerance > event.getY() || touchStartY + touchTolerance < event.getY()) {
                    swipeBlocked = true;
                    rightBackground.setPadding(getScreenWidth(), 0, 0, 0);
                    leftBackground.setPadding(0, 0, getScreenWidth(), 0);
                    swipeOpen = true;
                    return false;
                }
                if (swipeBlocked)
                    return false;

                // The swipe opens once the finger is a third of swipeThreshold to the right, and
                // stays open for later moves. The right background's right padding of screen width
                // minus x makes it follow the finger. Returning true keeps the list from scrolling
                // meanwhile.
                if (swipeOpen || (event.getX() - touchStartX > swipeThreshold / 3f)) {
                    swipeOpen = true;
                    leftBackground.setPadding(getScreenWidth(), 0, 0, 0);
                    rightBackground.setPadding(0, 0, getScreenWidth() - (int) event.getX(), 0);
                    return true;
                }

                return false;

            case MotionEvent.ACTION_UP:
                touchDown = false;
                // A long press that showed its menu consumes the release, and the flag is reset
                // for the next gesture.
                if (longPressActive) {
                    longPressActive = false;
                    return true;
                }
                if (swipeBlocked || touchFailed || this.chatType == 2)
                    return false;

                // A call starts only if the release is still inside the vertical band and more
                // than swipeThreshold to the right of the start. swipeOpen then stays true, so the
                // click does not open the chat too, and returning it consumes the release.
                try {
                    // noinspection SuspiciousNameCombination
                    if (touchStartY - touchTolerance < event.getY() &&
                        touchStartY + touchTolerance > event.getY()) {
                        if (event.getX() - touchStartX > swipeThreshold) {
                            rightBackground.setPadding(0, 0, 0, 0);

                            startCallWithTransition(this, chatId, false, null, v.findViewById(R.id.user_list_layout_image_chatphoto));
                            swipeOpen = true;
                        } else
                            swipeOpen = false;
                    }

                    // Both backgrounds are hidden on every normal release. An exception skips this
                    // and the method returns false.
                    rightBackground.setVisibility(View.INVISIBLE);
                    leftBackground.setVisibility(View.INVISIBLE);
                    return swipeOpen;
                } catch (Exception ignored) {
                }
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Shows the start menu anchored at the given view; picks go to onMenuItemClick.
     */
    @Override
    public void showContextMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.start);
        popup.show();
    }

    /**
     * Toggles the bar, so each call flips the state; the view argument is not used. Showing it
     * focuses the field, opens the keyboard and attaches a 550 ms debounce that feeds
     * setSearchQuery. Hiding it detaches the trigger before clearing the text, so clearing the
     * field starts no query.
     */
    public void showSearchBar(View v) {
        searchVisible = !searchVisible;
        searchEdit.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
        sortButton.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
        optionsButton.setVisibility(searchVisible ? View.INVISIBLE : View.VISIBLE);
        // Branded builds keep the status and title visible while searching.
        if (!SeComResources.isCustomBranded(getApplicationContext())) {
            statusText.setVisibility(searchVisible ? View.INVISIBLE : View.VISIBLE);
            titleText.setVisibility(searchVisible ? View.INVISIBLE : View.VISIBLE);
        }
        if (searchVisible) {
            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);

            searchTrigger = new DelayedTextWatchTrigger((searchTerm) ->
                                                                           this.setSearchQuery(searchTerm), searchEdit, searchProgress, 550L);

        } else {
            if (searchTrigger != null)
                searchTrigger.detach();

            searchTrigger = null;

            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the focused view's window token, or failing that the search field's token, to
            // hide the keyboard.
            final IBinder focusedBinder = getCurrentFocus() != null ? getCurrentFocus().getWindowToken()
                                          : (searchEdit != null ? searchEdit.getWindowToken() : null);
            imm.hideSoftInputFromWindow(focusedBinder, 0);
            searchQuery = "";

            searchEdit.setText("");
            // Refreshes only while resumed; onPause closes the bar with resumed already false.
            if (resumed)
                refreshData();
        }
    }

    public void showUserDetail(View v) {
        openOwnUserDetail();
    }

    /**
     * Cycles 0 → 1 → 0; 0 shows the az sort icon, 1 the za icon, and the list is then queried
     * again in the new order.
     */
    public void toggleChatOrderBy(View v) {
        chatOrderBy++;
        chatOrderBy %= 2;
        if (chatOrderBy == 0)
            sortButton.setBackgroundResource(R.drawable.selector_chat_sort_az);
        else
            sortButton.setBackgroundResource(R.drawable.selector_chat_sort_za);
        refreshData();
    }

    /**
     * Posted 750 ms after ACTION_DOWN. It shows the context menu only if the finger is still down,
     * the swipe is neither blocked nor open, and the runnable was not removed by a newer touch.
     */
    class LongPressRunnable implements Runnable {
        View view;

        LongPressRunnable(View anchor) {
            view = anchor;
        }

        @Override
        public void run() {
            if (!swipeBlocked && touchDown && !swipeOpen) {
                // Set before the menu appears, so the release that follows is consumed and the
                // item click is suppressed.
                longPressActive = true;
                showChatContextMenu(view);
            }
        }
    }

    /**
     * Holds the activity weakly, so a running sync does not keep it alive. step records how far
     * the sync got, for the error report: 0 reading numbers, 1 checking preconditions, 2 nothing
     * to sync, 3 syncing with the server.
     */
    private static class ContactSynchronizationAsyncTask extends ParallelAsyncTask<Void, Void, Void> {
        private final WeakReference<StartActivity> activityRef;

        ContactSynchronizationAsyncTask(StartActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        private static void showNoContactsMessage(StartActivity activity) {
            activity.showShortToastMessage(
                                    activity.getString(
                                                R.string.activity_start_sync_contact_message_no_contacts));
        }

        @Override
        protected Void doInBackground(Void... params) {
            StartActivity activity = activityRef.get();
            if (activity == null)
                return null;

            System.out.println("StartActivity: sync");
            Exception e;
            Context context;
            String message;
            int step = 0;
            try {
                final ArrayList<String> numbers = PhoneNumbers.getPhoneNumbers(activity.getApplicationContext(),
                                                                          getDatabase(activity.getApplicationContext()).getUserTable().getAndroidIds());

                step = 1;
                // With no connection service or no phone numbers there is nothing to sync.
                // lastSyncTime is reset so the user may try again at once, and only the no-numbers
                // case shows a message.
                if (getConnectionService(activity) == null || numbers.isEmpty()) {
                    step = 2;
                    if (numbers.isEmpty())
                        activity.runOnUiThread(() -> showNoContactsMessage(activity));

                    lastSyncTime = 0;
                    return null;
                }
                step = 3;

                // A successful sync restamps lastSyncTime, which starts the block period. A failed
                // sync resets it to 0 so a retry is allowed.
                if (getConnectionService(activity).syncContacts(activity, numbers)) {
                    lastSyncTime = System.currentTimeMillis();
                    return null;
                }

                lastSyncTime = 0;
                return null;
            } catch (ContactsException pE) {
                context = activity.getApplicationContext();
                e = pE.getOriginalException();

                message = "Fehler beim Synchronisieren der Kontakte " + step + " " + pE.getErrorCode();
            } catch (Exception pE) {
                context = activity.getApplicationContext();
                e = pE;
                message = "Fehler beim Synchronisieren der Kontakte " + step + " ";
            }

            sendErrorReport(context, message, e);
            return null;
        }
    }

    /**
     * Holds the activity weakly. A database permit must be acquired before the copy is made; step
     * becomes 1 only after that, so the finally block releases permits only when one was acquired.
     */
    public static class BackupUnecrytedDatabaseForUpgradeAsyncTask extends ParallelAsyncTask<Void, Void, Boolean> {
        private final WeakReference<Activity> activityRef;

        BackupUnecrytedDatabaseForUpgradeAsyncTask(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Activity activity = activityRef.get();
            if (activity == null)
                return false;

            int step = 0;
            try {
                if (!acquireDbPermit())
                    return false;

                step = 1;
                return DatabaseBackup.createEncryptionCopy(activity.getApplicationContext());


            }
            finally {
                if (step != 0)
                    releaseDbPermits();
            }
        }

        @Override
        protected void onPostExecuted(Boolean success) {
            // Shows the done or the error message, depending on success, unless the activity is
            // gone.
            Activity activity = activityRef.get();
            if (activity == null)
                return;

            showShortToast(activity,
                                             activity.getString(
                                                          success
                                                           ? R.string
                                                                .dialog_encrypted_database_upgrade_done
                                                           : R.string
                                                                  .dialog_encrypted_database_upgrade_error));
        }
    }

    /**
     * Fetches the device token in the background. Any exception is swallowed, including one from a
     * context that has already been collected, so failure leaves no trace here.
     */
    private static class GetDevicePushTokenAsyncTask extends ParallelAsyncTask<Void, Void, Void> {
        private final WeakReference<Context> contextRef;

        GetDevicePushTokenAsyncTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                DeviceTokenManager.getDeviceToken(contextRef.get().getApplicationContext());
            } catch (Exception ignored) {
            }

            return null;
        }

    }

    /**
     * Turns the device token on. A missing activity counts as failure in the background step.
     * Success restarts the services with defaults; failure shows an error toast.
     */
    private static class ToggleDevicePushTokenAsyncTask extends ParallelAsyncTask<Void, Void, Boolean> {
        private final WeakReference<StartActivity> activityRef;

        ToggleDevicePushTokenAsyncTask(StartActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Activity activity = activityRef.get();
            return activity != null && DeviceTokenManager.toggleDeviceToken(activity.getApplicationContext(), true);
        }

        @Override
        protected void onPostExecute(Boolean enabled) {
            StartActivity activity = activityRef.get();
            if (activity == null)
                return;

            if (enabled)
                restartServicesDefault(activity.getApplicationContext());
            else
                activity.showShortToastMessage(activity.getString(R.string.pref_device_token_change_error));

            super.onPostExecute(enabled);
        }
    }

    /**
     * Lets only one chat-list query run at a time. refreshWaiting is set while the task waits, so
     * refreshData starts no further tasks. The task polls queryRunning every 333 ms under the
     * activity's lock, then queries with the current order and search text and clears queryRunning
     * afterwards.
     */
    private static class RefreshDataAsync extends ParallelAsyncTask<Void, Void, Cursor> {
        private final WeakReference<StartActivity> activityRef;

        RefreshDataAsync(StartActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Cursor doInBackground(Void... params) {

            StartActivity activity = activityRef.get();
            Cursor cursor = null;
            if (activity == null)
                return null;

            try {
                activity.refreshWaiting = true;
                while (true) {
                    // The check and the claim of queryRunning happen under one lock, so two tasks
                    // cannot both take the slot.
                    synchronized (activity) {
                        if (!activity.queryRunning) {
                            activity.queryRunning = true;
                            break;
                        }
                    }
                    try {
                        Thread.sleep(333);
                    } catch (InterruptedException pE) {
                        pE.printStackTrace();
                    }
                }
            } finally {
                activity.queryRunning = true;
                activity.refreshWaiting = false;

                try {
                    // Without a database, or if the query fails, the cursor stays null and the
                    // displayed list is left unchanged.
                    if (getDatabase(activity.getApplicationContext()) != null)
                        cursor = getDatabase(activity.getApplicationContext()).getChatList(activity.chatOrderBy, activity.searchQuery);
                } catch (Exception pException) {
                    pException.printStackTrace();
                } finally {
                    activity.queryRunning = false;
                }
            }

            return cursor;
        }

        @Override
        protected void onPostExecute(Cursor pCursor) {
            StartActivity activity = activityRef.get();
            if (activity == null)
                return;

            if (pCursor != null)
                activity.cursor = pCursor;

            // listUpdating guards against a second update while the adapter is swapping cursors.
            if (!activity.listUpdating) {
                if (pCursor != null) {
                    activity.listUpdating = true;
                    try {
                        // If updateCursor throws, which includes the still-null adapter on the
                        // first load, the old cursor is cleared, a new adapter is built and set on
                        // the list, and the list is scrolled to the top.
                        activity.chatAdapter.updateCursor(activity.cursor);
                    } catch (Exception pE) {
                        if (activity.chatAdapter != null)
                            activity.chatAdapter.clearCursor();

                        activity.chatAdapter = new ChatListAdapter(activity, activity.cursor, activity);
                        activity.userList.setAdapter(activity.chatAdapter);
                        activity.userList.setSelection(0);
                    } finally {
                        activity.listUpdating = false;
                        // The search spinner is hidden once new results are in place.
                        if (activity.searchProgress != null)
                            activity.searchProgress.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
