/*
 * Runs the app's PIN lock screen, which both unlocks the app and serves as the entry point for
 * incoming intents. onCreate asks for storage permission on older Android versions, then runs data
 * migration, and only after that calls createLockScreen. createLockScreen parses the launching
 * intent into one of several pending fields. The user then enters a numeric or emoji PIN, or the
 * PIN check is skipped when no PIN is set or the process is already unlocked. routeAfterUnlock
 * consumes the pending fields in a fixed priority order and re-enters itself from dialog and
 * callback continuations until nothing is left, then finishes. The same screen also handles
 * changing or deleting the PIN, selected by boolean intent extras.
 */
package de.cytelin.secom;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.syvolio.R;
import de.syvolio.callback.BatchListener;
import de.syvolio.callback.ErrorListener;
import de.syvolio.chat.SmileyKey;
import de.syvolio.codec.Decoder;
import de.syvolio.misc.OptionsDialog;
import ru.ivanarh.jndcrash.NDCrashError;
import ru.ivanarh.jndcrash.NDCrashUnwinder;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.SyvolioPremiumDataHandler;
import de.cytelin.secom.basics.DataMigrator;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.PhoneNumbers;
import de.cytelin.secom.basics.PushTokenManager;
import de.cytelin.secom.messaging.impl.EMessagetype;
import de.cytelin.secom.wrapper.cp2psl.IChat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import ru.ivanarh.jndcrash.NDCrash;

public class LockedScreen extends MainBasicActivityClass implements View.OnTouchListener {
    /**
     * Intent extra key, read as a boolean in createLockScreen; when true the screen verifies the
     * current PIN and then removes it.
     */
    public static final String DELETE_PIN_ACTION = "deletePin";
    public static final String NEW_PREMIUM_PREFIX = "NewPremium";
    public static final String NEW_IPS_PREFIX = "NewIps";

    /**
     * Intent extra key, read as a boolean; when true the screen runs the old/new/repeat PIN change
     * sequence.
     */
    public static final String ENTER_NEW_PIN_ACTION = "enterNewPin";


    /**
     * Preference key for the number of consecutive failed unlock attempts; it is reset to 0 on a
     * successful unlock.
     */
    private static final String PIN_COUNTER_KEY = "invalip_pin_counter_key";
    /**
     * Preference key for the wall-clock time in milliseconds before which unlock attempts are
     * ignored; 0 means no lockout.
     */
    private static final String PIN_NEXT_TRY_KEY = "invalip_pin_next_try_key";


    private TextView passwordView = null;
    private TextView headerView = null;
    /**
     * pin1 to pin3 collect the entries of a change or delete sequence: old PIN, new PIN and
     * repeated new PIN, in that order; null means that step is still open.
     */
    private byte[] pin1 = null;
    private byte[] pin2 = null;
    private byte[] pin3 = null;
    /**
     * Cleared by lockInputAndFinish so taps during the three-second wait before finishing are
     * ignored by every button handler and by shuffleKeypad.
     */
    private boolean inputEnabled = true;
    /**
     * Chosen once per intent in createLockScreen; empty means a normal unlock.
     */
    private PinState pinState = PinState.empty;

    /**
     * Number of filled emoji slots; it indexes emojiPinIds, so slot emojiPinCount is the next one
     * to fill.
     */
    private int emojiPinCount = 0;
    private int[] emojiPinIds;
    private int[] emojiPinViewIds;
    private int[] alphaEmojiPinIds;

    /**
     * The pending fields hold at most one routing target taken from the launching intent;
     * routeAfterUnlock consumes them and sets each back to null or 0.
     */
    private Bundle pendingBundle = null;
    private Uri pendingUri = null;
    private int pendingChatUserId = 0;
    private int pendingMucId = 0;
    private String pendingIps = null;
    private String prendingPremiumData = null;
    private File pendingFile = null;

    /**
     * Guards setupPinViews so the content view is inflated only once per activity instance, even
     * though createLockScreen may call it twice.
     */
    private boolean layoutReady = false;
    private static final String PREMIUM_DATA_PATH = "premium_data/";


    /**
     * Static, so it survives activity instances within the process; when true, createLockScreen
     * skips PIN entry and routes directly.
     */
    private static boolean unlocked = false;

    private enum PinState {
        empty,
        enterNewPin,
        deletePin
    }

    /**
     * Maps the failure count after the latest miss to a lockout and stores the resulting next-try
     * time. For example, the 6th failure gives 30 000 ms and a stored time of now plus 30 s, and
     * the 10th and later failures give 60 000 ms. Below 5 it returns 0 and leaves the stored time
     * unchanged.
     */
    private long computeBackoffMillis(int afterNextCounter) {
        if (afterNextCounter >= 10) {
            SeComPrefs.setLongPref(getApplicationContext(), PIN_NEXT_TRY_KEY, System.currentTimeMillis() + 60 * 1000);
            return 60 * 1000;
        }

        if (afterNextCounter >= 5) {
            SeComPrefs.setLongPref(getApplicationContext(), PIN_NEXT_TRY_KEY, System.currentTimeMillis() + 30 * 1000);
            return 30 * 1000;
        }

        return 0;
    }

