/*
 * SQLCipher open helper that defines the app's encrypted SQLite schema and moves older databases
 * up to version 19. The constructor names the database file and the target version. On a fresh
 * install, onCreate builds every table and then fills the server table through createServer. On an
 * existing database, onUpgrade runs a chain of steps, each guarded by a range of old versions and
 * a minimum new version, so a version-7 database passes through every step in order. If no step
 * marks the database as changed while the versions differ, all tables are dropped and onCreate
 * rebuilds them, so the old data is lost.
 */
package de.cytelin.secom.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.util.Random;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class EncDatabaseManager extends SQLiteOpenHelper {
	
	/**
	 * Convenience overload used by onCreate and the version-9 upgrade step: it takes the address
	 * list from DatabaseBase through the static application context, so that context must be set
	 * before the database is first opened or upgraded.
	 */
	private void createServer(SQLiteDatabase db) {
		createServer(db, DatabaseBase.getIPs(SeComApplication.appContext));
	}
	
	/** create fullTable "server" already ordered randomly */
	protected void createServer(SQLiteDatabase db, String[] serverIps) {
		// The table is dropped first so each call replaces the server list instead of appending to
		// it. Because ip is UNIQUE, a duplicate address in serverIps would violate the constraint
		// during the insert loop.
		db.execSQL("DROP TABLE IF EXISTS server");
		String exec_CREATE_SERVER = "CREATE TABLE IF NOT EXISTS server "
				+ "( "
				+ "_id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
				+ "ip TEXT  UNIQUE  NOT NULL  , "
				+ "last_use INTEGER DEFAULT 0  "
				+ ") ";
		db.execSQL(exec_CREATE_SERVER);

		// randomized order
		int rdm = new Random().nextInt( serverIps.length+5 );
		// The loop rotates the list rather than shuffling it: rdm lies in 0..length+4, and the
		// reduction modulo length picks the start index. Example: with three addresses and rdm=4,
		// the inserted order is index 1, 2, 0. An empty array still works, since nextInt(5) is
		// valid and the loop inserts nothing.
		for (int i = 0; i<serverIps.length; i++) {
			// All rows get about the same current time in milliseconds as last_use, so no server
			// starts out as less recently used.
			db.execSQL("INSERT INTO server (ip,last_use) VALUES "
					+"('" + serverIps[ (i+rdm) % serverIps.length ] + "'" // ip
					+ "," + (System.currentTimeMillis()) 					// last_use
					+ ")");
		}
	}

	// ############ query for creating a new table ###########################################################################################################
	
	public EncDatabaseManager(Context context) {
		// The version passed here (19) must match the setVersion call in onCreate and the highest
		// target the upgrade steps handle.
		super(context, "de.cytelin.secom.db", null, 19);
	}

	/**
	 * Creates the final (version 19) shape directly. chat_progress already has packetid_first and
	 * packetid_last here, which is the same shape the upgrade path reaches by renaming
	 * muc_progress.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String exec_CREATE_USER = "CREATE TABLE IF NOT EXISTS user "
				+ "( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "androidId INTEGER DEFAULT 0  , "
				+ "number TEXT  NOT NULL  , "
				+ "name TEXT  NOT NULL  , "
				+ "status TEXT  , "
				+ "pic TEXT  , "
				+ "certificate TEXT  , "
				+ "certificateTimestamp INTEGER DEFAULT 0  , "
				+ "online INTEGER DEFAULT 0  , "
				+ "composing INTEGER DEFAULT 0  , "
				+ "lastactivity INTEGER DEFAULT 0  , "
				+ "profil INTEGER DEFAULT 0  , "
				+ "accessibility INTEGER DEFAULT 0  "
				+ ") ";
		db.execSQL(exec_CREATE_USER);

		// Holds both group and single-chat messages. The version-19 upgrade marks single-chat rows
		// with mucid 0.
		String exec_CREATE_CHAT_PROGRESS = "CREATE TABLE IF NOT EXISTS chat_progress "
				+ "( "
				+ "_id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
				+ "mucid INTEGER  REFERENCES muc ( _id )  , "
				+ "userid TEXT  REFERENCES user ( _id )  , "
				+ "message TEXT  , "
				+ "typex INTEGER  , "
				+ "packetid TEXT  , "
				+ "packetid_first INTEGER  , " // Long-value
				+ "packetid_last INTEGER  , " // Long-value
				+ "status INTEGER  , "
				+ "incoming INTEGER  , "
				+ "date TEXT  NOT NULL  DEFAULT current_timestamp  ) ";
		db.execSQL(exec_CREATE_CHAT_PROGRESS);


		String exec_CREATE_MUC = "CREATE TABLE IF NOT EXISTS muc ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "code TEXT  NOT NULL  , "
				+ "titel TEXT  NOT NULL  , "
				+ "description TEXT  , "
				+ "pic TEXT  , "
				+ "amAdmin INTEGER DEFAULT 0  NOT NULL  , "
				+ "isBroadcast INTEGER DEFAULT 0  NOT NULL )";
		db.execSQL(exec_CREATE_MUC);


		String exec_CREATE_MUC_USER_LIST="CREATE TABLE IF NOT EXISTS muc_user_list ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "mucid INTEGER REFERENCES muc(_id), " 
				+ "userid TEXT REFERENCES user(_id), "
				+ "isAdmin INTEGER NOT NULL DEFAULT 0)";
		db.execSQL(exec_CREATE_MUC_USER_LIST);
		
		// One status row per message and user; chat_id points at chat_progress._id. The version-19
		// upgrade fills it for outgoing single-chat messages.
		String exec_CREATE_CHAT_STATUS = "CREATE TABLE IF NOT EXISTS chat_status "
				+ "( "
				+ "chat_id INTEGER  REFERENCES chat_progress ( _id )  , "
				+ "user_id INTEGER  REFERENCES user ( _id )  , "
				+ "status INTEGER DEFAULT 0  , "
				+ "date TEXT  DEFAULT current_timestamp  "
				+ ") ";
		db.execSQL(exec_CREATE_CHAT_STATUS);


		String exec_CREATE_TABLE_SMILEY_USAGE = "CREATE TABLE IF NOT EXISTS smiley_usage ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " // Primary Key
				+ "position INTEGER NOT NULL, "
				+ "parseCode TEXT NOT NULL, "
				+ "counter INTEGER NOT NULL)";
		db.execSQL(exec_CREATE_TABLE_SMILEY_USAGE);


		// inc_message_queue + send_message_queue
		String exec_CREATE_INC_MESSAGE_QUEUE = "CREATE TABLE IF NOT EXISTS inc_message_queue "
				+ "( "
				+ "_id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
				
				+ "message_id INTEGER  NOT NULL  , " // Long-value
				+ "phonenumber TEXT  NOT NULL  , "
				+ "signing_on INTEGER  NOT NULL  , "
				+ "data BLOB  NOT NULL  , "
				+ "data_ext INTEGER  NOT NULL  , "
				+ "type INTEGER  NOT NULL  , "
				+ "timestamp INTEGER  NOT NULL  , " // Long-value
				+ "exe_timestamp INTEGER  NOT NULL  , "
				+ "exe_counter INTEGER  NOT NULL  , "
				+ "multi_id INTEGER DEFAULT 0  , " // Long-value
				+ "multi_key BLOB  "
				+ ") ";
		db.execSQL(exec_CREATE_INC_MESSAGE_QUEUE);

		String exec_CREATE_SEND_MESSAGE_QUEUE = "CREATE TABLE IF NOT EXISTS send_message_queue "
				+ "( "
				+ "_id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
				
				+ "message_id INTEGER  NOT NULL  , " // Long-value
				+ "phonenumber TEXT  NOT NULL  , "
				+ "signing_on INTEGER  NOT NULL  , "
				+ "data BLOB  NOT NULL  , "
				+ "data_ext INTEGER  NOT NULL  , "
				+ "type INTEGER  NOT NULL  , "
				+ "timestamp INTEGER  NOT NULL  , " // Long-value
				+ "exe_timestamp INTEGER  NOT NULL  , "
				+ "exe_counter INTEGER  NOT NULL  , "
				+ "multi_id INTEGER DEFAULT 0  , " // Long-value
				+ "multi_key BLOB  "
				+ ") ";
		db.execSQL(exec_CREATE_SEND_MESSAGE_QUEUE);


		//create table server
		createServer(db);
		
		// DATABASE VERSION
		db.setVersion(19); // bei neuer Version hier die aktuellste nehmen, die zuvor beim construktor "super(context, 'de.cytelin.secom.db', null, VERSION);" angegeben wurde.
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Set by each upgrade step that runs; if it stays false the fallback at the end wipes and
		// rebuilds the whole database.
		boolean changedDb = false;

		AppLog.e("onUpgrade", "oldVersion: "+oldVersion+", newVersion: "+newVersion);

		// Update "7 -> 8"
		if(oldVersion==7 && newVersion>=8) {
			// Rebuilds muc_progress by create, copy, drop and rename; only the listed columns are
			// carried over into the new table.
			String sqlCreate = "CREATE TABLE muc_progress2 (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"mucid INTEGER REFERENCES muc(_id)," + 
					"userid TEXT REFERENCES user(_id)," + 
					"message TEXT," + 
					"typex INTEGER, packetid TEXT," +
					"status INTEGER, incoming INTEGER," +
					"date TEXT NOT NULL DEFAULT current_timestamp)";
			db.execSQL(sqlCreate);

			String sqlUpdate ="INSERT INTO muc_progress2 (_id,mucid,userid,message,typex,packetid,status,incoming,date)" + 
					" SELECT _id,mucid,userid,message,typex,packetid,status,incoming,date" + 
					" FROM muc_progress";
			db.execSQL(sqlUpdate);
			db.execSQL("DROP TABLE IF EXISTS muc_progress");
			db.execSQL("ALTER TABLE muc_progress2 RENAME TO muc_progress");
			changedDb = true;
		}

		// Update "7..8 -> 9"
		if((oldVersion>=7 && oldVersion<=8) && newVersion>=9) {
			//create table server
			createServer(db);
			changedDb = true;
		}

		// Update "7..9 -> 10"
		if(oldVersion>=7 && oldVersion<=9 && newVersion>=10) {
			// IF NOT EXISTS keeps this step harmless if the table is already there.
			String exec_CREATE_INC_MESSAGE_QUEUE = "CREATE TABLE IF NOT EXISTS inc_message_queue "
					+ "( "
					+ "_id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
					
					+ "message_id INTEGER  NOT NULL  , " // Long-value
					+ "phonenumber TEXT  NOT NULL  , "
					+ "signing_on INTEGER  NOT NULL  , "
					+ "data BLOB  NOT NULL  , "
					+ "data_ext INTEGER  NOT NULL  , "
					+ "type INTEGER  NOT NULL  , "
					+ "timestamp INTEGER  NOT NULL  , " // Long-value
					+ "exe_timestamp INTEGER  NOT NULL  , "
					+ "exe_counter INTEGER  NOT NULL  , "
					+ "multi_id INTEGER DEFAULT 0  , " // Long-value
					+ "multi_key BLOB  "
					+ ") ";
			db.execSQL(exec_CREATE_INC_MESSAGE_QUEUE);
			changedDb = true;
		}

		// Update "7..10 -> 11"
		if(oldVersion>=7 && oldVersion<=10 && newVersion>=11) {
			String exec_CREATE_SEND_MESSAGE_QUEUE = "CREATE TABLE IF NOT EXISTS send_message_queue "
					+ "( "
					+ "_id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
					
					+ "message_id INTEGER  NOT NULL  , " // Long-value
					+ "phonenumber TEXT  NOT NULL  , "
					+ "signing_on INTEGER  NOT NULL  , "
					+ "data BLOB  NOT NULL  , "
					+ "data_ext INTEGER  NOT NULL  , "
					+ "type INTEGER  NOT NULL  , "
					+ "timestamp INTEGER  NOT NULL  , " // Long-value
					+ "exe_timestamp INTEGER  NOT NULL  , "
					+ "exe_counter INTEGER  NOT NULL  , "
					+ "multi_id INTEGER DEFAULT 0  , " // Long-value
					+ "multi_key BLOB  "
					+ ") ";
			db.execSQL(exec_CREATE_SEND_MESSAGE_QUEUE);
			changedDb = true;
		}

		// Update "7..11 -> 12"
		if(oldVersion>=7 && oldVersion<=11 && newVersion>=12) {
			// Databases at 11 or below drop both queues and recreate them, so any queued rows are
			// discarded even if steps 10 and 11 just created the tables.
			db.execSQL("DROP TABLE IF EXISTS send_message_queue");
			db.execSQL("DROP TABLE IF EXISTS inc_message_queue");

			String exec_CREATE_SEND_MESSAGE_QUEUE = "CREATE TABLE IF NOT EXISTS send_message_queue "
					+ "( "
					+ "_id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
					
					+ "message_id INTEGER  NOT NULL  , " // Long-value
					+ "phonenumber TEXT  NOT NULL  , "
					+ "signing_on INTEGER  NOT NULL  , "
					+ "data BLOB  NOT NULL  , "
					+ "data_ext INTEGER  NOT NULL  , "
					+ "type INTEGER  NOT NULL  , "
					+ "timestamp INTEGER  NOT NULL  , " // Long-value
					+ "exe_timestamp INTEGER  NOT NULL  , "
					+ "exe_counter INTEGER  NOT NULL  , "
					+ "multi_id INTEGER DEFAULT 0  , " // Long-value
					+ "multi_key BLOB  "
					+ ") ";
			db.execSQL(exec_CREATE_SEND_MESSAGE_QUEUE);

			String exec_CREATE_INC_MESSAGE_QUEUE = "CREATE TABLE IF NOT EXISTS inc_message_queue "
					+ "( "
					+ "_id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
					
					+ "message_id INTEGER  NOT NULL  , " // Long-value
					+ "phonenumber TEXT  NOT NULL  , "
					+ "signing_on INTEGER  NOT NULL  , "
					+ "data BLOB  NOT NULL  , "
					+ "data_ext INTEGER  NOT NULL  , "
					+ "type INTEGER  NOT NULL  , "
					+ "timestamp INTEGER  NOT NULL  , " // Long-value
					+ "exe_timestamp INTEGER  NOT NULL  , "
					+ "exe_counter INTEGER  NOT NULL  , "
					+ "multi_id INTEGER DEFAULT 0  , " // Long-value
					+ "multi_key BLOB  "
					+ ") ";
			db.execSQL(exec_CREATE_INC_MESSAGE_QUEUE);
			changedDb = true;
		}

		// Update "7..12 -> 13"
		if(oldVersion>=7 && oldVersion<=12 && newVersion>=13) {
			/** SQL Statement um festzustellen, ob ein User mit der (in muc_progress gespeicherten) userid in der user Tabelle _id existiert und welche _id die user Tabelle zurückgibt */
			final String SQL_findUserWhereUserIdExists = " SELECT muc_progress._id AS mucProgressIdColIndex "
					+ ", muc_progress.userid AS mucProgressUserIdColIndex "
					+ ", user._id AS userIdColIndex"
					+ " FROM muc_progress LEFT OUTER JOIN user "
					+ "ON muc_progress.userid = user.number";
			// At this point muc_progress.userid holds a phone number; the LEFT JOIN on user.number
			// finds the matching user._id. Example: a row whose userid equals the number of the
			// user with _id 5 is rewritten to 5. Rows with a null or empty userid, or with no
			// matching user, keep their old value.
			Cursor cursor = db.rawQuery(SQL_findUserWhereUserIdExists, null);
			int userIdColIndex = cursor.getColumnIndex("userIdColIndex");
			int mucProgressIdColIndex = cursor.getColumnIndex("mucProgressIdColIndex");
			int mucProgressUserIdColIndex = cursor.getColumnIndex("mucProgressUserIdColIndex");
			while(cursor.moveToNext()) {
				if(cursor.getString(mucProgressUserIdColIndex)!=null && (!cursor.getString(mucProgressUserIdColIndex).isEmpty()) && !cursor.isNull(userIdColIndex)) {
					ContentValues insert = new ContentValues();
					insert.put("userid", cursor.getInt(userIdColIndex));
					// An integer is written into the TEXT userid column; each row is updated on
					// its own by its muc_progress _id.
					db.update("muc_progress", insert, "_id = "+cursor.getInt(mucProgressIdColIndex), null);
				}
			}
			cursor.close();
			changedDb = true;
		}

		// Update "7..13 -> 14"
		if(oldVersion>=7 && oldVersion<=13 && newVersion>=14) {
			db.execSQL("DROP TABLE IF EXISTS message_queue");
			changedDb = true;
		}

		// Update "7..14 -> 15"
		if(oldVersion>=7 && oldVersion<=14 && newVersion>=15) {
			// Adds the column that the following step fills in; existing rows get the default 0.
			db.execSQL("ALTER TABLE user ADD COLUMN accessibility INTEGER DEFAULT 0 ");
			changedDb = true;
		}

		// Update "7..15 -> 16"
		if(oldVersion>=7 && oldVersion<=15 && newVersion>=16) {
			// Set all users with a chat message that is not of incoming state 2 to NORMAL
			Cursor visUser = null;
			// The same ContentValues (accessibility = NORMAL) is reused by every update in this
			// step.
			ContentValues insert = new ContentValues();			
			insert.put("accessibility", ChatUser.EUserAccessibility.NORMAL.getAccessibility());

			try {
				// chat_progress is still the old single-chat table here; it is only replaced in
				// the version-19 step, so this step must run before that one.
				visUser = db.rawQuery("SELECT DISTINCT user._id FROM user AS user "
						+ "JOIN (SELECT * FROM chat_progress WHERE chat_progress.incoming != 2) chat_progress "
						+ "ON user._id = chat_progress.userid", null);

				while(visUser != null && visUser.moveToNext()) {
					db.update("user", insert, "_id = "+visUser.getInt(0), null);
				}
			}finally {
				if(visUser != null)
					visUser.close();
			}
			
			// Write out all users with a defined androidId as NORMAL
			db.update("user", insert, "androidId != 0", null);
			
			// Write out the self user as NORMAL
			db.update("user", insert, "_id = 0", null);

			// All users who are members of a MUC become NORMAL
			try {
				// visUser is reused, as the earlier cursor was already closed in its finally
				// block. This marks every user who appears in any group member list.
				visUser = db.rawQuery("SELECT DISTINCT user._id FROM user AS user "
						+ "JOIN (SELECT * FROM muc_user_list) muc_user_list ON user._id = muc_user_list.userid", null);

				while(visUser != null && visUser.moveToNext()) {
					db.update("user", insert, "_id = "+visUser.getInt(0), null);
				}
			}finally {
				if(visUser != null)
					visUser.close();
			}

			changedDb = true;
		}
		
		// Update "7..16 -> 17"
		if(oldVersion>=7 && oldVersion<=16 && newVersion>=17) {
			// Adds the isBroadcast column that onCreate defines for new installs; existing group
			// chats get 0.
			db.execSQL("ALTER TABLE muc ADD COLUMN isBroadcast INTEGER DEFAULT 0  NOT NULL ");
			changedDb = true;
		}
		
		// Update "7..17 -> 18"
		if(oldVersion>=7 && oldVersion<=17 && newVersion>=18) {
			// Brings muc_progress up to the column set of the final chat_progress before the
			// version-19 merge copies rows into it.
			db.execSQL("ALTER TABLE muc_progress ADD COLUMN packetid_first INTEGER ");
			db.execSQL("ALTER TABLE muc_progress ADD COLUMN packetid_last INTEGER ");
			changedDb = true;
		}
		
		// Update "7..18 -> 19"
		if(oldVersion>=7 && oldVersion<=18 && newVersion>=19) {
			// Tracks failures within this step. Failures are caught rather than thrown, so the
			// step continues, but changedDb stays false; if this was the only step that ran (old
			// version 18), the fallback then wipes the database.
			boolean okay = true;

			// (MUC) It is needed to crate a dummy MUC to migrate data from chat_progress (which is used for Normal Chats, not for MUC Chats...)
			ContentValues cv = new ContentValues();
			// A group row with _id 0 is inserted so that single-chat messages copied with mucid 0
			// point at an existing muc row; code and titel are NOT NULL, hence the empty strings.
			cv.put("_id", 0); // required!!!
			cv.put("code", ""); // required!!!
			cv.put("titel", ""); // required!!!
			
			// insert returns -1 on failure, for example when a muc row with _id 0 already exists.
			if(okay && db.insert("muc", null, cv) != -1){
				okay = true; // success
			}
			else {
				okay = false;
			}
			
			
			// (Message) copy data from chat_progress to muc_progress
			String exec_COPY_DATA = "INSERT INTO muc_progress ( "
					+ "mucid "
					+ ", userid "
					+ ", message "
					+ ", typex "
					+ ", packetid "
					+ ", packetid_first "
					+ ", packetid_last "
					+ ", status "
					+ ", incoming "
					+ ", date )  "
					+ "SELECT 0 AS mucid "
					+ ", userid "
					+ ", message "
					+ ", typex "
					+ ", packetid "
					+ ", packetid AS packetid_first "
					+ ", packetid AS packetid_last "
					+ ", status "
					+ ", incoming "
					+ ", date "
					+ "FROM chat_progress;";
			
			// Appends the single-chat rows to muc_progress, which gives them new autoincrement
			// ids, and uses their one packetid for both packetid_first and packetid_last.
			try{
				db.execSQL(exec_COPY_DATA);
			}
			catch(Exception e0) {
				okay = false;
			}
			
			
			// (Message) delete chat_progress
			try{
				// The old table has to be dropped before the rename, because the rename target
				// chat_progress must not exist.
				db.execSQL("DROP TABLE IF EXISTS chat_progress");
			}
			catch(Exception e0) {
				okay = false;
			}
			
			
			// (Message) rename muc_progress to chat_progress
			String exec_RENAME = "ALTER TABLE muc_progress RENAME TO chat_progress;";
			try{
				// After the rename, chat_progress holds the group rows with their original ids
				// plus the single-chat rows with new ids.
				db.execSQL(exec_RENAME);
			}
			catch(Exception e0) {
				okay = false;
			}
			
			
			// (Chat-Status) create chat_status
			try{
				// IF NOT EXISTS keeps this from failing when the table already exists.
				final String exec_CREATE_CHAT_STATUS = "CREATE TABLE IF NOT EXISTS chat_status "
						+ "( "
						+ "chat_id INTEGER  REFERENCES chat_progress ( _id )  , "
						+ "user_id INTEGER  REFERENCES user ( _id )  , "
						+ "status INTEGER DEFAULT 0  , "
						+ "date TEXT  DEFAULT current_timestamp  "
						+ ") ";
				db.execSQL(exec_CREATE_CHAT_STATUS);
			}
			catch(Exception e0) {
				okay = false;
			}

			
			// (Chat-Status) copy states of outgoing single-chat messages
			String exec_COPY_STATUS = "INSERT INTO chat_status "
					+ "SELECT _id AS chat_id "
					+ ", userid AS user_id "
					+ ", status "
					+ ", date "
					+ "FROM chat_progress "
					+ "WHERE status IS NOT NULL  "
					+ "AND incoming = 0 "
					+ "AND mucid = 0;";

			// Copies only outgoing single-chat messages with a status (incoming = 0, mucid = 0);
			// user_id takes the message's userid, and chat_id takes the new _id from the merged
			// table.
			try{
				db.execSQL(exec_COPY_STATUS);
			}
			catch(Exception e0) {
				okay = false;
			}
			
			
			// success
			if(okay)
				changedDb = true;
		}


		// Catch-all for any version change that no step handled, for example old versions below 7
		// or a failed version-19 step. Every table is dropped, which destroys all stored data.
		if(!changedDb && oldVersion != newVersion) {
			db.execSQL("DROP TABLE IF EXISTS message_queue");
			db.execSQL("DROP TABLE IF EXISTS chat_status");
			db.execSQL("DROP TABLE IF EXISTS muc_user_list");
			db.execSQL("DROP TABLE IF EXISTS muc_progress");
			db.execSQL("DROP TABLE IF EXISTS muc");
			db.execSQL("DROP TABLE IF EXISTS chat_progress");
			db.execSQL("DROP TABLE IF EXISTS user");
			db.execSQL("DROP TABLE IF EXISTS smiley_usage");
			db.execSQL("DROP TABLE IF EXISTS inc_message_queue");
			db.execSQL("DROP TABLE IF EXISTS send_message_queue");
			db.execSQL("DROP TABLE IF EXISTS server");
			// Rebuilds the full current schema, including a freshly seeded server table.
			onCreate(db);
		}
	}

}
