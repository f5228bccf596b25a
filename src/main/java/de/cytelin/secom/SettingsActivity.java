/*
 * Builds the settings screen from a preference XML resource, then removes, rewires or relabels
 * entries according to build flavor, premium functions and whether the database is open. The
 * activity is its own click listener, change listener and shared-preferences listener, and it
 * dispatches each callback by comparing the preference key against string resources. Long work
 * such as backup, restore, certificate renewal, device-token toggling and account deletion runs in
 * static ParallelAsyncTask subclasses. These hold the activity only through a WeakReference and
 * report the outcome with a toast. Several flows chain dialogs: a password dialog feeds backup or
 * restore, and a name list built from a database cursor feeds a confirmation that returns a
 * blocked or deleted user to normal. The cursor, the PIN-related preferences and the premium entry
 * are captured in onCreate or a click and used again in onResume, later callbacks and onDestroy.
 */
package de.cytelin.secom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import de.syvolio.R;
import de.syvolio.callback.Trigger;
import de.syvolio.database.ChatDatabase;
import de.syvolio.phone.PhoneNumberFormatter;
import de.syvolio.misc.OptionsDialog;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.DeviceTokenManager;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.ParallelAsyncTask;
import de.cytelin.secom.basics.PhoneNumbers;
import de.cytelin.secom.basics.QrCodeHandler;
import de.cytelin.secom.basics.Toaster;
import de.cytelin.secom.billing.BillingHelper;
import de.cytelin.secom.customviews.SignInDialogFragment;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;
import de.cytelin.secom.wrapper.cp2psl.UnregisterRegistrationConnection;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidApplication;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implementing all four listener interfaces lets every preference in the screen route its clicks,
 * value changes, shared-preference writes and the sign-in dialog's result back into this one
 * instance.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener, SignInDialogFragment.SignInListener {

    /**
     * A one-shot request to open the ews section of the start screen on the next onCreate. Because
     * it is static, any code in the process can set it before launching this activity, and
     * onCreate clears it once the section has been opened.
     */
    public static boolean pendingEwsSectionOpen = false;

    /**
     * Assigned both in the constructor and again in onCreate, and passed wherever dialogs and
     * tasks need an Activity from inside lambdas and helper methods.
     */
    private Activity activityInstance;
    /**
     * Cursor over the blocked or deleted users from the most recently opened list. This activity
     * owns it: it is closed when a new list replaces it and in onDestroy. Its current row is what
     * applyUserAccessChange acts on.
     */
    private Cursor cursorUserAccessible = null;
    /**
     * pinBlock, sliderPreference and pinPreferenceDelete are assigned only in onCreate when
     * LOCKSCREENSHOW is available. onResume reads them under the same premium check to show or
     * hide the timeout slider and the delete-PIN entry.
     */
    private PreferenceCategory pinBlock;
    /**
     * Looked up in onCreate, where it may be removed from the screen. Its title and coloured
     * summary are rewritten on every onResume for non-whitelabel builds.
     */
    private Preference preferencePremium;
    private Preference sliderPreference;
    private Preference pinPreferenceDelete;

    public SettingsActivity() {
        this.activityInstance = this;
    }

    /**
     * Receives the password typed into the PIN dialog opened by the backup click, and hands it to
     * a background task so the backup does not block the UI thread.
     */
    private void backUpDatabase(final String backupPassword) {

        BackupDatabaseAsyncTask backupDatabaseAsyncTask = new BackupDatabaseAsyncTask(activityInstance, backupPassword);
        backupDatabaseAsyncTask.executeParallel();
    }

    /**
     * Static and holding only a WeakReference, so a running backup does not keep a finished
     * activity alive. The String result is the backup timestamp returned by
     * backupDatabaseTimestamped, or null when no backup was made or the activity had already gone.
     */
    private static class BackupDatabaseAsyncTask extends ParallelAsyncTask<Void, Void, String> {

        private final WeakReference<Activity> weakActivity;
        private final String backupPassword;
        /**
         * Progress dialog created in onPreExecute only while the activity exists, and dismissed in
         * onPostExecute. It stays null if the activity was already gone at start.
         */
        OptionsDialog optionsDialog = null;

        BackupDatabaseAsyncTask (Activity activity, String backupPassword) {

            this.weakActivity = new WeakReference<>(activity);
            this.backupPassword = backupPassword;
        }

        @Override
        protected String doInBackground(Void... args) {

            Activity activity = weakActivity.get();
            String ret = null;
            // If the activity has been collected, ret stays null. onPostExecute then only
            // dismisses the dialog, because its own activity check fails as well.
            if(null != activity) {
                // Only the application context is passed on, so the backup itself does not depend
                // on the activity instance that started it.
                ret = MainActivityClass.backupDatabaseTimestamped(activity.getApplicationContext(), backupPassword);
            }
            return ret;
        }

        @Override
        protected void onPreExecute() {

            Activity activity = weakActivity.get();
            if(null != activity) {
                optionsDialog = new OptionsDialog(activity, activity.getString(R.string.database_backup), activity.getString(R.string.database_backup_action));
                optionsDialog.show();
                super.onPreExecute();
            }
        }

        @Override
        protected void onPostExecute(String timestamp) {

            // The dialog is dismissed before the activity check, so it closes even when the
            // activity reference has been cleared in the meantime.
            if(null != optionsDialog) {
                optionsDialog.dismiss();
            }
            Activity activity = weakActivity.get();
            if(null != activity) {
                // A non-null timestamp yields the OK text joined to it with ": ", for example "OK:
                // " followed by the timestamp. A null result shows only the platform's "No"
                // string.
                MainBasicActivityClass.showShortToast(activity, (null != timestamp)
                        ? activity.getString(android.R.string.ok) + ": " + timestamp : activity.getString(android.R.string.no));
                super.onPostExecute(timestamp);
            }
        }
    }

    /**
     * which indexes the single name list built in onPreferenceClick, where backup files come first
     * and temp files follow. For example, with 3 backup files and 2 temp files, which = 1 picks
     * files[1], while which = 4 picks tmpFiles[4 - 3] = tmpFiles[1]. The dialog argument is not
     * used.
     */
    private void restoreFromChosenFile(File[] files, File[] tmpFiles, DialogInterface dialog, int which) {

        File f;
        if(which < files.length) {
            f = files[which];
        } else {
            f = tmpFiles[which - files.length];
        }

        // No trigger is passed, so after a restore from this screen only the result toast appears.
        askPinAndRestore(activityInstance, f, null);
    }

    /**
     * Asks for the PIN and restores the database from the given file.
     *
     * @param act        the activity to use for the dialog
     * @param f          the file
     * @param onRestored triggered after the restore, may be null
     */
    public static void askPinAndRestore(Activity act, final File f, final Trigger onRestored) {

        // The lambda receives the text entered in the dialog as the restore password. The restore
        // task starts only when the dialog delivers that value.
        OptionsDialog optionsDialog = new OptionsDialog(act, act.getString(R.string.tv_txt_pin),
                null, pw -> startRestoreDatabase(act, f, onRestored, pw), true);
        optionsDialog.show();
    }

    /**
     * Runs the restore in a ParallelAsyncTask so the database work stays off the UI thread while
     * the progress dialog is shown.
     */
    private static void startRestoreDatabase(Activity act, File f, Trigger onRestored, String password) {

        RestoreDatabaseAsyncTask restoreDatabaseAsyncTask =
                new RestoreDatabaseAsyncTask(act, f, onRestored, password);
        restoreDatabaseAsyncTask.executeParallel();
    }

    /**
     * Same weak-reference pattern as the backup task. The Boolean result is the value of
     * MainActivityClass.restoreDatabase, or false if the activity was gone before the work began.
     */
    private static class RestoreDatabaseAsyncTask extends ParallelAsyncTask<Void, Void, Boolean> {

        private final WeakReference<Activity> weakActivity;
        private OptionsDialog optionsDialog = null;
        private final File file;
        private final Trigger onRestored;
        private final String password;

        RestoreDatabaseAsyncTask (Activity activity, File file, Trigger onRestored, String password) {

            this.weakActivity = new WeakReference<>(activity);
            this.file = file;
            this.password = password;
            this.onRestored = onRestored;
        }

        @Override
        protected Boolean doInBackground(Void... args) {

            Activity activity = weakActivity.get();
            boolean ret = false;
            if(null != activity) {
                // The chosen file and the password typed in askPinAndRestore go straight to the
                // restore routine; a wrong password surfaces only as a false result.
                ret = MainActivityClass.restoreDatabase(activity.getApplicationContext(), file, password);
            }
            return ret;
        }

        @Override
        protected void onPreExecute() {

            Activity activity = weakActivity.get();
            if(null != activity) {
                optionsDialog = new OptionsDialog(activity, activity.getString(R.string.database_restore), activity.getString(R.string.database_restore_action));
                optionsDialog.show();
                super.onPreExecute();
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {

            if(null != optionsDialog) {
                optionsDialog.dismiss();
            }
            // StartActivity.finishStartActivity runs before the activity check, so the start
            // activity is finished even when this activity is already gone and no toast can be
            // shown.
            StartActivity.finishStartActivity();
            Activity activity = weakActivity.get();
            if(null == activity) {
                return;
            }
            MainBasicActivityClass.showShortToast(activity, success ? activity.getString(android.R.string.ok) : activity.getString(android.R.string.no));
            // The optional trigger runs after the toast whether or not the restore succeeded, and
            // only while the activity still exists.
            if (null != onRestored) {
                onRestored.trigger();
            }
            super.onPostExecute(success);
        }
    }


    /**
     * PhoneNumbers.isEnabled runs on a new thread from runInBackground. Its result is posted back
     * with runOnUiThread because the toast in showExchangeCheckResult must be shown on the UI
     * thread. The check is started both by the ews test entry and after submit stores new
     * credentials.
     */
    private void runExchangeCheck(){

        runInBackground(() -> {

            boolean isExchangeWorking =  PhoneNumbers.isEnabled(getApplicationContext());
            runOnUiThread(() -> showExchangeCheckResult(isExchangeWorking));
        });
    }

    /**
     * Long toast, so the result of the connection check stays readable after the background wait.
     */
    private void showExchangeCheckResult(boolean isExchangeWorking) {

        String s = isExchangeWorking ? getString(R.string.exchange_check_okay) : getString(R.string.exchange_check_error);
        Toast.makeText(activityInstance, s, Toast.LENGTH_LONG).show();
    }

    /**
     * Shown from onActivityResult when the picked background image path cannot be opened.
     */
    private void showFileNotFoundDialog() {

        OptionsDialog optionsDialog = new OptionsDialog(this, getString(R.string.message_status_invalid), getString(R.string.message_file_not_found),
                getString(R.string.btn_ok));
        optionsDialog.show();
    }

    /**
     * Positive-button callback of the device-token dialog built in onPreferenceChange; the dialog
     * and index arguments are ignored. The actual switch happens in a background task.
     */
    private static void toggleDeviceToken(PreferenceActivity prefAct, DialogInterface dialogInterface, int which) {

        ToggleDeviceTokenAsyncTask toggleDeviceTokenAsyncTask = new ToggleDeviceTokenAsyncTask(prefAct);
        toggleDeviceTokenAsyncTask.executeParallel();
    }

    /**
     * Flips the device-token state off the UI thread, then syncs the checkbox with whatever state
     * DeviceTokenManager reports afterwards.
     */
    private static class ToggleDeviceTokenAsyncTask extends ParallelAsyncTask<Void, Void, Boolean> {

        private final WeakReference<PreferenceActivity> weakPreferenceActivity;

        ToggleDeviceTokenAsyncTask (PreferenceActivity preferenceActivity) {

            this.weakPreferenceActivity = new WeakReference<>(preferenceActivity);
        }

        @Override
        protected Boolean doInBackground(Void... args) {

            boolean isTokenInUse = false;
            PreferenceActivity preferenceActivity = weakPreferenceActivity.get();
            if(null == preferenceActivity) {
                return false;
            }
            // If a token is in use, it is switched off and the result of that call is ignored, so
            // this path returns true. Otherwise it is switched on, and services are restarted only
            // if enabling succeeded. A false result therefore means the activity was gone or
            // enabling failed.
            if (DeviceTokenManager.isTokenInUse(preferenceActivity.getApplicationContext())) {
                DeviceTokenManager.toggleDeviceToken(preferenceActivity.getApplicationContext(), false);
            } else {
                isTokenInUse = DeviceTokenManager.toggleDeviceToken(preferenceActivity.getApplicationContext(), true);
                if (isTokenInUse) {
                    MainActivityClass.restartServicesDefault(preferenceActivity.getApplicationContext());
                } else {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            PreferenceActivity preferenceActivity = weakPreferenceActivity.get();
            if(null == preferenceActivity) {
                return;
            }
            super.onPostExecute(success);
            // The checkbox is set from the real token state, not from the value the user tapped.
            // This is needed because onPreferenceChange returned false and left the box unchanged.
            if (success) {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preferenceActivity.findPreference(preferenceActivity.getString(R.string.pref_device_token_in_use_key));
                checkBoxPreference.setChecked(DeviceTokenManager.isTokenInUse(preferenceActivity.getApplicationContext()));
            } else {
                MainBasicActivityClass.showToast(preferenceActivity, preferenceActivity.getString(R.string.pref_device_token_change_error));
            }
        }
    }

    /**
     * Cancelling needs no action, because onPreferenceChange already refused the checkbox change.
     */
    private static void onDeviceTokenCancel(DialogInterface dialogInterface, int which) { }

    /**
     * Reads "_id" from the cursor's current row, which confirmUserAction positioned with
     * moveToPosition. The same setUserNormal call restores users from both the blocked list and
     * the deleted list.
     */
    private void applyUserAccessChange(DialogInterface dialogInterface, int which) {

        MainActivityClass.getDatabase(getApplicationContext()).getUserTable()
                .setUserNormal(cursorUserAccessible.getInt(cursorUserAccessible.getColumnIndexOrThrow("_id")));
    }

    private static void onUserDialogCancel(DialogInterface dialogInterface, int which) { }

    /**
     * which is the index tapped in the name list. It matches a cursor row because the names were
     * filled in cursor order. If moveToPosition fails, no confirmation is shown. The title and
     * message are chosen by isBlocked, and the user's name is passed as the MessageFormat
     * argument.
     */
    private void confirmUserAction(boolean isBlocked, DialogInterface dialogInterface, int which) {

        if(cursorUserAccessible.moveToPosition(which)) {
            try {
                OptionsDialog optionsDialog = new OptionsDialog(activityInstance,
                        isBlocked ? getString(R.string.dialog_unblock_user_title) : getString(R.string.dialog_undelete_user_title),
                        MessageFormat.format(isBlocked ? getString(R.string.dialog_unblock_user_message)
                                : getString(R.string.dialog_undelete_user_message),
                                cursorUserAccessible.getString(cursorUserAccessible.getColumnIndexOrThrow("name"))),
                        getString(R.string.btn_ok), getString(R.string.btn_cancel),
                        (dialogInterface1, i) -> applyUserAccessChange(dialogInterface1, i),
                        (dialogInterface1, i) -> onUserDialogCancel(dialogInterface1, i));
                optionsDialog.show();
            } catch (Exception e) {
                AppLog.debug("onPreferenceClick create Options Dialog", e.getMessage());
            }
        }
    }

    /**
     * Positive-button callback of the encrypted-database upgrade dialog. It runs StartActivity's
     * upgrade backup task in parallel, with this activity as its argument.
     */
    private static void startDatabaseUpgrade(SettingsActivity settingsActivity, DialogInterface dialog, int which) {

        new StartActivity.BackupUnecrytedDatabaseForUpgradeAsyncTask(settingsActivity).executeParallel();
    }

    /**
     * Starts a new unnamed thread for every call, with no pooling and no handle kept. The runnable
     * must post any view or toast work back to the UI thread itself.
     */
    public final void runInBackground(final Runnable runnable) {

        final Thread runnableThread = new Thread(runnable);
        runnableThread.start();
    }

    /**
     * Called by SignInDialogFragment. The username is stored as a string preference, while the
     * password goes to the database through saveExchangePassword. The summary is refreshed by
     * reading the stored preference back before the connection check starts.
     */
    @Override
    public void submit(String username, String password) {

        SeComPrefs.setStringRes(getApplicationContext(), R.string.pref_header_ews_user_key, username);
        MainActivityClass.getDatabase(getApplicationContext()).saveExchangePassword(password);
        findPreference(getString(R.string.pref_header_ews_user_key)).setSummary(SeComPrefs.getStringRes(getApplicationContext(), R.string.pref_header_ews_user_key));
        runExchangeCheck();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scanner result is used only with RESULT_OK. The "result" extra is then handed to
        // QrCodeHandler. This branch does not check data for null.
        if (requestCode == MainBasicActivityClass.scannerRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String contents = data.getStringExtra("result");
                new QrCodeHandler(this).handleQrCode(contents);
            }
        } else if (null != data && 201 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String selectedImageUri = Files.getPathFromIntent(this, data);
                    // The path is stored only when setBackgroundImage accepts it, so a rejected
                    // image leaves the previous background preference as it was.
                    if (MainActivityClass.setBackgroundImage(selectedImageUri)) {
                        SeComPrefs.setStringPref(getApplicationContext(), getString(R.string.custom_background_key), selectedImageUri);
                    }
                } catch (FileNotFoundException f) {
                    // A missing file shows the not-found dialog on the UI thread; any other
                    // exception is sent as an error report instead of being shown.
                    runOnUiThread((Runnable) this::showFileNotFoundDialog);
                } catch (Exception e1) {
                    MainBasicActivityClass.sendErrorReport(getApplicationContext(), "Fehler beim Waehlen des Hintergrundes", e1);
                }
            }
        }
    }

    /**
     * Back does not simply return to the previous screen: this activity finishes and the start
     * intent is launched fresh.
     */
    @Override
    public void onBackPressed() {

        finish();
        startActivity(MainBasicActivityClass.createStartIntent(getApplicationContext()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate so the preference views are inflated with
        // the user's chosen theme.
        setTheme(SeComPrefs.getPrefsTheme(this));
        super.onCreate(savedInstanceState);
        activityInstance = this;
        // Every findPreference below uses keys from this resource. A key missing from the XML
        // yields null and fails at the next dereference.
        addPreferencesFromResource(R.xml.pref_general);

        final Preference preferenceEditAccount = findPreference(getString(R.string.pref_account_edit_key));
        preferenceEditAccount.setOnPreferenceClickListener(this);

        final Preference prefCertificateRenew = findPreference(getString(R.string.pref_account_renew_certificate_key));
        prefCertificateRenew.setOnPreferenceClickListener(this);
        // The certificate-renew entry stays only when the app runs with restrictions; otherwise it
        // is removed from the profile screen.
        if (! SeComApplication.isRunningWithRestrictions()) {
            PreferenceScreen profilePreference = (PreferenceScreen)findPreference(getString(R.string.pref_header_profil_key));
            profilePreference.removePreference(findPreference(getString(R.string.pref_account_renew_certificate_key)));
        }

        final Preference preferenceVideoCompress = findPreference(getString(R.string.pref_video_compress_key));
        preferenceVideoCompress.setOnPreferenceClickListener(this);
        // Without COMPRESSVIDEO, the list entries and values are swapped for the "_not" arrays.
        // The click listener stays attached, so a click still reaches requirePremiumFeature.
        if (!BillingHelper.hasPremiumFunction(getApplicationContext(), ServerConnectionService.EPremiumFunction.COMPRESSVIDEO)) {
            ListPreference videoListPreference = (ListPreference) findPreference(getString(R.string.pref_video_compress_key));
            videoListPreference.setEntries(R.array.pref_video_compress_entries_not);
            videoListPreference.setEntryValues(R.array.pref_video_compress_values_not);
        }


        final Preference preferenceBlockList = findPreference(getString(R.string.pref_edit_block_list_key));
        preferenceBlockList.setOnPreferenceClickListener(this);

        final Preference preferenceDeletionList = findPreference(getString(R.string.pref_edit_deletion_list_key));
        preferenceDeletionList.setOnPreferenceClickListener(this);

        findPreference(getString(R.string.pref_account_delete_key)).setOnPreferenceClickListener(this);

        final Preference preferenceBackground = findPreference(getString(R.string.custom_background_key));
        preferenceBackground.setOnPreferenceClickListener(this);

        // A port change is handled in onPreferenceChange, which restarts the services.
        findPreference(getString(R.string.pref_port_key)).setOnPreferenceChangeListener(this);
        final Preference prefUpdateCheck = findPreference(getString(R.string.pref_header_update_check_key));
        prefUpdateCheck.setOnPreferenceClickListener(this);

        findPreference(getString(R.string.pref_device_token_in_use_key)).setOnPreferenceChangeListener(this);
        findPreference(getString(R.string.pref_opt_static_notify_key)).setOnPreferenceChangeListener(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Paired with the unregister call in onDestroy. While registered, every write to the
        // default preferences reaches onSharedPreferenceChanged.
        preferences.registerOnSharedPreferenceChangeListener(this);

        // When the database is not open, the upgrade entry is kept and wired and the encryption
        // checkbox is shown unchecked. When it is open, the upgrade entry is removed and the box
        // is checked. The checkbox reflects database state rather than a user choice.
        if (!MainActivityClass.dbOpened.get()) {
            findPreference(getString(R.string.pref_header_upgrade_db_key)).setOnPreferenceClickListener(this);
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference)((PreferenceScreen) findPreference(getString(R.string.pref_header_database_key))).findPreference(getString(R.string.pref_database_enc_key));
            checkBoxPreference.setChecked(false);
        } else {
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(getString(R.string.pref_header_database_key));
            preferenceScreen.removePreference(findPreference(getString(R.string.pref_header_upgrade_db_key)));
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference)((PreferenceScreen) findPreference(getString(R.string.pref_header_database_key))).findPreference(getString(R.string.pref_database_enc_key));
            checkBoxPreference.setChecked(true);
        }

        findPreference(getString(R.string.database_backup_key)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.database_restore_key)).setOnPreferenceClickListener(this);

        // database Info
        ChatDatabase db = MainActivityClass.getDatabase(getApplicationContext());
        // These counters are computed once per creation, from the message counts and the last
        // stored id, and are not refreshed while the screen stays open.
        Preference preference = findPreference(getString(R.string.pref_header_database_info_message_counter_key));
        preference.setSummary(Long.toString(db.countMessages()));
        preference = findPreference(getString(R.string.pref_header_database_info_message_sended_counter_key));
        preference.setSummary(Long.toString(db.countSentMessages()));
        preference = findPreference(getString(R.string.pref_header_database_info_actual_message_id_key));
        preference.setSummary(Integer.toString(SeComPrefs.getLastId(getApplicationContext())));

        final PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(getString(R.string.pref_header_database_key));
        // check premium for backup and restore
        if (!BillingHelper.hasPremiumFunction(getApplicationContext(), ServerConnectionService.EPremiumFunction.DBBACKUPSHOW)) {
            preferenceScreen.removePreference(findPreference(getString(R.string.database_backup_key)));
            preferenceScreen.removePreference(findPreference(getString(R.string.database_restore_key)));
        }
        // For the build checked here, both ringtone entries are removed from the notification
        // screen.
        if(SeComResources.isMobileIron(getApplicationContext())) {
            PreferenceScreen notificationPreference = (PreferenceScreen)findPreference(getString(R.string.pref_header_notification_key));
            notificationPreference.removePreference(findPreference(getString(R.string.pref_ringtone_key)));
            notificationPreference.removePreference(findPreference(getString(R.string.pref_ringtone_message_key)));
        }
        // The about entry gets its click handler only when this whitelabel check is false;
        // otherwise a tap on it does nothing here.
        if(!SeComResources.isWhitelabelWithoutAbout(getApplicationContext())) {
            Preference aboutPreference = findPreference(getString(R.string.pref_about_syvolio_key));
            aboutPreference.setOnPreferenceClickListener(this);
        }

        Preference pinPreference = findPreference(getString(R.string.pref_lockedscreen_pin_change_key));
        pinPreference.setOnPreferenceClickListener(this);

        findPreference(getString(R.string.pref_pin_timeout_key)).setOnPreferenceChangeListener(this);

        // Whitelabel builds lose the style, info-channel and PIN-type entries, and also lose the
        // device-token and update entries unless they are built with updates. Other builds instead
        // get change listeners on style and PIN type.
        if (SeComResources.isWhitelabel(getApplicationContext())) {
            PreferenceScreen preferenceDesign = (PreferenceScreen)findPreference(getString(R.string.pref_header_design_key));
            preferenceDesign.removePreference(findPreference(getString(R.string.pref_style_key)));

            PreferenceScreen notificationPreferences = (PreferenceScreen)findPreference(getString(R.string.pref_header_notification_key));
            notificationPreferences.removePreference(findPreference(getString(R.string.pref_info_channel_key)));

            if (! SeComResources.isWhitelabelWithUpdates(getApplicationContext())) {
                PreferenceScreen connectionPreferences = (PreferenceScreen) findPreference(getString(R.string.pref_header_connection_key));
                connectionPreferences.removePreference(findPreference(getString(R.string.pref_device_token_in_use_key)));
            }
            if (! SeComResources.isWhitelabelWithUpdates(getApplicationContext())) {
                PreferenceScreen startPreferences = (PreferenceScreen) findPreference(getString(R.string.pref_header_start_key));
                startPreferences.removePreference(findPreference(getString(R.string.pref_header_update_key)));
            }
            PreferenceCategory privacyPreferences = (PreferenceCategory)findPreference(getString(R.string.pref_cat_privacy_pin_key));
            privacyPreferences.removePreference(findPreference(getString(R.string.pref_lockedscreen_pin_typ_key)));
        } else {
            findPreference(getString(R.string.pref_style_key)).setOnPreferenceChangeListener(this);
            findPreference(getString(R.string.pref_lockedscreen_pin_typ_key)).setOnPreferenceChangeListener(this);
        }

        // Without LOCKSCREENSHOW, the whole privacy PIN category is removed from the general
        // screen. A failure, such as a null lookup or a failed cast, is only logged.
        if (!BillingHelper.hasPremiumFunction(getApplicationContext(), ServerConnectionService.EPremiumFunction.LOCKSCREENSHOW)) {
            try {
            PreferenceScreen generalPreferences = (PreferenceScreen)findPreference(getString(R.string.pref_header_general_key));
            PreferenceCategory privacyCategory = (PreferenceCategory)findPreference(getString(R.string.pref_cat_privacy_pin_key));
            generalPreferences.removePreference(privacyCategory);
            } catch (Exception e) {
                AppLog.debug("LOCKSCREENSHOW", e.getMessage());
            }
        }

        // Without ews, the section is removed. With it, the test entry's summary shows the
        // configured address and the user entry's summary shows the stored username.
        if (!SeComResources.useEws(getApplicationContext())) {
            PreferenceScreen startPreferences = (PreferenceScreen)findPreference(getString(R.string.pref_header_start_key));
            startPreferences.removePreference(findPreference(getString(R.string.pref_header_ews_key)));
        } else {
            final Preference ewsTestPreference = findPreference(getString(R.string.pref_header_ews_test_key));
            ewsTestPreference.setOnPreferenceClickListener(this);
            ewsTestPreference.setSummary(SeComPrefs.getEwsAddress(getApplicationContext()));

            final Preference ewsUserPreference = findPreference(getString(R.string.pref_header_ews_user_key));
            ewsUserPreference.setOnPreferenceClickListener(this);
            ewsUserPreference.setSummary(SeComPrefs.getStringRes(getApplicationContext(), R.string.pref_header_ews_user_key));
        }

        // Special editions remove the style entry as well, independent of the whitelabel check
        // above.
        if (AndroidApplication.getPrefs(getApplicationContext()).isSpecialEdition()) {
            PreferenceScreen preferenceDesign = (PreferenceScreen)findPreference(getString(R.string.pref_header_design_key));
            preferenceDesign.removePreference(findPreference(getString(R.string.pref_style_key)));
        }

        // Whitelabel builds drop the premium entry from the start screen. Other builds attach the
        // click handler except for the one store flavor checked, where the entry remains but taps
        // are not handled.
        preferencePremium = findPreference(getString(R.string.pref_header_premium_key));
        if(SeComResources.isWhitelabel(getApplicationContext())) {
            PreferenceScreen startPreference = (PreferenceScreen)findPreference(getString(R.string.pref_header_start_key));
            startPreference.removePreference(preferencePremium);
        } else if(! SeComResources.isAmazonUnderground(getApplicationContext())) {
            preferencePremium.setOnPreferenceClickListener(this);
        }

        // The admin IP entry exists only in whitelabel builds; elsewhere it is removed from the
        // connection screen.
        if(SeComResources.isWhitelabel(getApplicationContext())) {
            Preference adminIpPreference = findPreference(getString(R.string.admin_ips_pref_key));
            adminIpPreference.setOnPreferenceClickListener(this);
        } else {
            PreferenceScreen admIps = (PreferenceScreen)findPreference(getString(R.string.pref_header_connection_key));
            admIps.removePreference(findPreference(getString(R.string.admin_ips_pref_key)));
        }

        final Preference preferenceMaps = findPreference(getString(R.string.pref_account_gps_cache_clear_key));
        // The map cache entry stays and is wired only for these two whitelabel variants. The
        // removal path tolerates a missing account screen.
        if (SeComResources.isWhitelabelWithMaps(getApplicationContext()) || SeComResources.isWhitelabelWithoutAbout(getApplicationContext())) {
            preferenceMaps.setOnPreferenceClickListener(this);
        } else {
            PreferenceScreen preferenceAccount = (PreferenceScreen) findPreference(getString(R.string.pref_header_account));
            if (null != preferenceAccount) {
                preferenceAccount.removePreference(preferenceMaps);
            }
        }

        // These three fields are captured only here. onResume relies on them being non-null
        // whenever LOCKSCREENSHOW is reported.
        if (BillingHelper.hasPremiumFunction(getApplicationContext(), ServerConnectionService.EPremiumFunction.LOCKSCREENSHOW)) {
            final Preference generalPreference = findPreference(getString(R.string.pref_header_general_key));
            final PreferenceScreen generalScreen = (PreferenceScreen) generalPreference;
            final Preference preferencePin = generalScreen.findPreference(getString(R.string.pref_cat_privacy_pin_key));
            pinBlock = (PreferenceCategory) preferencePin;

            pinPreferenceDelete = findPreference(getString(R.string.pref_lockedscreen_pin_delete_key));
            pinPreferenceDelete.setOnPreferenceClickListener(this);

            sliderPreference = findPreference(getString(R.string.pref_pin_timeout_key));
        }

        // The flag is cleared before the section opens so it acts once. onItemClick on the start
        // screen is called with the ews entry's order minus one as the position, opening that
        // nested screen as if it had been tapped.
        if (pendingEwsSectionOpen) {
            pendingEwsSectionOpen = false;
            PreferenceScreen startPreference = (PreferenceScreen)findPreference(getString(R.string.pref_header_start_key));
            startPreference.onItemClick(null, null, findPreference(getString(R.string.pref_header_ews_key)).getOrder() - 1, 0);
        }
    }

    /**
     * Undoes the listener registration from onCreate and releases the user cursor, if one of the
     * lists was ever opened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
        if(null != cursorUserAccessible) {
            cursorUserAccessible.close();
            cursorUserAccessible = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen marks the app as in the background. onUserInteraction resets the
        // lock timer, and a timeout change extends it.
        MainActivityClass.onActivityPaused(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Returning true lets the preference store the new value; returning false rejects it and
        // leaves the old value in place.
        String key = preference.getKey();
        AppLog.debug("onPreferenceChange", key);
        /* PIN check on PIN switch */

        if (key.equals(getString(R.string.pref_lockedscreen_pin_typ_key))) {
            // Switching the PIN type is refused, with a centered toast, until a PIN has been set.
            if (!LockedScreen.isPinSet(getApplicationContext())) {
                MainBasicActivityClass.showCenteredToast(this, SeComResources.getStringRes(R.string.pref_lockedscreen_pin_typ_error));
                return false;
            }
        } else if(key.equals(getString(R.string.pref_port_key))) {

            MainActivityClass.restartServicesDefault(getApplicationContext());

        } else if(key.equals(getString(R.string.pref_style_key))) {

            // Changing the style finishes the start activity so it is rebuilt later. If reloading
            // the background fails, the style change is rejected.
            StartActivity.finishStartActivity();
            if (! MainActivityClass.reloadBackground(getApplicationContext())) {
                return false;
            }
        } else if (key.equals(getString(R.string.pref_device_token_in_use_key))) {
            final String message;

            // The message tells the user which direction the toggle goes. Deactivation uses the
            // change message formatted with the deactivate word plus an extra sentence, while
            // activation uses only the formatted message.
            if (DeviceTokenManager.isTokenInUse(getApplicationContext())) {
                message = MessageFormat.format(getString(R.string.pref_device_token_change_message), getString(R.string.deactivate)) +
                        " " + getString(R.string.pref_device_token_change_message_deactivate_extra);
            } else {
                message = MessageFormat.format(getString(R.string.pref_device_token_change_message), getString(R.string.activate));
            }
            OptionsDialog optionsDialog = new OptionsDialog(this, getString(R.string.pref_device_token_header), message,
                    (dialog, which) -> toggleDeviceToken(this, dialog, which),
                    (dialogInterface, i) -> onDeviceTokenCancel(dialogInterface, i));
            optionsDialog.show();
            // un-allow change until the dialog confirms that it can be changed
            return false;
        } else if(key.equals(getString(R.string.pref_opt_static_notify_key))) {
            // The new Boolean is passed to the running service. Without a service, only the stored
            // preference changes.
            ServerConnectionService service = MainActivityClass.getConnectionService();
            if(null != service) {
                service.setForegroundService(getApplicationContext(), (Boolean) newValue);
            }
        }
        return true;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onPreferenceClick(Preference preference) {

        final String key = preference.getKey();
        AppLog.debug("onPreferenceClick", key);
        if (key.equals(getString(R.string.admin_ips_pref_key))) {

            // Server entries are joined with CRLF, for example ["a", "b"] becomes "a\r\nb". With
            // no servers, txt stays null and no toast is shown.
            String[] ips = MainActivityClass.getDatabase(getApplicationContext()).getAllServers();
            StringBuilder txt = null;
            for (String ip: ips) {

                if (null == txt) {
                    txt = new StringBuilder(ip);
                } else {
                    txt.append("\r\n").append(ip);
                }
            }
            if (null != txt) {
                MainBasicActivityClass.showToast(this, txt.toString());
            }
        } else if (key.equals(getString(R.string.pref_video_compress_key))) {
            // The premium check's result is ignored here; the call only shows whatever
            // requirePremiumFeature presents for video compression.
            MainBasicActivityClass.requirePremiumFeature(this, R.string.pref_video_compress);
        } else if (key.equals(getString(R.string.pref_header_premium_key))) {
            // Special editions open the scanner, whose QR result is handled in onActivityResult.
            // Other builds start the purchase flow.
            if (AndroidApplication.getPrefs(getApplicationContext()).isSpecialEdition()) {

                Intent intent = new Intent(getApplicationContext(), ScannerActivity.class);
                startActivityForResult(intent, MainBasicActivityClass.scannerRequestCode);
            } else {
                BillingHelper.startPurchase(this);
            }
        } else if(key.equals(getString(R.string.pref_account_edit_key))) {

            MainBasicActivityClass.openUserDetail(activityInstance);
        } else if(key.equals(getString(R.string.pref_lockedscreen_pin_change_key))) {

            // A failed premium check ends the click without opening the lock screen. The
            // "enterNewPin" extra is always true in this branch, because the key has already
            // matched.
            if (!MainBasicActivityClass.requirePremiumFeature(this, R.string.pref_txt_pin_header)) {
                return true;
            }
            Intent intent = new Intent(getApplicationContext(), LockedScreen.class);
            intent.putExtra("enterNewPin", key.equals(getString(R.string.pref_lockedscreen_pin_change_key)));
            startActivity(intent);
        } else if(key.equals(getString(R.string.pref_lockedscreen_pin_delete_key))) {
            Intent intent = new Intent(getApplicationContext(), LockedScreen.class);
            // As with the PIN change branch, the "deletePin" extra is always true here because the
            // key has already matched.
            intent.putExtra("deletePin", key.equals(getString(R.string.pref_lockedscreen_pin_delete_key)));
            startActivity(intent);

        } else if(key.equals(getString(R.string.pref_edit_block_list_key)) ||
                key.equals(getString(R.string.pref_edit_deletion_list_key))) {

            // Decides which list to show. Any previous cursor is closed before being replaced, so
            // at most one user cursor is open at a time.
            boolean showDeletionList = key.equals(getString(R.string.pref_edit_deletion_list_key));
            boolean showBlockList = key.equals(getString(R.string.pref_edit_block_list_key));
            if (! showDeletionList && ! showBlockList) {
                return false;
            }
            if(null != cursorUserAccessible) {
                cursorUserAccessible.close();
            }
            cursorUserAccessible = MainActivityClass.getDatabase(getApplicationContext()).getUsersByAccessibility(showBlockList ? ChatUser.EUserAccessibility.BLOCKED : ChatUser.EUserAccessibility.DELETED);

            if(null != cursorUserAccessible) {
                if (0 != cursorUserAccessible.getCount()) {
                    String[] names = new String[cursorUserAccessible.getCount()];
                    int i = 0;
                    // A fresh cursor starts before the first row, so moveToNext visits every row.
                    // The index in names[i++] is evaluated before getString, so a row that throws
                    // leaves a null slot but keeps later names aligned with their cursor
                    // positions. That alignment is what confirmUserAction relies on when it calls
                    // moveToPosition.
                    while(cursorUserAccessible.moveToNext()) {
                        try {
                            names[i++] = cursorUserAccessible.getString(cursorUserAccessible.getColumnIndexOrThrow("name"));
                        } catch (Exception e) {
                            AppLog.debug("onPreferenceClick Create User List", e.getMessage());
                        }
                    }

                    OptionsDialog optionsDialog = new OptionsDialog(this, names, (dialogInterface, i1) -> confirmUserAction(showBlockList, dialogInterface, i1));
                    optionsDialog.show();
                } else {
                    // An empty result and a null cursor both show the same short "list empty"
                    // toast.
                    Toast.makeText(getApplicationContext(), getString(showBlockList ? R.string.pref_edit_block_list_empty : R.string.pref_edit_deletion_list_empty), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(showBlockList ? R.string.pref_edit_block_list_empty : R.string.pref_edit_deletion_list_empty), Toast.LENGTH_SHORT).show();
            }
        } else if(key.equals(getString(R.string.pref_header_ews_test_key))) {
            runExchangeCheck();
        } else if(key.equals(getString(R.string.pref_header_ews_user_key))) {

            // The dialog is pre-filled with the stored username under "username". The entered
            // credentials come back through submit.
            DialogFragment dialog = new SignInDialogFragment();

            final Bundle arguments = new Bundle();
            arguments.putString("username", SeComPrefs.getStringRes(getApplicationContext(), R.string.pref_header_ews_user_key));
            dialog.setArguments(arguments);

            dialog.show(getFragmentManager(), "exchange_user_data");
        } else if(key.equals(getString(R.string.pref_header_update_check_key))) {
            Toaster.checkVersionAndDisplay(this, false);
        } else if(key.equals(getString(R.string.pref_header_upgrade_db_key))) {

            // Confirming starts startDatabaseUpgrade. No cancel callback is given.
            OptionsDialog optionsDialog = new OptionsDialog(this, getString(R.string.dialog_encrypted_database_upgrade_header),
                    getString(R.string.dialog_encrypted_database_upgrade_message),
                    getString(R.string.dialog_encrypted_database_upgrade_ok),
                    getString(R.string.dialog_encrypted_database_upgrade_cancel),
                    (dialog, which) -> startDatabaseUpgrade(this, dialog, which));
            optionsDialog.show();
        }
        /* database backup / restore */
        else if(key.equals(getString(R.string.database_backup_key))) {
            // Backup needs the premium feature first. The password then comes from a PIN-titled
            // input dialog and is passed to backUpDatabase.
            if (! MainBasicActivityClass.requirePremiumFeature(activityInstance, R.string.premium_database_backup)) {
                return true;
            }

            OptionsDialog optionsDialog = new OptionsDialog(activityInstance, getString(R.string.tv_txt_pin),
                    null, pw-> backUpDatabase(pw), true);
            optionsDialog.show();
        } else if(key.equals(getString(R.string.database_restore_key))) {

            if (! MainBasicActivityClass.requirePremiumFeature(activityInstance, R.string.premium_database_restore)) {
                return true;
            }

            // Backup files and temp files are offered together in one list, backups first.
            // restoreFromChosenFile maps the chosen index back onto these same two arrays.
            File[] files = FileLocation.getFiles(getApplicationContext(), FileLocation.FileType.DB_BACKUP);
            File[] tmpFiles = FileLocation.getFiles(getApplicationContext(), FileLocation.FileType.TEMP);

            String[] names = new String[files.length + tmpFiles.length];

            for(int i = 0; i < files.length; i++) {
                File file = files[i];
                // The display name is the path after the folder prefix, preceded by "..". For
                // example, with folder "/d/b" (length 4) and file "/d/b/f", substring(4) gives
                // "/f", and the entry reads "../f".
                names[i] = ".." + file.getAbsolutePath().substring(FileLocation.FileType.DB_BACKUP.getDirectory(getApplicationContext()).getAbsoluteFile().toString().length());
            }

            for(int i = 0; i < tmpFiles.length; i++) {
                File file = tmpFiles[i];
                names[files.length + i] = ".." + file.getAbsolutePath().substring(FileLocation.FileType.TEMP.getDirectory(getApplicationContext()).getAbsoluteFile().toString().length());
            }

            OptionsDialog optionsDialog = new OptionsDialog(activityInstance, names,
                    (dialog, which) -> restoreFromChosenFile(files, tmpFiles, dialog, which));
            optionsDialog.show();
        }
        else if(key.equals(getString(R.string.pref_about_syvolio_key))) {
            startActivity(new Intent(getApplicationContext(), InfoActivity.class));
        } else if(key.equals(getString(R.string.pref_account_delete_key))) {

            // The account is deleted only after this confirmation; the cancel callback does
            // nothing.
            OptionsDialog optionsDialog = new OptionsDialog(activityInstance, getString(R.string.pref_account_delete), getString(R.string.pref_account_delete_request),
                    getString(R.string.btn_ok), getString(R.string.btn_cancel),
                    (dialogInterface, i) -> confirmDeleteAccount(dialogInterface, i),
                    (dialogInterface, i) -> onDeleteAccountCancel(dialogInterface, i));
            optionsDialog.show();
        } else if (key.equals(getString(R.string.pref_account_gps_cache_clear_key))) {
            // The toast appears right after MapsActivity.launch is called, without waiting for any
            // result.
            MapsActivity.launch(getApplicationContext());
            Toast.makeText(activityInstance, activityInstance.getString(R.string.gps_clear_done), Toast.LENGTH_SHORT).show();
        } else if (key.equals(getString(R.string.pref_account_renew_certificate_key))) {
            RenewCertificateTask renewCertTask = new RenewCertificateTask(activityInstance);
            renewCertTask.executeParallel();
        }
        else if (key.equals(getString(R.string.custom_background_key))) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            // A bare ResolveInfo is added to the picker to create a "none" entry. Choosing it
            // calls resetCustomBackground, and any other choice returns through onActivityResult
            // under request code 201.
            ResolveInfo resolveInfo = new ResolveInfo();
            // reuse package name in order to create the "None" entry
            resolveInfo.resolvePackageName = getString(R.string.custom_background_no);
            resolveInfo.icon = R.attr.activity_chat_record_delete;

            OptionsDialog optionsDialog = new OptionsDialog(activityInstance, 201, intent, ()->resetCustomBackground(), resolveInfo);
            optionsDialog.show();
        }
        return true;
    }

    /**
     * Clears the stored background path and reloads the background, so the screen returns to the
     * default appearance.
     */
    private void resetCustomBackground() {

        SeComPrefs.setStringPref(getApplicationContext(), getString(R.string.custom_background_key), "");
        MainActivityClass.reloadBackground(getApplicationContext());
    }

    /**
     * Renews the certificate through the connection service. serviceNotOK separates "no service
     * available" from "renewal returned false", so the user sees a different message for each.
     */
    private static class RenewCertificateTask extends ParallelAsyncTask<Void, Void, Boolean> {

        private final WeakReference<Activity> weakActivity;
        OptionsDialog optionsDialog = null;
        boolean serviceNotOK = false;

        RenewCertificateTask (Activity activity) {

            this.weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... args) {

            boolean ret = false;
            Activity activity = weakActivity.get();
            if(null != activity) {
                ServerConnectionService serverConnectionClient = MainActivityClass.getConnectionService(activity.getApplicationContext());
                if(null != serverConnectionClient) {
                    ret = serverConnectionClient.renewCertificate(activity.getApplicationContext());
                } else {
                    serviceNotOK = true;
                }
            }
            return ret;
        }

        @Override
        protected void onPreExecute() {

            Activity activity = weakActivity.get();
            if(null != activity) {
                optionsDialog = new OptionsDialog(activity, activity.getString(R.string.certificate_renew), activity.getString(R.string.certificate_renew_action));
                optionsDialog.show();
                super.onPreExecute();
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {

            if(null != optionsDialog) {
                optionsDialog.dismiss();
            }
            Activity activity = weakActivity.get();
            if(null != activity) {
                // Three outcomes: the done text on success, the literal "Service Error" when no
                // service was found, or the renew-error text otherwise.
                MainBasicActivityClass.showShortToast(activity,
                        success ? activity.getString(R.string.certificate_renew_done) :
                                serviceNotOK ? "Service Error" : activity.getString(R.string.certificate_renew_error));
                super.onPostExecute(success);
            }
        }
    }

    private static void onDeleteAccountCancel(DialogInterface dialogInterface, int i) {
    }

    /**
     * Runs from the delete confirmation; any failure while starting the task is only printed.
     */
    private void confirmDeleteAccount(DialogInterface dialogInterface, int i) {

        try {
            DeleteAccountAsyncTask deleteAccountAsyncTask = new DeleteAccountAsyncTask(activityInstance);
            deleteAccountAsyncTask.executeParallel();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The connection object is created in the constructor so onPostExecute can read its error code
     * after a failed unregister.
     */
    private static class DeleteAccountAsyncTask extends ParallelAsyncTask<Void, Void, Boolean> {

        private final WeakReference<Activity> weakActivity;
        private final UnregisterRegistrationConnection unregisterRegistrationConnection;

        DeleteAccountAsyncTask (Activity activity) {

            this.weakActivity = new WeakReference<>(activity);
            this.unregisterRegistrationConnection = new UnregisterRegistrationConnection();
        }

        @Override
        protected Boolean doInBackground(Void... args) {

            boolean ret = false;
            try {
                Activity activity = weakActivity.get();

                if(null != activity) {
                    // The username is normalized as a phone number before getBytes encodes it with
                    // the platform default charset, which is UTF-8 on Android. Any exception
                    // leaves ret false.
                    ret = unregisterRegistrationConnection.unregister(PhoneNumberFormatter.normalize(SeComPrefs.getUsername(activity.getApplicationContext())).getBytes());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            Activity activity = weakActivity.get();
            if(null == activity) {
                return;
            }
            // On success the steps run in this order: confirmation toast, finish the start
            // activity and this one, reset registration, reconnect the service, then open
            // LoginActivity for a fresh registration.
            if (success) {
                Toast.makeText(activity, activity.getString(R.string.pref_account_delete_commit), Toast.LENGTH_LONG).show();
                StartActivity.finishStartActivity();
                activity.finish();
                SeComApplication.resetRegistration(activity.getApplicationContext());
                MainActivityClass.getConnectionService(activity.getApplicationContext()).reconnect(activity.getApplicationContext());
                activity.startActivity(new Intent(activity.getApplicationContext(), LoginActivity.class));
            } else {
                // On failure, the error code is appended in parentheses, for example the fail text
                // followed by " (" + code + ")".
                Toast.makeText(activity,
                        null != unregisterRegistrationConnection ?
                                activity.getString(R.string.pref_account_delete_fail) + " (" + unregisterRegistrationConnection.getErrorCode() + ")" :
                                activity.getString(R.string.pref_account_delete_fail),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onResume() {
        super.onResume();

        // If the lock check fails, the rest of onResume is skipped, so the PIN entries and premium
        // summary are refreshed only on a later resume.
        if (!MainActivityClass.checkLockOnResume(this)) {
            return;
        }

        // The PIN entries are re-evaluated on every resume because the lock screen opened from
        // this screen can set or delete the PIN. The slider and delete entries appear only while a
        // PIN exists.
        if (BillingHelper.hasPremiumFunction(getApplicationContext(), ServerConnectionService.EPremiumFunction.LOCKSCREENSHOW)) {
            if (LockedScreen.isPinSet(getApplicationContext())){
                pinBlock.addPreference(sliderPreference);
                pinBlock.addPreference(pinPreferenceDelete);
            } else {
                pinBlock.removePreference(sliderPreference);
                pinBlock.removePreference(pinPreferenceDelete);
            }
        }

        // Whitelabel builds removed the premium entry in onCreate, so its title and summary are
        // not updated.
        if (SeComResources.isWhitelabel(getApplicationContext())) {
            return;
        }
        String infoTxt;
        // Special editions without valid premium, or whose special-edition limit is anything other
        // than 1, get the basic-plus header. All other builds keep the default premium header.
        int selectableText = R.string.pref_header_premium_header;
        if (AndroidApplication.getPrefs(getApplicationContext()).isSpecialEdition()) {
            if (!BillingHelper.hasPremiumFunction(this, ServerConnectionService.EPremiumFunction.VALIDPREMIUM)
                    || BillingHelper.getPremiumLimit(getApplicationContext(), ServerConnectionService.EPremiumFunctionValue.SPECIALEDITIONTYPE) != 1) {

                selectableText = R.string.pref_header_premium_header_basic_plus;
            }
        }
        preferencePremium.setTitle ( getString ( selectableText ) + ":" );

        if (BillingHelper.hasPremiumFunction(getApplicationContext(), ServerConnectionService.EPremiumFunction.VALIDPREMIUM)) {
            int premiumColor = R.color.chGreen;
            if (SeComResources.isAmazonUnderground(getApplicationContext())) {
                infoTxt = getString(R.string.pref_header_premium_activ);
            } else {
                // The value is used as epoch milliseconds for Date; 0 is treated as "valid
                // indefinitely".
                final long validUntil = BillingHelper.getPremiumValidUntil();

                if (0 == validUntil) {
                    infoTxt = getString(R.string.pref_header_premium_valid_indefinitely);

                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                    infoTxt = getString(R.string.pref_header_premium_valid_until)
                            + " "
                            + sdf.format(new Date(validUntil));
                    // expiring within one week
                    if (validUntil < System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7) {
                        premiumColor = R.color.chOrange;
                    }
                }
            }

            // The colour span covers the whole summary, from index 0 to its length.
            final Spannable summaryText = new SpannableString(infoTxt);
            summaryText.setSpan(new ForegroundColorSpan(SeComResources.getColor(getApplicationContext(), premiumColor)), 0, summaryText.length(), 0);
            preferencePremium.setSummary(summaryText);

        } else {
            // Without valid premium, the summary becomes the upgrade prompt, coloured red.
            infoTxt = getString(R.string.pref_header_premium_upgrade);
            final Spannable wordToSpan = new SpannableString(infoTxt);
            wordToSpan.setSpan(new ForegroundColorSpan(SeComResources.getColor(getApplicationContext(), R.color.chRed)), 0, wordToSpan.length(), 0);
            preferencePremium.setSummary(wordToSpan);
        }
    }

    /**
     * Called for every key written to the default preferences while this activity is registered.
     * The second log line prints the speed option on each call.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        AppLog.debug("onSharedPreferenceChanged", key);
        AppLog.debug("pref_opt_for_speed_key", "" + prefs.getBoolean(getString(R.string.pref_opt_for_speed_key), false));

        if(key.equals(getString(R.string.pref_pin_timeout_key))) {
            // The timeout is stored in seconds and converted to milliseconds: the default 30
            // becomes 30,000 ms passed to extendLockTimer.
            MainActivityClass.extendLockTimer((1000 * SeComPrefs.getIntResOr(getApplicationContext(), R.string.pref_pin_timeout_key, 30)));
        } else if(key.equals(getString(R.string.pref_no_screenshot_key))) {
            // The screenshot setting takes effect only after a restart, so the change just shows a
            // centered notice.
            MainBasicActivityClass.showCenteredToast(this, getString(R.string.pref_no_screenshot_restart_message));
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        MainActivityClass.resetLockTimer();

    }
}