    /**
     * Shows the remaining lockout as mm:ss in the header, ticking once per second, and restores
     * the plain PIN header when done. It only affects the display; enforcement relies on the
     * stored next-try time checked in the OK handler.
     */
    private void startLockoutCountdown(long millis) {
        CountDownTimer countDownTimer = new CountDownTimer(millis, 1000) {
            long millis_until_finished;

            @Override
            public void onTick(long millis_until_finished) {
                // Whole seconds left; for example 29 500 ms becomes 29 and is shown as 00:29.
                this.millis_until_finished = millis_until_finished / 1000;
                headerView.setText(getString(R.string.tv_txt_passHeader, getString(R.string.tv_txt_pin), formatSeconds((int) this.millis_until_finished)));
            }

            @Override
            public void onFinish() {
                headerView.setText(R.string.tv_txt_pin);
            }
        };

        countDownTimer.start();
    }

    /**
     * A PIN counts as set when validating a null PIN fails; if validation of null succeeds, no PIN
     * is configured.
     */
    public static boolean isPinSet(Context context) {
        return !SeComApplication.validatePin(context, null);
    }


    /**
     * Sets up native crash capture into crash.txt in the crashes directory; mkdirs makes sure the
     * directory exists before the native side opens the file.
     */
    private void initCrashReporter() {
        File crashes = FileLocation.FileType.CRASHES.getDirectory(getApplicationContext());
        crashes.mkdirs();
        if (NDCrash.initializeInProcess(crashes.getAbsolutePath() + "/crash.txt", NDCrashUnwinder.libunwind)
                == NDCrashError.ok) {
            Log.i("Vaultchat NDCrash", "Initialization is successful");
        } else {
            Log.e("Vaultchat NDCrash", "Initialization not successful");
        }
    }


    /**
     * Inflates either the emoji or the numeric layout according to the PIN type preference and
     * caches the views both paths need. The header view exists in both layouts, while passwordView
     * is only assigned for the numeric one.
     */
    private void setupPinViews() {
        if (layoutReady) {
            return;
        }
        if (isEmojiPinType()) {

            // The emoji layout has 8 entry slots (emojiPinIds), 25 keypad buttons
            // (emojiPinViewIds) and 25 matching text labels (alphaEmojiPinIds); shuffleKeypad
            // relies on the last two having equal length.
            setContentView(R.layout.activity_locked_screen_emoji);
            emojiPinCount = 0;
            emojiPinIds = new int[]{
                    R.id.emoji_pin_1,
                    R.id.emoji_pin_2,
                    R.id.emoji_pin_3,
                    R.id.emoji_pin_4,
                    R.id.emoji_pin_5,
                    R.id.emoji_pin_6,
                    R.id.emoji_pin_7,
                    R.id.emoji_pin_8
            };

            emojiPinViewIds = new int[]{

                    R.id.emoji_pin1,

                    R.id.emoji_pin2,

                    R.id.emoji_pin3,

                    R.id.emoji_pin4,

                    R.id.emoji_pin5,

                    R.id.emoji_pin6,

                    R.id.emoji_pin7,

                    R.id.emoji_pin8,

                    R.id.emoji_pin9,

                    R.id.emoji_pin10,

                    R.id.emoji_pin11,

                    R.id.emoji_pin12,

                    R.id.emoji_pin13,

                    R.id.emoji_pin14,

                    R.id.emoji_pin15,

                    R.id.emoji_pin16,

                    R.id.emoji_pin17,

                    R.id.emoji_pin18,

                    R.id.emoji_pin19,

                    R.id.emoji_pin20,

                    R.id.emoji_pin21,

                    R.id.emoji_pin22,

                    R.id.emoji_pin23,

                    R.id.emoji_pin24,

                    R.id.emoji_pin25
            };

            alphaEmojiPinIds = new int[]{

                    R.id.alpha_emoji_pin1,

                    R.id.alpha_emoji_pin2,

                    R.id.alpha_emoji_pin3,

                    R.id.alpha_emoji_pin4,

                    R.id.alpha_emoji_pin5,

                    R.id.alpha_emoji_pin6,

                    R.id.alpha_emoji_pin7,

                    R.id.alpha_emoji_pin8,

                    R.id.alpha_emoji_pin9,

                    R.id.alpha_emoji_pin10,

                    R.id.alpha_emoji_pin11,

                    R.id.alpha_emoji_pin12,

                    R.id.alpha_emoji_pin13,

                    R.id.alpha_emoji_pin14,

                    R.id.alpha_emoji_pin15,

                    R.id.alpha_emoji_pin16,

                    R.id.alpha_emoji_pin17,

                    R.id.alpha_emoji_pin18,

                    R.id.alpha_emoji_pin19,

                    R.id.alpha_emoji_pin20,

                    R.id.alpha_emoji_pin21,

                    R.id.alpha_emoji_pin22,

                    R.id.alpha_emoji_pin23,

                    R.id.alpha_emoji_pin24,

                    R.id.alpha_emoji_pin25
            };

            // The keys must be assigned here because their tags are what the emoji click handler
            // reads; without this call the buttons carry no SmileyKey.
            shuffleKeypad();
            // Pressing and holding the options button shows the text labels of the keys through
            // onTouch.
            findViewById(R.id.btn_lockedscreenopt).setOnTouchListener(this);

        } else {

            setContentView(R.layout.activity_locked_screen);
            passwordView = findViewById(R.id.textViewPassword);
        }
        headerView = findViewById(R.id.textViewHeader);
        layoutReady = true;
    }

