/*
 * Keeps incoming and outgoing protocol messages in two SQLite tables of one local SQLCipher
 * database, so they can be worked through one at a time. Each public method picks a table by name
 * and hands off to a private helper that inserts, updates, reads or deletes rows keyed by
 * message_id. A payload that is stream based, or larger than 1048576 bytes, is kept in a temp
 * file, and its row stores that file's path with data_ext set to 1. getNextMessage walks each
 * table in _id order using the position stored in lastIds, and wraps back to the start at the end.
 * Construction runs removeExtMessages, which drops every file-backed row and temp file left from
 * before.
 */
package de.cytelin.secom.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;

import de.syvolio.database.ChatDatabase;
import de.syvolio.protocol.DeliveryMode;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.wrapper.cdtl.Message;
import de.cytelin.secom.wrapper.cp2psl.Chat;

import java.io.File;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Uses a local sqlite database to queue incoming and outgoing messages.
 */
public class MessageQueue extends DatabaseSchema {

    /**
     * The single open handle; every query goes through helper.getDatabase().
     */
    private final QueueDatabase helper;
    /**
     * Supplies the Context for file and database paths, plus the user table and message
     * confirmation used by removeExtMessages.
     */
    private final ChatDatabase account;
    /**
     * The last _id returned by getNextMessage: index 0 is for inc_message_queue and index 1 for
     * send_message_queue. It starts at 0, so the first read returns the lowest _id.
     */
    private final long[] lastIds = new long[]{0, 0};
    /**
     * Most helpers poll this every 100 ms before touching the database. Only resetAutoIncrement
     * sets it to true, and its finally block clears it; volatile lets the polling threads see the
     * change.
     */
    private volatile boolean busy = false;

    /**
     * helper must be assigned before removeExtMessages runs, because the purge reads and deletes
     * through helper.getDatabase().
     */
    MessageQueue(final ChatDatabase account) {
        super();
        this.account = account;
        this.helper = new QueueDatabase(account.getContext());
        removeExtMessages();
    }

    /**
     * SQLiteOpenHelper calls onCreate for a new database file and onUpgrade when the stored
     * version is not 17.
     */
    private class QueueOpenHelper extends SQLiteOpenHelper {

        QueueOpenHelper(final Context context) {
            super(context, "de.cytelin.secom.queue", null, 17);
        }

        @Override
        public void onCreate(final SQLiteDatabase database) {
            // Both tables have the same columns. data holds either the payload bytes or the bytes
            // of a file path, and data_ext (1 or 0) tells which; multi_key may stay NULL.
            database.execSQL("CREATE TABLE IF NOT EXISTS inc_message_queue ( _id INTEGER  PRIMARY KEY AUTOINCREMENT  , message_id INTEGER  NOT NULL  , phonenumber TEXT  NOT NULL  , signing_on INTEGER  NOT NULL  , data BLOB  NOT NULL  , data_ext INTEGER  NOT NULL  , type INTEGER  NOT NULL  , timestamp INTEGER  NOT NULL  , exe_timestamp INTEGER  NOT NULL  , exe_counter INTEGER  NOT NULL  , multi_id INTEGER DEFAULT 0  , multi_key BLOB  ) ");
            database.execSQL("CREATE TABLE IF NOT EXISTS send_message_queue ( _id INTEGER  PRIMARY KEY AUTOINCREMENT  , message_id INTEGER  NOT NULL  , phonenumber TEXT  NOT NULL  , signing_on INTEGER  NOT NULL  , data BLOB  NOT NULL  , data_ext INTEGER  NOT NULL  , type INTEGER  NOT NULL  , timestamp INTEGER  NOT NULL  , exe_timestamp INTEGER  NOT NULL  , exe_counter INTEGER  NOT NULL  , multi_id INTEGER DEFAULT 0  , multi_key BLOB  ) ");
            // Storing 17 means the next open with version 17 neither upgrades nor recreates the
            // tables.
            database.setVersion(17);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
            boolean upgraded = false;
            // Stored versions 7 through 16 keep their rows and only gain the two multi columns.
            // For example, 12 to 17 runs the four ALTERs and sets upgraded, so the drop branch
            // below is skipped.
            if (oldVersion >= 7 && oldVersion <= 16 && newVersion >= 17) {
                database.execSQL("ALTER TABLE inc_message_queue ADD COLUMN multi_id INTEGER DEFAULT 0 ");
                database.execSQL("ALTER TABLE inc_message_queue ADD COLUMN multi_key BLOB ");
                database.execSQL("ALTER TABLE send_message_queue ADD COLUMN multi_id INTEGER DEFAULT 0 ");
                database.execSQL("ALTER TABLE send_message_queue ADD COLUMN multi_key BLOB ");
                upgraded = true;
            }
            // Any other version change recreates the tables
            if (!upgraded && oldVersion != newVersion) {
                // For example, a stored version of 5 lands here: both queues lose every row and
                // onCreate builds empty tables.
                database.execSQL("DROP TABLE IF EXISTS inc_message_queue");
                database.execSQL("DROP TABLE IF EXISTS send_message_queue");
                onCreate(database);
            }
        }

    }

