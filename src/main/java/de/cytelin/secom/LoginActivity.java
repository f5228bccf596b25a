/*
 * Runs phone-number registration on the login screen. validateAndProceed normalizes the typed
 * country code and number, and a confirmation dialog then calls startRegistration, which starts
 * UserRegisterTask on a parallel background thread. The task reports its steps as phase tokens or
 * as error text through publishProgress, which onProgressUpdate turns into UI changes. It then
 * blocks on a lock until submitVerifyCode hands it the code, typed by the user or taken from an
 * SMS through matches, or until onDestroy aborts it. registrationPhase decides what each validate
 * call does, and the static text fields carry server replies into the task. onResume instead shows
 * a database-error dialog, or goes straight to the start screen when a user is already registered.
 */
package de.cytelin.secom;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.syvolio.R;
import de.syvolio.callback.BatchListener;
import de.syvolio.callback.ListenerDispatch;
import de.syvolio.callback.StringMatcher;
import de.syvolio.misc.OptionsDialog;
import de.syvolio.phone.PhoneNumberFormatter;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.basics.ParallelAsyncTask;
import de.cytelin.secom.basics.PhoneNumbers;
import de.cytelin.secom.basics.QrCodeHandler;
import de.cytelin.secom.basics.SecomHelpers;
import de.cytelin.secom.basics.SmsListenerReceiver;
import de.cytelin.secom.database.DatabaseBackup;
import de.cytelin.secom.wrapper.cp2psl.IRegistrationAction;
import de.cytelin.secom.wrapper.cp2psl.RegistrationRegistrationConnection;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidBuildCertDataStorage;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidRegistrationAction;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.text.MessageFormat;
import java.util.Locale;

/**
 @brief Activity for the login.
 */