    /**
     * PIN type 1 or 2 means emoji entry, and 2 additionally shuffles the keys; any other value
     * uses the numeric keypad.
     */
    private boolean isEmojiPinType() {
        AppLog.debug("pref_lockedscreen_pin_typ_key", String.valueOf(SeComPrefs.getIntRes(getApplicationContext(),
                R.string.pref_lockedscreen_pin_typ_key)));


        return (SeComPrefs.getIntRes(getApplicationContext(), R.string.pref_lockedscreen_pin_typ_key) == 1 ||
                SeComPrefs.getIntRes(getApplicationContext(), R.string.pref_lockedscreen_pin_typ_key) == 2);
    }

    private boolean isShuffledPinType() {
        return (SeComPrefs.getIntRes(getApplicationContext(), R.string.pref_lockedscreen_pin_typ_key) == 2);
    }

    /**
     * Leaving the screen in change or delete mode abandons that flow by finishing. All pending
     * routing data and the inherited savedIntent are dropped in every case, so a later resume does
     * not reuse a stale target.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (pinState != PinState.empty) {
            finish();
        }
        pinState = PinState.empty;
        pendingBundle = null;
        pendingUri = null;
        savedIntent = null;
        pendingChatUserId = 0;
        pendingMucId = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushTokenManager.initialize(getApplicationContext());
        layoutReady = false;
        // layoutReady is reset before anything else so this instance inflates its own layout
        // later.
        refreshScreenMetrics();





        // Check Write permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        // Below Android R the external storage write permission is requested first. Its two
        // negative callbacks send the user to the permissions screen, while onUpdated continues to
        // checkLicense whatever allAreGranted holds.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new BatchListener() {
            @Override
            public void onAdded(String[] permissions) {
                AppLog.debug("Lockedscreen Inspect", "onPermissionDenied");
                // no write permission
                openPermissionsScreen();
            }

            @Override
            public void onRemoved(String[] permissions) {
                AppLog.debug("Lockedscreen Inspect", "onPermissionBlocked");
                // no write permission
                openPermissionsScreen();
            }

            @Override
            public void onUpdated(String[] permissions, boolean allAreGranted) {
                AppLog.debug("Lockedscreen Inspect", "onPermissionGranted");
                checkLicense();
            }
        });

        } else {
            checkLicense();
        }


    }

    /**
     * Opens the permissions screen and closes this one, so the lock flow restarts only when the
     * app is entered again.
     */
    private void openPermissionsScreen() {
        startActivity(new Intent(this.getApplicationContext(), PermissionsActivity.class));
        finish();
    }

