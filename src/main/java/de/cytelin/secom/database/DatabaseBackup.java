/*
 * Copies the app's SQLite database file to and from backup files, and manages dated automatic
 * backups in the DB_BACKUP file location. Every copy goes through copyDatabaseFile, which turns
 * any failure into a logged false result. Automatic backups get one name per day from
 * getAutoBackupFile and are found again by the regex in listAutoBackupFiles. Pruning and
 * getLatestAutoBackupFile both treat the front of that listing as oldest and its end as newest.
 */
package de.cytelin.secom.database;

import android.annotation.SuppressLint;
import android.content.Context;

import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.Files;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseBackup {


    public static boolean backupDatabase(Context androidContext, File backupFile) {
        return copyDatabaseFile(androidContext.getDatabasePath(DatabaseSchema.DATABASE_FILE_NAME), backupFile);
    }


    public static boolean copyDatabaseFile(File databaseFile, File copyFile) {
        try {
            // A missing source is turned into an exception so that it reaches the same catch as
            // copy errors and yields false.
            if (!databaseFile.exists()) throw new NullPointerException("!databaseFile.exists() + " + databaseFile);

            Files.copyFile(databaseFile, copyFile);
            return true;
        } catch (Exception e) {
            AppLog.error("DatabaseFunction", "backup", e);
            return false;
        }
    }


    static File getEncryptionCopyFile(Context androidContext) {
        return Files.getFile(androidContext,
                FileLocation.FileType.DB_BACKUP, "encryptionCopy", "db");
    }

    public static boolean createEncryptionCopy(Context androidContext) {
        final File encryptionCopyFile = getEncryptionCopyFile(androidContext);
        // An existing copy is removed first; parent directories are only created when no copy
        // exists, since an existing file already has its directory.
        if (encryptionCopyFile.exists()) {
            encryptionCopyFile.delete();
        } else {
            final File parentDirectory = encryptionCopyFile.getParentFile();
            if (parentDirectory != null) {
                parentDirectory.mkdirs();
            }
        }

        return backupDatabase(androidContext, encryptionCopyFile);
    }

    @SuppressLint("SimpleDateFormat")
    public static File getAutoBackupFile(Context androidContextForFiles, long date) {
        // One name per calendar day in the default time zone, so a second backup on the same day
        // maps to the same file as the first.
        return Files.getFile(androidContextForFiles, FileLocation.FileType.DB_BACKUP,
                "auto_" + new SimpleDateFormat("yyyy_MM_dd").format(new Date(date)) + "_db_backup", "cdb");
    }


    public static int getAutoBackupCount(Context androidContext) {
        return listAutoBackupFiles(androidContext).size();
    }

    // the date is read from the "yyyy_MM_dd" part in front of "_db_backup.cdb"
    @SuppressLint("SimpleDateFormat")
    public static String getAutoBackupFileDate(File backupFile) {
        try {
            // The suffix _db_backup.cdb has 14 characters and yyyy_MM_dd has 10, so the characters
            // from length-24 to length-14 hold the date; a shorter path or a different name makes
            // substring or parse throw, and today's date is returned.
            Date date = new SimpleDateFormat("yyyy_MM_dd").parse(
                    backupFile.getAbsolutePath().substring(backupFile.getAbsolutePath().length() - 24
                            , backupFile.getAbsolutePath().length() - 14));
            return new SimpleDateFormat("dd.MM.yyyy").format(date);
        } catch (Exception e) {
            AppLog.error("", "getAutoBackupFileDate", e);
        }
        return new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis()));
    }

    private static final int BACKUP_KEEP_COUNT = 4;


    private static ArrayList<File> listAutoBackupFiles(Context androidContextForFiles) {
        final ArrayList<File> autoBackups = FileLocation.listFiles(androidContextForFiles, FileLocation.FileType.DB_BACKUP
                , "auto_.+_db_backup\\.cdb");
        return autoBackups;
    }

    public static File getLatestAutoBackupFile(Context androidContextForFiles) {
        final ArrayList<File> autoBackupFiles = listAutoBackupFiles(androidContextForFiles);
        if (autoBackupFiles.isEmpty()) return null;
        else
            return autoBackupFiles.get(autoBackupFiles.size() - 1);
    }


    public static boolean deleteOldAutoBackups(Context androidContextForFiles) {
        try {
            deleteOldestFiles(BACKUP_KEEP_COUNT, listAutoBackupFiles(androidContextForFiles));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void deleteOldestFiles(int numberOfFilesToKeep, ArrayList<File> allFiles) {
        // reduceBy is the surplus over the keep count: with 6 files and 4 kept, entries 0 and 1
        // are deleted; with 4 or fewer it is zero or negative and nothing is deleted.
        for (int i = 0,
             reduceBy = allFiles.size() - numberOfFilesToKeep;
             i < reduceBy;
             i++) {
            // Each deletion has its own try, so one failing file does not stop the rest.
            try {
                File file = allFiles.get(i);
                AppLog.debug("reduceAutoBackupFiles del", file.getAbsolutePath());
                if (file.exists()) file.delete();
            } catch (Exception e) {
                AppLog.debug("reduceAutoBackupFiles del", e.getLocalizedMessage());
            }
        }
    }


    public static boolean restoreDatabase(Context androidContext, File restoreFile) {

        // Copies in the opposite direction to backupDatabase, overwriting the live database file;
        // a missing restoreFile returns false before anything is copied.
        return copyDatabaseFile(restoreFile, androidContext.getDatabasePath(DatabaseSchema.DATABASE_FILE_NAME));
    }

    public static boolean restoreCopyFile(File encryptionExportFile, File encryptionCopyFile) {
        // The parameters are the export file first and then the copy file, but data flows from the
        // copy to the export file.
        return copyDatabaseFile(encryptionCopyFile, encryptionExportFile);
    }
}
