/*
 * Persists incoming and outgoing messages in two SQLite tables with the same layout and hands them
 * out one at a time in _id order. Each public method picks a table name and delegates to a private
 * worker. Reads remember the last returned _id per table in lastIds and wrap back to the start
 * once they pass the end. Payloads larger than 1 MiB, and stream-based ones, live in files whose
 * path is stored in the row instead. Rows of that kind are purged at construction, together with
 * stray ctfs_ files. The workers other than removeExternalMessages and deleteTimecritical first
 * wait while queueLocked is set, and only resetAutoIncrement raises it.
 */
package de.cytelin.secom.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import de.syvolio.payload.PayloadType;
import de.cytelin.secom.basics.DebugLog;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.Storage;
import de.cytelin.secom.basics.Storage.StorageDirectory;
import de.cytelin.secom.wrapper.cdtl.Message;
import de.cytelin.secom.wrapper.cp2psl.Chat;

import java.io.File;

/**
 * Instances are built with an AppContext that supplies the Android Context for the database
 * helper, the contact database and the message status updater.
 */
public class DatabaseWorkerQueue extends AbstractQueue
{
	/*
	 * 0 = incoming Queue
	 * 1 = outgoing Queue
	 */
	private long[] lastIds = { 0, 0 };
	
	/**
	 * Polled every 100 ms by most workers. It is true only while resetAutoIncrement rewrites
	 * SQLITE_SEQUENCE.
	 */
	private boolean queueLocked = false;
	
	private QueueDatabaseWorker databaseWorker;
	
	private AppContext contextProvider;
	
	/**
	 * The queue is cleaned right after the database is opened. Any row whose payload sits in an
	 * external file is dropped, so a new instance starts without file-backed entries left over
	 * from an earlier run.
	 */
	DatabaseWorkerQueue(AppContext context)
	{
		this.contextProvider = context;
		
		// Init Database Worker
		databaseWorker = new QueueDatabaseWorker(contextProvider.getContext());
		
		// Clean Queue
		removeExternalMessages();
	}
	