    /**
     * Decides the mode from the intent extras, or in unlock mode stores what the intent asks for,
     * then either routes right away or shows the PIN entry. It runs only after migration has
     * finished, through checkLicense.
     */
    private void createLockScreen() {




        SeComApplication.startServices(getApplicationContext());
        Intent intent = getIntent();

        AppLog.debug("Lockedscreen Inspect", "createLockScreen: ");
        pinState = PinState.empty;
        try {
            // getExtras may be null, so the lookup is wrapped and a failure simply keeps the empty
            // state.
            if (intent.getExtras().getBoolean(ENTER_NEW_PIN_ACTION)) {
                pinState = PinState.enterNewPin;
            }
        } catch (Exception e) {
        }
        try {
            // Checked after the new-PIN flag, so if both extras are true the delete mode wins.
            if (intent.getExtras().getBoolean(DELETE_PIN_ACTION)) {
                pinState = PinState.deletePin;
            }
        } catch (Exception e) {
        }
        if (pinState != PinState.empty) {
            setupPinViews();
            switch (pinState) {
                case enterNewPin:
                    if (isPinSet(getApplicationContext())) {
                        headerView.setText(R.string.tv_txt_alte_pin);
                    } else {
                        headerView.setText(R.string.tv_txt_neue_pin);
                    }
                    break;
                case deletePin:
                    // Deleting needs the current PIN; when none is set there is nothing to delete
                    // and the screen closes.
                    if (isPinSet(getApplicationContext())) {
                        headerView.setText(R.string.tv_txt_alte_pin);
                    } else {
                        finish();
                    }
                    break;


                default:
                    break;
            }
        } else {
            // Clears any extras left from an earlier intent before this one is parsed.
            StartActivity.setPendingExtras(null);
            try {
                String uriString = intent.getDataString();
                // A VIEW intent with data is treated as a file or link being opened. A path ending
                // in secomip is read fully as a server list, a path ending in cdbb is kept as a
                // backup file to restore, and anything else may be a premium data link.
                if ((intent.getAction() != null) && (intent.getAction().equals(Intent.ACTION_VIEW)) && uriString != null) {
                    boolean knownFile = false;
                    FileInputStream fin = null;
                    try {
                        String path = Files.getFilePath(this, intent);
                        if(path.endsWith("secomip") ) {
                            knownFile = true;
                            fin = new FileInputStream(path);
                            // The buffer is sized from available() and filled with a single read;
                            // its content becomes the text shown in the server list dialog.
                            byte[] buffer = new byte[fin.available()];
                            fin.read(buffer);
                            pendingIps = new String(buffer);
                            AppLog.debug("secomip", path);
                        }else if(path.endsWith("cdbb")) {
                            knownFile = true;
                            pendingFile = new File(path);

                        }else {
                            AppLog.debug("no known file", path);

                        }
                    } catch (FileNotFoundException fne) {
                        // The dialog is posted to the UI thread because this code can run inside
                        // the migration callback.
                        runOnUiThread(this::showFileNotFoundDialog);


                    } catch (Exception e) {
                        AppLog.error("no secomip", "exception", e);
                    }

                    if(fin!=null) {
                        fin.close();
                    }

                    // premium data link, only when the file was neither an IP list nor a database backup
                    if(!knownFile) {
                        if (SeComApplication.isRegistered(this.getApplicationContext())) {
                            // Only the text after the last premium_data/ is kept, e.g. a link
                            // ending in premium_data/abc gives abc; unregistered installs ignore
                            // such links.
                            if (uriString.lastIndexOf(PREMIUM_DATA_PATH) != -1) {
                                prendingPremiumData = uriString.substring(uriString.lastIndexOf(PREMIUM_DATA_PATH) + PREMIUM_DATA_PATH.length());
                                AppLog.debug("Vaultchat Premium Data", (prendingPremiumData.length() + " " + Decoder.decode(prendingPremiumData).length + " " + prendingPremiumData));
                            }
                        }
                    }
                } else {
                    Uri uri = intent.getData();
                    Bundle bundle = intent.getExtras();
                    String type = intent.getType();

                    // Intents without a MIME type carry either a contact URI or extras. A non-zero
                    // ChatUser or Muc id takes precedence over forwarded content, whose message
                    // type selects the key under which the message text or path is stored.
                    if (type == null) {
                        if (uri != null) {
                            pendingUri = uri;
                        } else if (bundle != null) {
                            if (bundle.getInt("ChatUser") != 0) {
                                pendingChatUserId = bundle.getInt("ChatUser");
                            } else if (bundle.getInt("Muc") != 0) {
                                pendingMucId = bundle.getInt("Muc");
                            } else if (bundle.getInt(getString(R.string.chat_activity_extra_forwarding_message_id)) == EMessagetype.CHAT_MESSAGE_TEXT.getIntentType()) {
                                pendingBundle = new Bundle();
                                pendingBundle.putString("message", bundle.getString("message"));
                            } else if (bundle.getInt(getString(R.string.chat_activity_extra_forwarding_message_id)) == EMessagetype.CHAT_MESSAGE_PIC.getIntentType()) {
                                pendingBundle = new Bundle();
                                pendingBundle.putString("image", bundle.getString("message"));
                            } else if (bundle.getInt(getString(R.string.chat_activity_extra_forwarding_message_id)) == EMessagetype.CHAT_MESSAGE_VID.getIntentType()) {
                                pendingBundle = new Bundle();
                                pendingBundle.putString("video", bundle.getString("message"));
                            } else if (bundle.getInt(getString(R.string.chat_activity_extra_forwarding_message_id)) == EMessagetype.CHAT_MESSAGE_AUD.getIntentType()) {
                                pendingBundle = new Bundle();
                                pendingBundle.putString("audio", bundle.getString("message"));
                            } else if (bundle.getInt(getString(R.string.chat_activity_extra_forwarding_message_id)) == EMessagetype.CHAT_MESSAGE_VCARD.getIntentType()) {
                                pendingBundle = new Bundle();
                                pendingBundle.putString("vcardfile", bundle.getString("message"));
                            } else if (bundle.getInt(getString(R.string.chat_activity_extra_forwarding_message_id)) == EMessagetype.CHAT_MESSAGE_GPS.getIntentType()) {
                                pendingBundle = new Bundle();
                                pendingBundle.putString("gps", bundle.getString("message"));
                            }

                        }
                    } else {
                        // Typed intents: ACTION_SEND is mapped by MIME type to image, video, plain
                        // text, vCard or generic file, and any other action stores a media path. A
                        // null action or type lands in the generic catch, which logs and sends an
                        // error report.
                        try {
                            if (intent.getAction().equals(Intent.ACTION_SEND)) {
                                if (intent.getType().contains("image/")) {
                                    pendingBundle = new Bundle();
                                    pendingBundle.putString("image", Files.getMediaPath(this, intent));
                                } else if (intent.getType().contains("video/")) {
                                    pendingBundle = new Bundle();
                                    pendingBundle.putString("video", Files.getMediaPath(this, intent));
                                } else if (intent.getType().equals("text/plain")) {
                                    pendingBundle = new Bundle();
                                    pendingBundle.putString("message", intent.getStringExtra(Intent.EXTRA_TEXT));
                                } else if (intent.getType().equals("text/x-vcard")) {
                                    pendingBundle = new Bundle();
                                    pendingBundle.putString("vcard", intent.getExtras().get("android.intent.extra.STREAM").toString());
                                } else {
                                    pendingBundle = new Bundle();
                                    pendingBundle.putString("file", Files.getFilePath(this, intent));
                                }
                            } else {
                                pendingBundle = new Bundle();
                                pendingBundle.putString("media", Files.getMediaPath(this, intent));

                            }

                        } catch (FileNotFoundException e) {
                            runOnUiThread(this::showMissingFileDialog);
                        } catch (Exception e) {
                            AppLog.error("Exception", "Exception", e);
                            sendErrorReport(this.getApplicationContext(), "Fehler im IntentFilter", e);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while parsing leaves no pending extras, and unlocking still
                // proceeds.
                StartActivity.setPendingExtras(null);
            }

            // With no PIN configured or the process already unlocked, routing happens immediately
            // and no PIN view is shown.
            if (!isPinSet(getApplicationContext()) || unlocked) {
                routeAfterUnlock();
                return;
            }
            else {
                setupPinViews();

                // Resumes a lockout that is still running from an earlier attempt; for example, a
                // stored time 12 s in the future starts a 12 000 ms countdown.
                long nextTry = SeComPrefs.getLongPrefOr(getApplicationContext(), PIN_NEXT_TRY_KEY, 0);
                if (nextTry > 0 && nextTry - System.currentTimeMillis() > 0) {
                    startLockoutCountdown(nextTry - System.currentTimeMillis());
                }
            }
        }

        // Ensures a layout exists on every path that gets here, including the change and delete
        // modes; when a layout is already set up the call returns at once.
        setupPinViews();
    }

    /**
     * Consumes pending data in priority order: server list, backup file, premium data, then (for
     * registered users without a database error) contact URI, chat id, group chat id, forwarded
     * bundle, saved intent or the start screen. Unregistered users go to login. Branches that open
     * a dialog or start async work return early and come back here from their continuation, with
     * their field already cleared, so the next pass reaches the following case.
     */
    private void routeAfterUnlock() {
        Intent intent = null;
        if (pendingIps != null) {
            String ipsText = pendingIps.replace("\n", "").replace("\r", "");
            // Cleared before the dialog so that both dialog buttons, which call this method again,
            // move past this case.
            pendingIps = null;
            new OptionsDialog(this, getString(R.string.admin_ips_title), getString(R.string.admin_ips_new_message) + " " + ipsText,
                        (dialog, which) -> addNewIpsAndReconnect(ipsText, dialog, which),
                        (dialog, which) -> onNewIpsCancelled(dialog, which))
                        .show();
            return;
        }
        if (pendingFile != null) {
            // Restoring is gated on the premium feature. Without it the file is dropped, and
            // because the later branches are else-if alternatives, this pass only finishes the
            // activity.
            if (requirePremiumFeature(this, R.string.premium_database_restore)) {
                SettingsActivity.askPinAndRestore(this, pendingFile, this::clearPendingFileAndRoute);
                return;
            } else {
                pendingFile = null;
            }
        }
        else if (prendingPremiumData != null) {
            // The callback calls routeAfterUnlock again; the field is cleared after the handler is
            // started.
            new SyvolioPremiumDataHandler().acquirePremium(this, prendingPremiumData, new PremiumDataCallback(this));
            prendingPremiumData = null;
            return;
        }
        else if (SeComApplication.isRegistered(getApplicationContext()) && !SeComApplication.isDbError()) {
            if (pendingUri != null) {
                try {
                    String scheme = pendingUri.getScheme();
                    IChat chat = MainActivityClass.getDatabase(getApplicationContext()).getUserTable().getUserByAndroidId(
                            PhoneNumbers.getContactId(getApplicationContext(), pendingUri
                                    .getSchemeSpecificPart()));
                    // The URI's scheme-specific part is resolved to a contact and then to a chat
                    // user. tel starts a call and returns without finishing this activity, sms and
                    // smsto open the chat, and other schemes show a failure toast.
                    if (chat != null && scheme != null && !scheme.isEmpty()) {
                        int id = chat.getId();
                        switch (scheme) {
                            case "tel":
                                MainBasicActivityClass.startCall(this, id, false, null);
                                return;
                            case "sms":
                            case "smsto":
                                openChatById(id, null);
                                break;
                            default:
                                showLongToast(getString(R.string.activity_start_extern_user_inc_fail));
                        }
                    }

                } catch (Exception e) {
                    AppLog.error("Exception", "Exception ", e);
                    showLongToast(getString(R.string.activity_start_extern_user_inc_fail));
                } finally {
                    pendingUri = null;
                }
            } else if (pendingChatUserId != 0) {
                openChatById(pendingChatUserId, null);
                pendingChatUserId = 0;
            } else if (pendingMucId != 0) {
                openMucChat(pendingMucId, null);
                pendingMucId = 0;
            } else {
                if (pendingBundle != null) {
                    // Forwarded content is handed to the start activity through its static pending
                    // extras, which it reads when it opens.
                    StartActivity.setPendingExtras(pendingBundle);
                    openStartActivity();
                    pendingBundle = null;

                } else {
                    if (savedIntent != null) {
                        startActivity(savedIntent);
                    } else {
                        openStartActivity();

                    }
                }
            }
        }
        else {
            intent = new Intent(this.getApplicationContext(), LoginActivity.class);
        }

        // Only the login path sets intent; every other case has already started its target.
        if (intent != null) {
            startActivity(intent);

        }
        finish();
    }

    /**
     * Blanks the last filled slot and removes its tag so readPinBytes skips it. It then hides the
     * slot after it (the old count), which the click handler had made visible as the next input
     * position. With no filled slots the index is -1, and the exception is swallowed.
     */
    private void removeLastEmojiDigit() {
        try {
            ((ImageView) findViewById(emojiPinIds[emojiPinCount - 1]))
                    .setImageResource(R.drawable.im_pass_empty);
            findViewById(emojiPinIds[emojiPinCount - 1]).setTag(null);
            findViewById(emojiPinIds[--emojiPinCount + 1]).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Handles a tap on an emoji key. The previously filled slot is covered with a placeholder
     * image and the new key's image and tag go into the current slot. The next slot is then
     * revealed and the row scrolls to the end after 100 ms, so the new slot is in view once layout
     * has settled. For the first key the index -1 throws and the cover step is skipped.
     */
    public void onLocked_ScreenButtonClick_Emoji(
            View v) {
        if (!inputEnabled) return;
        Object tag = v.getTag();
        if (tag instanceof SmileyKey) {
            SmileyKey key = (SmileyKey) tag;
            try {
                ((ImageView) findViewById(emojiPinIds[emojiPinCount - 1]))
                        .setImageResource(R.drawable.emo_pass2);
            } catch (Exception e) {
            }
            try {
                ((ImageView) findViewById(emojiPinIds[emojiPinCount])).setImageResource(key.getResId());
                findViewById(emojiPinIds[emojiPinCount]).setTag(key);
                // The count is raised before the lookup, so after the eighth key the index 8
                // throws, is swallowed, and the count still reads 8.
                findViewById(emojiPinIds[++emojiPinCount]).setVisibility(View.VISIBLE);
                findViewById(R.id.center_top_of_screen_scroller).postDelayed(this::scrollToEnd, 100);

            } catch (Exception e) {
            }
        }

    }

    private void showFileNotFoundDialog() {
        new OptionsDialog(this, getString(R.string.message_status_invalid),
                getString(R.string.message_file_not_found), getString(R.string.btn_ok)).show();
    }

    private void showMissingFileDialog() {
        new OptionsDialog(this, getString(R.string.message_status_invalid),
                getString(R.string.message_file_not_found), getString(R.string.btn_ok)).show();
    }

    public static boolean isUnlocked() {
        return unlocked;
    }

    public static void clearUnlocked() {
        unlocked = false;
    }


    /**
     * Runs on a background thread through runInBackground, so the three-second sleep does not
     * block the UI while the result toast is visible.
     */
    private void delayedFinish() {
        try {
            Thread.sleep(3000);
            finish();
        } catch (Exception e) {
            AppLog.error("LockedScreen", "delayedFinish", e);
        }

    }

    private void scrollToEnd() {
        HorizontalScrollView scroller = ((HorizontalScrollView) findViewById(R.id.center_top_of_screen_scroller));

        scroller.fullScroll(scroller.FOCUS_RIGHT);
    }

    /**
     * Used after a change or delete attempt: input stays disabled until the activity closes three
     * seconds later.
     */
    public void lockInputAndFinish() {
        inputEnabled = false;
        runInBackground(this::delayedFinish);
    }

    /**
     * The dialog text is split on semicolons, so a;b becomes two server entries. The server table
     * is rebuilt and the connection restarted before routing continues.
     */
    private void addNewIpsAndReconnect(String ipsText, DialogInterface dialog, int which) {
        MainActivityClass.getDatabase(getApplicationContext()).recreateServerTable(ipsText.split(";"));
        MainActivityClass.getConnectionService(getApplicationContext()).reconnect(getApplicationContext());
        routeAfterUnlock();
    }

    private void onNewIpsCancelled(DialogInterface dialog, int which) {
        routeAfterUnlock();
    }

    private void clearPendingFileAndRoute() {
        pendingFile = null;
        routeAfterUnlock();
    }

    /**
     * In unlock mode, back sends the whole task to the background instead of closing the lock
     * screen, so it stays in front when the app returns; in change or delete mode back closes it
     * normally.
     */
    @Override
    public void onBackPressed() {
        if (pinState == PinState.empty) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs data migration before anything else. The crash reporter and the lock screen are set up
     * only once it finishes, and a failed migration closes the screen.
     */
    private void checkLicense() {
        DataMigrator migrator = new DataMigrator(this, this);
        migrator.migrate(new ErrorListener() {
            @Override
            public void onFinished() {
                initCrashReporter();
                createLockScreen();
            }

            @Override
            public void onError(String errorMessage) {
                finish();
            }
        });
    }

    /**
     * Processes one confirmed PIN entry according to pinState and then always clears the entry.
     * readPinBytes returns null for non-digit input, which leaves the current pin field null so
     * the same step is asked for again.
     */
    public void onLocked_ScreenButtonClick_OK(View v) {
        if (!inputEnabled) return;
        switch (pinState) {
            case enterNewPin:
                // When no PIN is set, pin1 stays null and the first entry goes straight to pin2 as
                // the new PIN; updatePin then receives a null old PIN.
                if (pin1 == null && isPinSet(getApplicationContext())) {
                    /*
                     * Passwort wurde erste male eingegeben. In pin1
                     * speichern
                     */
                    pin1 = readPinBytes();
                    if (pin1 != null) {
                        headerView.setText(R.string.tv_txt_neue_pin);
                    }
                } else {
                    if (pin2 == null) {
                        /*
                         * Passwort wurde zweite mal eingegeben. In pin2
                         * speichern
                         */
                        pin2 = readPinBytes();
                        if (pin2 != null) {
                            headerView
                                    .setText(R.string.tv_txt_neue_pin_wh);
                        }
                    } else if (pin3 == null) {
                        /*
                         * Passwort wurde dritte male eingegeben. In pin3
                         * speichern und das Ergebnis der Änderung am
                         * Bildschirm anzeigen.
                         */
                        pin3 = readPinBytes();
                        boolean valid = SeComApplication
                                .updatePin(getApplicationContext(), pin1,
                                        pin2, pin3);
                        showLongToastTop((valid ?
                                getString(R.string.toaster_txt_changed)
                                : getString(R.string.toaster_txt_invalid_change)));

                        lockInputAndFinish();
                    }
                }
                // Shuffled keypads are re-laid after every step so each entry of the sequence sees
                // a new key order.
                if (isShuffledPinType()) {
                    shuffleKeypad();
                }
                break;
            case deletePin:
                // Deletion verifies the current PIN once and passes null for the new PIN values.
                if (pin1 == null && isPinSet(getApplicationContext())) {
                    pin1 = readPinBytes();
                    boolean valid = SeComApplication.updatePin(
                            getApplicationContext(), pin1, null, null);
                    showLongToastTop(valid ?
                            getString(R.string.toaster_txt_changed)
                            : getString(R.string.toaster_txt_invalid_change));

                    lockInputAndFinish();
                }

                break;
            default:
                // During a lockout the entry is ignored without counting as a failure; it is only
                // cleared below.
                long nextTry = SeComPrefs.getLongPrefOr(getApplicationContext(), PIN_NEXT_TRY_KEY, 0);
                if (nextTry > System.currentTimeMillis()) {
                    break;
                }

                if (SeComApplication.validatePin(getApplicationContext(),
                        readPinBytes())) {
                    // Success resets both the failure counter and the lockout time and marks the
                    // process unlocked for later instances.
                    SeComPrefs.setIntPref(getApplicationContext(), PIN_COUNTER_KEY, 0);
                    SeComPrefs.setLongPref(getApplicationContext(), PIN_NEXT_TRY_KEY, 0);
                    unlocked = true;
                    routeAfterUnlock();
                } else {
                    // The incremented failure count decides the backoff. Below 5 failures the
                    // countdown starts with 0 ms and only restores the header.
                    int counter = SeComPrefs.nextPrefCounter(getApplicationContext(), PIN_COUNTER_KEY);
                    long lockoutMillis = computeBackoffMillis(counter);
                    startLockoutCountdown(lockoutMillis);
                    showShortToastTop(getString(R.string.toaster_txt_invalid_pin));
                }
                break;
        }

        // Emptying repeats removeLastEmojiDigit, which lowers emojiPinCount by one per call until
        // it reaches 0.
        if (isEmojiPinType()) {
            while (emojiPinCount > 0) {
                removeLastEmojiDigit();
            }

        } else {
            /* Textanzeige für PIN leer machen */
            passwordView.setText("");
        }
    }

    /**
     * Numeric keypad handler: each digit is appended through the combiner string resource using
     * the current text and the digit. The delete key removes the last emoji slot or the last
     * character, depending on the PIN type.
     */
    public void onLocked_ScreenButtonClick(View v) {
        if (!inputEnabled) return;
        switch (v.getId()) {
            case R.id.btn_lockedscreen0:
                passwordView.setText(getString(R.string.tv_password_combiner, passwordView.getText(), 0));
                break;
            case R.id.btn_lockedscreen1:
                passwordView.setText(getString(R.string.tv_password_combiner, passwordView.getText(), 1));
                break;
            case R.id.btn_lockedscreen2:
                passwordView.setText(getString(R.string.tv_password_combiner, passwordView.getText(), 2));
                break;
            case R.id.btn_lockedscreen3:
                passwordView.setText(getString(R.string.tv_password_combiner, passwordView.getText(), 3));
                break;
            case R.id.btn_lockedscreen4:
                passwordView.setText(getString(R.string.tv_password_combiner, passwordView.getText(), 4));
                break;
            case R.id.btn_lockedscreen5:
                passwordView.setText(getString(R.string.tv_password_combiner, passwordView.getText(), 5));
                break;
            case R.id.btn_lockedscreen6:
                passwordView.setText(getString(R.string.tv_password_combiner, passwordView.getText(), 6));
                break;
            case R.id.btn_lockedscreen7:
                passwordView.setText(getString(R.string.tv_password_combiner, passwordView.getText(), 7));
                break;
            case R.id.btn_lockedscreen8:
                passwordView.setText(getString(R.string.tv_password_combiner, passwordView.getText(), 8));
                break;
            case R.id.btn_lockedscreen9:
                passwordView.setText(getString(R.string.tv_password_combiner, passwordView.getText(), 9));
                break;
            case R.id.btn_lockedscreendel:
                if (isEmojiPinType()) {
                    removeLastEmojiDigit();
                } else {
                    String s = passwordView.getText().toString();
                    // An empty entry is left unchanged, so delete on nothing does nothing.
                    if (s.length() > 0) {
                        try {
                            s = s.substring(0, s.length() - 1);
                        } catch (IndexOutOfBoundsException e) {
                            AppLog.error("onLocked_ScreenButtonClick", "IndexOutOfBoundsException", e);
                            s = "";
                        }
                        passwordView.setText(s);
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Builds the bytes compared against the stored PIN. Emoji entries concatenate the display text
     * of each tagged slot in slot order and encode it with the platform default charset. Numeric
     * entries map each digit character to its numeric value rather than its character code, e.g.
     * "407" gives {4, 0, 7}.
     */
    private byte[] readPinBytes() {
        if (isEmojiPinType()) {
            StringBuilder sb = new StringBuilder();
            for (int tid : emojiPinIds) {
                if (findViewById(tid).getTag() instanceof SmileyKey) {
                    sb.append(((SmileyKey) findViewById(tid).getTag()).getDisplay());
                }
            }
            return sb.toString().getBytes();
        } else {
            char[] cArray = passwordView.getText().toString()
                    .toCharArray();
            byte[] bPassword = null;
            try {
                bPassword = new byte[cArray.length];
                for (int i = 0; i < cArray.length; i++) {
                    switch (cArray[i]) {
                        case '0':
                            bPassword[i] = 0;
                            break;
                        case '1':
                            bPassword[i] = 1;
                            break;
                        case '2':
                            bPassword[i] = 2;
                            break;
                        case '3':
                            bPassword[i] = 3;
                            break;
                        case '4':
                            bPassword[i] = 4;
                            break;
                        case '5':
                            bPassword[i] = 5;
                            break;
                        case '6':
                            bPassword[i] = 6;
                            break;
                        case '7':
                            bPassword[i] = 7;
                            break;
                        case '8':
                            bPassword[i] = 8;
                            break;
                        case '9':
                            bPassword[i] = 9;
                            break;
                        // Any non-digit character aborts the conversion through the catch below,
                        // which returns null; an empty entry gives an empty array.
                        default:
                            throw new NullPointerException();
                    }
                }
            } catch (Exception e) {
                bPassword = null;
                AppLog.error("LockedScreen", "pinToByte", e);
            }
            return bPassword;
        }
    }

    /**
     * Splits whole seconds into minutes and seconds, e.g. 125 becomes 02:05.
     */
    private String formatSeconds(int seconds) {
        int minutes = seconds / 60;
        seconds = seconds % 60;

        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Assigns a SmileyKey to each of the 25 buttons and sets its image, tag and text label. Type 2
     * shuffles the index order, while other emoji types place keys in enum order. The modulo wraps
     * indices when there are fewer enum values than buttons.
     */
    private void shuffleKeypad() {
        ArrayList<Integer> shuffle;
        if (inputEnabled) {
            shuffle = new ArrayList<Integer>();
            for (int i = 0; i < emojiPinViewIds.length; i++) {
                shuffle.add(i);
            }
            if(isShuffledPinType()) {
                Collections.shuffle(shuffle);
            }
            for (int i = 0; i < shuffle.size(); i++) {
                SmileyKey key = SmileyKey.values()[shuffle.get(i) % SmileyKey.values().length];
                ((ImageButton) findViewById(emojiPinViewIds[i])).setImageResource(key.getResId());
                findViewById(emojiPinViewIds[i]).setTag(key);
                ((TextView) findViewById(alphaEmojiPinIds[i])).setText(key.getLabel());
            }
        }
    }

    /**
     * While the options button is pressed, the grid of key labels is shown, and it is hidden again
     * on release. Returning false lets the button's normal touch handling continue.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            findViewById(R.id.smiley_keyboard_smileys_grid_alpha).setVisibility(View.VISIBLE);
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            findViewById(R.id.smiley_keyboard_smileys_grid_alpha).setVisibility(View.INVISIBLE);
        }
        return false;
    }

    /**
     * Static nested callback holding the activity, so premium acquisition resumes routing on that
     * instance once the handler calls execute.
     */
    private static class PremiumDataCallback implements SyvolioPremiumDataHandler.Callback {
        private final LockedScreen activity;


        PremiumDataCallback(LockedScreen activity) {
            this.activity = activity;
        }

        @Override
        public void execute() {
            activity.routeAfterUnlock();
        }
    }
}
