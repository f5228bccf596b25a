/*
 * Moves the profile picture and database backup folders from their old base directories into the
 * per-context directories. migrate() takes a process-wide one-permit semaphore. It then decides
 * from the CHATSOUND directories and a stored preference whether moving is needed, and either runs
 * the move or just creates the new folders. The move runs inline when no activity is given, or on
 * a background thread behind a MigrationDialog that shows progress. Every path after the permit is
 * taken ends in finishMigration(), which stores the done flag, releases the permit and calls the
 * listener.
 */
package de.cytelin.secom.basics;

import android.app.Activity;
import android.content.Context;

import de.syvolio.R;
import de.syvolio.callback.ErrorListener;
import de.cytelin.secom.MainBasicActivityClass;
import de.cytelin.secom.SeComPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

public class DataMigrator {

    /**
     * Static so all instances share one permit, which serialises migrations across the process; it
     * is created on first construction.
     */
    private static Semaphore LOCK;
    private final Context context;
    private final Activity activity;
    private MigrationDialog dialog = null;
    /**
     * Set by migrateFolders() on an IOException and read by finishMigration() to keep the done
     * flag unset.
     */
    private boolean moveFailed = false;

    public DataMigrator(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        if (LOCK == null)
            LOCK = new Semaphore(1);
    }

    /**
     * A file is copied in 1 KB chunks and its source deleted; a directory gets its target created
     * and each child is recursed into, so a tree moves file by file. Source directories are only
     * emptied, not deleted. A missing source does nothing. Each moved file bumps the dialog's
     * progress by one.
     */
    private void moveFiles(File from, File to) throws IOException {

        if (!from.exists())
            return;

        if (!from.isDirectory()) {

            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(to);
                try {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0)
                        out.write(buf, 0, len);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

            if (dialog != null)
                dialog.onReset();

            from.delete();

        } else {

            if (!to.exists())
                to.mkdir();

            String[] fileList = from.list();
            for (int i = 0; i < fileList.length; i++) {
                moveFiles(new File(from, fileList[i]),
                        new File(to, fileList[i]));
            }

        }
    }

    /**
     * The done flag is written before the lock is released, so the next caller that gets the lock
     * already reads the flag as set. After a failed move it stays unset, so the next start moves
     * what is left.
     */
    private void finishMigration(ErrorListener onFinish) {
        if (!moveFailed)
            SeComPrefs.setBooleanPref(context, context.getString(R.string.pref_data_migration_done), true);
        LOCK.release();
        onFinish.onFinished();
    }

    /**
     * Counts regular files below the directory recursively, not the directories themselves;
     * listFiles() returns null for a non-directory, which gives 0. Example: a folder with a.txt
     * and sub/ holding b and c gives 1 + 2 = 3.
     */
    private int countFiles(File file) {

        File[] list = file.listFiles();
        int count = 0;

        if (list != null)
            for (File f : list) {
                if (f.isDirectory())
                    count += countFiles(f);
                else
                    count++;
            }

        return count;
    }

    /**
     * Runs on the background thread; the dialog is dismissed before the permit is released and the
     * listener is told.
     */
    private void runMigrationTask(ErrorListener onFinish) {
        migrateFolders();
        dialog.dismiss();
        finishMigration(onFinish);
    }

    private void startMigration(ErrorListener onFinish) {

        // Without an activity there is no dialog, so the move runs on the calling thread and
        // blocks it.
        if (activity == null) {
            migrateFolders();
            finishMigration(onFinish);
        } else {
            dialog = new MigrationDialog(activity);
            dialog.show();
            // The permit taken in migrate() is released on this background thread by
            // finishMigration(); a Semaphore has no owning thread, so that is allowed.
            MainBasicActivityClass.runInBackground(() -> runMigrationTask(onFinish));
        }

    }

    private void migrateFolders() {

        try {

            if (dialog != null) {
                // Sets the progress maximum to the current file count under the MAIN base
                // directory and resets progress to zero.
                int pages = countFiles(FileLocation.FileType.MAIN.getBaseDir());
                dialog.onPage(pages);
                dialog.onSelect(1, 2, context.getString(R.string.dialog_migration_stage_1));
            }

            File pic_old = FileLocation.FileType.PROFILPIC.getBaseDir();
            File pic_new = FileLocation.FileType.PROFILPIC.getDirectory(context);
            moveFiles(pic_old, pic_new);

            if (dialog != null) {
                // Counted again after the first stage, so the second stage's bar starts from zero.
                int pages = countFiles(FileLocation.FileType.MAIN.getBaseDir());
                dialog.onPage(pages);
                dialog.onSelect(2, 2, context.getString(R.string.dialog_migration_stage_2));
            }

            File backup_old = FileLocation.FileType.DB_BACKUP.getBaseDir();
            File backup_new = FileLocation.FileType.DB_BACKUP.getDirectory(context);
            moveFiles(backup_old, backup_new);

        } catch (IOException e) {
            // An IOException skips the rest of the move; the callers still call
            // finishMigration(), which then leaves the flag unset.
            moveFailed = true;
            e.printStackTrace();
        }

    }

    /**
     * Blocks until no other migration runs. If interrupted while waiting, it returns without
     * calling onFinish and without holding the permit.
     */
    public void migrate(ErrorListener onFinish) {

        try {
            LOCK.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }

        boolean oldFileExists = FileLocation.FileType.CHATSOUND.getBaseDir().exists();
        // Despite its name, noMigrationDone is true when the new CHATSOUND directory already
        // exists.
        boolean noMigrationDone = FileLocation.FileType.CHATSOUND.getDirectory(context).exists();
        boolean wasMigrationDoneBefore = SeComPrefs.getBooleanPrefOr(context, context.getString(R.string.pref_data_migration_done), false);

        // When the new directory is missing, this creates every type's directory and a .nomedia
        // file in the profile picture one, then marks the migration done without moving anything.
        if (!noMigrationDone) {

            for (FileLocation.FileType type : FileLocation.FileType.values())
                type.getDirectory(context).mkdir();

            try {
                File nomedia = new File(FileLocation.FileType.PROFILPIC.getDirectory(context), ".nomedia");
                if (!nomedia.exists())
                    nomedia.createNewFile();
            } catch (Exception e) {
                AppLog.d("Files", "makeFolderConstructor - nomedia", e);
            }

        } else if (oldFileExists && !wasMigrationDoneBefore) {
            // Moving happens only when the new directory exists, the old CHATSOUND directory still
            // exists and the flag is unset; finishMigration() is then reached from
            // startMigration() instead.
            startMigration(onFinish);
            return;
        }

        // Reached when the folders were just created, when nothing is left to move, or when the
        // flag was already set.
        finishMigration(onFinish);
    }

}
