/*
 * Holds the table and column names of the app's databases and assembles, at class initialisation,
 * the SQL text that creates and drops each table. Statements are built by concatenating
 * space-padded fragments with the column constants, plus small static helpers that render clauses
 * such as indexes, foreign keys and localtime conversions. Several create strings carry a CREATE
 * TABLE followed by CREATE INDEX statements in one string, separated by semicolons. The class also
 * exposes a cursor projection for messages, an IPv4 check, the server address list from resources
 * and the InsertResult codes.
 */
package de.cytelin.secom.database;

import de.syvolio.R;
import de.cytelin.secom.SeComResources;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class DatabaseSchema {

    /**
     * DatabaseBackup resolves this name with getDatabasePath to find the file it copies and
     * restores.
     */
    public static final String DATABASE_FILE_NAME = "de.cytelin.secom.db";
    public static final String QUEUE_DATABASE_NAME = "de.cytelin.secom.queue";
    public static final String DB_ENC_LEVEL_KEY = "DB_ENC_LEVEL";

    static final int DATABASE_VERSION = 29;
    /**
     * A version number separate from DATABASE_VERSION, kept for the database named by
     * QUEUE_DATABASE_NAME.
     */
    static final int QUEUE_DATABASE_VERSION = 17;
    static final String KEY_EXCHANGE_PASSWORD = "exchange_password";


    /* SQL FRAGMENTS */
    static final String SQL_ALIAS_A = " A ";
    /**
     * The fragments are padded with spaces on both sides, so plain concatenation such as column +
     * SQL_EQUALS + SQL_PLACEHOLDER cannot glue two tokens together; the extra spaces are ignored
     * by SQL.
     */
    static final String SQL_ALIAS_B = " B ";
    static final String SQL_EQUALS = " = ";
    static final String SQL_NOT_EQUALS = " != ";
    static final String SQL_LESS = " < ";
    static final String SQL_GREATER = " > ";
    static final String SQL_GREATER_EQUALS = " >= ";
    static final String SQL_LESS_EQUALS = " <= ";
    static final String SQL_OPEN_PAREN = " ( ";
    static final String SQL_CLOSE_PAREN = " ) ";
    static final String SQL_AND = " AND ";
    static final String SQL_OR = " OR ";
    static final String SQL_IS_NULL = " IS NULL ";
    static final String SQL_SELECT = " SELECT ";
    static final String SQL_WHERE = " WHERE ";
    static final String SQL_FROM = " FROM ";
    static final String SQL_ALL = " * ";
    static final String SQL_COMMA = " , ";
    /**
     * Dot, semicolon and quote have no padding, so that qualified names like A.column and quoted
     * literals stay in one piece.
     */
    static final String SQL_DOT = ".";
    static final String SQL_SEMICOLON = ";";
    static final String SQL_UNION_ALL = " UNION ALL ";
    static final String SQL_INNER_JOIN = " INNER JOIN ";
    static final String SQL_LEFT_JOIN = " LEFT JOIN ";
    static final String SQL_LEFT_OUTER_JOIN = " LEFT OUTER JOIN ";
    static final String SQL_ON = " ON ";
    static final String SQL_AS = " AS ";
    static final String SQL_QUOTE = "'";
    static final String SQL_ASC = " ASC ";
    static final String SQL_DESC = " DESC ";
    /**
     * A bind parameter; its value is supplied separately from the SQL text.
     */
    static final String SQL_PLACEHOLDER = " ? ";
    static final String SQL_ORDER_BY = " ORDER BY ";
    static final String SQL_LIMIT = " LIMIT ";
    static final String SQL_LIKE = " LIKE ";
    static final String SQL_COLLATE_NOCASE = " COLLATE NOCASE ";
    /**
     * Only a trailing space, because this fragment starts a statement and is followed directly by
     * the table name.
     */
    static final String SQL_CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ";
    static final String SQL_DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";
    static final String SQL_ALTER_TABLE = "ALTER TABLE ";
    static final String SQL_ADD_COLUMN = " ADD COLUMN ";
    static final String SQL_INTEGER = " INTEGER ";
    static final String SQL_INTEGER_DEFAULT_0 = " INTEGER DEFAULT 0 ";
    static final String SQL_TEXT = " TEXT ";
    static final String SQL_BLOB = " BLOB ";
    static final String SQL_NOT_NULL = " NOT NULL ";
    static final String SQL_NOT_IN = " NOT IN ";
    static final String SQL_IS_NOT_NULL = " IS NOT NULL ";
    static final String SQL_PRIMARY_KEY_AUTOINCREMENT = " PRIMARY KEY AUTOINCREMENT ";
    static final String SQL_REFERENCES = " REFERENCES ";
    static final String SQL_DEFAULT_CURRENT_TIMESTAMP = " DEFAULT current_timestamp ";
    static final String SQL_DEFAULT_NULL = " DEFAULT NULL ";
    static final String SQL_UNIQUE = " UNIQUE ";


    /* PUBLIC CONSTANTS : MESSAGE COLUMNS */
    public static final String MSG_COL_ID = "_id";
    /**
     * These message column names have the same string values as the matching CHAT_PROGRESS_COL_
     * and MUC_PROGRESS_COL_ constants.
     */
    public static final String MSG_COL_INCOMING = "incoming";
    public static final String MSG_COL_TYPEX = "typex";
    public static final String MSG_COL_DATE = "date";
    public static final String MSG_COL_MESSAGE = "message";
    public static final String MSG_COL_STATUS = "status";
    public static final String MSG_COL_PACKETID = "packetid";

    /* PUBLIC CONSTANTS : USER */
    public static final String TABLE_USER = "user";
    /**
     * The name _id is the key column name that Android's CursorAdapter requires.
     */
    public static final String USER_COL_ID = "_id";
    public static final String USER_COL_ANDROID_ID = "androidId";
    public static final String USER_COL_NUMBER = "number";
    public static final String USER_COL_NAME = "name";
    public static final String USER_COL_STATUS = "status";
    public static final String USER_COL_PIC = "pic";
    public static final String USER_COL_CERTIFICATE = "certificate";
    public static final String USER_COL_CERTIFICATE_TIMESTAMP = "certificateTimestamp";
    public static final String USER_COL_ONLINE = "online";
    public static final String USER_COL_COMPOSING = "composing";
    public static final String USER_COL_LASTACTIVITY = "lastactivity";
    public static final String USER_COL_PROFIL = "profil";
    public static final String USER_COL_ACCESSIBILITY = "accessibility";
    public static final String USER_COL_CERTIFICATE_UNAVAILABLE = "certificateUnavailable";

    /* PUBLIC CONSTANTS : CHAT PROGRESS */
    public static final String TABLE_CHAT_PROGRESS = "chat_progress";
    public static final String CHAT_PROGRESS_COL_ID = "_id";
    public static final String CHAT_PROGRESS_COL_MUCID = "mucid";
    public static final String CHAT_PROGRESS_COL_USERID = "userid";
    public static final String CHAT_PROGRESS_COL_MESSAGE = "message";
    public static final String CHAT_PROGRESS_COL_TYPEX = "typex";
    public static final String CHAT_PROGRESS_COL_PACKETID = "packetid";
    public static final String CHAT_PROGRESS_COL_PACKETID_FIRST = "packetid_first";
    public static final String CHAT_PROGRESS_COL_PACKETID_LAST = "packetid_last";
    public static final String CHAT_PROGRESS_COL_STATUS = "status";
    public static final String CHAT_PROGRESS_COL_INCOMING = "incoming";
    public static final String CHAT_PROGRESS_COL_DATE = "date";
    public static final String CHAT_PROGRESS_COL_DATE_SELF_DESTRUCT = "date_self_destruct";

    /* PUBLIC CONSTANTS : CHAT PROGRESS SELFDESTRUCT */
    public static final String TABLE_CHAT_PROGRESS_SELFDESTRUCT = "chat_progress_selfdestruct";
    public static final String CHAT_SELFDESTRUCT_COL_CHAT_ID = "chat_id";
    public static final String CHAT_SELFDESTRUCT_COL_TYPE = "type";
    public static final String CHAT_SELFDESTRUCT_COL_VALUE = "value";

    /* PUBLIC CONSTANTS : MUC */
    public static final String TABLE_MUC = "muc";
    public static final String MUC_COL_ID = "_id";
    public static final String MUC_COL_CODE = "code";
    public static final String MUC_COL_TITEL = "titel";
    public static final String MUC_COL_DESCRIPTION = "description";
    public static final String MUC_COL_PIC = "pic";
    public static final String MUC_COL_AM_ADMIN = "amAdmin";
    public static final String MUC_COL_IS_BROADCAST = "isBroadcast";
    public static final String MUC_COL_IS_DELETED = "isDeleted";

    /* PUBLIC CONSTANTS : MUC PROGRESS */
    public static final String TABLE_MUC_PROGRESS = "muc_progress";
    public static final String MUC_PROGRESS_COL_ID = "_id";
    public static final String MUC_PROGRESS_COL_MUCID = "mucid";
    public static final String MUC_PROGRESS_COL_USERID = "userid";
    public static final String MUC_PROGRESS_COL_MESSAGE = "message";
    public static final String MUC_PROGRESS_COL_TYPEX = "typex";
    public static final String MUC_PROGRESS_COL_PACKETID = "packetid";
    public static final String MUC_PROGRESS_COL_PACKETID_FIRST = "packetid_first";
    public static final String MUC_PROGRESS_COL_PACKETID_LAST = "packetid_last";
    public static final String MUC_PROGRESS_COL_STATUS = "status";
    public static final String MUC_PROGRESS_COL_INCOMING = "incoming";
    public static final String MUC_PROGRESS_COL_DATE = "date";

    /* PUBLIC CONSTANTS : CHAT STATUS */
    public static final String TABLE_CHAT_STATUS = "chat_status";
    public static final String CHAT_STATUS_COL_CHAT_ID = "chat_id";
    public static final String CHAT_STATUS_COL_USER_ID = "user_id";
    public static final String CHAT_STATUS_COL_STATUS = "status";
    public static final String CHAT_STATUS_COL_DATE = "date";

    /* PUBLIC CONSTANTS : MUC USER LIST */
    public static final String TABLE_MUC_USER_LIST = "muc_user_list";
    public static final String MUC_USER_LIST_COL_ID = "_id";
    public static final String MUC_USER_LIST_COL_MUCID = "mucid";
    public static final String MUC_USER_LIST_COL_USERID = "userid";
    public static final String MUC_USER_LIST_COL_IS_ADMIN = "isAdmin";

    /* PUBLIC CONSTANTS : SMILEY USAGE */
    public static final String TABLE_SMILEY_USAGE = "smiley_usage";
    public static final String SMILEY_USAGE_COL_ID = "_id";
    public static final String SMILEY_USAGE_COL_POSITION = "position";
    public static final String SMILEY_USAGE_COL_PARSE_CODE = "parseCode";
    public static final String SMILEY_USAGE_COL_COUNTER = "counter";

    /* PUBLIC CONSTANTS : SERVER */
    public static final String TABLE_SERVER = "server";
    public static final String SERVER_COL_ID = "_id";
    public static final String SERVER_COL_IP = "ip";
    public static final String SERVER_COL_LAST_USE = "last_use";

    /* PUBLIC CONSTANTS : MESSAGE QUEUES */
    public static final String TABLE_INC_MESSAGE_QUEUE = "inc_message_queue";
    /**
     * Both queue tables are created from SQL_MESSAGE_QUEUE_COLUMNS and use the same QUEUE_COL_
     * names.
     */
    public static final String TABLE_SEND_MESSAGE_QUEUE = "send_message_queue";
    public static final String QUEUE_COL_ID = "_id";
    public static final String QUEUE_COL_MESSAGE_ID = "message_id";
    public static final String QUEUE_COL_PHONENUMBER = "phonenumber";
    public static final String QUEUE_COL_SIGNING_ON = "signing_on";
    public static final String QUEUE_COL_DATA = "data";
    public static final String QUEUE_COL_DATA_EXT = "data_ext";
    public static final String QUEUE_COL_TYPE = "type";
    public static final String QUEUE_COL_TIMESTAMP = "timestamp";
    public static final String QUEUE_COL_EXE_TIMESTAMP = "exe_timestamp";
    public static final String QUEUE_COL_EXE_COUNTER = "exe_counter";
    public static final String QUEUE_COL_MULTI_ID = "multi_id";
    public static final String QUEUE_COL_MULTI_KEY = "multi_key";

    /* PUBLIC CONSTANTS : SETTINGS */
    public static final String TABLE_SETTINGS = "settings";
    /**
     * Declared unique in SQL_CREATE_SETTINGS, so each key can occur at most once.
     */
    public static final String SETTINGS_COL_KEY = "key";
    public static final String SETTINGS_COL_VALUE = "value";

    /* PUBLIC CONSTANTS : SETTINGS SELFDESTRUCT */
    public static final String TABLE_SETTINGS_SELFDESTRUCT = "settings_selfdestruct";
    public static final String SETTINGS_SELFDESTRUCT_COL_ID = "_id";
    public static final String SETTINGS_SELFDESTRUCT_COL_IS_MUC = "isMuc";
    public static final String SETTINGS_SELFDESTRUCT_COL_TYPE_1 = "type_1";
    public static final String SETTINGS_SELFDESTRUCT_COL_VALUE_1 = "value_1";
    public static final String SETTINGS_SELFDESTRUCT_COL_TYPE_2 = "type_2";
    public static final String SETTINGS_SELFDESTRUCT_COL_VALUE_2 = "value_2";

    /* PUBLIC CONSTANTS : RESEND */
    public static final String TABLE_RESEND = "resend";
    public static final String RESEND_COL_MESSAGE_ID = "message_id";
    public static final String RESEND_COL_COUNTER = "counter";

    /* PUBLIC CONSTANTS : MUC CHANGED MESSAGE ID */
    public static final String TABLE_MUC_CHANGED_MESSAGE_ID = "muc_changed_message_id";
    public static final String MUC_CHANGED_COL_OLD_ID = "old_id";
    public static final String MUC_CHANGED_COL_NEW_ID = "new_id";


    /* SQL STATEMENTS */
    static final String SQL_CREATE_USER = SQL_CREATE_TABLE_IF_NOT_EXISTS + TABLE_USER
            + " ( "
            + USER_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + USER_COL_ANDROID_ID + SQL_INTEGER_DEFAULT_0
            + SQL_COMMA + USER_COL_NUMBER + SQL_TEXT + SQL_NOT_NULL
            + SQL_COMMA + USER_COL_NAME + SQL_TEXT + SQL_NOT_NULL
            + SQL_COMMA + USER_COL_STATUS + SQL_TEXT
            + SQL_COMMA + USER_COL_PIC + SQL_TEXT
            + SQL_COMMA + USER_COL_CERTIFICATE + SQL_TEXT
            + SQL_COMMA + USER_COL_CERTIFICATE_TIMESTAMP + SQL_INTEGER_DEFAULT_0
            + SQL_COMMA + USER_COL_ONLINE + SQL_INTEGER_DEFAULT_0
            + SQL_COMMA + USER_COL_COMPOSING + SQL_INTEGER_DEFAULT_0
            + SQL_COMMA + USER_COL_LASTACTIVITY + SQL_INTEGER_DEFAULT_0
            + SQL_COMMA + USER_COL_PROFIL + SQL_INTEGER_DEFAULT_0
            + SQL_COMMA + USER_COL_ACCESSIBILITY + SQL_INTEGER_DEFAULT_0
            + SQL_COMMA + USER_COL_CERTIFICATE_UNAVAILABLE + SQL_INTEGER_DEFAULT_0
            + SQL_CLOSE_PAREN + SQL_SEMICOLON
            + createIndexSql(TABLE_USER + "_" + USER_COL_NAME, TABLE_USER, new String[]{USER_COL_NAME});
    /**
     * SQL_CREATE_USER above expands to a CREATE TABLE for user followed by one index statement on
     * name; its parts are joined by ';', because createIndexSql appends a complete statement.
     */
    static final String SQL_DROP_USER = SQL_DROP_TABLE_IF_EXISTS + TABLE_USER;

    /**
     * mucid defaults to NULL. Both foreign keys cascade, so once SQLite foreign key enforcement is
     * on for the connection, deleting a muc or user row also deletes its chat_progress rows. The
     * foreign key clauses come after every column definition, because SQL requires table
     * constraints to follow the columns. Eight index statements follow the table, named
     * table_column, for example chat_progress_mucid_userid.
     */
    static final String SQL_CREATE_CHAT_PROGRESS = SQL_CREATE_TABLE_IF_NOT_EXISTS + TABLE_CHAT_PROGRESS + SQL_OPEN_PAREN
            + CHAT_PROGRESS_COL_ID + SQL_INTEGER + SQL_PRIMARY_KEY_AUTOINCREMENT
            + SQL_COMMA + CHAT_PROGRESS_COL_MUCID + SQL_INTEGER + SQL_DEFAULT_NULL
            + SQL_COMMA + CHAT_PROGRESS_COL_USERID + SQL_TEXT
            + SQL_COMMA + CHAT_PROGRESS_COL_MESSAGE + SQL_TEXT
            + SQL_COMMA + CHAT_PROGRESS_COL_TYPEX + SQL_INTEGER
            + SQL_COMMA + CHAT_PROGRESS_COL_PACKETID + SQL_TEXT
            + SQL_COMMA + CHAT_PROGRESS_COL_PACKETID_FIRST + SQL_INTEGER
            + SQL_COMMA + CHAT_PROGRESS_COL_PACKETID_LAST + SQL_INTEGER
            + SQL_COMMA + CHAT_PROGRESS_COL_STATUS + SQL_INTEGER
            + SQL_COMMA + CHAT_PROGRESS_COL_INCOMING + SQL_INTEGER
            + SQL_COMMA + CHAT_PROGRESS_COL_DATE + SQL_TEXT + SQL_NOT_NULL + SQL_DEFAULT_CURRENT_TIMESTAMP
            + SQL_COMMA + CHAT_PROGRESS_COL_DATE_SELF_DESTRUCT + SQL_TEXT
            + SQL_COMMA + foreignKeyClause(CHAT_PROGRESS_COL_MUCID, TABLE_MUC, MUC_COL_ID, true)
            + SQL_COMMA + foreignKeyClause(CHAT_PROGRESS_COL_USERID, TABLE_USER, USER_COL_ID, true)
            + SQL_CLOSE_PAREN + SQL_SEMICOLON
            + createIndexSql(TABLE_CHAT_PROGRESS + "_" + CHAT_PROGRESS_COL_INCOMING, TABLE_CHAT_PROGRESS, new String[]{CHAT_PROGRESS_COL_INCOMING})
            + createIndexSql(TABLE_CHAT_PROGRESS + "_" + CHAT_PROGRESS_COL_MUCID, TABLE_CHAT_PROGRESS, new String[]{CHAT_PROGRESS_COL_MUCID})
            + createIndexSql(TABLE_CHAT_PROGRESS + "_" + CHAT_PROGRESS_COL_MUCID + "_" + CHAT_PROGRESS_COL_USERID, TABLE_CHAT_PROGRESS, new String[]{CHAT_PROGRESS_COL_MUCID, CHAT_PROGRESS_COL_USERID})
            + createIndexSql(TABLE_CHAT_PROGRESS + "_" + CHAT_PROGRESS_COL_PACKETID, TABLE_CHAT_PROGRESS, new String[]{CHAT_PROGRESS_COL_PACKETID})
            + createIndexSql(TABLE_CHAT_PROGRESS + "_" + CHAT_PROGRESS_COL_STATUS + "_" + CHAT_PROGRESS_COL_INCOMING, TABLE_CHAT_PROGRESS, new String[]{CHAT_PROGRESS_COL_STATUS, CHAT_PROGRESS_COL_INCOMING})
            + createIndexSql(TABLE_CHAT_PROGRESS + "_" + CHAT_PROGRESS_COL_USERID, TABLE_CHAT_PROGRESS, new String[]{CHAT_PROGRESS_COL_USERID})
            + createIndexSql(TABLE_CHAT_PROGRESS + "_" + CHAT_PROGRESS_COL_TYPEX, TABLE_CHAT_PROGRESS, new String[]{CHAT_PROGRESS_COL_TYPEX})
            + createIndexSql(TABLE_CHAT_PROGRESS + "_" + CHAT_PROGRESS_COL_PACKETID + "_" + CHAT_PROGRESS_COL_TYPEX, TABLE_CHAT_PROGRESS, new String[]{CHAT_PROGRESS_COL_PACKETID, CHAT_PROGRESS_COL_TYPEX});
    static final String SQL_DROP_CHAT_PROGRESS = SQL_DROP_TABLE_IF_EXISTS + TABLE_CHAT_PROGRESS;

    /**
     * chat_id cascades on delete from chat_progress, so self-destruct rows go together with their
     * message when foreign keys are enforced.
     */
    static final String SQL_CREATE_CHAT_PROGRESS_SELFDESTRUCT = SQL_CREATE_TABLE_IF_NOT_EXISTS + TABLE_CHAT_PROGRESS_SELFDESTRUCT + SQL_OPEN_PAREN
            + CHAT_SELFDESTRUCT_COL_CHAT_ID + SQL_INTEGER
            + SQL_COMMA + CHAT_SELFDESTRUCT_COL_TYPE + SQL_INTEGER_DEFAULT_0
            + SQL_COMMA + CHAT_SELFDESTRUCT_COL_VALUE + SQL_INTEGER
            + SQL_COMMA + foreignKeyClause(CHAT_SELFDESTRUCT_COL_CHAT_ID, TABLE_CHAT_PROGRESS, CHAT_PROGRESS_COL_ID, true)
            + SQL_CLOSE_PAREN + SQL_SEMICOLON
            + createIndexSql(TABLE_CHAT_PROGRESS_SELFDESTRUCT + "_" + CHAT_SELFDESTRUCT_COL_CHAT_ID, TABLE_CHAT_PROGRESS_SELFDESTRUCT, new String[]{CHAT_SELFDESTRUCT_COL_CHAT_ID});
    static final String SQL_DROP_CHAT_PROGRESS_SELFDESTRUCT = SQL_DROP_TABLE_IF_EXISTS + TABLE_CHAT_PROGRESS_SELFDESTRUCT;

    /**
     * The references are written inline without cascade, and the string holds a single statement
     * with no trailing semicolon and no index.
     */
    static final String SQL_CREATE_CHAT_STATUS = SQL_CREATE_TABLE_IF_NOT_EXISTS + TABLE_CHAT_STATUS + SQL_OPEN_PAREN
            + CHAT_STATUS_COL_CHAT_ID + SQL_INTEGER + SQL_REFERENCES + TABLE_CHAT_PROGRESS + SQL_OPEN_PAREN + CHAT_PROGRESS_COL_ID + SQL_CLOSE_PAREN
            + SQL_COMMA + CHAT_STATUS_COL_USER_ID + SQL_INTEGER + SQL_REFERENCES + TABLE_USER + SQL_OPEN_PAREN + USER_COL_ID + SQL_CLOSE_PAREN
            + SQL_COMMA + CHAT_STATUS_COL_STATUS + SQL_INTEGER_DEFAULT_0
            + SQL_COMMA + CHAT_STATUS_COL_DATE + SQL_TEXT + SQL_DEFAULT_CURRENT_TIMESTAMP
            + SQL_CLOSE_PAREN;
    static final String SQL_DROP_CHAT_STATUS = SQL_DROP_TABLE_IF_EXISTS + TABLE_CHAT_STATUS;

    /**
     * The index is named muc_title but covers the column spelled titel.
     */
    static final String SQL_CREATE_MUC = SQL_CREATE_TABLE_IF_NOT_EXISTS + TABLE_MUC
            + " ("
            + MUC_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MUC_COL_CODE + SQL_TEXT + SQL_NOT_NULL
            + SQL_COMMA + MUC_COL_TITEL + SQL_TEXT + SQL_NOT_NULL
            + SQL_COMMA + MUC_COL_DESCRIPTION + SQL_TEXT
            + SQL_COMMA + MUC_COL_PIC + SQL_TEXT
            + SQL_COMMA + MUC_COL_AM_ADMIN + SQL_INTEGER_DEFAULT_0 + SQL_NOT_NULL
            + SQL_COMMA + MUC_COL_IS_BROADCAST + SQL_INTEGER_DEFAULT_0 + SQL_NOT_NULL
            + SQL_COMMA + MUC_COL_IS_DELETED + SQL_INTEGER_DEFAULT_0 + SQL_NOT_NULL
            + ");"
            + createIndexSql(TABLE_MUC + "_title", TABLE_MUC, new String[]{MUC_COL_TITEL});
    static final String SQL_DROP_MUC = SQL_DROP_TABLE_IF_EXISTS + TABLE_MUC;

    /**
     * Creates muc_progress2 without IF NOT EXISTS, so running it when that table already exists
     * makes SQLite fail; compared with SQL_CREATE_MUC_PROGRESS it has no packetid_first or
     * packetid_last columns.
     */
    static final String SQL_CREATE_MUC_PROGRESS2 = "CREATE TABLE " + TABLE_MUC_PROGRESS + "2"
            + " ("
            + MUC_PROGRESS_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MUC_PROGRESS_COL_MUCID + " INTEGER REFERENCES " + TABLE_MUC + "(" + MUC_COL_ID + ")," +
            MUC_PROGRESS_COL_USERID + " TEXT REFERENCES " + TABLE_USER + "(" + USER_COL_ID + ")," +
            MUC_PROGRESS_COL_MESSAGE + " TEXT," +
            MUC_PROGRESS_COL_TYPEX + " INTEGER, " +
            MUC_PROGRESS_COL_PACKETID + " TEXT," +
            MUC_PROGRESS_COL_STATUS + " INTEGER, " +
            MUC_PROGRESS_COL_INCOMING + " INTEGER," +
            MUC_PROGRESS_COL_DATE + " TEXT NOT NULL DEFAULT current_timestamp"
            + ")";
    /**
     * Same columns as chat_progress apart from date_self_destruct; the references are inline and
     * do not cascade.
     */
    static final String SQL_CREATE_MUC_PROGRESS = SQL_CREATE_TABLE_IF_NOT_EXISTS + TABLE_MUC_PROGRESS
            + " ("
            + MUC_PROGRESS_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MUC_PROGRESS_COL_MUCID + " INTEGER REFERENCES " + TABLE_MUC + "(" + MUC_COL_ID + ")," +
            MUC_PROGRESS_COL_USERID + " TEXT REFERENCES " + TABLE_USER + "(" + USER_COL_ID + ")," +
            MUC_PROGRESS_COL_MESSAGE + " TEXT," +
            MUC_PROGRESS_COL_TYPEX + " INTEGER, " +
            MUC_PROGRESS_COL_PACKETID + " TEXT," +
            MUC_PROGRESS_COL_PACKETID_FIRST + " INTEGER," +
            MUC_PROGRESS_COL_PACKETID_LAST + " INTEGER," +
            MUC_PROGRESS_COL_STATUS + " INTEGER, " +
            MUC_PROGRESS_COL_INCOMING + " INTEGER," +
            MUC_PROGRESS_COL_DATE + " TEXT NOT NULL DEFAULT current_timestamp" + ")";
    static final String SQL_DROP_MUC_PROGRESS = SQL_DROP_TABLE_IF_EXISTS + TABLE_MUC_PROGRESS;

    static final String SQL_CREATE_MUC_USER_LIST = SQL_CREATE_TABLE_IF_NOT_EXISTS + TABLE_MUC_USER_LIST
            + " ("
            + MUC_USER_LIST_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MUC_USER_LIST_COL_MUCID + " INTEGER REFERENCES " + TABLE_MUC + "(" + MUC_COL_ID + "), "
            + MUC_USER_LIST_COL_USERID + " TEXT REFERENCES " + TABLE_USER + "(" + USER_COL_ID + "), "
            + MUC_USER_LIST_COL_IS_ADMIN + " INTEGER NOT NULL DEFAULT 0"
            + ")";
    static final String SQL_DROP_MUC_USER_LIST = SQL_DROP_TABLE_IF_EXISTS + TABLE_MUC_USER_LIST;

    /**
     * Drops a table named message_queue, which has no TABLE_ constant of its own in this class.
     */
    static final String SQL_DROP_MESSAGE_QUEUE = SQL_DROP_TABLE_IF_EXISTS + "message_queue";

    /**
     * The table and column names are spelled out literally here, so renaming a SMILEY_USAGE_
     * constant does not change this statement.
     */
    static final String SQL_CREATE_SMILEY_USAGE_TABLE = "CREATE TABLE IF NOT EXISTS smiley_usage (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER NOT NULL, parseCode TEXT NOT NULL, counter INTEGER NOT NULL)";
    static final String SQL_DROP_SMILEY_USAGE = SQL_DROP_TABLE_IF_EXISTS + TABLE_SMILEY_USAGE;

    // column definitions shared by the incoming and the outgoing message queue
    private static final String SQL_MESSAGE_QUEUE_COLUMNS = SQL_OPEN_PAREN
            + QUEUE_COL_ID + SQL_INTEGER + SQL_PRIMARY_KEY_AUTOINCREMENT
            + SQL_COMMA + QUEUE_COL_MESSAGE_ID + SQL_INTEGER + SQL_NOT_NULL
            + SQL_COMMA + QUEUE_COL_PHONENUMBER + SQL_TEXT + SQL_NOT_NULL
            + SQL_COMMA + QUEUE_COL_SIGNING_ON + SQL_INTEGER + SQL_NOT_NULL
            + SQL_COMMA + QUEUE_COL_DATA + SQL_BLOB + SQL_NOT_NULL
            + SQL_COMMA + QUEUE_COL_DATA_EXT + SQL_INTEGER + SQL_NOT_NULL
            + SQL_COMMA + QUEUE_COL_TYPE + SQL_INTEGER + SQL_NOT_NULL
            + SQL_COMMA + QUEUE_COL_TIMESTAMP + SQL_INTEGER + SQL_NOT_NULL
            + SQL_COMMA + QUEUE_COL_EXE_TIMESTAMP + SQL_INTEGER + SQL_NOT_NULL
            + SQL_COMMA + QUEUE_COL_EXE_COUNTER + SQL_INTEGER + SQL_NOT_NULL
            + SQL_COMMA + QUEUE_COL_MULTI_ID + SQL_INTEGER_DEFAULT_0
            + SQL_COMMA + QUEUE_COL_MULTI_KEY + SQL_BLOB
            + SQL_CLOSE_PAREN;
    /**
     * The incoming and outgoing queue statements differ only in the table name.
     */
    static final String SQL_CREATE_INC_MESSAGE_QUEUE = SQL_CREATE_TABLE_IF_NOT_EXISTS + TABLE_INC_MESSAGE_QUEUE + SQL_MESSAGE_QUEUE_COLUMNS;
    static final String SQL_DROP_INC_MESSAGE_QUEUE = SQL_DROP_TABLE_IF_EXISTS + TABLE_INC_MESSAGE_QUEUE;
    static final String SQL_CREATE_SEND_MESSAGE_QUEUE = SQL_CREATE_TABLE_IF_NOT_EXISTS + TABLE_SEND_MESSAGE_QUEUE + SQL_MESSAGE_QUEUE_COLUMNS;
    static final String SQL_DROP_SEND_MESSAGE_QUEUE = SQL_DROP_TABLE_IF_EXISTS + TABLE_SEND_MESSAGE_QUEUE;

    /**
     * ip is UNIQUE NOT NULL, so inserting the same address twice violates a constraint instead of
     * adding a second row.
     */
    static final String SQL_CREATE_SERVER = SQL_CREATE_TABLE_IF_NOT_EXISTS + TABLE_SERVER + SQL_OPEN_PAREN
            + SERVER_COL_ID + SQL_INTEGER + SQL_PRIMARY_KEY_AUTOINCREMENT
            + SQL_COMMA + SERVER_COL_IP + SQL_TEXT + SQL_UNIQUE + SQL_NOT_NULL
            + SQL_COMMA + SERVER_COL_LAST_USE + SQL_INTEGER_DEFAULT_0
            + SQL_CLOSE_PAREN;
    static final String SQL_DROP_SERVER = SQL_DROP_TABLE_IF_EXISTS + TABLE_SERVER;

    /**
     * SQLite does not enforce the VARCHAR length, so a key longer than 50 characters is still
     * stored. The index settings_name is created on the key column in addition to the UNIQUE
     * constraint.
     */
    static final String SQL_CREATE_SETTINGS = SQL_CREATE_TABLE_IF_NOT_EXISTS + TABLE_SETTINGS + SQL_OPEN_PAREN
            + SETTINGS_COL_KEY + varcharType(50) + SQL_NOT_NULL + SQL_UNIQUE
            + SQL_COMMA + SETTINGS_COL_VALUE + SQL_TEXT + SQL_NOT_NULL
            + SQL_CLOSE_PAREN + SQL_SEMICOLON
            + createIndexSql(TABLE_SETTINGS + "_name", TABLE_SETTINGS, new String[]{SETTINGS_COL_KEY});
    static final String SQL_DROP_SETTINGS = SQL_DROP_TABLE_IF_EXISTS + TABLE_SETTINGS;

    /**
     * _id is a plain INTEGER with no primary key or unique constraint, so several rows may share
     * one id, and no index is created.
     */
    static final String SQL_CREATE_SETTINGS_SELFDESTRUCT = SQL_CREATE_TABLE_IF_NOT_EXISTS + TABLE_SETTINGS_SELFDESTRUCT + SQL_OPEN_PAREN + SETTINGS_SELFDESTRUCT_COL_ID + SQL_INTEGER + SQL_COMMA + SETTINGS_SELFDESTRUCT_COL_IS_MUC + SQL_INTEGER + SQL_COMMA + SETTINGS_SELFDESTRUCT_COL_TYPE_1 + SQL_INTEGER_DEFAULT_0 + SQL_COMMA + SETTINGS_SELFDESTRUCT_COL_VALUE_1 + SQL_INTEGER + SQL_COMMA + SETTINGS_SELFDESTRUCT_COL_TYPE_2 + SQL_INTEGER_DEFAULT_0 + SQL_COMMA + SETTINGS_SELFDESTRUCT_COL_VALUE_2 + SQL_INTEGER + SQL_CLOSE_PAREN + SQL_SEMICOLON;
    static final String SQL_DROP_SETTINGS_SELFDESTRUCT = SQL_DROP_TABLE_IF_EXISTS + TABLE_SETTINGS_SELFDESTRUCT;

    /**
     * The index on message_id is not unique, so one message id may appear in several rows.
     */
    static final String SQL_CREATE_RESEND = SQL_CREATE_TABLE_IF_NOT_EXISTS + TABLE_RESEND + SQL_OPEN_PAREN + RESEND_COL_MESSAGE_ID + SQL_INTEGER + SQL_NOT_NULL + SQL_COMMA + RESEND_COL_COUNTER + SQL_INTEGER_DEFAULT_0 + SQL_NOT_NULL + SQL_CLOSE_PAREN + SQL_SEMICOLON + createIndexSql(TABLE_RESEND + "_" + RESEND_COL_MESSAGE_ID, TABLE_RESEND, new String[]{RESEND_COL_MESSAGE_ID});
    static final String SQL_DROP_RESEND = SQL_DROP_TABLE_IF_EXISTS + TABLE_RESEND;

    /**
     * A composite index on old_id and new_id, in that column order.
     */
    static final String SQL_CREATE_MUC_CHANGED_MESSAGE_ID = SQL_CREATE_TABLE_IF_NOT_EXISTS + TABLE_MUC_CHANGED_MESSAGE_ID + SQL_OPEN_PAREN + MUC_CHANGED_COL_OLD_ID + SQL_INTEGER + SQL_NOT_NULL + SQL_COMMA + MUC_CHANGED_COL_NEW_ID + SQL_INTEGER + SQL_NOT_NULL + SQL_CLOSE_PAREN + SQL_SEMICOLON + createIndexSql(TABLE_MUC_CHANGED_MESSAGE_ID + "_" + MUC_CHANGED_COL_OLD_ID + "_" + MUC_CHANGED_COL_NEW_ID, TABLE_MUC_CHANGED_MESSAGE_ID, new String[]{MUC_CHANGED_COL_OLD_ID, MUC_CHANGED_COL_NEW_ID});
    static final String SQL_DROP_MUC_CHANGED_MESSAGE_ID = SQL_DROP_TABLE_IF_EXISTS + TABLE_MUC_CHANGED_MESSAGE_ID;

    // dotted IPv4 address, each part 0-255
    private static final Pattern IP_ADDRESS_PATTERN = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    /**
     * Both date columns are read through datetime(column, 'localtime') AS column, so the cursor
     * keeps the plain column names while the values are converted from the UTC text that
     * current_timestamp stores into local time.
     */
    static final String[] PROJECTION_MESSAGE = {
            CHAT_PROGRESS_COL_ID, CHAT_PROGRESS_COL_USERID, CHAT_PROGRESS_COL_MESSAGE,
            datetimeAliasClause(CHAT_PROGRESS_COL_DATE, CHAT_PROGRESS_COL_DATE), CHAT_PROGRESS_COL_INCOMING,
            CHAT_PROGRESS_COL_MUCID, CHAT_PROGRESS_COL_TYPEX, CHAT_PROGRESS_COL_STATUS, CHAT_PROGRESS_COL_PACKETID,
            datetimeAliasClause(CHAT_PROGRESS_COL_DATE_SELF_DESTRUCT, CHAT_PROGRESS_COL_DATE_SELF_DESTRUCT)
    };


    /**
     * betweenClause("date", "?", "?") gives " (date BETWEEN ? AND ?) "; both bounds are inserted
     * as given, so a text literal has to arrive already quoted.
     */
    static String betweenClause(String column, String lower, String upper) {
        return " (" + column + " BETWEEN " + lower + " AND " + upper + ") ";
    }

    static String countClause(String column) {
        return " COUNT(" + column + ") ";
    }

    static String createIndexSql(String indexName, String tableName, String[] columns) {
        // quoteName pads with spaces, so createIndexSql("user_name", "user", {"name"}) gives "
        // CREATE INDEX  `user_name`  ON  `user`  (  `name`  ) ;". An empty column array leaves an
        // empty column list, which SQLite rejects.
        StringBuilder builder = new StringBuilder(" CREATE INDEX " + quoteName(indexName) + " ON " + quoteName(tableName) + " ( ");
        boolean first = true;
        for (String column : columns) {
            // The separator goes before every column except the first, so no trailing comma is
            // left.
            if (!first) {
                builder.append(" , ");
            }
            builder.append(quoteName(column));
            first = false;
        }
        return builder.append(" ) ;").toString();
    }

    static String datetimeMinutesAgo(long minutes) {
        // datetimeMinutesAgo(15) gives "datetime('now', '-15 minute')". SQLite evaluates 'now' in
        // UTC, which matches values stored by current_timestamp.
        return "datetime('now', '-" + minutes + " minute')";
    }

    static String localDatetime(String column) {
        // Converts a stored UTC text timestamp to local time, with no alias, so it suits WHERE or
        // ORDER BY parts.
        return " datetime(" + column + ", 'localtime') ";
    }

    static String datetimeAliasClause(String column, String alias) {
        return " datetime(" + column + ", 'localtime') AS " + alias;
    }

    static String foreignKeyClause(String column, String referencedTable, String referencedColumn, boolean cascadeOnDelete) {
        // foreignKeyClause("mucid", "muc", "_id", true) gives " FOREIGN KEY (mucid) references
        // muc(_id) on delete cascade "; with false, the cascade part is left out.
        return new StringBuilder().append(" FOREIGN KEY (").append(column).append(") references ").append(referencedTable).append("(")
                .append(referencedColumn).append(") ").append(cascadeOnDelete ? "on delete cascade " : "").toString();
    }

    static String inClause(String column, ArrayList<String> values) {
        // inClause("_id", ["3", "7"]) gives " _id IN (3, 7) ". Values are joined as given without
        // quoting, and an empty list gives " _id IN () ".
        StringBuilder builder = new StringBuilder(" " + column + " IN (");
        boolean first = true;
        for (String value : values) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append(value);
        }
        return builder + ") ";
    }

    static String lowerClause(String column) {
        return " LOWER(" + column + ") ";
    }

    static String maxClause(String column) {
        return " MAX(" + column + ") ";
    }

    private static String quoteName(String name) {
        // SQLite accepts backtick-quoted identifiers, so names that clash with keywords still work
        // inside index statements.
        return " `" + name + "` ";
    }

    static String substrClause(String column, int start, int length) {
        // SQLite's substr counts from 1, so substrClause("date", 1, 10) selects the first ten
        // characters.
        return " substr(" + column + "," + start + "," + length + ") ";
    }

    private static String varcharType(int length) {
        return " VARCHAR(" + length + ") ";
    }

    static String[] getServerIpList() {
        // The resource string is split at each comma without trimming, so spaces around entries
        // stay part of them; an empty resource yields an array with one empty string.
        return SeComResources.getStringRes(R.string.ip_list).split(",");
    }

    public static boolean isIpAddress(String address) {
        // Exactly four dot-separated parts are needed, so three parts fail. A part above 255
        // fails, while a part written with a leading zero, such as 007, passes because [01]?\d\d?
        // allows it. A null address throws from matcher.
        return IP_ADDRESS_PATTERN.matcher(address).matches();
    }

    /**
     * Each constant carries an explicit int, so reordering the constants would not change the
     * values that getValue returns.
     */
    public enum InsertResult {
        UNKNOWN_ERROR(0),
        INSERTED(1),
        ID_ALREADY_EXISTS(2),
        ID_ALREADY_EXISTS_ON_THIS_DAY(3);

        private final int value;

        InsertResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
