package de.cytelin.secom.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.Folders;
import de.cytelin.secom.basics.Log;
import de.cytelin.secom.smiley.ESmiley;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Encryption using SQLCipher.
 */
public class EncDatabaseWorker extends EncDatabaseManager implements IDatabaseWorker {

	/**
	 * All query, write and transaction methods below forward to this handle. It stays null until
	 * init opens the database, so calling them before init throws a NullPointerException.
	 */
	private SQLiteDatabase databaseExecuter;
    private DatabaseWorkerBase baseDb;
    private DatabaseWorkerUser UserDb;
    private DatabaseWorkerMuc MucDb;
    private DatabaseWorkerQueue QueueDb;
	/**
	 * Guards encryptDb so the file migration runs at most once per instance, even if init is
	 * called again.
	 */
	private AtomicBoolean encChecked = new AtomicBoolean(false);
    /**
     * Both formats are shared by every caller. SimpleDateFormat keeps parse state, so use from
     * several threads at once needs outside locking. Only formater gets its time zone set, in
     * init.
     */
    private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat timeParser = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private Context databaseContext;
	
	// standard interface implementations by databaseexecuter
	public Context getContext() { return databaseContext; }
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs) { return query(table, columns, selection, selectionArgs, null, null, null); }
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) { return databaseExecuter.query(table, columns, selection, selectionArgs, groupBy, having, orderBy); }
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) { return databaseExecuter.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit); }
	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) { return databaseExecuter.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit); }
	public Cursor rawQuery(String sql, String[] selectionArgs) { return databaseExecuter.rawQuery(sql, selectionArgs); }
	public void execSQL(String sql) { databaseExecuter.execSQL(sql); }
	public void execSQL(String sql, Object[] bindArgs) { databaseExecuter.execSQL(sql, bindArgs); }
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) { return databaseExecuter.update(table, values, whereClause, whereArgs); }
	public long insert(String table, String nullColumnHack, ContentValues values) { return databaseExecuter.insert(table, nullColumnHack, values); }
	public int delete(String table, String whereClause, String[] whereArgs) { return databaseExecuter.delete(table, whereClause, whereArgs); }
	/**
	 * True when at least one row matches. The cursor is closed on every path, including when
	 * moveToFirst throws.
	 */
	public boolean exists(String table, String whereClause, String[] whereArgs) {
		Cursor dbCursor = null;
		try {
			dbCursor = query(table, null, whereClause, whereArgs, null, null, null);
			return dbCursor.moveToFirst();
		} finally {
			if (dbCursor != null) {
				dbCursor.close();
			}
		}
	}
	public void beginTransaction() { databaseExecuter.beginTransaction(); }
	public void setTransactionSuccessful() { databaseExecuter.setTransactionSuccessful(); }
	public boolean inTransaction() { return databaseExecuter.inTransaction(); }
	public void endTransaction() { databaseExecuter.endTransaction(); }

	/**
	 * A null context is not stored, yet init reads preferences and database paths through
	 * databaseContext.
	 */
	public EncDatabaseWorker(Context context) {
		super(context);
		Log.e("EncDatabaseWorker", "EncDatabaseWorker");
		if (context != null) {
			databaseContext = context;
		}
	}
	
	public SimpleDateFormat getFormater() { return formater; }
	public SimpleDateFormat getTimeParser() { return timeParser; }

	public IDatabaseWorker init(String password) {
		return init(password, null);
	}
	
	/**
	 * Opens the database once. Later calls skip everything and return this. A given originalDBFile
	 * is opened directly instead of the helper's own database.
	 */
	public IDatabaseWorker init(String password, File originalDBFile) {
		if (databaseExecuter == null) {
			// Level 2 marks a finished migration. Any other value runs encryptDb before the first
			// open.
			if (SeComPrefs.getInt(databaseContext, "DB_ENC_LEVEL") != 2) { //not encrypted
				// encrypt the database and also make a back up in case anything goes wrong
				long starttime = System.currentTimeMillis();
				encryptDb(databaseContext, password);
				Log.e("encryptDb time", "" + (System.currentTimeMillis() - starttime));
			}
			Log.e("EncDatabaseWorker", "a");
			if (databaseExecuter == null) {
				formater.setTimeZone(TimeZone.getTimeZone("GSM"));
		 		Log.e("EncDatabaseWorker", "b");
				// A second SQLiteException from the retry propagates to the caller.
				try {
					if (originalDBFile != null) {
				        databaseExecuter = SQLiteDatabase.openOrCreateDatabase(originalDBFile, password, null);
					} else {
						databaseExecuter = getWritableDatabase(password);
					}
			 		Log.e("EncDatabaseWorker", "c");
				} catch (SQLiteException e) {
					// retry opening once
					if (originalDBFile != null) {
				        databaseExecuter = SQLiteDatabase.openOrCreateDatabase(originalDBFile, password, null);
					} else {
						databaseExecuter = getWritableDatabase(password);
					}
				}
		 		Log.e("EncDatabaseWorker", "d");
		 		// baseDb exists only after a successful open. The base-method delegates below fail
		 		// before init.
		 		baseDb = new DatabaseWorkerBase(this);
			}
		}
 		Log.e("EncDatabaseWorker", "EncDatabaseWorker done");
		return this;
	}

	/**
	 * The cached sub-workers and databaseExecuter are dropped, so a later init on this instance
	 * reopens the database.
	 */
	public void close() {
        UserDb = null;
        MucDb = null;
        QueueDb = null;
		if (null != databaseExecuter)
			databaseExecuter.close();
		databaseExecuter = null;
	}

	/**
	 * Get an encrypted database file with password.
	 * 
	 * @param context
	 *            Context
	 * @param password
	 * @return encrypted Database file
	 */
	private File encryptDb(Context context, String password) {
		// Level 1 is written before any file is touched. A process killed mid-migration therefore
		// leaves a value other than 2, and the next init runs the migration again.
		SeComPrefs.setInt(databaseContext, "DB_ENC_LEVEL", 1);
		File originalFile = null;
		
		/* First encrypt the database if it exists in unencrypted form.
		 * If it fails here, then we restore to the last backup that works. */
		if (!encChecked.get()) {
			// Plain SQLite files start with the text "SQLite" in their header, while an SQLCipher
			// file does not. fileStartsWith on that prefix is how every step below tells plaintext
			// from encrypted.
			originalFile = context.getDatabasePath("de.cytelin.secom.db");
			
			File backup = DatabaseFunction.getUnencryptedBackupFileForUpgrade();
			encChecked.set(true); // the check is only done once

			// note that below, this is mostly being used as a flag if file exists above but may be used later if backups are used 
			File temp_save_db = Files.createFile(Folders.EFolder.TEMP, "temp_save_db", "db");
			// Fresh install. mkdirs followed by delete leaves the parent folders and no file at
			// the path, so the later open creates a new database there.
			if (!originalFile.exists() && !backup.exists() && !temp_save_db.exists()) // new install no db exists yet
			{
				originalFile.mkdirs(); // make parent folders
				originalFile.delete(); // remove unneeded file
			}
			else {
				// first check back up
				try {
					// A plaintext backup always replaces the current file, so this run starts
					// again from the last unencrypted copy.
					if (backup.exists() && Files.fileStartsWith(backup, "SQLite")) { // old one will always be unencrypted (if both encrypted something went wrong)
						if (originalFile.exists()) { // trying to get the backup, let's get the real one out of the way
							originalFile.delete();
						}
						originalFile.getParentFile().mkdirs(); // make parent folders in case they did not exist
						Files.copy(backup, originalFile); // restore the backup
					} else if (temp_save_db.exists() && !originalFile.exists()) {
						// means we died in the middle of the backup process
						// first we copy the old database that we were trying to back up
						Files.copy(temp_save_db, originalFile);
					}
					// Deleted whether or not it was just restored. From here on, only backup
					// guards against loss.
					temp_save_db.delete(); // emergency backup that we already handled at this point should be deleted
					
					// now we have a working database with backup, at least one.
					// Plan is to encrypt this database with SQLCipher's help, then just to be safe copy it again.
					// However, if we have a backup and we decrypted the current database,
					// then we will never touch this decrypted version again as we will go back to the backup first, if necessary.
					if (!backup.exists() || !Files.fileStartsWith(backup, "SQLite")) {
						// if we do not have a current backup, make sure we do. This does slow things down, but prevent permanent files lose.
						if (originalFile.exists() && Files.fileStartsWith(originalFile, "SQLite")) {
							// A backup that is not plaintext cannot restore anything and is
							// replaced by a copy of the current plaintext file.
							if (backup.exists()) { // not usable as unencrypted backup, get rid of the old backup
								backup.delete();
							}
							Files.copy(originalFile, backup);
						}
					}
				} catch (Exception e) {
					Log.e("DatabaseWorker", "encryptDb", e);
				}
			
				
				// encrypt current database file in case it was never encrypted
				try {
					// Only a plaintext file is exported. An already encrypted file fails the
					// prefix test and is left untouched.
					if (originalFile.exists() && Files.fileStartsWith(originalFile, "SQLite")) {
						Log.e("originalFile", "exists and fileStartsWith SQLite");
						SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(originalFile, "", null);
						File encrypted = File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());
						// Single quotes in the path and password are doubled so the SQL literal
						// stays intact. For example, it's becomes 'it''s'.
						db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", encrypted.getAbsolutePath().replace("'", "''"), password.replace("'", "''")));
						// export unencrypted into encrypted
						db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
						db.rawExecSQL("DETACH DATABASE encrypted;");
						// The schema version is read from the source and written onto the
						// encrypted copy by hand, because the reopen check below compares it.
						int version = db.getVersion();
				        db.close();
				        
				        db = SQLiteDatabase.openOrCreateDatabase(encrypted, password, null);
				        db.setVersion(version);
				        db.close();
				        
				        //backup what we have
						Files.copy(originalFile, temp_save_db);
				        // replace with encrypted version
				        originalFile.delete();
				        // The plaintext was copied to temp_save_db before the delete. A crash
				        // between delete and rename still leaves level 1 and that copy, which the
				        // restore branch above picks up.
				        encrypted.renameTo(originalFile);
						
						// test to make sure we can still open it with SQLCipher
						SQLiteDatabase sqlcipherdb = SQLiteDatabase.openOrCreateDatabase(originalFile, password, null);
						// Safety copies are removed only when the reopened encrypted file reports
						// the same version. Otherwise temp_save_db and backup stay on disk.
						if (sqlcipherdb.getVersion() == version) {
							// and make sure the version number matches
							// get rid of the temporary unencrypted file
							temp_save_db.delete(); //no longer unencrypted, take out our safety database even
							backup.delete(); // and backup too
						}
						sqlcipherdb.close();						
					} else {
						Log.e("originalFile", "NOT exists");
						// cleanup
						if (!originalFile.exists()) {
							originalFile.mkdirs(); // make parent folders
							originalFile.delete(); // remove unneeded file
						}
					}
				} catch (Exception e) {
					Log.e("DatabaseWorker", "encryptDb", e);
					encChecked.set(false);
					return originalFile;
				}
			}
		}
		
		// Also reached after the backup catch block. A failed export returns early and leaves
		// level 1, so the next init retries the migration.
		SeComPrefs.setInt(databaseContext, "DB_ENC_LEVEL", 2); //encrypted done already
		
		// Null when encChecked was already set.
		return originalFile;
	}

	/*******************************/
	/** Start of Database workers **/
	/******************************/
	@Override
	public DatabaseWorkerUser getUserDb() {
		// Created on first use and cached until close clears it.
		if (UserDb == null)
			UserDb = new DatabaseWorkerUser(this);
		return UserDb;
	}

	@Override
	public DatabaseWorkerMuc getMucDb() {
		if (MucDb == null)
			MucDb = new DatabaseWorkerMuc(this);
		return MucDb;
	}

	@Override
	public DatabaseWorkerQueue getQueueDb() {
		if (QueueDb == null)
			QueueDb = new DatabaseWorkerQueue(this);
		return QueueDb;
	}


    /**********************************/
    /** Start of reused base methods **/
    /*********************************/
    @Override
    public Cursor displayChats(int OrderBy, String filter) {
        return baseDb.displayChats(OrderBy, filter);
    }

    @Override
    public Cursor displayContacts(String filter) {
        return baseDb.displayContacts(filter);
    }

    @Override
    public Cursor displayContacts() {
        return baseDb.displayContacts();
    }

    @Override
    public Cursor displayContacts(ChatUser.EUserAccessibility visibility) {
        return baseDb.displayContactsVis(visibility);
    }

    @Override
    public void deleteBigMessageSpace(long messageId) {
        baseDb.deleteBigMessageSpace(messageId);
    }

    @Override
    public void confirmMessage(Context context, IUser user, String PacketID, int State, long LastMsgTime) {
        baseDb.confirmMessage(context, user, PacketID, State, LastMsgTime);
    }
    @Override
    public void confirmMessage(Context context, IUser user, long PacketID, int State, long LastMsgTime) {
        // The numeric id is passed as its decimal string (42 becomes "42"), so both overloads
        // reach the same string-based update.
        baseDb.confirmMessage(context, user, String.valueOf(PacketID), State, LastMsgTime);
    }

    @Override
    public void confirmMessage(Context context, String PacketID, int State, long LastMsgTime) {
        baseDb.confirmMessage(context, PacketID, State, LastMsgTime);
    }

    @Override
    public void confirmMessage(Context context, long PacketID, int State, long LastMsgTime) {
        baseDb.confirmMessage(context, String.valueOf(PacketID), State, LastMsgTime);
    }

    @Override
    public Cursor displayMessageStatus(Context context, boolean isMuc, long userid, long msgid) {
        return baseDb.displayMessageStatus(context, isMuc, userid, msgid);
    }

    @Override
    public void countSmileyUse(String smileyParseCode) {
        baseDb.countSmileyUse(smileyParseCode);
    }

    @Override
    public Cursor getSmileyUsage(ESmiley[] smilies) {
        return baseDb.getSmileyUsage(smilies);
    }

    @Override
    public boolean smileysUsed() {
        return baseDb.smileysUsed();
    }

    /**
     * Any exception from the lookup is swallowed and reported as 0.
     */
    @Override
    public int getMaxUserId() {
        int MaxUserId = 0;
        try {
            MaxUserId = baseDb.getMaxUserId();
        }
        catch (Exception e) {
        }
        return MaxUserId;
    }
    @Override
    public int getMaxMucId() {
        int MaxMucId = 0;
        try {
            MaxMucId = baseDb.getMaxMucId();
        }
        catch (Exception e) {
        }
        return MaxMucId;
    }

    @Override
    public boolean messageIdExistsOnSameDay(String TableName, long Id, boolean incoming, long MsgTime) {
        return baseDb.messageIdExistsOnSameDay(TableName, Id, incoming, MsgTime);
    }

    @Override
    public long getMessageIdFromDbId(int Dbid, boolean isMUC) {
        return baseDb.getMessageIdFromDbId(Dbid, isMUC);
    }

    @Override
    public void addDate(boolean isMUC, int UserKey, long MsgTime) {
        baseDb.addDate(isMUC, UserKey, MsgTime);
    }

    @Override
    public void deleteMessage(boolean isMUC, int UserKey, int MessageId) {
        baseDb.deleteMessage(isMUC, UserKey, MessageId);
    }

    @Override
    public void setServer(Context context, String server) {
        baseDb.setServer(context, server);
    }

    /**
     * @param retried
     *            Number of times it was retried
     */
    @Override
    public String getServer(Context context, int retried) {
        return baseDb.getServer(context, retried);
    }

    @Override
    public void createServer(String[] servers) {
        // Passes the raw database handle to the inherited createServer overload instead of going
        // through baseDb.
        createServer(databaseExecuter, servers);
    }

    @Override
    public String[] getAllServer(Context context) {
        return baseDb.getAllServer(context);
    }

}