	/**
	 * Returns the first row with _id above lastIds[lastId], or null if the table is empty or
	 * reading fails. For example, with lastIds[1] = 5 and rows 3 and 7, this returns row 7 and
	 * stores 7. The next call finds nothing above 7, resets to 0 and returns row 3.
	 */
	private Message loadNextMessage(String queueTable, int lastId)
	{
		Message message = null;
		Cursor cursor = null;
		try
		{
			while (queueLocked)
			{
				Thread.sleep(100);
			}
			
			cursor = this.databaseWorker
					.getDatabase()
					.query(queueTable,
							null,
							"_id > " + " ? ",
							new String[] { String.valueOf(this.lastIds[lastId]) },
							null, null, "_id");
			// The three branches separate a hit, an empty table read from the start, and a read
			// that ran past the last row. Only the last case queries again.
			if (cursor != null && cursor.moveToFirst() == true)
			{
				// Do nothing - everything is OK
			}
			else if (cursor != null && this.lastIds[lastId] == 0)
			{
				// Empty Table OK, so do nothing
			}
			else
			{
				if (cursor != null)
				{
					cursor.close();
					cursor = null;
				}
				
				// Wrapping around: the position is rewound so the query below restarts at the
				// lowest _id. If the table has become empty meanwhile, the result is null and the
				// position stays 0.
				this.lastIds[lastId] = 0;
				
				cursor = this.databaseWorker
						.getDatabase()
						.query(queueTable,
								null,
								"_id > " + " ? ",
								new String[] { String.valueOf(this.lastIds[lastId]) },
								null, null, "_id");
			}
			
			if (cursor.moveToFirst() == true)
			{
				// When data_ext is 1 the blob holds file path bytes, so it is decoded to a String
				// and the String-taking Message constructor is used. Otherwise the raw bytes are
				// passed.
				if (cursor.getInt(cursor.getColumnIndex("data_ext")) == 1)
				{
					// Data column holds the path of the external file
					message = new Message(cursor.getLong(cursor.getColumnIndex("message_id")),
							cursor.getString(cursor.getColumnIndex("phonenumber")),
							cursor.getInt(cursor.getColumnIndex("signing_on")) != 0,
							new String(cursor.getBlob(cursor.getColumnIndex("data"))),
							(byte) cursor.getInt(cursor.getColumnIndex("type")),
							cursor.getLong(cursor.getColumnIndex("timestamp")),
							cursor.getLong(cursor.getColumnIndex("exe_timestamp")),
							cursor.getInt(cursor.getColumnIndex("exe_counter")),
							cursor.getInt(cursor.getColumnIndex("multi_id")),
							cursor.getBlob(cursor.getColumnIndex("multi_key")));
				}
				else
				{
					message = new Message(cursor.getLong(cursor.getColumnIndex("message_id")),
							cursor.getString(cursor.getColumnIndex("phonenumber")),
							cursor.getInt(cursor.getColumnIndex("signing_on")) != 0,
							cursor.getBlob(cursor.getColumnIndex("data")),
							(byte) cursor.getInt(cursor.getColumnIndex("type")),
							cursor.getLong(cursor.getColumnIndex("timestamp")),
							cursor.getLong(cursor.getColumnIndex("exe_timestamp")),
							cursor.getInt(cursor.getColumnIndex("exe_counter")),
							cursor.getInt(cursor.getColumnIndex("multi_id")),
							cursor.getBlob(cursor.getColumnIndex("multi_key")));
				}
				// Advancing the position only after the Message is built means a row that fails to
				// build does not move the read position.
				this.lastIds[lastId] = cursor.getInt(cursor.getColumnIndex("_id"));
			}
		}
		catch (Exception e1)
		{
			DebugLog.logException("DatabaseWorkerQueue", "getNextMessageFromQueue", e1);
			if (cursor != null)
			{
				// A row that threw while being read is deleted by its message_id, so the next call
				// does not return to the same row.
				removeMessageById(queueTable, cursor.getLong(cursor.getColumnIndex("message_id")));
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return message; // OK.
	}
	
	/**
	 * Deletes every row with this message_id, together with its temp file and any external payload
	 * file. It returns true when at least one row was removed, so duplicate rows are all cleared
	 * in one call.
	 */
	private boolean removeMessageById(String table, long messageId)
	{
		boolean retval = false;
		Cursor cursor = null;
		try
		{
			while (queueLocked)
			{
				Thread.sleep(100);
			}
			
			// Delete temporary file of this message
			Files.deleteFile(Files.getFile(StorageDirectory.TEMP, String.valueOf(messageId),
					"temp")
					.getAbsolutePath());
			
			// Only external rows are fetched, to learn which payload files must be deleted before
			// the rows that name them disappear.
			cursor = this.databaseWorker
					.getDatabase()
					.query(table, new String[] { "data_ext", "data" },
							"data_ext = 1 AND message_id = " + " ? ",
							new String[] { String.valueOf(messageId) }, null, null, "_id");
			while (cursor.moveToNext())
			{
				if (cursor.getInt(cursor.getColumnIndex("data_ext")) == 1)
				{
					Files.deleteFile(new String(cursor
							.getBlob(cursor.getColumnIndex("data"))));
				}
			}
			
			// The delete matches all rows with the id, external or not.
			int r = this.databaseWorker.getDatabase()
					.delete(table, "message_id = " + " ? ",
							new String[] { String.valueOf(messageId) });
			if (r >= 1)
			{
				retval = true;
			}
		}
		catch (Exception e1)
		{
			DebugLog.logException("DatabaseWorkerQueue", "removeMessageFromQueue", e1);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return retval; // OK.
	}
	
	/**
	 * Inserts a message unless one with the same message_id already exists. That case also reports
	 * success without changing the stored row, so a repeated save is harmless. It returns false
	 * only when the insert fails or an exception is logged.
	 */
	private boolean saveMessage(String queuetable, Message message)
	{
		try
		{
			
			while (queueLocked)
			{
				Thread.sleep(100);
			}
			
			// Considering Duplicated Entries in ALL cases.
			if (this.databaseWorker.queryExists(queuetable, "message_id = " + " ? ",
					new String[] { String.valueOf(message.getMessageId()) }))
			{
				return true;
			}
			
			String multiDeviceExtFile = null;
			// A stream-based message already has its payload on disk, so only that path is stored
			// and no copy is written.
			if (message.isStreamBased())
			{
				// Use existing File
				multiDeviceExtFile = message.getDataStreamFilePath();
			}
			else if (message.getData().length > 1048576)
			{
				// Only for data bigger than 1 MB.
				multiDeviceExtFile = Files.getFile(StorageDirectory.TEMP,
						"ctfs_" + String.valueOf(message.getMessageId() + System.currentTimeMillis()),
						"ctfs")
						.getAbsolutePath();
				Files.writeFile(message.getData(), multiDeviceExtFile);
			}
			
			ContentValues content = new ContentValues();
			content.put("message_id", message.getMessageId());
			content.put("phonenumber", message.getReceiverPhonenumber());
			content.put("signing_on", message.getSigningOn() ? 1 : 0);
			if (multiDeviceExtFile != null)
			{
				// The path is stored as bytes in the BLOB column and turned back into a String by
				// loadNextMessage and the file deletion code.
				content.put("data", multiDeviceExtFile.getBytes());
			}
			else
			{
				content.put("data", message.getData());
			}
			if (multiDeviceExtFile != null)
			{
				content.put("data_ext", 1);
			}
			else
			{
				content.put("data_ext", 0);
			}
			content.put("type", message.getType());
			content.put("timestamp", message.getTimestamp());
			content.put("exe_timestamp", message.getExecutionTimestamp());
			content.put("exe_counter", message.getExecutionCounter());
			
			content.put("multi_id", message.getMultiId());
			// multi_key is put only when present, so a missing key leaves the column NULL.
			if (message.getMultiKey() != null)
			{
				content.put("multi_key", message.getMultiKey());
			}
			
			long ret = this.databaseWorker.getDatabase()
					.insert(queuetable, null, content);
			if (ret != -1)
			{
				return true; // OK.
			}
		}
		catch (Exception e1)
		{
			DebugLog.logException("DatabaseWorkerQueue", "saveMessageToQueue", e1);
		}
		
		return false;
	}
	
	/**
	 * Updates only the retry-related fields (signing flag, execution time and execution counter)
	 * of rows matching message_id. Payload, type and timestamps stay as saved. It returns true
	 * when at least one row changed.
	 */
	private boolean updateMessage(String queueTable, Message message)
	{
		try
		{
			while (queueLocked)
			{
				Thread.sleep(100);
			}
			
			ContentValues content = new ContentValues();
			content.put("signing_on", message.getSigningOn() ? 1 : 0);
			content.put("exe_timestamp", message.getExecutionTimestamp());
			content.put("exe_counter", message.getExecutionCounter());
			
			long ret = this.databaseWorker.getDatabase()
					.update(queueTable, content, "message_id = " + " ? ",
							new String[] { String.valueOf(message.getMessageId()) });
			if (ret >= 1)
			{
				return true; // OK.
			}
		}
		catch (Exception e1)
		{
			DebugLog.logException("DatabaseWorkerQueue", "updateMessageToQueue", e1);
		}
		return false;
	}
	
	private boolean removeMessage(String queuetable, Message message)
	{
		return removeMessageById(queuetable, message.getMessageId());
	}
	
	/**
	 * Returns true only when the table was read and holds no rows. Any exception leaves the result
	 * false, so a failed read reports the queue as non-empty.
	 */
	private boolean isQueueEmpty(String table)
	{
		boolean retval = false;
		Cursor cursor = null;
		
		try
		{
			
			while (queueLocked)
			{
				Thread.sleep(100);
			}
			
			cursor = this.databaseWorker
					.getDatabase()
					.query(table,
							null,
							null, null,
							null, null, "_id");
			retval = !cursor.moveToFirst();
		}
		catch (Exception e1)
		{
			DebugLog.logException("DatabaseWorkerQueue", "isEmptyMessageQueue", e1);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return retval;
	}
	
	/**
	 * Deleting the table's SQLITE_SEQUENCE entry makes SQLite number new AUTOINCREMENT rows from
	 * the largest existing _id plus one, or from 1 if the table is empty. loadNextMessage rewinds
	 * its stored position when nothing lies above it.
	 */
	private boolean resetAutoIncrement(String table)
	{
		try
		{
			while (queueLocked)
			{
				Thread.sleep(100);
			}
			
			// Raising the lock makes the other waiting workers pause during the statement. The
			// finally block clears it again even when the statement throws.
			this.queueLocked = true;
			this.databaseWorker.getDatabase().execSQL(
					"DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + table + "'");
		}
		catch (Exception e1)
		{
			DebugLog.logException("DatabaseWorkerQueue", "resetAutoIncrementQueueMessageQueue", e1);
			return false;
		}
		finally
		{
			this.queueLocked = false;
		}
		return true; // OK.
	}
	
	/**
	 * Removes every file-backed row from both tables, deletes their payload files and reports each
	 * dropped message. Each step has its own try block, so one failing row or call does not stop
	 * the rest.
	 */
	private void removeExternalMessages()
	{
		Cursor cursor = null;
		
		// INCOMING
		try
		{
			cursor = this.databaseWorker
					.getDatabase()
					.query("inc_message_queue",
							null, "data_ext = 1",
							null,
							null, null, null);
			while (cursor.moveToNext()) {
				Files.deleteFile(new String(cursor
						.getBlob(cursor.getColumnIndex("data"))));
				try {
					// The row is deleted by its own _id, so any other rows sharing the message_id
					// are left to the bulk delete further down.
					this.databaseWorker
							.getDatabase()
							.delete("inc_message_queue",
									"data_ext = 1" + " AND _id = " +
											cursor.getInt(cursor
													.getColumnIndex("_id")),
									null);
				} catch (Exception e2) {
					ThrowableExtension.printStackTrace(e2);
				}
				try {
					// An incoming message dropped here is reported through Chat.SendChatInvalid,
					// addressed to the contact found by the stored phone number.
					Chat.SendChatInvalid(
							cursor.getLong(cursor.getColumnIndex("message_id")),
							this.contextProvider.getContactDatabase()
									.getByPhonenumber(cursor.getString(cursor
											.getColumnIndex("phonenumber"))));
				} catch (Exception e3) {
					DebugLog.logException("DatabaseWorkerQueue", "removeExtMessages intern 1", e3);
				}
			}
		} catch (Exception e4) {
			DebugLog.logException("DatabaseWorkerQueue", "removeExtMessages 1", e4);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// OUTGOING
		try
		{
			cursor = this.databaseWorker
					.getDatabase()
					.query("send_message_queue",
							null, "data_ext = 1",
							null,
							null, null, null);
			while (cursor.moveToNext()) {
				Files.deleteFile(new String(cursor
						.getBlob(cursor.getColumnIndex("data"))));
				try {
					this.databaseWorker
							.getDatabase()
							.delete("send_message_queue",
									"data_ext = 1" + " AND _id = " +
											cursor.getInt(cursor
													.getColumnIndex("_id")),
									null);
				} catch (Exception e2) {
					ThrowableExtension.printStackTrace(e2);
				}
				try {
					// An outgoing message dropped here has its status set to 4, stamped with the
					// current time.
					this.contextProvider.updateMessageStatus(
							this.contextProvider.getContext(),
							cursor.getLong(cursor.getColumnIndex("message_id")),
							4,
							System.currentTimeMillis());
				} catch (Exception e3) {
					DebugLog.logException("DatabaseWorkerQueue", "removeExtMessages intern 2", e3);
				}
			}
		} catch (Exception e4) {
			DebugLog.logException("DatabaseWorkerQueue", "removeExtMessages 2", e4);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		try
		{
			// These bulk deletes catch any external rows whose per-row delete above failed, or
			// which were never reached because the query threw.
			this.databaseWorker.getDatabase().delete("inc_message_queue", "data_ext = 1", null);
		}
		catch (Exception e2)
		{
			ThrowableExtension.printStackTrace(e2);
		}
		try
		{
			this.databaseWorker.getDatabase().delete("send_message_queue", "data_ext = 1", null);
		}
		catch (Exception e2)
		{
			ThrowableExtension.printStackTrace(e2);
		}
		
		// Temp files matching the ctfs_ pattern that no row refers to any more are deleted as
		// well.
		File[] deleteList = Storage.listFiles(StorageDirectory.TEMP, "ctfs_.+\\.ctfs");
		for (File failedFile : deleteList)
		{
			failedFile.delete();
		}
	}
	
	/**
	 * Deletes every row whose type is either of the two time-critical payload types. It does not
	 * wait for queueLocked, and it reports false only when the delete throws.
	 */
	private boolean deleteTimecritical(String table)
	{
		try
		{
			this.databaseWorker.getDatabase().delete(
					table, "type = " +
							PayloadType.timecritical.getValue() + " OR type = " +
							PayloadType.timecritical_push.getValue(),
					null);
		}
		catch (Exception e1)
		{
			DebugLog.logException("DatabaseWorkerQueue", "deleteTimecritical", e1);
			return false;
		}
		
		return true;
	}
	
	public Message getNextIncomingMessage()
	{
		return loadNextMessage("inc_message_queue", 0);
	}
	
	boolean removeOutgoingMessageById(long message_id)
	{
		return removeMessageById("send_message_queue", message_id);
	}
	
	public boolean saveIncomingMessage(Message message)
	{
		return saveMessage("inc_message_queue", message);
	}
	
	public Message getNextOutgoingMessage()
	{
		return loadNextMessage("send_message_queue", 1);
	}
	
	public boolean saveOutgoingMessage(Message message)
	{
		return saveMessage("send_message_queue", message);
	}
	
	public boolean isIncomingQueueEmpty()
	{
		return isQueueEmpty("inc_message_queue");
	}
	
	public boolean updateIncomingMessage(Message message)
	{
		return updateMessage("inc_message_queue", message);
	}
	
	public boolean isOutgoingQueueEmpty()
	{
		return isQueueEmpty("send_message_queue");
	}
	
	public boolean updateOutgoingMessage(Message message)
	{
		return updateMessage("send_message_queue", message);
	}
	
	public boolean resetIncomingAutoIncrement()
	{
		return resetAutoIncrement("inc_message_queue");
	}
	
	public boolean removeIncomingMessage(Message message)
	{
		return removeMessage("inc_message_queue", message);
	}
	
	public boolean resetOutgoingAutoIncrement()
	{
		return resetAutoIncrement("send_message_queue");
	}
	
	public boolean removeOutgoingMessage(Message message)
	{
		return removeMessage("send_message_queue", message);
	}
	
	public boolean deleteOutgoingTimecritical()
	{
		return deleteTimecritical("send_message_queue");
	}
	
	/**
	 * Owns the single writable connection used by every queue operation. It is opened once when
	 * the outer queue is constructed.
	 */
	private class QueueDatabaseWorker extends QueueManager
	{
		private SQLiteDatabase database;
		
		private QueueDatabaseWorker(Context context)
		{
			super(context);
			
			// If the first getWritableDatabase call throws SQLiteException, it is tried once more.
			// A second failure propagates out of the DatabaseWorkerQueue constructor.
			if (this.database == null)
			{
				try
				{
					this.database = getWritableDatabase();
				}
				catch (SQLiteException e1)
				{
					this.database = getWritableDatabase();
				}
			}
		}
		
		private SQLiteDatabase getDatabase()
		{
			return this.database;
		}
		
		/**
		 * Returns true if the query yields at least one row. Any exception is treated as "no
		 * match", which lets saveMessage go on to the insert.
		 */
		public boolean queryExists(String table, String where, String[] whereVariables)
		{
			boolean ret = false;
			Cursor cursor = null;
			
			try
			{
				cursor = this.database.query(table, null, where, whereVariables, null, null, null);
				ret = cursor.moveToFirst();
			}
			catch (Exception e)
			{
				ret = false;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			
			return ret;
		}
	}
	
	private class QueueManager extends SQLiteOpenHelper
	{
		
		QueueManager(Context context)
		{
			// Schema version 17 is handed to SQLiteOpenHelper, which calls onCreate for a new file
			// and onUpgrade for older versions.
			super(context, "de.cytelin.secom.queue", null, 17);
		}
		
		@Override
		public void onCreate(SQLiteDatabase database)
		{
			// Incoming

			database
					.execSQL(
							"CREATE TABLE IF NOT EXISTS inc_message_queue ( _id INTEGER "
									+
									" PRIMARY KEY AUTOINCREMENT "
									+
									" , message_id INTEGER "
									+
									" NOT NULL "
									+
									" , phonenumber TEXT "
									+ // PhoneNumber
									" NOT NULL "
									+
									" , signing_on INTEGER "
									+ // Signature in Bool
									" NOT NULL "
									+
									" , data BLOB "
									+ // If (dataExt ==1) then dataBinary
									// contains the location of file. Otherwise normal
									// Data.
									" NOT NULL "
									+
									" , data_ext INTEGER "
									+ // If there is an external file to load
									// or if this is plain data.
									" NOT NULL "
									+
									" , type INTEGER "
									+ // bytePayloadType
									" NOT NULL "
									+
									" , timestamp INTEGER "
									+ // timeStamp
									" NOT NULL "
									+
									" , exe_timestamp INTEGER "
									+ // Execution Time
									" NOT NULL "
									+
									" , exe_counter INTEGER "
									+ // Execution Counter
									" NOT NULL "
									+
									" , multi_id INTEGER DEFAULT 0 "
									+ // MultiId
									" , multi_key BLOB "
									+ // MultiKey
									" "
									+
									") ");

			// Outgoing

			database
					.execSQL(
							"CREATE TABLE IF NOT EXISTS send_message_queue ( _id INTEGER "
									+
									" PRIMARY KEY AUTOINCREMENT "
									+
									" , message_id INTEGER "
									+
									" NOT NULL "
									+
									" , phonenumber TEXT "
									+ // PhoneNumber
									" NOT NULL "
									+
									" , signing_on INTEGER "
									+ // Signature in Bool
									" NOT NULL "
									+
									" , data BLOB "
									+ // If (dataExt ==1) then dataBinary
									// contains the location of file. Otherwise normal
									// Data.
									" NOT NULL "
									+
									" , data_ext INTEGER "
									+ // If there is an external file to load
									// or if this is plain data.
									" NOT NULL "
									+
									" , type INTEGER "
									+ // bytePayloadType
									" NOT NULL "
									+
									" , timestamp INTEGER "
									+ // timeStamp
									" NOT NULL "
									+
									" , exe_timestamp INTEGER "
									+ // Execution Time
									" NOT NULL "
									+
									" , exe_counter INTEGER "
									+ // Execution Counter
									" NOT NULL "
									+
									" , multi_id INTEGER DEFAULT 0 "
									+ // MultiId
									" , multi_key BLOB "
									+ // MultiKey
									" "
									+
									") ");

			// The version is set explicitly, in line with the value given to the helper's
			// constructor.
			database.setVersion(17);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
		{
			boolean conversationUpdated = false;
			
			// Files from versions 7 to 16 already have every column except multi_id and multi_key.
			// Those two are added in place, which keeps the queued rows. For example, an upgrade
			// from 12 to 17 alters the tables.
			if (oldVersion >= 7 && oldVersion <= 16 && newVersion >= 17)
			{
				// Upgrade Incoming Message Queue
				database.execSQL("ALTER TABLE inc_message_queue ADD COLUMN "
						+ "multi_id INTEGER DEFAULT 0 ");
				database.execSQL("ALTER TABLE inc_message_queue ADD COLUMN "
						+ "multi_key BLOB ");
				
				// Upgrade Outgoing Message Queue
				database.execSQL("ALTER TABLE send_message_queue ADD COLUMN "
						+ "multi_id INTEGER DEFAULT 0 ");
				database.execSQL("ALTER TABLE send_message_queue ADD COLUMN "
						+ "multi_key BLOB ");
				
				conversationUpdated = true;
			}
			
			// Any other version change drops both tables and recreates them empty, losing all
			// queued messages. For example, an upgrade from version 5 to 17 takes this path.
			if (!conversationUpdated && oldVersion != newVersion)
			{
				database.execSQL("DROP TABLE IF EXISTS " + "inc_message_queue");
				database.execSQL("DROP TABLE IF EXISTS " + "send_message_queue");
				onCreate(database);
			}
		}
	}
}
