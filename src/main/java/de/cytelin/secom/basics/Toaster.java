/*
 * Shows update prompts. checkVersionAndDisplay starts a background task that reads the newest
 * version seen so far from preferences, fetches the remote version and reads the installed
 * versionCode; on the UI thread it then chooses between an update dialog, a toast or a log line
 * and saves the results to preferences. showOutdatedVersionAlert posts a dialog to the current
 * activity's UI thread whose confirm button opens the download page.
 */
package de.cytelin.secom.basics;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import de.syvolio.R;
import de.syvolio.misc.OptionsDialog;
import de.cytelin.secom.MainBasicActivityClass;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.SeComResources;

import java.lang.ref.WeakReference;

public class Toaster {
  
  /**
   * Checks the current version and prompts user if new version available.
   */
  public static void checkVersionAndDisplay(final Activity activity, final boolean silent) {
    // White-label builds run the check only if they have updates enabled.
    if (SeComResources.isWhitelabel(activity) && !SeComResources.isWhitelabelWithUpdates(activity)) return;
    AppLog.log("checkVersionAndDisplayIfExists", "started");
    new CheckVersionAndDisplayIfExistsAsyncTask(activity, silent).executeParallel();
  }
  
  private static class CheckVersionAndDisplayIfExistsAsyncTask extends ParallelAsyncTask<Void, Void, Boolean> {
    /**
     * A weak reference lets the activity be collected while the check runs; both phases return
     * early if it is gone.
     */
    private final WeakReference<Activity> activityRef;
    private final boolean silent;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that order.
     */
    private int latestVersion;
    private int remoteVersion;
    private int installedVersion;
    
    CheckVersionAndDisplayIfExistsAsyncTask(final Activity activity, final boolean silent) {
      this.activityRef = new WeakReference<>(activity);
      this.silent = silent;
    }
    
    @Override
    protected Boolean doInBackground(final Void... voids) {
      try {
        final Activity activity = activityRef.get();
        if (activity == null) {
          return false;
        }
        latestVersion = SeComPrefs.getIntRes(activity, R.string.newest_version_known_key);
        remoteVersion = AppVersionChecker.fetchLatestVersion();
        installedVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        
        return true;
      }
      catch (Exception e) {
        AppLog.logException("checkVersionAndDisplayIfExists", "doInBackground", e);
        return false;
      }
    }
    
    @Override
    protected void onPostExecute(final Boolean valid) {
      final Activity activity = activityRef.get();
      if (activity == null) {
        return;
      }
      if (valid) {
        try {
          boolean newVerShown = false;
          // Silent checks act only when the remote version is newer than the last one recorded,
          // e.g. recorded 40 and remote 41 proceeds, while a later silent check still at 41 does
          // nothing; a non-silent check always proceeds.
          if (latestVersion < remoteVersion || !silent) {
            // The dialog appears only if the installed build is older; e.g. installed 41 and
            // remote 41 shows none, but the remote version is still recorded below.
            if (installedVersion < remoteVersion) {
              new OptionsDialog(activity,
                  SeComResources.getStringRes(R.string.newer_version_available_header),
                  SeComResources.getStringRes(R.string.newer_version_available_message) +
                  SeComResources.getStringRes(R.string.get_syvolio),
                  SeComResources.getStringRes(R.string.connection_excetion_old_version_ok_button),
                  SeComResources.getStringRes(R.string.connection_excetion_old_version_abord_button),
                  (dialog, which) -> onUpdateConfirmed(activity, dialog, which),
                  (dialog, which) -> onUpdateCancelled(dialog, which)).show();
              newVerShown = true;
            }
            SeComPrefs.setIntRes(activity, R.string.newest_version_known_key, remoteVersion);
            SeComPrefs.setBooleanRes(activity, R.string.newest_version_notified_key, true);
          }
          
          if (!newVerShown) {
            if (!silent) {
              Toast.makeText(activity, activity.getString(R.string.update_check_uptodate), Toast.LENGTH_LONG).show();
            } else {
              AppLog.log("checkVersionAndDisplayIfExists", "no new version");
            }
          }
          
          // The check time is recorded after every successful fetch, whether or not anything was
          // shown.
          SeComPrefs.setLongRes(activity, R.string.newest_version_check_time_key, System.currentTimeMillis());
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      else {
        if (!silent) {
          Toast.makeText(activity, activity.getString(R.string.update_check_error), Toast.LENGTH_LONG).show();
        }
        else {
          AppLog.log("checkVersionAndDisplayIfExists", "invalid internet");
        }
      }
      
      // Overriding onPostExecute directly bypasses onPostExecuted, so calling super still runs
      // ParallelAsyncTask's handling, including the queue notification when a queue is set.
      super.onPostExecute(valid);
    }
    
    private static void onUpdateConfirmed(final Activity activity, final DialogInterface dialog, final int which) {
      // The download runs off the UI thread; its errors are only printed.
      MainBasicActivityClass.runInBackground( () -> checkForUpdate(activity));
    }
    
    private static void checkForUpdate(final Activity activity) {
      try {
        AppVersionChecker.downloadUpdate(activity);
      }
      catch (final Exception e) {
        e.printStackTrace();
      }
    }
    
    private static void onUpdateCancelled(final DialogInterface dialog, final int which) {
      // nothing to do
    }
  }
  
  /**
   * Shows a dialog that asks whether the current version should be downloaded.
   */
  public static void showOutdatedVersionAlert() {
    if (MainBasicActivityClass.getCurrentActivity() != null) {
      try {
        // The dialog must be built on the UI thread, so its construction is posted there.
        MainBasicActivityClass.getCurrentActivity().runOnUiThread(Toaster::buildOutdatedVersionAlert);
      }
      catch (final Exception e) {
        e.printStackTrace();
      }
    }
    else {
      AppLog.log("AlertDialog", "fail");
    }
  }
  
  private static void openDownloadPage(final DialogInterface dialog, final int which) {
    try {
      // The download address comes from the get_syvolio string; FLAG_ACTIVITY_NEW_TASK starts the
      // viewer in its own task.
      final Intent marketIntent = new Intent(Intent.ACTION_VIEW,
        Uri.parse(MainBasicActivityClass.getCurrentActivity().getString(R.string.get_syvolio)));
      marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      MainBasicActivityClass.getCurrentActivity().startActivity(marketIntent);
    }
    catch (final Exception e) {
      e.printStackTrace();
    }
  }
  
  private static void ignoreClick(final DialogInterface dialog, final int which) {
  
  }
  
  private static void buildOutdatedVersionAlert() {
    try {
      AppLog.log("AlertDialog", "start");
      
      new OptionsDialog(MainBasicActivityClass.getCurrentActivity(),
          SeComResources.getStringRes(R.string.connection_excetion_old_version_header),
          SeComResources.getStringRes(R.string.connection_excetion_old_version_message) +
            SeComResources.getStringRes(R.string.get_syvolio),
          SeComResources.getStringRes(R.string.connection_excetion_old_version_ok_button),
          SeComResources.getStringRes(R.string.connection_excetion_old_version_abord_button),
          (dialog, which) -> openDownloadPage(dialog, which),
          (dialog, which) -> ignoreClick(dialog, which)).show();
      
      AppLog.log("AlertDialog", "show");
    }
    catch (final Exception e) {
      e.printStackTrace();
    }
  }
}
