/*
 * Copies the app's SQLite database file to and from backup files in the database backup folder.
 * The backup and restore overloads all funnel into one copy routine that returns false instead of
 * throwing. Automatic backups are named by day, so there is at most one file per calendar day, and
 * the oldest ones are pruned down to a fixed maximum.
 */
package de.cytelin.secom.database;

import android.annotation.SuppressLint;
import android.content.Context;

import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.Folders;
import de.cytelin.secom.basics.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseFunction {

    /**
     * Number of automatic backup files kept by manageOldBackups.
     */
    public static final int AUTOBACKUPFILEMAX = 4;

	public static File getUnencryptedBackupFileForUpgrade() {
		return Files.createFile(Folders.EFolder.DB_BACKUP, "encryptionCopy", "db");
	}

	/**
	 * Clears any earlier copy first, or creates the backup folder when no copy exists yet, then
	 * copies the live database over it.
	 */
	public static boolean backupUnecrytedDatabaseForUpgrade(Context context) {
		File fikle = getUnencryptedBackupFileForUpgrade();
		if (fikle.exists()) {
			fikle.delete();
		} else {
			fikle.getParentFile().mkdirs();
		}
		return DatabaseFunction.backup(context, fikle);
	}

    /**
     * A missing source is turned into an exception so that it takes the same log-and-return-false
     * path as a failed copy.
     */
    public static boolean backup(File source, File dest) {
        try {
            if (source.exists()) {
                    Files.copy(source, dest);

                return true;
            } else {
                throw new NullPointerException("!databaseFile.exists() + "+source);
            }
        } catch (Exception e) {
            Log.e("DatabaseFunction", "backup", e);
        }
        return false;
    }

    public static boolean backup(Context context, File file) {
        return backup(context.getDatabasePath("de.cytelin.secom.db"), file);
    }

    /**
     * Restoring is the same copy with the direction reversed: backup to database.
     */
    public static boolean restore(File database, File backup) {
        return backup(backup, database);
    }

    public static boolean restore(Context context, File file) {
        return backup(file, context.getDatabasePath("de.cytelin.secom.db"));
    }

    @SuppressLint("SimpleDateFormat")
	public static File getAutoBackupFile(long time) {
		return Files.createFile(Folders.EFolder.DB_BACKUP, "auto_"	+ new SimpleDateFormat("yyyy_MM_dd").format(new Date(time)) + "_db_backup", "cdb");
    }

	public static File getLatestAutoBackupFile() {
		ArrayList<File> backupFiles = getAutoBackupFiles();
		return backupFiles.isEmpty() == true ? null : backupFiles.get(backupFiles.size() - 1);
	}

    public static int getAutoBackupFileCount() {
    	return getAutoBackupFiles().size();
    }

	public static ArrayList<File> getAutoBackupFiles() {
		return Folders.getFilesIn(Folders.EFolder.DB_BACKUP, "auto_.+_db_backup\\.cdb");
	}

    @SuppressLint("SimpleDateFormat")
	public static String getAutoBackupFileDate(File i) {
		String s;
		try {
        // The last 14 characters of the path are "_db_backup.cdb", and the 10 before them are the
        // yyyy_MM_dd day, which is reformatted as dd.MM.yyyy.
        s = new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyy_MM_dd").parse(i.getAbsolutePath().substring(
                i.getAbsolutePath().length() - 24, i.getAbsolutePath().length() - 14)));
		} catch (Exception e) {
			Log.e("", "getAutoBackupFileDate", e);
			// If the name cannot be parsed, today's date is shown instead.
			s = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis()));
		}
        return s;
    }

    public static void reduceAutoBackupFiles(int max, ArrayList<File> files) {
        // With 6 files and max 4, reduce is 2 and entries 0 and 1 are deleted; when reduce is zero
        // or negative, nothing is deleted.
        int reduce = files.size() - max;
        for (int x = 0; x < reduce; x++) {
            try {
                File file = files.get(x);
                Log.e("reduceAutoBackupFiles del", file.getAbsolutePath());
                if(file.exists()){
                	file.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    public static boolean manageOldBackups() {
        try {
            reduceAutoBackupFiles(AUTOBACKUPFILEMAX, getAutoBackupFiles());
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
