/*
 * Creates and migrates the app's unencrypted SQLite schema through the SQLiteOpenHelper callbacks.
 * A fresh install runs onCreate, which builds every table in one pass and seeds the server table.
 * An existing database at a lower version runs onUpgrade, which applies, in ascending order, each
 * numbered step whose old-version range covers the stored version. If onUpgrade ends with its flag
 * unset while the versions differ, it drops every known table and falls back to onCreate, so user
 * data is lost on that path. The worker subclass also rebuilds the server table on demand through
 * createServerTable.
 */
package de.cytelin.secom.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.basics.DebugLog;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.util.Random;

import android.database.SQLException;

/**
 * Opens the database file named by DB_NAME at schema VERSION. On first access the helper compares
 * the stored version with VERSION and calls onCreate or onUpgrade accordingly. The constructor is
 * package-private, so instances come only from this package.
 */
public class UnencDatabaseManager extends SQLiteOpenHelper {
    /**
     * Database name
     */
    private static final String DB_NAME = "de.cytelin.secom.db";

    /**
     * The database scheme version number.
     */
    private static final int VERSION = 22;

    /**
     * Initializes the manager for the unencrypted database.
     *
     * @param context
     *            The application context.
     */
    UnencDatabaseManager(Context context) {
        // The null cursor factory selects the platform's default cursors. Nothing is opened until
        // a getReadableDatabase or getWritableDatabase call.
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Seeds the server table from the default list for the current SeComApplication.serverSource.
     * Both onCreate and the version 9 migration step call it.
     */
    private void createDefaultServerTable(SQLiteDatabase db) {
        createServerTable(db, AbstractQueue.getDefaultServers(SeComApplication.serverSource));
    }

    /**
     * Replaces the whole server table with one row per entry of serverList, so any earlier rows
     * and their last_use values are discarded. The ip column is UNIQUE, so a duplicate entry makes
     * an insert throw an SQLException after the old table is already dropped. An empty list leaves
     * an empty table, and a null list fails at its length.
     */
    void createServerTable(SQLiteDatabase db, String[] serverList) {
        db.execSQL("DROP TABLE IF EXISTS server");

        db.execSQL( "CREATE TABLE IF NOT EXISTS server ( "
                        + "_id" + " INTEGER  PRIMARY KEY AUTOINCREMENT  , "
                        + "ip" + " TEXT  UNIQUE  NOT NULL  , "
                        + "last_use" + " INTEGER DEFAULT 0  "
                        + ") ");

        // Insert the servers starting at a random offset
        int rndSelect = (new Random()).nextInt(serverList.length + 5);

        // The modulo turns the offset into a rotation of the list. With three servers and
        // rndSelect 4, the start index is 4 % 3 = 1, so rows are inserted in the order 1, 2, 0 and
        // get ascending _id values in that order. rndSelect ranges from 0 to length + 4, so with
        // three servers the start indexes 0 and 1 are drawn three times in eight and index 2
        // twice.
        for (int i = 0; i < serverList.length; i++) {
            // Each row stores the current time as last_use, so later rows get equal or later
            // values. Both values are bound as arguments rather than concatenated into the SQL.
            db.execSQL("INSERT INTO server"
                            + " (" + "ip" + "," + "last_use" + ")"
                            + " VALUES (?,?)",
                    new Object[]{serverList[(i + rndSelect) % serverList.length], System.currentTimeMillis()});
        }
    }

    /**
     * Builds the full schema at VERSION in one pass. Existing installs reach the same schema only
     * through the onUpgrade steps, so any table change made here needs a matching new migration
     * step there.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The user, muc and chat_progress definitions come from AbstractQueue. They are created
        // before the tables below whose columns reference them.
        db.execSQL(AbstractQueue.CREATE_USER_TABLE);
        db.execSQL(AbstractQueue.CREATE_MUC_TABLE);
        db.execSQL(AbstractQueue.CREATE_CHAT_PROGRESS_TABLE);

        db.execSQL( "CREATE TABLE IF NOT EXISTS muc_user_list ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "mucid INTEGER REFERENCES muc(_id), "
                + "userid TEXT REFERENCES user(_id), "
                + "isAdmin INTEGER NOT NULL DEFAULT 0"
                + ")");

        // chat_status has no primary key, so several status rows for one chat and user are
        // allowed. When date is omitted, it is filled with the insert time.
        db.execSQL( "CREATE TABLE IF NOT EXISTS chat_status ( " +
                "chat_id INTEGER  REFERENCES chat_progress ( _id )  , " +
                "user_id INTEGER  REFERENCES user ( _id )  , " +
                "status INTEGER DEFAULT 0  , " +
                "date TEXT  DEFAULT current_timestamp  " +
                ") ");

        db.execSQL( "CREATE TABLE IF NOT EXISTS smiley_usage (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "position INTEGER NOT NULL, " +
                "parseCode TEXT NOT NULL, " +
                "counter INTEGER NOT NULL" +
                ")");

        // The incoming and outgoing queue tables share one column layout, identical to the
        // definitions in the version 10, 11 and 12 migration steps. multi_id defaults to 0 and
        // multi_key may be null; every other column must be supplied.
        db.execSQL( "CREATE TABLE IF NOT EXISTS inc_message_queue ( " +
                "_id INTEGER  PRIMARY KEY AUTOINCREMENT  , " +
                "message_id INTEGER  NOT NULL  , " +
                "phonenumber TEXT  NOT NULL  , " +
                "signing_on INTEGER  NOT NULL  , " +
                "data BLOB  NOT NULL  , " +
                "data_ext INTEGER  NOT NULL  , " +
                "type INTEGER  NOT NULL  , " +
                "timestamp INTEGER  NOT NULL  , " +
                "exe_timestamp INTEGER  NOT NULL  , " +
                "exe_counter INTEGER  NOT NULL  , " +
                "multi_id INTEGER DEFAULT 0  , " +
                "multi_key BLOB  " +
                ") ");

        db.execSQL( "CREATE TABLE IF NOT EXISTS send_message_queue ( " +
                "_id INTEGER  PRIMARY KEY AUTOINCREMENT  , " +
                "message_id INTEGER  NOT NULL  , " +
                "phonenumber TEXT  NOT NULL  , " +
                "signing_on INTEGER  NOT NULL  , " +
                "data BLOB  NOT NULL  , " +
                "data_ext INTEGER  NOT NULL  , " +
                "type INTEGER  NOT NULL  , " +
                "timestamp INTEGER  NOT NULL  , " +
                "exe_timestamp INTEGER  NOT NULL  , " +
                "exe_counter INTEGER  NOT NULL  , " +
                "multi_id INTEGER DEFAULT 0  , " +
                "multi_key BLOB  " +
                ") ");

        // createServerTable drops and recreates the server table, so running onCreate over an
        // existing database also replaces the server list.
        createDefaultServerTable(db);

        // Save version number
        db.setVersion(VERSION);
    }

    /**
     * Each step runs when oldVersion falls in its range and newVersion reaches its target. An
     * upgrade from 15 to 22 therefore runs the steps for 16 through 22 in sequence, each building
     * on the schema left by the one before. Steps exist only for old versions from 7 upward, so
     * any older database matches none of them and is rebuilt from scratch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps up to version 19 only ever set this flag to true. The steps for 20, 21 and 22
        // assign it their own result, so for an upgrade that reaches 22 the flag ends as the
        // result of the version 22 step. If adding isDeleted fails, the final block drops all
        // tables even though earlier steps succeeded.
        boolean versionChanged = false;
        DebugLog.debug("onUpgrade", "oldVersion: " + oldVersion + ", newVersion: " + newVersion);

        // Version 8 recreates muc_progress with a NOT NULL default on date: it copies into a new
        // table, drops the old one and renames the copy. The rename must follow the drop, because
        // the old name stays taken until then. The copy keeps the _id values, so rows referring to
        // them still match.
        if ((oldVersion == 7) && (newVersion >= 8)) {
            final String newTable = "muc_progress2";
            final String oldTable = "muc_progress";

            String createTableQuery = "CREATE TABLE " + newTable + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "mucid" + " INTEGER REFERENCES " + "muc" + "(" + "_id" + "),"
                    + "userid" + " TEXT REFERENCES " + "user" + "(" + "_id" + "),"
                    + "message" + " TEXT,"
                    + "typex" + " INTEGER, "
                    + "packetid" + " TEXT,"
                    + "status" + " INTEGER, "
                    + "incoming" + " INTEGER,"
                    + "date" + " TEXT NOT NULL DEFAULT current_timestamp)";

            String transformQuery = "INSERT INTO " + newTable + " ("
                    + "_id" + ","
                    + "mucid" + ","
                    + "userid" + ","
                    + "message" + ","
                    + "typex" + ","
                    + "packetid" + ","
                    + "status" + ","
                    + "incoming" + ","
                    + "date"
                    + ")"
                    + " SELECT "
                    + "_id" + ","
                    + "mucid" + ","
                    + "userid" + ","
                    + "message" + ","
                    + "typex" + ","
                    + "packetid" + ","
                    + "status" + ","
                    + "incoming" + ","
                    + "date"
                    + " FROM " + oldTable;

            String dropQuery = "DROP TABLE IF EXISTS " + oldTable;

            String renameQuery = "ALTER TABLE " + newTable + " RENAME TO " + oldTable;


            db.execSQL(createTableQuery);
            db.execSQL(transformQuery);
            db.execSQL(dropQuery);
            db.execSQL(renameQuery);

            versionChanged = true;
        }

        // createDefaultServerTable drops any earlier table of the same name before creating the
        // server table.
        if ((oldVersion >= 7) && (oldVersion <= 8) && (newVersion >= 9)) {
            createDefaultServerTable(db);

            versionChanged = true;
        }

        // Creates the queue only if it is missing. Step 12 below drops and recreates both queues
        // anyway, so this step and the next one matter only for an upgrade whose newVersion is 10
        // or 11.
        if ((oldVersion >= 7) && (oldVersion <= 9) && (newVersion >= 10)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS inc_message_queue ( "
                    + "_id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
                    + "message_id INTEGER  NOT NULL  , "
                    + "phonenumber TEXT  NOT NULL  , "
                    + "signing_on INTEGER  NOT NULL  , "
                    + "data BLOB  NOT NULL  , "
                    + "data_ext INTEGER  NOT NULL  , "
                    + "type INTEGER  NOT NULL  , "
                    + "timestamp INTEGER  NOT NULL  , "
                    + "exe_timestamp INTEGER  NOT NULL  , "
                    + "exe_counter INTEGER  NOT NULL  , "
                    + "multi_id INTEGER DEFAULT 0  , "
                    + "multi_key BLOB  "
                    + ") ");

            versionChanged = true;
        }

        if ((oldVersion >= 7) && (oldVersion <= 10) && (newVersion >= 11)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS send_message_queue ( "
                    + "_id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
                    + "message_id INTEGER  NOT NULL  , "
                    + "phonenumber TEXT  NOT NULL  , "
                    + "signing_on INTEGER  NOT NULL  , "
                    + "data BLOB  NOT NULL  , "
                    + "data_ext INTEGER  NOT NULL  , "
                    + "type INTEGER  NOT NULL  , "
                    + "timestamp INTEGER  NOT NULL  , "
                    + "exe_timestamp INTEGER  NOT NULL  , "
                    + "exe_counter INTEGER  NOT NULL  , "
                    + "multi_id INTEGER DEFAULT 0  , "
                    + "multi_key BLOB  "
                    + ") ");

            versionChanged = true;
        }

        // Drops both queues and recreates them with the same layout, so any messages still queued
        // in either table are discarded.
        if ((oldVersion >= 7) && (oldVersion <= 11) && (newVersion >= 12)) {
            db.execSQL("DROP TABLE IF EXISTS send_message_queue");
            db.execSQL("DROP TABLE IF EXISTS inc_message_queue");

            db.execSQL("CREATE TABLE IF NOT EXISTS send_message_queue ( "
                    + "_id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
                    + "message_id INTEGER  NOT NULL  , "
                    + "phonenumber TEXT  NOT NULL  , "
                    + "signing_on INTEGER  NOT NULL  , "
                    + "data BLOB  NOT NULL  , "
                    + "data_ext INTEGER  NOT NULL  , "
                    + "type INTEGER  NOT NULL  , "
                    + "timestamp INTEGER  NOT NULL  , "
                    + "exe_timestamp INTEGER  NOT NULL  , "
                    + "exe_counter INTEGER  NOT NULL  , "
                    + "multi_id INTEGER DEFAULT 0  , "
                    + "multi_key BLOB  "
                    + ") ");

            db.execSQL("CREATE TABLE IF NOT EXISTS inc_message_queue ( "
                    + "_id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
                    + "message_id INTEGER  NOT NULL  , "
                    + "phonenumber TEXT  NOT NULL  , "
                    + "signing_on INTEGER  NOT NULL  , "
                    + "data BLOB  NOT NULL  , "
                    + "data_ext INTEGER  NOT NULL  , "
                    + "type INTEGER  NOT NULL  , "
                    + "timestamp INTEGER  NOT NULL  , "
                    + "exe_timestamp INTEGER  NOT NULL  , "
                    + "exe_counter INTEGER  NOT NULL  , "
                    + "multi_id INTEGER DEFAULT 0  , "
                    + "multi_key BLOB  "
                    + ") ");

            versionChanged = true;
        }

        if ((oldVersion >= 7) && (oldVersion <= 12) && (newVersion >= 13)) {
            Cursor ids;
            String idCol = "userIdColIndex";
            String mucProgressIdCol = "mucProgressIdColIndex";
            String mucProgressUserIdCol = "mucProgressUserIdColIndex";
            // The LEFT OUTER JOIN keeps muc_progress rows that have no matching user.number, and
            // for those rows the aliased user id is null. The aliases keep the two _id columns
            // apart in the cursor.
            String query = " SELECT "
                    + "muc_progress" + "." + "_id" + " AS " + mucProgressIdCol + " , "
                    + "muc_progress" + "." + "userid" + " AS " + mucProgressUserIdCol + " , "
                    + "user" + "." + "_id" + " AS " + idCol
                    + " FROM " + "muc_progress"
                    + " LEFT OUTER JOIN "
                    + "user"
                    + " ON " + "muc_progress" + "." + "userid" + " = " + "user" + "." + "number";
            ids = db.rawQuery(query, null);
            // The column indexes are looked up by alias once, before the loop. getColumnIndex
            // returns -1 for a name the cursor lacks.
            int columnIndex = ids.getColumnIndex(idCol);
            int idIndex = ids.getColumnIndex(mucProgressIdCol);
            int userIdIndex = ids.getColumnIndex(mucProgressUserIdCol);


            // Replace the stored phone number with the id of the matching user
            while (ids.moveToNext()) {
                // Rows are updated only when userid is non-empty and a user matched. For example,
                // a row whose userid equals the number of user 5 gets userid 5, while an empty or
                // unmatched userid stays as it was.
                if ((ids.getString(userIdIndex) != null) && !ids.getString(userIdIndex).isEmpty() && !ids.isNull(columnIndex)) {
                    ContentValues update = new ContentValues();

                    update.put("userid", ids.getInt(columnIndex));

                    // Each row is addressed by its own _id from the cursor, concatenated as an
                    // integer into the where clause.
                    db.update("muc_progress", update, "_id" + " = " + ids.getInt((idIndex)), null);
                }
            }
            ids.close();
            versionChanged = true;
        }

        // Version 14 drops message_queue, which neither onCreate nor any later step creates again.
        if ((oldVersion >= 7) && (oldVersion <= 13) && (newVersion >= 14)) {
            String message_queue_table = "message_queue";

            String drop_message_queue_table = "DROP TABLE IF EXISTS " + message_queue_table;
            db.execSQL(drop_message_queue_table);

            versionChanged = true;
        }

        // The column default gives every existing user accessibility 0; the next step raises
        // selected users to NORMAL.
        if ((oldVersion >= 7) && (oldVersion <= 14) && (newVersion >= 15)) {
            String alter_authorizated = "ALTER TABLE " + "user" + " ADD COLUMN " + "accessibility" + " INTEGER DEFAULT 0 ";
            db.execSQL(alter_authorizated);

            versionChanged = true;
        }

        // All four updates share one ContentValues that holds only the NORMAL accessibility, so no
        // other user column is touched. A user matched by several rules is simply written again
        // with the same value.
        if ((oldVersion >= 7) && (oldVersion <= 15) && (newVersion >= 16)) {
            Cursor ids = null;
            ContentValues update = new ContentValues();
            update.put("accessibility", ChatUser.EUserAccessibility.NORMAL.getAccessibility());

            // Set accessibility to NORMAL for all users with a chat_progress entry whose incoming value is not 2.
            String query = "SELECT DISTINCT " +
                    "user" + "." + "_id" +
                    " FROM " + "user" + " AS " + "user" +
                    " JOIN (SELECT * FROM " + "chat_progress" + " WHERE " + "chat_progress" + "." + "incoming" + " != " + "2" + ") " + "chat_progress" + " ON " +
                    "user" + "." + "_id" + " = " + "chat_progress" + "." + "userid";

            try {
                ids = db.rawQuery(query, null);

                // DISTINCT yields one row per user even when that user has many qualifying
                // chat_progress rows, and each id gets its own update.
                while (ids != null && ids.moveToNext()) {
                    db.update("user", update, "_id" + " = " + ids.getInt(0), null);
                }
            } finally {
                if(ids != null) {
                    ids.close();
                }
            }

            // Set accessibility for all users for which a Android user exists to NORMAL.
            db.update("user", update, "androidId" + " != 0", null);
            // Set accessibility for user 0 to NORMAL.
            db.update("user", update, "_id" + " = 0", null);

            // Set accessibility to NORMAL for all users in the muc_user_list.
            query = "SELECT DISTINCT " +
                    "user" + "." + "_id" +
                    " FROM " + "user" + " AS " + "user" +
                    " JOIN (SELECT * FROM " + "muc_user_list" + ") " + "muc_user_list" + " ON " +
                    "user" + "." + "_id" + " = " + "muc_user_list" + "." + "userid";
            // The ids variable is reused for the second cursor; the preceding finally block has
            // already closed the first one.
            try {
                ids = db.rawQuery(query, null);
                while (ids != null && ids.moveToNext()) {
                    db.update("user", update, "_id" + " = " + ids.getInt(0), null);
                }
            } finally {
                if (ids != null) {
                    ids.close();
                }
            }

            versionChanged = true;
        }

        // NOT NULL with DEFAULT 0 lets SQLite add the column to a table that already holds rows,
        // and those rows receive 0.
        if ((oldVersion >= 7) && (oldVersion <= 16) && (newVersion >= 17)) {
            String alter = "ALTER TABLE " + "muc" + " ADD COLUMN " + "isBroadcast" + " INTEGER DEFAULT 0 " + " NOT NULL ";
            db.execSQL(alter);

            versionChanged = true;
        }

        // Both columns are added without defaults, so existing muc_progress rows hold null in
        // them. Only the rows copied in by the next step get values.
        if ((oldVersion >= 7) && (oldVersion <= 17) && (newVersion >= 18)) {
            String alter = "ALTER TABLE " + "muc_progress" + " ADD COLUMN " + "packetid_first" + " INTEGER ";
            db.execSQL(alter);
            alter = "ALTER TABLE " + "muc_progress" + " ADD COLUMN " + "packetid_last" + " INTEGER ";
            db.execSQL(alter);

            versionChanged = true;
        }

        // Version 19 folds chat_progress into muc_progress. It inserts a placeholder muc row with
        // _id 0, copies every chat_progress row under mucid 0, drops chat_progress and renames
        // muc_progress to that name, then moves outgoing status values into chat_status. Each
        // statement has its own try, so one failure does not stop the statements after it.
        if ((oldVersion >= 7) && (oldVersion <= 18) && (newVersion >= 19)) {
            ContentValues init = new ContentValues();
            init.put("_id", 0);
            init.put("code", "");
            init.put("titel", "");
            // insert signals failure by returning -1 rather than by throwing, for example when a
            // muc row with _id 0 already exists. That case also counts as failure.
            boolean success = db.insert("muc", null, init) != -1;
            try {
                // The column list leaves out _id, so copied rows get new ids from muc_progress.
                // Both packetid_first and packetid_last start as the single packetid of the old
                // row.
                db.execSQL(
                        "INSERT INTO " + "muc_progress"
                        + " ( "
                        + "mucid"
                        + " , " + "userid"
                        + " , " + "message"
                        + " , " + "typex"
                        + " , " + "packetid"
                        + " , " + "packetid_first"
                        + " , " + "packetid_last"
                        + " , " + "status"
                        + " , " + "incoming"
                        + " , " + "date"
                        + " )"
                        + "  SELECT 0 AS " + "mucid"
                        + " , " + "userid"
                        + " , " + "message"
                        + " , " + "typex"
                        + " , " + "packetid"
                        + " , " + "packetid" + " AS " + "packetid_first"
                        + " , " + "packetid" + " AS " + "packetid_last"
                        + " , " + "status"
                        + " , " + "incoming"
                        + " , " + "date"
                        + " FROM " + "chat_progress" + ";");
            } catch (Exception e) {
                success = false;
            }

            try {
                db.execSQL("DROP TABLE IF EXISTS " + "chat_progress");
            } catch (Exception e) {
                success = false;
            }

            try {
                // After the drop, the merged table takes over the chat_progress name, so later
                // steps and onCreate refer to this layout under that name.
                db.execSQL("ALTER TABLE " + "muc_progress" + " RENAME TO " + "chat_progress" + ";");
            } catch (Exception e) {
                success = false;
            }

            try {
                // Uses the same definition as onCreate; IF NOT EXISTS leaves an existing
                // chat_status untouched.
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS " + "chat_status" + " ( "
                                + "chat_id" + " INTEGER  REFERENCES " + "chat_progress" + " ( " + "_id" + " )  , "
                                + "user_id" + " INTEGER  REFERENCES " + "user" + " ( " + "_id" + " )  , "
                                + "status" + " INTEGER DEFAULT 0  , "
                                + "date" + " TEXT  DEFAULT current_timestamp  "
                                + ") ");
            } catch (Exception e) {
                success = false;
            }

            try {
                // The INSERT names no target columns, so the SELECT must yield chat_id, user_id,
                // status and date in chat_status's column order. Only rows that have a status,
                // incoming 0 and the placeholder mucid 0 are copied.
                db.execSQL(
                        "INSERT INTO " + "chat_status"
                        + " SELECT "
                        + "_id" + " AS " + "chat_id"
                        + " , " + "userid" + " AS " + "user_id"
                        + " , " + "status"
                        + " , " + "date"
                        + " FROM " + "chat_progress"
                        + " WHERE " + "status" + " IS NOT NULL "
                        + " AND " +  "incoming" + " = " + "0"
                        + " AND " + "mucid" + " = " + "0"
                        + ";"
                );
            } catch (Exception e) {
                success = false;
            }

            // Any failure leaves versionChanged as it was instead of clearing it.
            if (success) {
                versionChanged = true;
            }
        }

        // CREATE_INDEX_STATEMENT comes from AbstractQueue. Only an SQLException is caught, and it
        // clears the flag.
        if ((oldVersion >= 7) && (oldVersion <= 19) && (newVersion >= 20)) {
            try {
                db.execSQL(AbstractQueue.CREATE_INDEX_STATEMENT);
                versionChanged = true;
            } catch (SQLException sqlException) {
                ThrowableExtension.printStackTrace(sqlException);
                versionChanged = false;
            }
        }

        // Deletes chat_progress rows whose userid, typex, packetid and status are all 0, then adds
        // indexes on chat_progress, on muc.titel and on user.name. One try covers every statement,
        // so the first SQLException skips the remaining indexes and marks the step failed.
        if ((oldVersion >= 7) && (oldVersion <= 20) && (newVersion >= 21)) {
            boolean success = true;

            try {
                db.delete("chat_progress", "userid" + " = 0" + " AND "
                        + "typex" + " = 0" + " AND "
                        + "packetid" + " = 0" + " AND "
                        + "status" + " = 0", null);

                db.execSQL(AbstractQueue.createIndexSql("chat_progress_incoming", "chat_progress", new String[]{"incoming"}));
                db.execSQL(AbstractQueue.createIndexSql("chat_progress_mucid", "chat_progress", new String[]{"mucid"}));
                db.execSQL(AbstractQueue.createIndexSql("chat_progress_mucid_userid", "chat_progress", new String[]{"mucid", "userid"}));
                db.execSQL(AbstractQueue.createIndexSql("chat_progress_packetid", "chat_progress", new String[]{"packetid"}));
                db.execSQL(AbstractQueue.createIndexSql("chat_progress_status_incoming", "chat_progress", new String[]{"status", "incoming"}));
                db.execSQL(AbstractQueue.createIndexSql("chat_progress_userid", "chat_progress", new String[]{"userid"}));
                db.execSQL(AbstractQueue.createIndexSql("muc_title", "muc", new String[]{"titel"}));
                db.execSQL(AbstractQueue.createIndexSql("user_name", "user", new String[]{"name"}));
            } catch (SQLException sqlException) {
                ThrowableExtension.printStackTrace(sqlException);
                success = false;
            }

            versionChanged = success;
        }

        // isDeleted uses the same NOT NULL DEFAULT 0 pattern as isBroadcast, so existing muc rows
        // start at 0.
        if ((oldVersion >= 7) && (oldVersion <= 21) && (newVersion >= 22)) {
            boolean success = true;

            try {
                db.execSQL("ALTER TABLE " + "muc" + " ADD COLUMN " + "isDeleted" + " INTEGER DEFAULT 0 " + " NOT NULL ");
            } catch (SQLException sqlException) {
                ThrowableExtension.printStackTrace(sqlException);
                success = false;
            }

            versionChanged = success;
        }

        // No migration step applied: recreate all tables from scratch
        if ((!versionChanged) && (oldVersion != newVersion)) {

            // The list includes muc_progress and message_queue, names found only in older schemas,
            // and IF EXISTS makes any missing name harmless. Each table whose shown definition
            // references others comes before the tables it references.
            final String[] tableNames = {
                    "message_queue",
                    "chat_status",
                    "muc_user_list",
                    "muc_progress",
                    "muc",
                    "chat_progress",
                    "user",
                    "smiley_usage",
                    "inc_message_queue",
                    "send_message_queue",
                    "server"
            };

            String drop;

            for (String table : tableNames) {
                drop = "DROP TABLE IF EXISTS " + table;
                db.execSQL(drop);
            }

            // onCreate rebuilds the schema at VERSION and reseeds the default servers, so this
            // path discards all stored users, chats and queued messages.
            onCreate(db);
        }
    }

}
