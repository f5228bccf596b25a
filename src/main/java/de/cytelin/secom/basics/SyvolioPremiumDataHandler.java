/*
 * Redeems a premium key for the stored username. A toast announces the attempt, then a task sends
 * the formatted username bytes and the decoded key to PremiumRegistrationConnection.premium. When
 * it completes, the result is shown as a toast, the activity is finished, the connection service
 * is told to reconnect and the callback runs. The activity is held weakly; if it is gone by the
 * end, none of these final steps happen.
 */
package de.cytelin.secom.basics;

import android.app.Activity;
import android.widget.Toast;

import de.syvolio.R;
import de.syvolio.codec.Decoder;
import de.syvolio.phone.PhoneNumberFormatter;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.wrapper.cp2psl.PremiumRegistrationConnection;

import java.lang.ref.WeakReference;

public class SyvolioPremiumDataHandler {

    public void acquirePremium(Activity activity, String surefile, Callback callback) {
        Toast.makeText(activity, activity.getString(R.string.acquire_premium), Toast.LENGTH_LONG).show();
        new UsePremiumDataAsyncTask(activity, surefile, callback).executeParallel();
    }

    @FunctionalInterface
    public interface Callback {
        void execute();
    }

    private static class UsePremiumDataAsyncTask extends ParallelAsyncTask<Void, Void, Boolean> {
        private final PremiumRegistrationConnection premiumConnection = new PremiumRegistrationConnection();
        private final WeakReference<Activity> activityRef;
        private final String key;
        private final Callback callback;

        UsePremiumDataAsyncTask(Activity activity, String key, Callback callback) {
            this.activityRef = new WeakReference<>(activity);
            this.key = key;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Activity activity = activityRef.get();
                // Returns false when the activity has already been collected; any exception from
                // formatting, decoding or the request is logged and also gives false.
                return activity != null && premiumConnection.premium(PhoneNumberFormatter.format(SeComPrefs.getUsername(activity.getApplicationContext())).getBytes(), Decoder.decode(key));
            } catch (Exception e) {
                AppLog.logException("LockedScreen","this.regConn.premium", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // On failure the denial text is followed by the connection's error code in
            // parentheses.
            Toast.makeText(activity,
                    success ? activity.getString(R.string.acquire_premium_confirm)
                            : premiumConnection != null ?
                            activity.getString(R.string.acquire_premium_denied) + " (" + premiumConnection.getErrorCode() + ")" : activity.getString(R.string.acquire_premium_denied),
                    Toast.LENGTH_LONG).show();
            activity.finish();
            // Reconnect runs whether or not premium was granted, using the application context,
            // which outlives the finished activity.
            MainActivityClass.getConnectionService(activity.getApplicationContext()).reconnect(activity.getApplicationContext());
            Callback callback = this.callback;
            if (callback != null) {
                callback.execute();
            }
        }
    }

}
