package de.cytelin.secom.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import de.syvolio.database.ChatDatabase;
import de.syvolio.database.CursorUtils;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.Files;

import java.io.File;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public class EncryptedDatabaseWorker extends DatabaseWorker {

	/**
	 * Guards encryptExistingDb so one instance converts at most once. It is reset on failure so
	 * that a later call on the same instance can retry.
	 */
	private final AtomicBoolean migrationStarted = new AtomicBoolean(false);

	public EncryptedDatabaseWorker(Context context) {
		super(context, createCipherHook());
		AppLog.e("EncDatabaseWorker", "EncDatabaseWorker");
	}

	private static SQLiteDatabaseHook createCipherHook() {
		return new SQLiteDatabaseHook() {
			@Override
			public void preKey(SQLiteDatabase database) {
				//PASS
			}

			@Override
			public void postKey(SQLiteDatabase database) {
				String result = CursorUtils.queryString(database, "PRAGMA cipher_migrate");
				boolean migrated = Integer.parseInt(result) == 0;
				AppLog.e("SQlCipher", "Migration succesfull: " + migrated);
			}
		};
	}

	/**
	 * DB_ENC_LEVEL 1 marks the conversion as started. Level 2 is written at the end unless the
	 * encryption step failed, in which case the level stays 1 for a retry. Returns null when the
	 * conversion already ran on this instance.
	 */
	private File encryptExistingDb(Context context, String key) {
		// Level 1 is stored before any file is touched, so a run cut off at any point is repeated
		// on the next open.
		SeComPrefs.setIntPref(getContext(), "DB_ENC_LEVEL", 1);
		File originalFile = null;
		if (!migrationStarted.get()) {
			// set migration to started
			originalFile = context.getDatabasePath("de.cytelin.secom.db");
			File encryptionCopy = DatabaseBackup.getEncryptionCopyFile(context);
			migrationStarted.set(true);
			// Three files take part: the live database, a plaintext copy kept until encryption is
			// verified, and a temp backup of the plaintext taken just before the live file is
			// replaced.
			File unencTempBackup = Files.getFile(context, FileLocation.FileType.TEMP, "temp_save_db", "db");
			if (!originalFile.exists() && !encryptionCopy.exists() && !unencTempBackup.exists()) {
				originalFile.mkdirs();            // create folders where write attempt will fail
				originalFile.delete();
			}
			else {
				try {
					// A plaintext file starts with the text SQLite and an encrypted one does not.
					// The plaintext copy is deleted only after a verified run, so if it is still
					// there it replaces the live file.
					if (encryptionCopy.exists() && Files.fileStartsWith(encryptionCopy, "SQLite")) {
						if (originalFile.exists())
							originalFile.delete();
						originalFile.getParentFile().mkdirs();
						Files.copy(encryptionCopy, originalFile);
					}
					else if (unencTempBackup.exists() && !originalFile.exists()) {
						Files.copy(unencTempBackup, originalFile);
					}
					unencTempBackup.delete();
					// Takes a plaintext copy of the live file before encrypting, if no readable
					// copy exists yet.
					if (!encryptionCopy.exists() || !Files.fileStartsWith(encryptionCopy, "SQLite")) {
						if (originalFile.exists() && Files.fileStartsWith(originalFile, "SQLite")) {
							if (encryptionCopy.exists())
								encryptionCopy.delete();
							Files.copy(originalFile, encryptionCopy);
						}
					}
				}
				catch (Exception ex) {
					AppLog.d("DatabaseWorker", "encryptDb", ex);
				}
				try {
					if (originalFile.exists() && Files.fileStartsWith(originalFile, "SQLite")) {
						AppLog.c("originalFile", "exists and fileStartsWith SQLite");
						// An empty key opens the plaintext file; sqlcipher_export then writes its
						// schema and data into the attached file, which is keyed with the given
						// key.
						SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(originalFile, "", null);
						File newEncDB = File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());
						// quotes in the key are doubled so the SQL literal keeps the exact key
						String escapedKey = key == null ? null : key.replace("'", "''");
						db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", newEncDB.getAbsolutePath(), escapedKey));
						db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
						db.rawExecSQL("DETACH DATABASE encrypted;");
						// The version is set on the new file by hand and compared again after the
						// swap to confirm it.
						int version = db.getVersion();
						db.close();
						db = SQLiteDatabase.openOrCreateDatabase(newEncDB, key, null);
						db.setVersion(version);
						db.close();
						// The plaintext is saved to the temp backup before the live file is
						// deleted, so a crash before the rename can be recovered on the next run.
						Files.copy(originalFile, unencTempBackup);
						originalFile.delete();
						newEncDB.renameTo(originalFile);
						SQLiteDatabase dbRead = SQLiteDatabase.openOrCreateDatabase(originalFile, key, null);
						// The backups are removed only when the swapped file opens with the key
						// and reports the same version; otherwise they stay for the next run.
						if (dbRead.getVersion() == version) {
							unencTempBackup.delete();
							encryptionCopy.delete();
						}
						dbRead.close();
					}
					else {
						AppLog.c("originalFile", "NOT exists");
						if (!originalFile.exists()) {
							originalFile.mkdirs();            // create folders where write attempt will fail
							originalFile.delete();
						}
					}
				}
				catch (Exception ex) {
					AppLog.d("DatabaseWorker", "encryptDb", ex);
					// Resetting the guard lets this instance run the conversion again on a later
					// call.
					migrationStarted.set(false);
					return originalFile;
				}
			}
		}
		SeComPrefs.setIntPref(getContext(), "DB_ENC_LEVEL", 2);
		return originalFile;
	}

	@Override
	public ChatDatabase open(String key) {
		return openDatabase(key, null);
	}

	/**
	 * Returns at once when a database is already open. A non-null backup file is opened directly
	 * with the key in place of the default database.
	 */
	public ChatDatabase openDatabase(String key, File databaseBackupFile) {
		AppLog.a("Database key", "<hidden>");
		if (database == null) {
			if (SeComPrefs.getIntPref(getContext(), "DB_ENC_LEVEL") != 2) {
				long currentTime = System.currentTimeMillis();
				encryptExistingDb(getContext(), key);
				long elapsed = System.currentTimeMillis() - currentTime;
				AppLog.e("encryptDb time", String.valueOf(elapsed));
			}
			if (database == null) {
				getDateTimeFormat().setTimeZone(TimeZone.getTimeZone("GSM"));
				// Up to 10 attempts, 1 s apart, on SQLiteException. If all fail, the last error
				// is thrown.
				SQLiteException lastError = null;
				for (int i = 0; i < 10; i++) {
					try {
						if (databaseBackupFile != null) {
							database = SQLiteDatabase.openOrCreateDatabase(databaseBackupFile, key, null, createCipherHook());
						}
						else {
							database = getWritableDatabase(key);
						}
						break;
					}
					catch (SQLiteException e) {
						lastError = e;
						try {
							AppLog.c("EncDatabaseWorker", "try to sleep");
							Thread.sleep(1000);
						}
						catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
				if (database == null && lastError != null) {
					throw lastError;
				}
				// Runs only after a successful open, once per worker, because later calls skip
				// this block while the database is set.
				initQueries(this);
			}
		}
		AppLog.e("EncDatabaseWorker", "EncDatabaseWorker done");
		return this;
	}
}
