/*
 * Acts as the process-wide entry point: it loads the native libraries, keeps the shared
 * application context and the IApplication singleton, and wraps key, PIN, registration and
 * resource helpers as static methods. onCreate stores appContext and may start a background task
 * that enables the push token once. Callers then run startServices, which calls initApplication to
 * build the singleton and load the database. Only when that succeeds does it preload emojis and
 * smileys and start the MainActivityClass services. A database failure is recorded in dbErrorFlag
 * and in a pref, so the SQLiteException reaches the caller once and later failures are only
 * flagged.
 */
package de.cytelin.secom;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.syvolio.BuildConfig;
import de.syvolio.R;
import de.syvolio.chat.EmojiProcessor;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.DeviceTokenManager;
import de.cytelin.secom.basics.ParallelAsyncTask;
import de.cytelin.secom.basics.SecomHelpers;
import de.cytelin.secom.smiley.SmileyKeyboard;
import de.cytelin.secom.wrapper.cp2psl.IApplication;
import de.cytelin.secom.wrapper.cp2psl.KeyPairAdministration;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidApplication;
import de.cytelin.secom.wrapper.crypto.SyvolioCertificate;

import java.lang.ref.WeakReference;

public class SeComApplication extends Application {
    static {
        //load needed libs
        System.loadLibrary("c++_shared");
        // Runs once when the class is loaded, loading the shared C++ runtime before the SeCom
        // native library.
        System.loadLibrary("SeCom");
    }

    //sets the push token once, if not asked yet
    private static class SetPushTokenAsyncTask extends ParallelAsyncTask<Void, Void, Void> {
        /**
         * Held weakly so that a pending task does not keep the context alive.
         */
        private final WeakReference<Context> contextRef;

        SetPushTokenAsyncTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            //stop the task, when reference is lost
            Context context = contextRef.get();
            // If the context was already collected, the task ends without touching the token
            // state.
            if (context == null) {
                return null;
            }
            DeviceTokenManager.toggleDeviceToken(context, true);
            // Recorded after the token is enabled, so the wasAsked check in onCreate skips this
            // task on later starts; if toggleDeviceToken throws, nothing is marked.
            DeviceTokenManager.markAsked(context);
            return null;
        }
    }

    private static class PreloadSmileysAsyncTask extends ParallelAsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                //this makes a call for the smiley provider
                Cursor smileyCursor = SmileyKeyboard.querySmileys(appContext, null);

                if (smileyCursor != null) {
                    // Closed right away to free the cursor; a null result is tolerated.
                    smileyCursor.close();
                }
            }catch (Exception e){
                // Any failure is only logged, so a failed preload ends the task quietly.
                AppLog.logException("SeComApplication", "PreloadSmileysAsyncTask", e);
            }
            return null;
        }
    }

    /**
     * Several constants share a value: CODE_0_E, CODE_0_J, CODE_0_LOWER and CODE_0 are all 0, and
     * CODE_1_F, CODE_1_H, CODE_1_LOWER and CODE_1 are all 1, so code that compares by value cannot
     * tell them apart.
     */
    public static final int CODE_0_E = 0;

    public static final int CODE_1_F = 1;

    public static final int CODE_2_G = 2;

    public static final int CODE_1_H = 1;

    public static final int CODE_2_I = 2;

    public static final int CODE_0_J = 0;

    public static final int CODE_100_V = 100;

    public static final int CODE_101_W = 101;

    public static final int CODE_102_X = 102;

    public static final int CODE_103_Y = 103;

    public static final int CODE_104_Z = 104;

    public static final int CODE_200 = 200;

    public static final int CODE_9 = 9;
    public static final int CODE_201 = 201;

    public static final int CODE_NEG16 = -16;
    public static final int CODE_NEG32 = -32;
    public static final int CODE_202 = 202;

    public static final int CODE_0_LOWER = 0;
    public static final int CODE_203 = 203;
    public static final int CODE_1_LOWER = 1;
    public static final int CODE_204 = 204;
    public static final int CODE_2_LOWER = 2;
    public static final int CODE_205 = 205;
    public static final int CODE_10_LOWER = 10;
    public static final int CODE_206 = 206;
    public static final int CODE_20_LOWER = 20;
    public static final int CODE_207 = 207;
    public static final int CODE_11 = 11;
    public static final int CODE_208 = 208;
    public static final int CODE_12 = 12;

    public static final int CODE_301 = 301;
    public static final int CODE_302 = 302;
    public static final int CODE_303 = 303;
    public static final int CODE_13 = 13;
    public static final int CODE_304 = 304;
    public static final int CODE_14 = 14;
    public static final int CODE_300 = 300;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;

    public static final int CODE_65 = 65;

    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;

    public static final int CODE_NEG40 = -40;
    public static final int CODE_66 = 66;

    public static final int CODE_40 = 40;
    public static final int CODE_70 = 70;
    public static final int CODE_71 = 71;
    public static final int CODE_72 = 72;

    //delays: -------------------------------
    public static final long DELAY_50000 = 50000L;
    public static final long DELAY_60000 = 60000L;
    public static final long DELAY_10000 = 10000L;
    public static final long DELAY_6666 = 6666L;
    public static final long DELAY_2987 = 2987L;
    public static final long DELAY_4987 = 4987L;
    public static final long DELAY_3456 = 3456L;
    public static final long DELAY_750 = 750L;
    public static final long DELAY_3210 = 3210L;
    public static final long DELAY_3987 = 3987L;

    //timeouts: -----------------------------
    public static final long TIMEOUT_300000 = 300000L;

    //memory limits: ------------------------
    public static final int SIZE_1048576 = 1048576; //1 MB

    //misc values and identifiers: ----------
    public static final int CODE_10 = 10;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_NEG20 = -20;

    public static final String REFRESH_DATA_ACTION = "refreshData";

    /**
     * Null until onCreate runs; getDebugIp, setDebugIp, updatePin, the bitmap getters and the
     * smiley preload all read it.
     */
    public static Context appContext = null;

    private static final String DEBUG_IP_KEY = "SETTINGS_DEBUG_IP";
    /**
     * Pref that records a reported database failure; initApplication sets it on the first failure
     * and clears it after a successful load.
     */
    public static final String DB_ERROR_KEY = "db_error_key";
    public static final String ERROR_KEY = "error";

    /**
     * initializes the application and starts the services, unless the database failed
     *
     * @return true if the services were started, false on database error
     */
    public static boolean startServices(Context context) {
        // May throw SQLiteException on the first database failure; later failures only leave
        // dbErrorFlag set, and this method then returns false.
        initApplication(context);

        if (!dbErrorFlag) {
            //preload stuff
            EmojiProcessor.ensureLoaded();
            // Runs in parallel with the service start below, and its result is not awaited.
            new PreloadSmileysAsyncTask().executeParallel();

            MainActivityClass.startServices(context);
            return true;
        }
        return false;
    }

    /**
     * builds the application singleton and loads the database
     *
     * @param context current context, recommended to use application context, to prevent memory leaks
     * @throws SQLiteException on the first database failure
     */
    public static void initApplication(Context context) {
        // Builds the singleton only while appInstance is null, so after one success further calls
        // do nothing; a failed constructor leaves it null and the next call retries.
        try {
            //build singleton and load database
            if (appInstance == null) {
                appInstance = new AndroidApplication(context);
                dbErrorFlag = false;
                SeComPrefs.removePref(context, DB_ERROR_KEY);
            }
        } catch (SQLiteException sqe) {
            // Trace: the first failure finds no DB_ERROR_KEY, sets it and rethrows; a second
            // failure finds the pref and is swallowed with the flag set; a later success clears
            // both, so the next failure is rethrown again.
            dbErrorFlag = true;
            sqe.printStackTrace();

            //rethrow only the first time, the pref marks that the error was already reported
            if (!SeComPrefs.hasPref(context, DB_ERROR_KEY)) {
                SeComPrefs.setBooleanPref(context, DB_ERROR_KEY, true);
                throw sqe;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Application

    /**
     * called upon application start
     */
    @Override
    public void onCreate() {
        // Stored before anything else, so static helpers that read appContext work from here on.
        appContext = getApplicationContext();

        AppLog.log("SeComApplication", "onCreate ");
        SeComPrefs.checkAppVersion(getApplicationContext());

        //start task for setting push token (if not asked)
        if (!DeviceTokenManager.wasAsked(getApplicationContext()) && !isRegistered(getApplicationContext())) {
            new SetPushTokenAsyncTask(getApplicationContext()).executeParallel();
        }

        super.onCreate();
    }
    ///////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////
    //Static Implementation App
    private static IApplication appInstance = null;
    /**
     * Set on a caught SQLiteException and cleared when the singleton is built; startServices and
     * isDbError read it.
     */
    private static boolean dbErrorFlag = false;

    /**
     * Returns null until initApplication has built the instance.
     */
    public static IApplication getAppInstance() {
        return appInstance;
    }

    public static int getAppVersionCode(Context context) {
        try {
            // Any failure, including an unknown package, is logged and yields 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            AppLog.logException("IApplication", "getAppVersionCode", e);
        }
        return 0;
    }

    ///////////////////////////////////////////////////////////////////
    //security methods

    private static final KeyPairAdministration keyPairAdmin = new KeyPairAdministration();

    public static boolean isTestMode() {
        return false;
    }

    public static boolean isDemoMode() {
        return false;
    }

    /**
     * Both checks return a constant false, so this is false in every case.
     */
    public static boolean isRunningWithRestrictions() {
        return isTestMode() || isDemoMode();
    }

    public static boolean isOfflineMode() {
        return false;
    }

    public static boolean isDbError() {
        return dbErrorFlag;
    }

    public static boolean isRooted() {
        return false;
    }

    public static boolean isEmulator() {
        return false;
    }

    public static boolean isPremiumForced() {
        return false;
    }

    public static void destroyKeyPair() {
        keyPairAdmin.destroyKeyPair();
    }

    public static void resetKeyLists() {
        keyPairAdmin.resetKeyLists();
    }

    public static void generateKeyPair(Context context) {
        // Each key method passes the KeyPairDataStorage taken from the given context's prefs to
        // the shared keyPairAdmin.
        keyPairAdmin.generateUserKeyPairAsync(AndroidApplication.getPrefs(context).getKeyPairDataStorage());
    }

    public static boolean validatePin(Context context, byte[] pin) {
        return keyPairAdmin.validatePin(AndroidApplication.getPrefs(context).getKeyPairDataStorage(), pin);
    }

    public static boolean updatePin(Context context, byte[] oldPin, byte[] newPin, byte[] newPinRepeated) {
        // The context ids hashed for the update come from appContext, not from the context
        // argument.
        return keyPairAdmin.updatePin(AndroidApplication.getPrefs(context).getKeyPairDataStorage(),
                oldPin, newPin, newPinRepeated, SecomHelpers.hashContextIds(SeComApplication.appContext));
    }

    public static byte[] getDbKey(Context context) {
        return keyPairAdmin.getDbKey(AndroidApplication.getPrefs(context).getKeyPairDataStorage());
    }

    public static SyvolioCertificate getUserCertificate(Context context) {
        return keyPairAdmin.getUserKeyPairCertificate(AndroidApplication.getPrefs(context).getKeyPairDataStorage());
    }

    ///////////////////////////////////////////////////////////////////
    // Debug

    public static String getDebugIp() {
        // Returns an empty string when no debug IP was stored.
        return SeComPrefs.getStringPrefOrDefault(appContext, DEBUG_IP_KEY, "");
    }

    public static boolean hasRegisteredAccount(Context context) {
        //either the username pref is set or a database exists
        return SeComPrefs.hasPrefRes(context, R.string.pref_username_key) || MainActivityClass.getDatabase(context) != null && MainActivityClass.getDatabase(context).getMaxUserId() != 0;
    }

    public static void setDebugIp(String ip) {
        // Needs appContext, so it works only after onCreate has run.
        SeComPrefs.setStringPref(appContext, DEBUG_IP_KEY, ip);
    }

    public static boolean debugLog() {
        // Follows the BuildConfig of the de.syvolio package, so it is true only in that package's
        // debug builds.
        return BuildConfig.DEBUG;
    }

    ///////////////////////////////////////////////////////////////////
    // Registration

    public static boolean isRegistered(Context context) {
        // Reads the flag stored under the pref_is_registered resource key; resetRegistration only
        // writes false and touches no other state.
        return SeComPrefs.getBooleanRes(context, R.string.pref_is_registered);
    }

    public static void resetRegistration(Context context) {
        SeComPrefs.setBooleanRes(context, R.string.pref_is_registered, false);
    }

    ///////////////////////////////////////////////////////////////////
    // Static Implementation Ui Resources

    public static Bitmap getContactAvatarBitmap() {
        // Each of these getters decodes a new Bitmap from resources on every call; nothing here
        // caches it, and appContext must already be set.
        return BitmapFactory.decodeResource(appContext.getResources(),
                R.drawable.tint_item_contact_default_avatar);
    }

    public static Bitmap getNoContactAvatarBitmap() {
        return BitmapFactory.decodeResource(appContext.getResources(),
                R.drawable.tint_item_nocontact_default_avatar);
    }

    public static Bitmap getUnknownGroupPic() {
        return BitmapFactory.decodeResource(appContext.getResources(),
                R.drawable.tint_item_group_default_avatar);
    }

    public static Bitmap getUnknownBroadcastPic() {
        return BitmapFactory.decodeResource(appContext.getResources(),
                R.drawable.group_broadcast_dark);
    }

    public static Bitmap getSwipeDeleteGroupBitmap() {
        return BitmapFactory.decodeResource(appContext.getResources(),
                R.drawable.swipe_delete_group_background);
    }

    public static Bitmap getSwipeDeleteBitmap() {
        return BitmapFactory.decodeResource(appContext.getResources(),
                R.drawable.swipe_delete_background);
    }
}
