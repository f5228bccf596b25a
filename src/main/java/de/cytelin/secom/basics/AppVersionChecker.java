/*
 * Asks a server for the newest app version and downloads the update package. Every URL comes from
 * link, which prefers a preference named after the string resource and falls back to the resource
 * text. fetchLatestVersion reads a version number; downloadUpdate reads a file name, checks that
 * it resolves inside the public Downloads folder, enqueues the download with DownloadManager and
 * registers a receiver that opens the file on completion. Failures are logged and surface as
 * HttpRetryException with a null detail and code 0.
 */
package de.cytelin.secom.basics;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import de.syvolio.R;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.SeComResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpRetryException;
import java.net.URL;
import java.net.URLConnection;

class AppVersionChecker {

    /**
     * The link from the build's resources, unless a setting of the resource's name points to
     * another server.
     */
    private static String link(int id) {
        Context context = SeComApplication.appContext;
        return SeComPrefs.getStringPrefOrDefault(context, context.getResources().getResourceEntryName(id), SeComResources.getStringRes(id));
    }

    /**
     * Network I/O runs on the calling thread, and only the first line of the response is read.
     */
    static int fetchLatestVersion() throws HttpRetryException {
        BufferedReader br = null;
        int latestVersion = 0;
        try {
            AppLog.log("app_version_checker_link", link(R.string.app_version_checker_link));
            URLConnection urlConnection
                    = new URL(link(R.string.app_version_checker_link)).openConnection();

            br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            // A body of "57" yields 57. An empty body makes readLine return null, and a line like
            // "v57" or "57 " fails parsing; either error reaches the catch below.
            latestVersion = Integer.parseInt(br.readLine());

            AppLog.log("app_version_checker_link", String.valueOf(latestVersion));
        } catch (Exception e) {
            AppLog.logException("AppVersionChecker","getLatestVersion", e);
            // Every failure, parse errors included, becomes the same HttpRetryException, so
            // callers can't tell causes apart; the original is only logged.
            throw new HttpRetryException(null, 0);
        } finally {

            try {
                // Close errors are ignored so they don't replace the returned value or an
                // exception already thrown.
                if(br != null) br.close();
            } catch (Exception ignored) {}
        }
        return latestVersion;
    }

    private static String fetchDownloadLink() throws HttpRetryException {
        BufferedReader br = null;
        String latestVersion = null;
        try {
            AppLog.log("app_version_checker_file", link(R.string.app_version_checker_file));
            URLConnection urlConnection
                    = new URL(link(R.string.app_version_checker_file)).openConnection();

            br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            // An empty response gives null here without an exception.
            latestVersion = br.readLine();

            AppLog.log("app_version_checker_file", String.valueOf(latestVersion));
        } catch (Exception e) {
            AppLog.logException("AppVersionChecker","getLatestVersionDownloadLink", e);
            throw new HttpRetryException(null, 0);
        } finally {

            try {
                if(br != null) br.close();
            } catch (Exception ignored) {}
        }
        return latestVersion;
    }

    /**
     * Download the latest apk and open it once the download has completed.
     * @param activity an instance of the activity, must not be null.
     * @throws HttpRetryException if an error occurs
     */
    static void downloadUpdate(Activity activity) throws HttpRetryException {
        final File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String destination = downloadsDir + "/";
        String downloadFileName = fetchDownloadLink();
        destination += downloadFileName;

        final File apkFile = new File(destination);
        // Rejects names that resolve outside Downloads: with Downloads at /sdcard/Download,
        // "../x.apk" becomes /sdcard/x.apk and fails the prefix test.
        if (!isInsideFolder(apkFile, downloadsDir)) {
            AppLog.log("app_version_checker_file", "invalid file name");
            throw new HttpRetryException(null, 0);
        }
        final Uri uri = Uri.parse("file://" + destination);
        // The receiver opens this exact path, so an earlier file there is removed before
        // enqueuing.
        if (apkFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            apkFile.delete();
        }
        // Plain concatenation, so the configured base link must end where the file name can follow
        // directly.
        String url = link(R.string.get_syvolio_apk) + downloadFileName;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(activity.getString(R.string.get_syvolio_updating));
        request.setTitle(activity.getString(R.string.app_name));

        request.setDestinationUri(uri);
        final DownloadManager downloadManager = (DownloadManager) activity.getApplicationContext().getSystemService(
                Context.DOWNLOAD_SERVICE);
        final long downloadId = downloadManager.enqueue(request);

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            private void openDownloadedFile(Context context, File apkFile, DownloadManager manager, long downloadId) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(Files.getFileUri(context, apkFile.getAbsolutePath()),manager.getMimeTypeForDownloadedFile(downloadId));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
                // Unregistering after the first open keeps later completion broadcasts from
                // reopening the file.
                context.unregisterReceiver(this);
            }
            @Override
            public void onReceive(final Context context, Intent intent) {
                openDownloadedFile(context, apkFile, downloadManager, downloadId);
            }
        };
        activity.getApplicationContext().registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private static boolean isInsideFolder(File file, File folder) {
        try {
            // The trailing separator keeps a sibling such as /sdcard/Download2/x.apk from matching
            // /sdcard/Download; an empty file name resolves to the folder itself and also fails.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that can't be resolved counts as outside, which downloadUpdate treats as an
            // invalid name.
            return false;
        }
    }
}