public class LoginActivity extends MainActivityClass implements StringMatcher, View.OnClickListener,
        TextView.OnEditorActionListener, IRegistrationAction {
    /** Error text shown when the registration request fails. */
    public static String serverErrorText = "";
    /**
     * Set through setRegServerText. After sendChallenge, doInBackground counts the code as
     * accepted only when this equals exactly "1". onCreate resets it to null.
     */
    public static String regServerText = "";
    /** Request code for QR scanner. */
    public static int scannerRequestCode2 = 38;

    /** Debug mode is not active */
    public static boolean isDebugMode(){return false;}

    /**
     * Progress tokens passed through publishProgress. onProgressUpdate maps each token to a UI
     * state and shows any other string as an error message.
     */
    private static final String PHASE_0 = "Phase0",
            PHASE_1 = "Phase1",
            PHASE_2 = "Phase2",
            PHASE_3 = "Phase3",
            PHASE_4 = "Phase4";
    // UI references.
    private EditText phoneNumberInput;
    /**
     * Static so that the static setCountryCode can write to it; it holds the view found by the
     * most recent onCreate.
     */
    private static EditText countryCodeInput;
    private TextView countryNameText;
    private EditText verifyCodeInput;
    private RelativeLayout verifyCodeLayout;
    private RelativeLayout signinLayout;
    private TextView signinText;
    /**
     * Non-null from startRegistration until onPostExecute or onCancelled clears it;
     * validateAndProceed calls submitVerifyCode on it in phase 1.
     */
    private UserRegisterTask mRegisterTask = null;
    private Animation fadeAnimation = null;
    private TextView settingsChangerView = null;
    /**
     * fullPhoneNumber is the normalized number built in phase 0 and checked to be 16 characters.
     * It is sent to the server as name and identity bytes and saved as the registered user on
     * success.
     */
    private String fullPhoneNumber,
            verifyCode;
    private ImageView loadImage0,
        loadImage1,
        loadImage2,
        loadImage3,
        finishImage,
        errorImage;
    private TextView bubbleText;
    private ImageView loadAnimImage;
    /**
     * Created inside the permission callback of registerSmsReceiver and reset to null by
     * unregisterSmsReceiver.
     */
    SmsListenerReceiver smsReceiver;
    /**
     * True while the registration task runs, until onPostExecute or the SMS countdown ends.
     * Meanwhile back moves the task to the background instead of finishing, and onPause does not
     * finish.
     */
    private boolean keepInBackground = false;
    /**
     * Set by the PHASE_0 failure state and cleared on every validateAndProceed call; when set and
     * the task is idle, onPause finishes the activity.
     */
    private boolean finishOnPause = false;
    /**
     * 0 while the number is being entered, 1 once the task is started and waits for the code, 2
     * after the code was submitted; in phase 2, validateAndProceed does nothing.
     */
    private int registrationPhase = 0;

    /**
     Creates a shortcut to the app on the launcher.
     */
    private void createShortcut(){
        // The shortcut opens LockedScreen as a main entry rather than this activity.
        Intent intent = new Intent(getApplicationContext(), LockedScreen.class);
        intent.setAction(Intent.ACTION_MAIN);
        Intent shortcutintent = new Intent();
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                        SeComResources.isOak(getApplicationContext()) ? R.drawable.android_launchert_icon : 2131230985));
        // Legacy launcher broadcast for installing a shortcut; the "duplicate" extra set to false
        // asks the launcher not to add a second copy.
        shortcutintent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutintent.putExtra("duplicate", false);
        getApplicationContext().sendBroadcast(shortcutintent);
    }

    /**
     Registers the phone number at the registration server, waits for the verification code entered
     by the user and sends it as challenge.
     */
    private static class UserRegisterTask extends ParallelAsyncTask<Void, String, Boolean> {

        /**
         * Guards pendingCode and aborted, which the UI thread writes and the background thread
         * reads.
         */
        final Object lock = new Object();
        private String pendingCode;
        private boolean aborted;

        /**
         * Weak so the task does not keep a destroyed activity alive; every callback returns early
         * once it is gone.
         */
        private final WeakReference<LoginActivity> activityRef;
        RegistrationRegistrationConnection registrationConnection;

        UserRegisterTask(LoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            // The connection gets an AndroidRegistrationAction built from the activity, which
            // implements IRegistrationAction and so receives setRegServerText.
            registrationConnection = new RegistrationRegistrationConnection(new AndroidRegistrationAction(activity));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final LoginActivity activity = activityRef.get();
            if (activity == null) return false;
            // Set before any network work so that back presses and pauses during registration do
            // not finish the activity.
            activity.keepInBackground = true;
            try {
                publishProgress(PHASE_1);
                // The hash of the device's telephony IDs is passed to startReg as its certificate
                // hash argument.
                final byte[] certHash = SecomHelpers.hashTelephonyIds(
                    (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE),
                    activity.getApplicationContext());
                publishProgress(PHASE_2);
                // startReg receives the full number as a string and as bytes, the hash, a
                // certificate storage for the app context, and the app version name as bytes.
                boolean success = this.registrationConnection.startReg(activity.fullPhoneNumber,
                    activity.fullPhoneNumber.getBytes(), certHash,
                    new AndroidBuildCertDataStorage(activity.getApplicationContext()),
                    activity.getApplicationContext().getPackageManager()
                        .getPackageInfo(activity.getApplicationContext().getPackageName(), 0).versionName
                        .getBytes());

                // A server-supplied error text takes priority; with none, the generic
                // send-registration error is shown through the default progress branch.
                if (!success) {
                    if (LoginActivity.serverErrorText != null && !LoginActivity.serverErrorText.isEmpty())
                        publishProgress(LoginActivity.serverErrorText);
                    else {
                        publishProgress(activity.getString(R.string.activity_login_error_send_reg));
                    }
                    return false;
                }
                publishProgress(PHASE_3);
            } catch (Exception e) {
                // Any exception, such as one from getPackageInfo or from the connection, is
                // reported with the same generic error.
                e.printStackTrace();
                publishProgress(activity.getString(R.string.activity_login_error_send_reg));
                return false;
            }

            // Registered before the wait so that an incoming SMS can fill in the code through
            // matches and submit it.
            activity.registerSmsReceiver();

            try {
                synchronized (this.lock) {
                    // The background thread blocks here until submitVerifyCode has set pendingCode
                    // on the same lock, and only then reads pendingCode; an interrupt or an abort
                    // ends the registration with false.
                    while (pendingCode == null && !aborted) this.lock.wait();
                    // Set by abortWaiting from onDestroy; the receiver is removed here because the
                    // normal unregister call after the wait is skipped.
                    if (aborted) {
                        activity.unregisterSmsReceiver();
                        return false;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }

            // After the code arrives the SMS receiver is no longer needed; PHASE_4 then locks the
            // code field.
            activity.unregisterSmsReceiver();
            publishProgress(PHASE_4);

            // A failed challenge returns false without its own message; the PHASE_0 state shown by
            // onPostExecute is the only feedback.
            if (!this.registrationConnection.sendChallenge(pendingCode.getBytes())) {
                return false;
            }


            // "1" is the only accepted reply. Any other value, including null, shows the
            // invalid-code message and logs the raw reply.
            if (regServerText != null && regServerText.equals("1")) {
                publishProgress(activity.getString(R.string.activity_login_success));
                return true;
            } else {
                AppLog.debug("regServerText", regServerText);
                publishProgress(activity.getString(R.string.acticity_login_error_invalid_verifycode));
                return false;
            }
        }

        @Override
        @SuppressLint("WrongThread")
        protected void onPostExecute(final Boolean success) {
            final LoginActivity activity = activityRef.get();
            if (activity == null) return;
            // Clearing the task and keepInBackground lets back and pause behave normally again.
            activity.mRegisterTask = null;
            activity.keepInBackground = false;
            // On success the steps run in order: shortcut, saved user, reset key lists, restarted
            // services, then the finishing task that opens the start screen. On failure the form
            // returns to PHASE_0.
            if (success) {
                // create a launcher shortcut
                activity.createShortcut();
                SeComPrefs.saveRegisteredUser(activity.getApplicationContext(), activity.fullPhoneNumber);
                SeComApplication.resetKeyLists();
                restartServicesDefault(activity.getApplicationContext());
                new RegistrationCompletedAsyncTask(activity).execute();
            } else publishProgress(PHASE_0);
        }

        /**
         Timer that is started when phase 3 is reached. Displays the remaining time to wait for the
         verification SMS.
         */
        public class MyCount extends CountDownTimer {

            private final WeakReference<LoginActivity> activityRef;

            /**
             * Started in PHASE_3 for five minutes with one-second ticks; each tick rewrites the
             * bubble text.
             */
            public MyCount(LoginActivity context, long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
                activityRef = new WeakReference<>(context);
            }

            @Override
            public void onFinish() {
                // When the wait runs out, keepInBackground is also cleared, so back and pause act
                // normally even though the task still waits for a code.
                final LoginActivity activity = activityRef.get();
                if (activity == null) return;
                activity.bubbleText.setText(activity.getString(
                        R.string.activity_login_error_wait_sms));
                activity.keepInBackground = false;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into minutes and seconds. For example, 185000 ms gives
                // mins = 185000/1000/60 = 3 and sec = (185000 − 180000)/1000 = 5, shown as 3 and
                // 5.
                long mins = (long) (millisUntilFinished / 1000 / 60);
                long sec = (long) ((millisUntilFinished - mins * 60 * 1000) / 1000);
                LoginActivity activity = activityRef.get();
                if (activity == null) return;
                if (SeComResources.isWhitelabel(activity))
                    activity.bubbleText.setText(activity.getString(R.string.activity_login_phase_3_timer,
                            activity.getString(R.string.activity_login_phase_3_whitelabel), mins, sec));
                else {
                    activity.bubbleText.setText(activity.getString(R.string.activity_login_phase_3_timer,
                            activity.getString(R.string.activity_login_phase_3), mins, sec));
                }
            }
        }
        /**
         * Created in PHASE_3 and cancelled at the start of every later progress update, so any
         * further phase or error stops the countdown.
         */
        MyCount countDownTimer = null;

        @Override
        protected void onProgressUpdate(String... values) {
            // Any update first cancels a running countdown, then selects the UI state from the
            // first value only.
            if (values != null && values.length > 0) {
                // update the UI.
                if (countDownTimer != null) countDownTimer.cancel();
                final LoginActivity activity = activityRef.get();
                if (activity == null) return;
                final String value = values[0];
                switch (value) {
                    // Failure state: the progress images are hidden, the error image and sign-in
                    // area are shown and the phase is reset to 0. Typing into the number field is
                    // restored from the key listener onCreate stored in its tag.
                    case PHASE_0: // failed
                        activity.loadImage0.setVisibility(ImageView.INVISIBLE);
                        activity.loadImage1.setVisibility(ImageView.INVISIBLE);
                        activity.loadImage2.setVisibility(ImageView.INVISIBLE);
                        activity.loadImage3.setVisibility(ImageView.INVISIBLE);
                        activity.loadAnimImage.setVisibility(ImageView.INVISIBLE);
                        activity.verifyCodeLayout.setVisibility(RelativeLayout.INVISIBLE);
                        activity.signinLayout.setVisibility(RelativeLayout.VISIBLE);
                        activity.errorImage.setVisibility(ImageView.VISIBLE);
                        activity.registrationPhase = 0;
                        activity.finishOnPause = true;
                        activity.phoneNumberInput.setKeyListener((KeyListener) activity.phoneNumberInput.getTag());
                        activity.phoneNumberInput.setEnabled(true);
                        break;
                    case PHASE_1: // phase 1
                        // The number field is locked by removing its key listener, and the code
                        // field gets its stored listener back, becoming editable for the first
                        // time.
                        activity.phoneNumberInput.setEnabled(false);
                        activity.phoneNumberInput.setKeyListener(null);
                        activity.verifyCodeInput.setEnabled(true);
                        activity.verifyCodeInput.setKeyListener((KeyListener) activity.verifyCodeInput.getTag());
                        activity.verifyCodeInput.requestFocus();
                        activity.signinLayout.setVisibility(RelativeLayout.INVISIBLE);
                        activity.bubbleText.setText(activity.getString(R.string.activity_login_phase_1));
                        activity.bubbleText.setVisibility(TextView.VISIBLE);
                        activity.loadAnimImage.startAnimation(activity.fadeAnimation);
                        activity.loadAnimImage.setVisibility(ImageView.VISIBLE);
                        activity.loadImage0.startAnimation(activity.fadeAnimation);
                        activity.loadImage0.setVisibility(ImageView.VISIBLE);
                        ((AnimationDrawable) activity.loadAnimImage.getDrawable()).start();
                        break;
                    case PHASE_2: // phase 2
                        activity.bubbleText.setText(activity.getString(R.string.activity_login_phase_2));
                        activity.bubbleText.setVisibility(TextView.VISIBLE);
                        activity.loadImage1.startAnimation(activity.fadeAnimation);
                        activity.loadImage1.setVisibility(ImageView.VISIBLE);
                        break;
                    case PHASE_3: // phase 3
                        try {
                            // Five minutes, 5 * 60 * 1000 = 300000 ms, ticking every 1000 ms. If
                            // creating or starting the timer throws, a static phase-3 text is
                            // shown instead.
                            countDownTimer = new MyCount(activity, 5 * 60 * 1000, 1000);
                            countDownTimer.start();
                        } catch (Exception e) {
                            if (SeComResources.isWhitelabel(activity))
                                activity.bubbleText.setText(activity.getString(R.string.activity_login_phase_3_whitelabel));
                            else {
                                activity.bubbleText.setText(activity.getString(R.string.activity_login_phase_3));
                            }
                        }
                        activity.bubbleText.setVisibility(TextView.VISIBLE);
                        activity.loadImage2.startAnimation(activity.fadeAnimation);
                        activity.loadImage2.setVisibility(ImageView.VISIBLE);
                        // The sign-in button reappears relabeled, so the same button now submits
                        // the verification code.
                        activity.signinLayout.setVisibility(RelativeLayout.VISIBLE);
                        activity.signinText.setText(activity.getString(R.string.activity_login_login));
                        activity.verifyCodeLayout.setVisibility(RelativeLayout.VISIBLE);
                        break;
                    case PHASE_4: // phase 4
                        // The code has been submitted; the code field is locked the same way the
                        // number field was in PHASE_1.
                        activity.verifyCodeInput.setEnabled(false);
                        activity.verifyCodeInput.setKeyListener(null);
                        activity.bubbleText.setText(activity.getString(R.string.activity_login_phase_4));
                        activity.bubbleText.setVisibility(TextView.VISIBLE);
                        activity.loadImage3.startAnimation(activity.fadeAnimation);
                        activity.loadImage3.setVisibility(ImageView.VISIBLE);
                        break;
                    // Any non-token string is treated as a message and rendered as HTML. With a
                    // nonzero connection error code, the code is prefixed through the error format
                    // string, and LinkMovementMethod makes links in the text clickable.
                    default: // in case of error show latest progress
                        activity.bubbleText.setVisibility(TextView.VISIBLE);
                        if (registrationConnection != null && registrationConnection.getErrorCode() != 0) {
                            activity.bubbleText.setText(
                                    activity.getString(R.string.activity_login_error,
                                            registrationConnection.getErrorCode(),
                                            Html.fromHtml(values[0])));
                        } else activity.bubbleText.setText(Html.fromHtml(values[0]));
                        activity.bubbleText.setMovementMethod(LinkMovementMethod.getInstance());

                }
            }
        }

        /**
         * Hands the entered verification code to the background thread waiting for it.
         */

        void submitVerifyCode(String code) {
            // Sets the code and wakes the thread waiting in doInBackground; a call before the wait
            // starts still works, because the wait loop checks pendingCode first.
            synchronized (this.lock) {
                this.pendingCode = code;
                this.lock.notifyAll();
            }
        }

        /**
         * Called from onDestroy so that a background thread waiting for a code returns instead of
         * blocking forever.
         */
        private void abortWaiting() {
            synchronized (this.lock) {
                aborted = true;
                this.lock.notifyAll();
            }
        }

        @Override
        @SuppressLint("WrongThread")
		protected void onCancelled() {
			// Clears the task reference and resets the form to PHASE_0.
			final LoginActivity activity = activityRef.get();
			if (activity == null) return;
            activity.mRegisterTask = null;
            this.publishProgress(PHASE_0);
        }

        /**
         Asynchronous task run after a successful registration: adds the welcome message, shows the
         finish animation and then opens the start screen.
         */
        private static class RegistrationCompletedAsyncTask
                extends ParallelAsyncTask<Void, Void, Void> {
            /**
             * Weak for the same reason as in the outer task; each step checks for a destroyed
             * activity.
             */
            private final WeakReference<LoginActivity> activityRef;

            RegistrationCompletedAsyncTask(LoginActivity loginActivity) {
                activityRef = new WeakReference<>(loginActivity);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Adds the welcome text to the user table, then sleeps three seconds so the finish
                // animation started in onPreExecute plays before the start screen opens.
                try {
                    LoginActivity activity = activityRef.get();
                    if (activity == null) return null;
                    getDatabase(activity.getApplicationContext()).getUserTable()
                            .addTextMessage(1, System.currentTimeMillis(),
                                    activity.getString(R.string.user_syvolio_welcome), 0);
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                // Shows and starts the finish animation on the UI thread before the background
                // work begins; exceptions are only printed.
                try {
                    final LoginActivity activity = activityRef.get();
                    if (activity == null) return ;
                    activity.finishImage.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) activity.finishImage.getDrawable()).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
			protected void onPostExecute(Void aVoid) {
				// Opens the start screen, which also generates the key pair and finishes this
				// activity.
				final LoginActivity activity = activityRef.get();
				if (activity == null) return;
				activity.openStartScreen();
			}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The form is only built when the user is not registered and no database error is pending;
        // otherwise the view fields stay null and onResume handles the screen.
        super.onCreate(savedInstanceState);

        refreshScreenMetrics();
        // Request permission to read the phone number
        String[] PERMISSIONS = {
                Manifest.permission.READ_PHONE_NUMBERS
        };

        // Request code 102; onRequestPermissionsResult fills the number from the SIM if the
        // permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(PERMISSIONS, 102);

        // If the user is already registered or a database error is pending,
        // the login form is not set up.
        if (SeComApplication.isRegistered(getApplicationContext())
                || (SeComApplication.isDbError()
                && SeComPrefs.hasPref(getApplicationContext(), "db_error_key"))) {
            return;
        }

        setContentView(R.layout.activity_login);
        // Set up the login form.
        phoneNumberInput = findViewById(R.id.activity_login_text_phonenumber);
        countryCodeInput = findViewById(R.id.activity_login_text_countrycode);
        loadImage0 = findViewById(R.id.activity_login_image_load_0);
        loadImage1 = findViewById(R.id.activity_login_image_load_1);
        loadImage2 = findViewById(R.id.activity_login_image_load_2);
        loadImage3 = findViewById(R.id.activity_login_image_load_3);
        finishImage = findViewById(R.id.activity_login_image_finish);
        errorImage = findViewById(R.id.activity_login_image_error);
        bubbleText = findViewById(R.id.activity_login_text_bubble);
        loadAnimImage = findViewById(R.id.activity_login_image_load_anim);
        verifyCodeLayout = findViewById(R.id.activity_login_layout_verifycode);
        verifyCodeInput = findViewById(R.id.activity_login_text_verifycode);
        signinLayout = findViewById(R.id.activity_login_signin);
        signinText = findViewById(R.id.activity_login_text_signin);
        settingsChangerView = findViewById(R.id.activity_login_settings_changer);
        if (settingsChangerView != null)
            settingsChangerView.setVisibility(SeComPrefs.isStandardEdition(getApplicationContext()) ?
                    View.VISIBLE : View.GONE);
        countryNameText = findViewById(R.id.activity_login_country_name);
        fadeAnimation = AnimationUtils
                    .loadAnimation(getApplicationContext(), android.R.anim.fade_in);
        // Clears server texts left from an earlier registration attempt, since they are static.
        serverErrorText = null;
        regServerText = null;

        // Set country code from Settings
        String savedCountryCode;
        // Starts with the default country code; a code found in a stored username overrides it.
        savedCountryCode = PhoneNumbers.getDefaultCountryCode(getApplicationContext());
        // If user is already registered, extract information about username.
        String username = null;
        // For an existing account, the stored username is converted to a number and its country
        // prefix is taken. The number is prefilled without that prefix; "000" is treated the same
        // as an empty code.
        if (SeComApplication.hasRegisteredAccount(getApplicationContext())) {
            ((TextView) findViewById(R.id.activity_login_actionbar_text_name))
                    .setText(getString(R.string.title_activity_login2));
            if (SeComPrefs.hasPrefRes(getApplicationContext(), R.string.pref_username_key)) {
                // get username
                username = SeComPrefs.getUsername(getApplicationContext());
                username = PhoneNumberFormatter.usernameToNumber(username);
                // Remove country code from username.
                String countryCode = PhoneNumbers.getCountryPrefix(getApplicationContext(), username);
                if (!countryCode.isEmpty()
                        && !countryCode.equals("000"))
                    savedCountryCode = countryCode;
                if (!savedCountryCode.isEmpty()
                        && !savedCountryCode.equals("000"))
                    username = PhoneNumbers.stripCountryCode(getApplicationContext(), username);
            }
        }
        try {
            // Remove country code from phone number.
            if (username == null) {
                String code = PhoneNumbers.getCountryPrefix(getApplicationContext(), username);
                if (!savedCountryCode.isEmpty()
                        && !savedCountryCode.equals("000")
                        && code.equals(savedCountryCode))
                    PhoneNumbers.stripCountryCode(getApplicationContext(), username);
            }
        } catch (SecurityException e) {
            AppLog.error("LoginActivity || onCreate", e.getMessage());
        }

        // the number of the registered account, without its country code
        if (username != null) phoneNumberInput.setText(username);
        // set default phone number hint
        phoneNumberInput.setHint(getString(R.string.for_example)+" 15012345678");


        // Set focus to the phone number.
        phoneNumberInput.requestFocus();

        // Falls back to the standard country code string when no usable code was found.
        if (savedCountryCode != null && !savedCountryCode.isEmpty()
                && !savedCountryCode.equals("000"))
            countryCodeInput.setText(savedCountryCode);
        else countryCodeInput.setText(getString(R.string.country_code_standard));

        // Shows the country name for the initial code; the watcher below repeats this after every
        // edit.
        checkCountryCode();

        countryCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCountryCode();
            }
        });

        // The key listeners are stored in the view tags so onProgressUpdate can disable typing by
        // setting null and restore it later. The code field starts locked until PHASE_1.
        verifyCodeInput.setOnEditorActionListener(this);
        verifyCodeInput.setEnabled(false);
        verifyCodeInput.setTag(verifyCodeInput.getKeyListener());
        verifyCodeInput.setKeyListener(null);
        phoneNumberInput.setOnEditorActionListener(this);
        phoneNumberInput.setTag(phoneNumberInput.getKeyListener());
        // Opens CountryListActivity with request code 104.
        findViewById(R.id.activity_login_country_chooser_button).setOnClickListener(this);
    }

    /**
     Checks if the entered country code is correct.
     */
    private boolean checkCountryCode(){
        // Returns false and shows a message for an empty code or an UnknownHostException from the
        // country lookup. Any other exception also returns false, without changing the text.
        try {
            if (countryCodeInput.getText().toString().isEmpty()) {
                countryNameText.setText(R.string.activity_login_countrycode_empty);
                return false;
            } else
                countryNameText.setText(CountryListActivity.getCountryName(
                        getApplicationContext(), countryCodeInput.getText().toString()));
        } catch (UnknownHostException e) {
            countryNameText.setText(R.string.activity_login_countrycode_unknown);
            return false;
        } catch (Exception e){e.printStackTrace();return false;}
        return true;
    }

    /**
     Method called when a country code needs to be set.
     */
    public static void setCountryCode(String code){
        // Static entry point; it writes to the most recently created country field, and an
        // exception such as a null field before onCreate is only printed.
        try {
            countryCodeInput.setText(code);
            countryCodeInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openStartScreen(){
        // The key pair is generated before StartActivity is launched, and this activity is
        // finished so back does not return to it.
        SeComApplication.generateKeyPair(getApplicationContext());
        startActivity(new Intent(LoginActivity.this,
                StartActivity.class));
        finish();
    }

    /**
     Attempts to sign in or register the account specified by the login form. If there are form errors, the errors are
     presented and no actual login attempt is made.
     */

    public void attemptLogin(View v) {
        validateAndProceed();
    }

    /**
     * Each call clears finishOnPause and earlier field errors, then checks the country code. Phase
     * 0 builds and checks fullPhoneNumber and asks for confirmation; phase 1 cleans up and submits
     * the code.
     */
    public void validateAndProceed(){
        finishOnPause = false;
        // Reset errors.
        phoneNumberInput.setError(null);
        verifyCodeInput.setError(null);
        countryCodeInput.setError(null);
        // Check country code
        if (!checkCountryCode()) {
            countryCodeInput.setError(getString(R.string.activity_login_countrycode_empty));
            countryCodeInput.requestFocus();
            return;
        }

        // Check Login phase and validity
        boolean cancel = false;
        View error;
        if (registrationPhase == 0) {
            error = null;
            String countryCode;
            try {
                // Parsing drops leading zeros, so "0049" becomes "49". Non-numeric input becomes
                // null and is replaced by 49 below, as is "0".
                countryCode = String.valueOf(
                        Integer.parseInt(countryCodeInput.getText().toString()));
            } catch (Exception e) {
                e.printStackTrace();
                countryCode = null;
            }
            try {
                if (countryCode == null || countryCode.isEmpty() || countryCode.equals("0"))
                    countryCode = "49";
                // Non-digits are stripped and the rest is parsed as a long, which drops leading
                // zeros. For code 49 and input "0151 2345678", the digits "01512345678" become
                // 1512345678 and "00491512345678" is normalized. Empty or over-long digit strings
                // make parseLong throw, which shows the field-required error.
                fullPhoneNumber = PhoneNumberFormatter.normalize("00" + countryCode + Long.parseLong(PhoneNumberFormatter.stripNonDigits(phoneNumberInput.getText().toString())), countryCode);
                // The fields are rewritten with the formatted local number and the cleaned code
                // before the length check, so the user sees what was tested.
                phoneNumberInput.setText(PhoneNumberFormatter.formatLocal(fullPhoneNumber, countryCode));
                countryCodeInput.setText(countryCode);
                // Only a normalized number of exactly 16 characters is accepted; any other length
                // shows the invalid-number error.
                if (fullPhoneNumber.length() != 16)
                    throw new InvalidParameterException();
            } catch (InvalidParameterException e) {
                phoneNumberInput.setError(getString(R.string.activity_login_error_invalid_phonenumber));
                error = phoneNumberInput;
                cancel = true;
            } catch (Exception e) {
                phoneNumberInput.setError(getString(R.string.activity_login_error_field_required));
                error = phoneNumberInput;
                cancel = true;
            }

        } else if (registrationPhase == 1) { //check verify code
            // All whitespace is removed. Text starting with the fixed SMS prefix is cut to its
            // last four characters, and anything other than exactly four characters is rejected.
            verifyCode = verifyCodeInput.getText().toString();
            verifyCode = verifyCode.replaceAll("\\s+",""); //replace Whitespaces
            if (verifyCode.startsWith("Syvolio:")) {
                verifyCode = verifyCode.substring(verifyCode.length() - 4);
            }
            verifyCodeInput.setText(verifyCode);
            error = null;
            if (TextUtils.isEmpty(verifyCode)) {
                verifyCodeInput.setError(getString(R.string.activity_login_error_field_required));
                error = verifyCodeInput;
                cancel = true;
            } else if (verifyCode.length() != 4) {
                verifyCodeInput.setError(getString(R.string.activity_login_error_invalid_password));
                error = verifyCodeInput;
                cancel = true;
            }
        } else {
            // Phase 2, after the code was submitted: further attempts are ignored without any
            // error.
            error = null;
            cancel = true;
        }

        // A single error field gets focus; nothing is sent.
        if (cancel) {// There was an error; don't attempt login and focus the first form field with an error.
            if (error != null) error.requestFocus();
        } else {
			// Hide the settings changer and continue with the current registration phase.
			if (settingsChangerView != null)
				settingsChangerView.setVisibility(View.GONE);
			final LoginActivity that = this;
            // Asks the user to confirm the internationally formatted number; the given listener
            // calls startRegistration, which launches the task and moves to phase 1.
            if (registrationPhase == 0) {
                OptionsDialog dialog = new OptionsDialog(this,
						getString(SeComApplication
								.hasRegisteredAccount(getApplicationContext()) ? R.string.title_activity_login2
								: R.string.title_activity_login),
						MessageFormat
                        .format(getString(R.string.activity_login_popup_text),
                                PhoneNumberFormatter.formatInternational(fullPhoneNumber)),
						getString(R.string.btn_edit), getString(R.string.continuee), null,
						(dialogInterface, i) -> that.startRegistration(dialogInterface, i));
                dialog.show();
            } else if (registrationPhase == 1) {
                // The code is upper-cased in the default locale, shown, handed to the waiting
                // task, and the phase becomes 2 so repeated presses are ignored.
                verifyCode = verifyCode.toUpperCase(Locale.getDefault());
                verifyCodeInput.setText(verifyCode);
                mRegisterTask.submitVerifyCode(verifyCode);
                registrationPhase = 2;
            }
        }
    }

    /**
     Method called when the user clicks the 'change settings' button; opens the scanner.
     */

	public void changeSettings(View view) {
		// Opens the scanner; onActivityResult matches its result by scannerRequestCode2.
		startActivityForResult(new Intent(this, ScannerActivity.class),
				scannerRequestCode2);
	}

    /**
     Called when a started activity returns a result; handles the result of the scanner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The soft keyboard is requested for the country field on every returned result, not just
        // the scanner's.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(countryCodeInput, InputMethodManager.SHOW_IMPLICIT);
        // If QR scanner was called
        if (requestCode == scannerRequestCode2 && resultCode == Activity.RESULT_OK) {
            // result from scanner
            String digits = intent.getStringExtra("result");
            QrCodeHandler qrCodeHandler = new QrCodeHandler(LoginActivity.this);
            // The scanned text is passed to QrCodeHandler.handleIpConfig only when the scanner
            // returned RESULT_OK.
            qrCodeHandler.handleIpConfig(digits);
        }
    }

    /**
     Method inherited from implements View.OnClickListener. Handles the country chooser button,
     which launches the CountryListActivity.
     */
    @Override
    public void onClick(View view) {
        // Request code 104; no branch in onActivityResult handles it.
        Intent intent = new Intent(this, CountryListActivity.class);
        startActivityForResult(intent, 104);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // The login action or IME_NULL (the enter key) is consumed. IME_ACTION_DONE also proceeds
        // but returns false, so the framework's default done handling still runs.
        if (i == R.id.login || i== EditorInfo.IME_NULL) {
            validateAndProceed();
            return true;
        } else if (i == EditorInfo.IME_ACTION_DONE)
            validateAndProceed();
        return false;
    }

    @Override
    public void onBackPressed() {
        // During registration, back only sends the task to the background so the running
        // registration is not lost.
        if (keepInBackground)
            moveTaskToBack(true);
        else
            super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishes after a failed attempt once the user leaves the screen, but never while the
        // task keeps the activity in the background.
        if (!keepInBackground && finishOnPause)
            finish();
    }

    /**
     Called when a permission request is answered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read; a grant fills the number field from the SIM.
        if (grantResults.length == 0)
            return;
        switch (grantResults[0]) {
            case PackageManager.PERMISSION_GRANTED:
                fillPhoneNumberFromSim();
                break;
            default:
                break;
        }

    }

    private void fillPhoneNumberFromSim() {
        // The permission is checked again, since this runs for any request code. Any exception
        // from the telephony lookup or formatting is swallowed and leaves the field unchanged.
        if (ContextCompat.checkSelfPermission(LoginActivity.this,
                Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED)
            return;
        String telephoneNumber;
        try {
            TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            telephoneNumber = tMgr.getLine1Number();
            String isoCountryCode = tMgr.getSimCountryIso();

            // Remove country code
            telephoneNumber = PhoneNumberFormatter.formatLocal(telephoneNumber, isoCountryCode);
            phoneNumberInput.setText(telephoneNumber);
        }catch (Exception e){}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notifications are cleared each time the screen returns, asynchronously.
        NotificationHelper.clearNotificationsAsync(getApplicationContext());
        // A pending database error shows a three-way dialog: delete, cancel, or restore. The
        // restore choice is only offered, and the backup date only appended to the message, when
        // an automatic backup file exists.
        if (SeComApplication.isDbError()
                && SeComPrefs.hasPref(getApplicationContext(), "db_error_key")) {
            // The activity stays visible behind the database dialog: one made invisible in
            // onResume without finishing is stopped with an IllegalStateException (Android 6+).
            final LoginActivity that = this;
            final File dbFile = DatabaseBackup.getLatestAutoBackupFile(getApplicationContext());
            AppLog.debug("dbFile end", (dbFile != null) ? dbFile.getAbsolutePath() : "null");
            OptionsDialog dialog = new OptionsDialog(this,
					getString(R.string.dialog_irreparable_database_error_header),
					getString(R.string.dialog_irreparable_database_error_message)
							+ (dbFile == null ? ""
                            : " " + MessageFormat.format(
                            getString(R.string.dialog_irreparable_database_error_message_restore),
                            DatabaseBackup.getAutoBackupFileDate(dbFile)))
							+ '.', getString(R.string.delete),
                    getString(R.string.abord), getString(R.string.database_restore),
					(d, w) -> that.deleteDatabasesAndRetry(d, w),
					(d, w) -> that.clearDbErrorAndFinish(d, w),
                    dbFile == null ? null : (d, w) -> that.restoreDatabaseAndRetry(dbFile, d, w));
            dialog.show();
        } else if (SeComApplication.isRegistered(getApplicationContext()))
            openStartScreen();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Makes the activity visible again on each start, matching the onResume rule that it must
        // stay visible behind the dialog.
        setVisible(true);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the SMS receiver and releases a background thread still waiting for a code.
        unregisterSmsReceiver();
        if (mRegisterTask != null) mRegisterTask.abortWaiting();
        super.onDestroy();
    }

    private void deleteDatabasesAndRetry(DialogInterface dialogInterface, int which) {
        // Both database files are deleted, ignoring failures. The error flag is cleared and the
        // start screen opened only if the services start; otherwise the dialog closes and the
        // activity remains.
        try {
            final File db = getApplicationContext().getDatabasePath("de.cytelin.secom.db");
            if (db.exists()) db.delete();
        } catch (Exception ignored) {
        }
        try {
            final File queue = getApplicationContext().getDatabasePath("de.cytelin.secom.queue");
            if (queue.exists()) queue.delete();
        } catch (Exception ignored) {
        }
        if (SeComApplication.startServices(getApplicationContext())) {
            SeComPrefs.removePref(getApplicationContext(), "db_error_key");
            openStartScreen();
        }
    }

    private void clearDbErrorAndFinish(DialogInterface dialogInterface, int which) {
        // Clears the error flag and finishes, so the dialog is not shown again on the next start.
        SeComPrefs.removePref(getApplicationContext(), "db_error_key");
        finish();
    }

    private void restoreDatabaseAndRetry(File dbFile, DialogInterface dialogInterface, int which) {
        // Both database files are removed before restoring from the backup. If the restore or the
        // service start fails, the activity finishes with db_error_key still set.
        try {
            final File queue = getApplicationContext().getDatabasePath("de.cytelin.secom.queue");
            if (queue.exists()) queue.delete();
        } catch (Exception ignored) {
        }
        try {
            final File db = getApplicationContext().getDatabasePath("de.cytelin.secom.db");
            if (db.exists()) db.delete();
        } catch (Exception ex) {
        }
        if (restoreDatabase(getApplicationContext(), dbFile)
                && SeComApplication.startServices(getApplicationContext())) {
            SeComPrefs.removePref(getApplicationContext(), "db_error_key");
            openStartScreen();
        } else finish();
    }


    /**
     SmsListenerReceiver needs to be registered and unregistered right before and after the sending
     of the verification code in order to receive the code by itself and save it automatically,
     instead of the user having to write it in.
     */
    private void registerSmsReceiver() {
        // On Android M and above the RECEIVE_SMS permission is requested through
        // requestPermission, and the receiver is created and registered for SMS_RECEIVED in the
        // listener's onUpdated callback. Registration errors are logged.
        final LoginActivity that = this;
        // request the permission to receive SMS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(Manifest.permission.RECEIVE_SMS, new BatchListener() {
                @Override
                public void onAdded(String[] strings) {
                    ListenerDispatch.notifyRemoved(this, strings);
                }

                @Override
                public void onRemoved(String[] strings) {
                    ListenerDispatch.notifyAdded(this, strings);
                }

                @Override
                public void onUpdated(String[] permissions, boolean granted) {
                    try {
                        // define the new SMS BroadcastReceiver
                        that.smsReceiver = new SmsListenerReceiver(that);
                        // register it for incoming SMS
                        that.registerReceiver(that.smsReceiver,
                            new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
                    } catch (Exception e) {
                        AppLog.logException("LoginActivity", "registerSMSBroadcastReceiver", e);
                    }
                }
            });
        }
    }

    @Override
    public boolean matches(String id, String string) {
        // Called with SMS text. A 12-character text yields its last four characters; otherwise the
        // part after the first colon is used if it has four characters, so "code:AB12" gives
        // "AB12". validateAndProceed then submits it. A null text or one without a colon throws
        // and returns false.
        try {
            if (string.length() == 12) {
                verifyCodeInput.setText(string.substring(string.length()-4));
                validateAndProceed();
                return true;
            } else if (string.split(":", 2)[1].length() == 4) {
                verifyCodeInput.setText(string.split(":", 2)[1]);
                validateAndProceed();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public void setRegServerText(String token) {
        // Called through IRegistrationAction; the stored reply decides in doInBackground whether
        // the code was accepted.
        regServerText = token;
    }

    private void startRegistration(DialogInterface dialogInterface, int i) {
        // The task is started before the phase becomes 1, so the next validate call treats input
        // as the verification code.
        mRegisterTask = new UserRegisterTask(this);
        mRegisterTask.executeParallel();
        registrationPhase = 1;
    }

    /**
     Unregisters the SmsListenerReceiver.
     */
    private void unregisterSmsReceiver() {
        // The finally block clears the field, so repeated calls, from the abort path, after the
        // wait and from onDestroy, do nothing after the first.
        try {
            // Unregister as SMS received receiver.
            if (smsReceiver != null) unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            AppLog.logException("LoginActivity", "unregisterSMSBroadcastReceiver", e);
        } finally {
            smsReceiver = null;
        }
    }
}