    private class QueueDatabase extends QueueOpenHelper {

        private SQLiteDatabase database;

        private QueueDatabase(final Context context) {
            super(context);
            if (database == null) {
                try {
                    // The (char[]) cast selects the char[] overload of getWritableDatabase. If the
                    // first open throws SQLiteException it is tried once more, and an exception
                    // from the retry leaves this constructor and the MessageQueue constructor.
                    database = getWritableDatabase((char[]) null);
                } catch (SQLiteException e) {
                    database = getWritableDatabase((char[]) null);
                }
            }
        }

        private SQLiteDatabase getDatabase() {
            return database;
        }

        /**
         * Returns true when at least one row matches. Any query error yields false, so saveMessage
         * then goes on to insert.
         */
        public boolean exists(final String table, final String conditions, final String[] values) {
            try (Cursor cursor = database.query(table, null, conditions, values, null, null, null)) {
                return cursor.moveToFirst();
            } catch (Exception e) {
                return false;
            }
        }
    }


    /**
     * Matching is by message id alone, so every row holding msg's id is removed.
     */
    private boolean removeMessage(final String queue_table, final Message msg) {
        return removeMessageById(queue_table, msg.getMessageId());
    }

    /**
     * Deleting the table's SQLITE_SEQUENCE entry makes AUTOINCREMENT number the next insert from
     * the highest remaining _id plus one, or 1 if the table is empty. Returns false on any
     * exception.
     */
    private synchronized boolean resetAutoIncrement(final String queue_table) {
        try {
            while (busy) {
                Thread.sleep(100);
            }
            busy = true;
            helper.getDatabase().execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + queue_table + "'");
            return true;
        } catch (final Exception e) {
            AppLog.d("DatabaseWorkerQueue", "resetAutoIncrementQueueMessageQueue", e);
        } finally {
            // Cleared even when execSQL throws, so the helpers waiting on busy can continue.
            busy = false;
        }
        return false;
    }

    /**
     * A message_id that is already queued returns true without touching its row, so saving the
     * same message again changes nothing and adds no duplicate.
     */
    private boolean saveMessage(final String queue_table, final Message msg) {
        try {
            while (busy) {
                Thread.sleep(100);
            }
            if (helper.exists(queue_table, "message_id =  ? ", new String[]{String.valueOf(msg.getMessageId())})) {
                return true;
            }
            String filepath = null;
            final ContentValues contentValues = new ContentValues();
            // Large payloads are kept in a temp file; the row then stores the file path
            if (msg.isStreamBased()) {
                // A stream-based message already has its file, so only its path is stored and
                // nothing is written.
                filepath = msg.getDataStreamFilePath();
            } else {
                // Exactly 1048576 bytes stays inline in the row; 1048577 bytes goes to a file.
                if (msg.getData().length > 1048576) {
                    // The name is "ctfs_" followed by the message id plus the current millis, e.g.
                    // id 42 at 1000 gives 1042; removeExtMessages later deletes files matching
                    // ctfs_.+\.ctfs.
                    final File file = Files.getFile(account.getContext(), FileLocation.FileType.TEMP, "ctfs_" + (msg.getMessageId() + System.currentTimeMillis()), "ctfs");
                    filepath = file.getAbsolutePath();
                    Files.writeFile(msg.getData(), filepath);
                }
            }
            contentValues.put("message_id", msg.getMessageId());
            contentValues.put("phonenumber", msg.getReceiverPhonenumber());
            contentValues.put("signing_on", msg.getSigningOn() ? 1 : 0);
            // Path bytes use the platform default charset; getNextMessage and the purge code turn
            // them back into a String with new String.
            contentValues.put("data", filepath != null ? filepath.getBytes() : msg.getData());
            contentValues.put("data_ext", filepath != null ? 1 : 0);
            contentValues.put("type", msg.getType());
            contentValues.put("timestamp", msg.getTimestamp());
            contentValues.put("exe_timestamp", msg.getExecutionTimestamp());
            contentValues.put("exe_counter", msg.getExecutionCounter());
            contentValues.put("multi_id", msg.getMultiId());
            // When there is no key the column is left NULL, and getNextMessage passes the
            // resulting getBlob value on to Message.
            if (msg.getMultiKey() != null) {
                contentValues.put("multi_key", msg.getMultiKey());
            }
            // insert returns -1 on failure, which becomes false.
            return helper.getDatabase().insert(queue_table, null, contentValues) != -1;
        } catch (final Exception e) {
            AppLog.d("DatabaseWorkerQueue", "saveMessageToQueue", e);
            return false;
        }
    }

    /**
     * Only signing_on and the execution timestamp and counter are rewritten; payload, type and
     * multi fields stay as saved. Returns true when at least one row matched, so a message that is
     * not queued gives false.
     */
    private boolean updateMessage(final String queue_table, final Message msg) {
        boolean ret = false;
        try {
            while (busy) {
                Thread.sleep(100);
            }
            final ContentValues contentValues = new ContentValues();
            contentValues.put("signing_on", msg.getSigningOn() ? 1 : 0);
            contentValues.put("exe_timestamp", msg.getExecutionTimestamp());
            contentValues.put("exe_counter", msg.getExecutionCounter());

            final int count = helper.getDatabase().update(queue_table, contentValues, "message_id =  ? ", new String[]{String.valueOf(msg.getMessageId())});
            if (count >= 1) {
                ret = true;
            }
        } catch (final Exception e) {
            AppLog.d("DatabaseWorkerQueue", "updateMessageToQueue", e);
        }
        return ret;
    }

    /**
     * Deletes every row whose type equals either time-critical DeliveryMode code, whatever its
     * data_ext. Returns true even when no row matched, and false only on an exception.
     */
    private boolean deleteTimecritical(final String queue_table) {
        boolean ret = false;
        try {
            // The codes are cast to int and written into the where clause because type is stored
            // as an INTEGER.
            final String where = "type = " + (int) DeliveryMode.timecritical.getCode() + " OR type = " + (int) DeliveryMode.timecritical_push.getCode();
            helper.getDatabase().delete(queue_table, where, null);
            ret = true;
        } catch (final Exception e) {
            AppLog.d("DatabaseWorkerQueue", "deleteTimecritical", e);
        }
        return ret;
    }

    /**
     * Returns the row with the smallest _id greater than lastIds[index] and moves lastIds to it.
     * The row stays in the table, so it comes back after a wrap unless a remove call deletes it.
     */
    private Message getNextMessage(final String queue_table, final int index) {
        Message msg = null;
        Cursor cursor = null;
        try {
            while (busy) {
                Thread.sleep(100);
            }
            cursor = helper.getDatabase().query(queue_table, null, "_id >  ? ", new String[]{String.valueOf(lastIds[index])}, null, null, "_id");
            if (cursor == null || !cursor.moveToFirst()) {
                // With lastIds at 0, an empty result means the table is empty, so no second query
                // is needed.
                if (cursor != null && lastIds[index] == 0) {
                    return null;
                }
                // Nothing after the last read id: start again at the beginning of the queue
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                // Trace: the rows have _id 3, 5 and 8 and lastIds is 8. The first query is empty,
                // so lastIds becomes 0, 3 is returned, and the next call returns 5.
                lastIds[index] = 0;
                cursor = helper.getDatabase().query(queue_table, null, "_id >  ? ", new String[]{String.valueOf(lastIds[index])}, null, null, "_id");
                // Still empty here means the table was emptied since the last read.
                if (!cursor.moveToFirst()) {
                    return null;
                }
            }
            // With data_ext 1, the stored bytes are turned back into the file path and Message
            // receives a String instead of the payload bytes.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("data_ext")) == 1) {
                msg = new Message(
                        cursor.getLong(cursor.getColumnIndexOrThrow("message_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("phonenumber")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("signing_on")) != 0,
                        new String(cursor.getBlob(cursor.getColumnIndexOrThrow("data"))),
                        (byte) cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("exe_timestamp")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("exe_counter")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("multi_id")),
                        cursor.getBlob(cursor.getColumnIndexOrThrow("multi_key"))
                );
            } else {
                msg = new Message(
                        cursor.getLong(cursor.getColumnIndexOrThrow("message_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("phonenumber")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("signing_on")) != 0,
                        cursor.getBlob(cursor.getColumnIndexOrThrow("data")),
                        (byte) cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("exe_timestamp")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("exe_counter")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("multi_id")),
                        cursor.getBlob(cursor.getColumnIndexOrThrow("multi_key"))
                );
            }

            // Set only after the Message was built, so a failed read leaves the position
            // unchanged.
            lastIds[index] = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

        } catch (final Exception e) {
            AppLog.d("DatabaseWorkerQueue", "getNextMessageFromQueue", e);
            // When a row fails to read, its message is deleted so later calls can move past it. If
            // the cursor was never opened, for example because the wait loop was interrupted,
            // nothing is removed.
            if (cursor != null)
                removeMessageById(queue_table, cursor.getLong(cursor.getColumnIndexOrThrow("message_id")));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return msg;
    }

    /**
     * True only when the query succeeds and returns no row; any error is reported as not empty.
     */
    private boolean isEmptyQueue(final String queue_table) {
        Cursor cursor = null;
        boolean ret = false;
        try {
            while (busy) {
                Thread.sleep(100);
            }
            cursor = helper.getDatabase().query(queue_table, null, null, null, null, null, "_id");
            if (cursor.moveToFirst()) {
                ret = false;
            } else
                ret = true;
        } catch (final Exception e) {
            AppLog.d("DatabaseWorkerQueue", "isEmptyMessageQueue", e);
            ret = false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    /**
     * For each file-backed incoming row: delete its file, delete the row, then report the message
     * to Chat.SendChatInvalid with the sender's user id, found by phone number. Each step has its
     * own try, so one failure does not stop the others.
     */
    private void removeExtMessages() {
        Cursor cursor = null;
        try {
            cursor = helper.getDatabase().query("inc_message_queue", null, "data_ext = 1", null, null, null, null);
            while (cursor.moveToNext()) {
                Files.deleteFile(new String(cursor.getBlob(cursor.getColumnIndexOrThrow("data"))));
                try {
                    helper.getDatabase().delete("inc_message_queue", "data_ext = 1 AND _id = " + cursor.getInt(cursor.getColumnIndexOrThrow("_id")), null);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                try {
                    Chat.SendChatInvalid(cursor.getLong(cursor.getColumnIndexOrThrow("message_id")), account.getUserTable().getUserByNumber(
                            cursor.getString(cursor.getColumnIndexOrThrow("phonenumber"))).getId());
                } catch (final Exception e) {
                    AppLog.d("DatabaseWorkerQueue", "removeExtMessages intern 1", e);
                }
            }
        } catch (final Exception e) {
            AppLog.d("DatabaseWorkerQueue", "removeExtMessages 1", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // For each file-backed outgoing row: delete its file and row, then confirm the message
            // id through account with status 4 and the current time.
            cursor = helper.getDatabase().query("send_message_queue", null, "data_ext = 1", null, null, null, null);
            while (cursor.moveToNext()) {
                Files.deleteFile(new String(cursor.getBlob(cursor.getColumnIndexOrThrow("data"))));
                try {
                    helper.getDatabase().delete("send_message_queue", "data_ext = 1 AND _id = " + cursor.getInt(cursor.getColumnIndexOrThrow("_id")), null);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                try {
                    account.confirmMessageWithoutUser(cursor.getLong(cursor.getColumnIndexOrThrow("message_id")), 4, System.currentTimeMillis());
                } catch (final Exception e) {
                    AppLog.d("DatabaseWorkerQueue", "removeExtMessages intern 2", e);
                }
            }
        } catch (final Exception e) {
            AppLog.d("DatabaseWorkerQueue", "removeExtMessages 2", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // These bulk deletes remove file-backed rows that the loops did not reach, for example
            // because a loop ended on an exception.
            helper.getDatabase().delete("inc_message_queue", "data_ext = 1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            helper.getDatabase().delete("send_message_queue", "data_ext = 1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This also deletes temp files that no row refers to, such as one written by saveMessage
        // before its insert failed.
        for (File file : FileLocation.findFiles(account.getContext(), FileLocation.FileType.TEMP, "ctfs_.+\\.ctfs")) {
            file.delete();
        }
    }

    /**
     * First deletes the temp file named after the id (id 42 gives name "42" with "temp"), then
     * every file named by a file-backed row of that message, then all its rows. Returns true when
     * at least one row was deleted.
     */
    private boolean removeMessageById(final String queue_table, final long id) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            while (busy) {
                Thread.sleep(100);
            }
            Files.deleteFile(Files.getFile(account.getContext(), FileLocation.FileType.TEMP, String.valueOf(id), "temp").getAbsolutePath());
            cursor = helper.getDatabase().query(queue_table, new String[]{"data_ext", "data"}, "data_ext = 1 AND message_id =  ? ", new String[]{String.valueOf(id)}, null, null, "_id");
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow("data_ext")) == 1) {
                    Files.deleteFile(new String(cursor.getBlob(cursor.getColumnIndexOrThrow("data"))));
                }
            }
            // This deletes the inline rows and the file-backed rows of that message alike.
            final int count = helper.getDatabase().delete(queue_table, "message_id =  ? ", new String[]{String.valueOf(id)});
            if (count >= 1)
                ret = true;
        } catch (final Exception e) {
            AppLog.d("DatabaseWorkerQueue", "removeMessageFromQueue", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    /**
     * Removes the given message from the send_message_queue.
     *
     * @param id
     *            The id of the message to remove from the queue.
     * @return true if a message has been found and removed from the queue.
     */
    boolean removeSendMessageById(final long id) {
        // Package-private: removes by id alone, for when there is no Message object to pass.
        return removeMessageById("send_message_queue", id);
    }

    /**
     * Removes the given message from the send_message_queue.
     *
     * @param msg
     *            The message to remove
     * @return true if a message has been found and removed from the queue.
     */
    public boolean removeSendMessage(final Message msg) {
        return removeMessage("send_message_queue", msg);
    }

    /**
     * Resets the sql auto increments of the table for incoming messages.
     *
     * @return true if successful
     */
    public boolean resetIncIds() {
        // After the table is emptied, the next incoming row gets _id 1 again.
        return resetAutoIncrement("inc_message_queue");
    }

    /**
     * Resets the sql auto increments of the table for sending messages.
     *
     * @return true if successful
     */
    public boolean resetSendIds() {
        return resetAutoIncrement("send_message_queue");
    }

    /**
     * Queues an incoming chat protocol message to the local message queue.
     *
     * @param msg
     *            An incoming chat protocol message
     * @return true if successful
     */
    public boolean saveIncMessage(final Message msg) {
        // Saving an id that is already in inc_message_queue returns true and leaves the row as it
        // is.
        return saveMessage("inc_message_queue", msg);
    }

    /**
     * Queues an outgoing chat protocol message to the local message queue.
     *
     * @param msg
     *            An outgoing chat protocol message
     * @return true if successful
     */
    public boolean saveSendMessage(final Message msg) {
        // Payloads over 1048576 bytes, or stream based, are stored as file paths.
        return saveMessage("send_message_queue", msg);
    }

    /**
     * Updates an incoming chat protocol message in the local message queue.
     *
     * @param msg
     *            An incoming chat protocol message
     * @return true if successful
     */

    public boolean updateIncMessage(final Message msg) {
        // Returns false when the message is not in inc_message_queue.
        return updateMessage("inc_message_queue", msg);
    }

    /**
     * Updates an outgoing chat protocol message in the local message queue.
     *
     * @param msg
     *            An outgoing chat protocol message
     * @return true if successful
     */
    public boolean updateSendMessage(final Message msg) {
        return updateMessage("send_message_queue", msg);
    }

    /**
     * Deletes all outgoing timecritical messages from the queue.
     *
     * @return true if successful
     */
    public boolean deleteSendTimecritical() {
        // The time-critical delete is exposed only for the send table.
        return deleteTimecritical("send_message_queue");
    }

    /**
     * Returns the next incoming message from the local message queue according to the order imposed by the auto incrementing key.
     *
     * @return The next incoming message from the queue or null if no messages are available.
     */
    public Message getNextIncMessage() {
        // Index 0 ties this table to lastIds[0].
        return getNextMessage("inc_message_queue", 0);
    }

    /**
     * Returns the next outgoing message from the local message queue according to the order imposed by the auto incrementing key.
     *
     * @return The next outgoing message from the queue or null if no messages are available.
     */
    public Message getNextSendMessage() {
        // Index 1 ties this table to lastIds[1], so the incoming and outgoing walks never move
        // each other's position.
        return getNextMessage("send_message_queue", 1);
    }

    /**
     * Checks if the incoming message queue is empty.
     *
     * @return true if the queue is empty.
     */
    public boolean isIncEmpty() {
        return isEmptyQueue("inc_message_queue");
    }

    /**
     * Checks if the outgoing message queue is empty.
     *
     * @return true if the queue is empty.
     */
    public boolean isSendEmpty() {
        // A query error also gives false here, which callers see as not empty.
        return isEmptyQueue("send_message_queue");
    }


    /**
     * Removes an incoming chat protocol message from the local message queue.
     *
     * @param msg The message to remove
     * @return true in case message has been found and removed.
     */
    public boolean removeIncMessage(final Message msg) {
        // Removes every row with msg's message id, together with any files they refer to.
        return removeMessage("inc_message_queue", msg);
    }

}
