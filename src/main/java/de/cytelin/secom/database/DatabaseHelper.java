/*
 * Creates, migrates and seeds the app's SQLite database through SQLCipher's open-helper callbacks.
 * On a fresh database, onCreate builds every table, fills the server table through seedServers and
 * stores the schema version. On an existing database, onUpgrade runs, in ascending order, each
 * migration step whose window contains the stored version, so one call can chain many steps. When
 * the flag left by those steps is false, it drops every known table and calls onCreate again.
 * Table definitions come partly from DatabaseSchema constants and partly from inline SQL, and the
 * inline ones are repeated between onCreate and the migrations so both paths produce the same
 * columns.
 */
package de.cytelin.secom.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.util.Random;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * This class is responsible for database creation and upgrade.
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper
{

  // If you make a change to the schema update the version number.
  private final static int DB_VERSION = 29;

  /**
   * Package-private, so only classes in this package can open the helper. The database file name
   * and DB_VERSION are fixed, and the null argument means no custom cursor factory.
   */
  DatabaseHelper( final Context context )
  {
    super( context, "de.cytelin.secom.db", null, DB_VERSION );
  }

  /**
   * Same as the plain constructor, but passes the hook on to SQLCipher's open helper, which calls
   * it around applying the key when the database is opened.
   */
  DatabaseHelper( final Context context, final SQLiteDatabaseHook hook )
  {
    super( context, "de.cytelin.secom.db", null, DB_VERSION, hook );
  }

  /**
   * Seeds the server table with the IPs from {@link DatabaseSchema#getServerIpList()}.
   * Drops and recreates the table so a new seed can be applied on schema upgrades.
   *
   * @param db the writable database we seed into
   */
  private void seedServers(SQLiteDatabase db) {
    // The list is read on each call, so an upgrade step that calls seedServers writes whatever
    // list DatabaseSchema returns at that time.
    final String[] ips = DatabaseSchema.getServerIpList();
    recreateServerTable(db, ips);
  }

  /**
   * Package-private so callers in this package can replace the server list with their own IPs.
   * Every existing row, including its last_use, is discarded.
   */
  void recreateServerTable(SQLiteDatabase db, String[] ips) {
    // Dropping instead of deleting rows means the table always gets the schema below, even if an
    // older server table had different columns.
    db.execSQL("DROP TABLE IF EXISTS server");
    db.execSQL("CREATE TABLE IF NOT EXISTS server ( _id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
        + "ip TEXT  UNIQUE  NOT NULL  , last_use INTEGER DEFAULT 0  ) ");

    // Insert the IPs starting at a random position of the list
    final Random backoff = new Random();
    // The offset ranges over 0 to ips.length + 4, and the modulo below wraps any value past the
    // end. With three IPs and an offset of 5, ids 0, 1 and 2 insert ips[2], ips[0] and ips[1]. An
    // empty list gives nextInt(5), and the loop never runs, so the modulo by zero is never
    // reached.
    final int firstServerId = backoff.nextInt(ips.length + 5);
    for (int id = 0; id < ips.length; ++id) {
      // Each IP is concatenated into the SQL as text. A duplicate IP in the list breaks the UNIQUE
      // constraint, and execSQL throws. last_use is read again for every row, so the values may
      // differ by a few milliseconds.
      db.execSQL("INSERT INTO server (ip,last_use) VALUES ('" + ips[(id+firstServerId) % ips.length] + "',"
          + System.currentTimeMillis() + ")");
    }
  }

  /**
   * Called by the open helper only when the database file has no tables yet. It is also called
   * directly from onUpgrade after the fallback drops the tables.
   */
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    db.execSQL(DatabaseSchema.SQL_CREATE_USER);
    db.execSQL(DatabaseSchema.SQL_CREATE_CHAT_PROGRESS);
    db.execSQL(DatabaseSchema.SQL_CREATE_CHAT_PROGRESS_SELFDESTRUCT);
    db.execSQL(DatabaseSchema.SQL_CREATE_MUC);
    // muc_user_list links groups to members. isAdmin defaults to 0, so a member inserted without
    // that column is not an admin.
    db.execSQL("CREATE TABLE IF NOT EXISTS muc_user_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "mucid INTEGER REFERENCES muc(_id), userid TEXT REFERENCES user(_id), "
        + "isAdmin INTEGER NOT NULL DEFAULT 0)");
    // chat_status has no primary key and holds one row per chat message and user. Step 19 of
    // onUpgrade fills it from older data.
    db.execSQL("CREATE TABLE IF NOT EXISTS chat_status ( chat_id INTEGER  REFERENCES chat_progress ( _id )  , "
        + "user_id INTEGER  REFERENCES user ( _id )  , status INTEGER DEFAULT 0  , "
        + "date TEXT  DEFAULT current_timestamp  ) ");
    db.execSQL("CREATE TABLE IF NOT EXISTS smiley_usage (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "position INTEGER NOT NULL, parseCode TEXT NOT NULL, counter INTEGER NOT NULL)");
    // inc_message_queue and send_message_queue share the same column list. The same text appears
    // again in the upgrade steps for versions 10 to 12, so a change to one copy must be made in
    // all of them.
    db.execSQL("CREATE TABLE IF NOT EXISTS inc_message_queue ( _id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
        + "message_id INTEGER  NOT NULL  , phonenumber TEXT  NOT NULL  , signing_on INTEGER  NOT NULL  , "
        + "data BLOB  NOT NULL  , data_ext INTEGER  NOT NULL  , type INTEGER  NOT NULL  , "
        + "timestamp INTEGER  NOT NULL  , exe_timestamp INTEGER  NOT NULL  , exe_counter INTEGER  NOT NULL  , "
        + "multi_id INTEGER DEFAULT 0  , multi_key BLOB  ) ");
    db.execSQL("CREATE TABLE IF NOT EXISTS send_message_queue ( _id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
        + "message_id INTEGER  NOT NULL  , phonenumber TEXT  NOT NULL  , signing_on INTEGER  NOT NULL  , "
        + "data BLOB  NOT NULL  , data_ext INTEGER  NOT NULL  , type INTEGER  NOT NULL  , "
        + "timestamp INTEGER  NOT NULL  , exe_timestamp INTEGER  NOT NULL  , exe_counter INTEGER  NOT NULL  , "
        + "multi_id INTEGER DEFAULT 0  , multi_key BLOB  ) ");
    db.execSQL(DatabaseSchema.SQL_CREATE_SETTINGS);
    db.execSQL("CREATE TABLE IF NOT EXISTS settings_selfdestruct ( _id INTEGER  , isMuc INTEGER  , "
        + "type_1 INTEGER DEFAULT 0  , value_1 INTEGER  , type_2 INTEGER DEFAULT 0  , value_2 INTEGER  ) ;");
    db.execSQL(DatabaseSchema.SQL_CREATE_RESEND);
    db.execSQL(DatabaseSchema.SQL_CREATE_MUC_CHANGED_MESSAGE_ID);

    // Seeding comes after all tables are created and before the version is written, so a fresh
    // database already has its server rows.
    seedServers(db);

    // Writes DB_VERSION directly, so onCreate leaves the current version behind even when
    // onUpgrade calls it as a fallback.
    db.setVersion(DB_VERSION);
  }

  /**
   * Does not migrate to a lower version. It only logs the request and writes the old version
   * number back into the database.
   */
  @Override
  public void onDowngrade( SQLiteDatabase db, int oldVersion, int newVersion )
  {
    AppLog.log("DatabaseManager", "Can't downgrade database from version " +
        oldVersion + " to " + newVersion );
    AppLog.log("DatabaseManager", "Try to set to " + oldVersion + " and continue");
    db.setVersion(oldVersion);
  }

  /**
   * Migrates the database step by step. If no step was applied, all tables
   * are dropped and created again.
   *
   * @param db database to upgrade
   * @param oldVersion old version
   * @param newVersion new version
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    AppLog.log("onUpgrade", "oldVersion: " + oldVersion + ", newVersion: " + newVersion);
    // Records whether the migration succeeded. Each step that runs sets it, and steps with a
    // try/catch set it to false when their SQL throws. The value left after the last step that ran
    // decides whether the full rebuild at the end happens.
    boolean update =  false;
    // Each step runs only for a stored version from 7 up to the step's target minus one, and when
    // the target is not above newVersion. Going from 20 to 29 therefore runs the steps for 21
    // through 29, in order. A stored version below 7 matches no step and ends in the rebuild. This
    // first step runs only from exactly 7.
    if ( oldVersion == 7 && newVersion >= 8 )
    {
      db.execSQL("CREATE TABLE muc_progress2 (_id INTEGER PRIMARY KEY "
          + "AUTOINCREMENT,mucid INTEGER REFERENCES muc(_id),"
          + "userid TEXT REFERENCES user(_id),message TEXT,typex INTEGER, "
          + "packetid TEXT,status INTEGER, incoming INTEGER,date TEXT NOT NULL "
          + "DEFAULT current_timestamp)");
      // SQLite cannot change a column definition in place. The rows are therefore copied into a
      // new table with the wanted definition, and that table then takes over the old name.
      db.execSQL("INSERT INTO muc_progress2 (_id,mucid,userid,message,typex,"
          + "packetid,status,incoming,date) SELECT _id,mucid,userid,message,typex,"
          + "packetid,status,incoming,date FROM muc_progress");
      db.execSQL("DROP TABLE IF EXISTS muc_progress");
      // The rename must come after the drop, because the name muc_progress is still taken until
      // the old table is gone.
      db.execSQL("ALTER TABLE muc_progress2 RENAME TO muc_progress");
      update = true;
    }
    // Re-seeding drops the server table, so any last_use values recorded before the upgrade are
    // reset.
    if ( oldVersion >= 7 && oldVersion <= 8 && newVersion >= 9 )
    {
      // Refresh the server ip list
      seedServers(db);
      update = true;
    }
    if ( oldVersion >= 7 && oldVersion <= 9 && newVersion >= 10 )
    {
      db.execSQL("CREATE TABLE IF NOT EXISTS inc_message_queue ( _id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
          + "message_id INTEGER  NOT NULL  , phonenumber TEXT  NOT NULL  , signing_on INTEGER  NOT NULL  , "
          + "data BLOB  NOT NULL  , data_ext INTEGER  NOT NULL  , type INTEGER  NOT NULL  , "
          + "timestamp INTEGER  NOT NULL  , exe_timestamp INTEGER  NOT NULL  , exe_counter INTEGER  NOT NULL  , "
          + "multi_id INTEGER DEFAULT 0  , multi_key BLOB  ) ");
      update = true;
    }
    if ( oldVersion >= 7 && oldVersion <= 10 && newVersion >= 11 )
    {
      db.execSQL("CREATE TABLE IF NOT EXISTS send_message_queue ( _id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
          + "message_id INTEGER  NOT NULL  , phonenumber TEXT  NOT NULL  , signing_on INTEGER  NOT NULL  , "
          + "data BLOB  NOT NULL  , data_ext INTEGER  NOT NULL  , type INTEGER  NOT NULL  , "
          + "timestamp INTEGER  NOT NULL  , exe_timestamp INTEGER  NOT NULL  , exe_counter INTEGER  NOT NULL  , "
          + "multi_id INTEGER DEFAULT 0  , multi_key BLOB  ) ");
      update = true;
    }
    // Both message queues are dropped and recreated, so any queued rows are lost. The steps for 10
    // and 11 run first, so from version 9 the tables are created, dropped and created again.
    if ( oldVersion >= 7 && oldVersion <= 11 && newVersion >= 12 )
    {
      // Drop and create new message queues
      db.execSQL("DROP TABLE IF EXISTS send_message_queue");
      db.execSQL("DROP TABLE IF EXISTS inc_message_queue");
      db.execSQL("CREATE TABLE IF NOT EXISTS send_message_queue ( _id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
          + "message_id INTEGER  NOT NULL  , phonenumber TEXT  NOT NULL  , signing_on INTEGER  NOT NULL  , "
          + "data BLOB  NOT NULL  , data_ext INTEGER  NOT NULL  , type INTEGER  NOT NULL  , "
          + "timestamp INTEGER  NOT NULL  , exe_timestamp INTEGER  NOT NULL  , exe_counter INTEGER  NOT NULL  , "
          + "multi_id INTEGER DEFAULT 0  , multi_key BLOB  ) ");
      db.execSQL("CREATE TABLE IF NOT EXISTS inc_message_queue ( _id INTEGER  PRIMARY KEY AUTOINCREMENT  , "
          + "message_id INTEGER  NOT NULL  , phonenumber TEXT  NOT NULL  , signing_on INTEGER  NOT NULL  , "
          + "data BLOB  NOT NULL  , data_ext INTEGER  NOT NULL  , type INTEGER  NOT NULL  , "
          + "timestamp INTEGER  NOT NULL  , exe_timestamp INTEGER  NOT NULL  , exe_counter INTEGER  NOT NULL  , "
          + "multi_id INTEGER DEFAULT 0  , multi_key BLOB  ) ");
      update = true;
    }

    // The LEFT OUTER JOIN keeps every muc_progress row and matches its text userid against
    // user.number. Rows with no matching user come back with a NULL user._id.
    if ( oldVersion >= 7 && oldVersion <= 12 && newVersion >= 13 )
    {
      // Convert String user ids into integer _id
      final Cursor cursor = db.rawQuery(" SELECT muc_progress._id AS mucProgressIdColIndex , "
          + "muc_progress.userid AS mucProgressUserIdColIndex , user._id AS userIdColIndex "
          + "FROM muc_progress LEFT OUTER JOIN user ON muc_progress.userid = user.number",
          null );
      // getColumnIndexOrThrow throws if an alias is missing, which would end the upgrade with an
      // exception.
      final int userIdColIndex = cursor.getColumnIndexOrThrow( "userIdColIndex" );
      final int mucProgressIdColIndex = cursor.getColumnIndexOrThrow( "mucProgressIdColIndex" );
      final int mucProgressUserIdColIndex = cursor.getColumnIndexOrThrow( "mucProgressUserIdColIndex" );

      // Loop cursor
      while ( cursor.moveToNext() )
      {
        // Rows with a NULL or empty userid, or with no matching user, are left unchanged.
        if ( cursor.getString( mucProgressUserIdColIndex ) != null
            && cursor.getString( mucProgressUserIdColIndex ).isEmpty() == false
            && !cursor.isNull( userIdColIndex ) )
        {
          final ContentValues cv = new ContentValues();
          cv.put( "userid", cursor.getInt( userIdColIndex ) );
          // Overwrites the text userid with the matching user's integer _id, one row at a time,
          // keyed by the muc_progress _id.
          db.update( "muc_progress", cv,
              "_id = " + cursor.getInt( mucProgressIdColIndex ),
              null);
        }
      }
      cursor.close();
      update = true;
    }

    if ( oldVersion >= 7 && oldVersion <= 13 && newVersion >= 14 )
    {
      // Drop old message queue
      db.execSQL("DROP TABLE IF EXISTS message_queue");
      update = true;
    }

    // Existing users get accessibility 0 from the column default. The next step raises it to
    // NORMAL for the users that are in use.
    if ( oldVersion >= 7 && oldVersion <= 14 && newVersion >= 15 )
    {
      // Add user column accessibility
      db.execSQL("ALTER TABLE user ADD COLUMN accessibility INTEGER DEFAULT 0 ");
      update = true;
    }

    // NORMAL is applied in four passes: users with chat_progress rows whose incoming is not 2,
    // users with a non-zero androidId, the user with _id 0, and users listed in muc_user_list. A
    // user who matches several passes is simply updated more than once.
    if ( oldVersion >= 7 && oldVersion <= 15 && newVersion >= 16 )
    {
      // Set normal accessibility for users with chats, contacts, user 0 and group members
      ContentValues userAccessibilityValues = new ContentValues();
      userAccessibilityValues.put( "accessibility",
          ChatUser.EUserAccessibility.NORMAL.getAccessibility() );
      Cursor userCursor = null;
      try
      {
        // The inner select keeps only chat_progress rows whose incoming is not 2. DISTINCT gives
        // each user once, no matter how many messages they have.
        userCursor = db.rawQuery( "SELECT DISTINCT user._id FROM user AS user JOIN "
            + "(SELECT * FROM chat_progress WHERE chat_progress.incoming != 2) chat_progress "
            + "ON user._id = chat_progress.userid", null );
        while ( userCursor != null && userCursor.moveToNext() )
        {
          final int userId = userCursor.getInt( 0 );
          db.update( "user", userAccessibilityValues, "_id = " + userId, null );
        }
      }
      finally
      {
        if ( userCursor != null )
        {
          userCursor.close();
        }
      }
      // These two updates are plain WHERE clauses, so they need no cursor. They run between the
      // two cursor passes.
      db.update( "user", userAccessibilityValues, "androidId != 0", null );
      db.update( "user", userAccessibilityValues, "_id = 0", null );
      try
      {
        // The finally block of the first pass already closed userCursor, so the variable can be
        // reused here.
        userCursor = db.rawQuery( "SELECT DISTINCT user._id FROM user AS user JOIN "
            + "(SELECT * FROM muc_user_list) muc_user_list "
            + "ON user._id = muc_user_list.userid", null );
        while ( userCursor != null && userCursor.moveToNext() )
        {
          final int userId = userCursor.getInt( 0 );
          db.update( "user", userAccessibilityValues, "_id = " + userId, null );
        }
      }
      finally
      {
        if ( userCursor != null )
        {
          userCursor.close();
        }
      }
      update = true;
    }
    if ( oldVersion >= 7 && oldVersion <= 16 && newVersion >= 17 )
    {
      // Add muc column isBroadcast
      db.execSQL("ALTER TABLE muc ADD COLUMN isBroadcast INTEGER DEFAULT 0  NOT NULL ");
      update = true;
    }
    if ( oldVersion >= 7 && oldVersion <= 17 && newVersion >= 18 )
    {
      // add muc_progress table columns for tracking one chat message
      // with several packet ids.
      db.execSQL("ALTER TABLE muc_progress ADD COLUMN packetid_first INTEGER ");
      db.execSQL("ALTER TABLE muc_progress ADD COLUMN packetid_last INTEGER ");
      update = true;
    }
    // Every statement in this step has its own try, so a failure in one still lets the later
    // statements run. table_update records whether all of them worked, and update is only set when
    // they did.
    if ( oldVersion >= 7 && oldVersion <= 18 && newVersion >= 19 )
    {
      // Merge chat_progress into muc_progress and rename it to chat_progress
      boolean table_update = true;

      // create dummy muc with id 0 for the old chats
      final ContentValues mucValues = new ContentValues();
      // Group _id 0, with an empty code and titel, stands for one-to-one chats. The copied rows
      // below point to it. insert returns -1 when it fails, for example when a row with _id 0
      // already exists.
      mucValues.put( "_id", 0 );
      mucValues.put( "code", "" );
      mucValues.put( "titel", "" );
      table_update = table_update &&
          db.insert( "muc", null, mucValues ) != -1;

      // copy chat_progress rows into muc_progress, linked to the dummy muc
      try
      {
        // One-to-one messages become rows of group 0. Their single packetid fills packetid_first
        // and packetid_last as well. The _id column is left out, so the copied rows get new ids.
        db.execSQL("INSERT INTO muc_progress ( mucid , userid , message , typex , packetid , "
            + "packetid_first , packetid_last , status , incoming , date )  "
            + "SELECT 0 AS mucid , userid , message , typex , packetid , packetid AS packetid_first , "
            + "packetid AS packetid_last , status , incoming , date FROM chat_progress;");
      }
      catch ( Exception e )
      {
        table_update = false;
      }
      try
      {
        // chat_progress must be dropped before the rename, because the renamed table takes its
        // name.
        db.execSQL("DROP TABLE IF EXISTS chat_progress");
      }
      catch ( Exception e )
      {
        table_update = false;
      }
      try
      {
        db.execSQL("ALTER TABLE muc_progress RENAME TO chat_progress;");
      }
      catch ( Exception e )
      {
        table_update = false;
      }
      try
      {
        db.execSQL("CREATE TABLE IF NOT EXISTS chat_status ( chat_id INTEGER  REFERENCES chat_progress ( _id )  , "
            + "user_id INTEGER  REFERENCES user ( _id )  , status INTEGER DEFAULT 0  , "
            + "date TEXT  DEFAULT current_timestamp  ) ");
      }
      catch ( Exception e )
      {
        table_update = false;
      }
      try
      {
        // Copies the status of outgoing rows (incoming = 0) that belong to group 0 and have a
        // status. They were created after the rename, so they are the former one-to-one messages.
        db.execSQL("INSERT INTO chat_status SELECT _id AS chat_id , userid AS user_id , status , date "
            + "FROM chat_progress WHERE status IS NOT NULL  AND incoming = 0 AND mucid = 0;");
      }
      catch ( Exception e )
      {
        table_update = false;
      }

      // If any statement in this step failed, update keeps the value from the earlier steps.
      if ( table_update )
      {
        update = true;
      }
    }
    // From here on, each step catches SQLException, prints it and sets update to false, unless a
    // later step sets it true again.
    if ( oldVersion >= 7 && oldVersion <= 19 && newVersion >= 20 )
    {
      // add settings table
      try
      {
        db.execSQL( DatabaseSchema.SQL_CREATE_SETTINGS );
        update = true;
      }
      catch( SQLException e ) {
        e.printStackTrace();
        update = false;
      }
    }
    if ( oldVersion >= 7 && oldVersion <= 20 && newVersion >= 21 )
    {
      // Add indexes to increase performance
      try
      {
        // Rows whose userid, typex, packetid and status are all 0 are deleted before the indexes
        // are built.
        db.delete( "chat_progress",
            "userid = 0 AND typex = 0 AND packetid = 0 AND status = 0",
            null );
        db.execSQL( DatabaseSchema.createIndexSql( "chat_progress_incoming",
            "chat_progress",
            new String[] { "incoming" }));
        db.execSQL( DatabaseSchema.createIndexSql( "chat_progress_mucid",
            "chat_progress",
            new String[] { "mucid" }));
        db.execSQL( DatabaseSchema.createIndexSql( "chat_progress_mucid_userid",
            "chat_progress",
            new String[] { "mucid", "userid" }));
        db.execSQL( DatabaseSchema.createIndexSql( "chat_progress_packetid",
            "chat_progress",
            new String[] { "packetid" }));
        db.execSQL( DatabaseSchema.createIndexSql( "chat_progress_status_incoming",
            "chat_progress",
            new String[] { "status", "incoming" }));
        db.execSQL( DatabaseSchema.createIndexSql( "chat_progress_userid",
            "chat_progress",
            new String[] { "userid" }));
        db.execSQL( DatabaseSchema.createIndexSql( "muc_title",
            "muc",
            new String[] { "titel" }));
        db.execSQL( DatabaseSchema.createIndexSql( "user_name",
            "user",
            new String[] { "name" }));
        update = true;
      }
      catch( SQLException e ) {
        e.printStackTrace();
        update = false;
      }
    }
    if ( oldVersion >= 7 && oldVersion <= 21 && newVersion >= 22 )
    {
      // add muc column isDeleted
      try
      {
        db.execSQL( "ALTER TABLE muc ADD COLUMN isDeleted INTEGER DEFAULT 0  NOT NULL ");
        update = true;
      }
      catch( SQLException e ) {
        e.printStackTrace();
        update = false;
      }
    }
    if ( oldVersion >= 7 && oldVersion <= 22 && newVersion >= 23 )
    {
      // add user column certificateUnavailable
      try
      {
        db.execSQL( "ALTER TABLE user ADD COLUMN certificateUnavailable INTEGER DEFAULT 0  NOT NULL ");
        update = true;
      }
      catch( SQLException e ) {
        e.printStackTrace();
        update = false;
      }
    }
    if ( oldVersion >= 7 && oldVersion <= 23 && newVersion >= 24 )
    {
      // add selfdestruction tables
      try
      {
        db.execSQL( DatabaseSchema.SQL_CREATE_CHAT_PROGRESS_SELFDESTRUCT );
        db.execSQL("CREATE TABLE IF NOT EXISTS settings_selfdestruct ( _id INTEGER  , isMuc INTEGER  , "
            + "type_1 INTEGER DEFAULT 0  , value_1 INTEGER  , type_2 INTEGER DEFAULT 0  , value_2 INTEGER  ) ;");
        update = true;
      }
      catch( SQLException e ) {
        e.printStackTrace();
        update = false;
      }
    }
    if ( oldVersion >= 7 && oldVersion <= 24 && newVersion >= 25 )
    {
      // add chat_progress column date_self_destruct
      try
      {
        // The new column is added before the update below, and both run inside the same try. Rows
        // that step 19 gave mucid 0, and rows with an empty mucid, get NULL as their group id.
        db.execSQL( "ALTER TABLE chat_progress ADD COLUMN date_self_destruct TEXT ");
        // Set mucid to null where it is 0 or empty
        final ContentValues mucIdNull = new ContentValues();
        mucIdNull.putNull( "mucid" );
        db.update( "chat_progress", mucIdNull,
            "mucid =  ?  OR mucid =  ? ",
            new String[] { "0", "" });
        update = true;
      }
      catch( SQLException e ) {
        e.printStackTrace();
        update = false;
      }
    }
    if ( oldVersion >= 7 && oldVersion <= 25 && newVersion >= 26 )
    {
      // Add index to increase performance
      try
      {
        db.execSQL( DatabaseSchema.createIndexSql( "chat_progress_typex",
            "chat_progress",
            new String[] { "typex" }));
        update = true;
      }
      catch( SQLException e ) {
        e.printStackTrace();
        update = false;
      }
    }
    if ( oldVersion >= 7 && oldVersion <= 26 && newVersion >= 27 )
    {
      // Add more index to increase performance
      try
      {
        db.execSQL( DatabaseSchema.createIndexSql( "chat_progress_packetid_typex",
            "chat_progress",
            new String[] { "packetid", "typex" }));
        update = true;
      }
      catch( SQLException e ) {
        e.printStackTrace();
        update = false;
      }
    }
    if ( oldVersion >= 7 && oldVersion <= 27 && newVersion >= 28 )
    {
      // Add tables for resending messages
      try
      {
        db.execSQL( DatabaseSchema.SQL_CREATE_RESEND );
        db.execSQL( DatabaseSchema.SQL_CREATE_MUC_CHANGED_MESSAGE_ID );
        update = true;
      }
      catch( SQLException e ) {
        e.printStackTrace();
        update = false;
      }
    }
    // Refreshes the server table with the current list. As in the step for 9, this resets last_use
    // for every server.
    if ( oldVersion >= 7 && oldVersion <= 28 && newVersion >= 29 )
    {
      // Upgrade server IP list
      seedServers(db);
      update = true;
    }
    // This runs when the flag is false and the version actually changes, which includes a stored
    // version below 7, where no step applies. All data in the listed tables is lost.
    if ( update == false && oldVersion != newVersion )
    {
      // The list also drops tables that only older schemas had, such as message_queue and
      // muc_progress, so none of them survive the rebuild.
      db.execSQL("DROP TABLE IF EXISTS message_queue");
      db.execSQL("DROP TABLE IF EXISTS chat_status");
      db.execSQL("DROP TABLE IF EXISTS muc_user_list");
      db.execSQL("DROP TABLE IF EXISTS muc_progress");
      db.execSQL("DROP TABLE IF EXISTS muc");
      db.execSQL("DROP TABLE IF EXISTS chat_progress");
      db.execSQL("DROP TABLE IF EXISTS chat_progress_selfdestruct");
      db.execSQL("DROP TABLE IF EXISTS user");
      db.execSQL("DROP TABLE IF EXISTS smiley_usage");
      db.execSQL("DROP TABLE IF EXISTS inc_message_queue");
      db.execSQL("DROP TABLE IF EXISTS send_message_queue");
      db.execSQL("DROP TABLE IF EXISTS server");
      db.execSQL("DROP TABLE IF EXISTS settings");
      db.execSQL("DROP TABLE IF EXISTS settings_selfdestruct");
      db.execSQL("DROP TABLE IF EXISTS resend");
      db.execSQL("DROP TABLE IF EXISTS muc_changed_message_id");
      // onCreate rebuilds every table, reseeds the servers and writes DB_VERSION.
      onCreate(db);
    }
  }
}
