/*
 * Collects the SQL vocabulary and schema for the app's SQLite storage: space-padded keyword
 * constants and small function builders that are concatenated into statements, table and column
 * names, and ready-made create and drop statements built from them. The two message queue tables
 * share one column definition, and the chat progress projection converts stored dates to local
 * time. It also reads the server address list from a string resource and checks addresses against
 * an IPv4 pattern.
 */
package de.cytelin.secom.database;

import android.content.Context;

import de.syvolio.R;
import de.cytelin.secom.SeComResources;

import java.util.regex.Pattern;

public class DatabaseBase {
	/**
	 * ALTER_TABLE, DROP_TABLE_IF_EXISTS and CREATE_TABLE have no leading space but a trailing one,
	 * so they open a statement and are followed directly by a bare table name.
	 */
	protected static final String ALTER_TABLE = "ALTER TABLE ";
	protected static final String ADD_COLUMN = " ADD COLUMN ";
	/**
	 * The other keyword constants carry spaces on both sides so they can be joined straight to
	 * bare names: SELECT + EVERYTHING + FROM + DB_USER yields " SELECT  *  FROM user", which SQL
	 * accepts despite the doubled spaces.
	 */
	protected static final String WHERE = " WHERE ";
	protected static final String SELECT = " SELECT ";
	protected static final String EVERYTHING = " * ";
	protected static final String FROM = " FROM ";
	protected static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";
	protected static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
	protected static final String AND = " AND ";
	protected static final String OR = " OR ";
	/**
	 * Bound-parameter placeholder; its value comes from the selection arguments passed with the
	 * query, so it needs no TEXT_MARKER quoting.
	 */
	protected static final String ARGS_WILDCARD = " ? ";
	protected static final String ORDER_BY = " ORDER BY ";
	protected static final String ASC = " ASC ";
	protected static final String DESC = " DESC ";
	protected static final String LIMIT = " LIMIT ";
	protected static final String LEFT_JOIN = " LEFT JOIN ";
	protected static final String LEFT_OUTER_JOIN = " LEFT OUTER JOIN ";
	protected static final String ON = " ON ";
	protected static final String EQUALS = " = ";
	protected static final String UNEQUALS = " != ";
	protected static final String GREATEREQUALS = " >= ";
	protected static final String GREATER = " > ";
	protected static final String LESSEREQUALS = " <= ";
	protected static final String LESSER = " < ";
	protected static final String LIKE = " LIKE ";
	protected static final String IS_NOT_NULL = " IS NOT NULL ";
	protected static final String AS = " AS ";
	protected static final String UNION_ALL = " UNION ALL ";
	protected static final String REFERENCES = " REFERENCES ";
	protected static final String PRIMARY_KEY_AUTOINCREMENT = " PRIMARY KEY AUTOINCREMENT ";
	/**
	 * Column type fragment with a default: a value left out on insert is stored as 0 rather than
	 * NULL.
	 */
	protected static final String INTEGER_DEFAULT_0 = " INTEGER DEFAULT 0 ";
	protected static final String NOT_NULL = " NOT NULL ";
	protected static final String INTEGER = " INTEGER ";
	protected static final String TEXT = " TEXT ";
	/**
	 * SQLite's current_timestamp stores UTC text in the form YYYY-MM-DD HH:MM:SS, which
	 * DATE_LOCALTIME converts to device time.
	 */
	protected static final String DEFAULT_current_timestamp = " DEFAULT current_timestamp ";
	protected static final String UNIQUE = " UNIQUE ";
	protected static final String DOT = ".";
	protected static final String KOMMA = " , ";
	protected static final String BRACKETOPEN = " ( ";
	protected static final String BRACKETCLOSE = " ) ";
	/**
	 * Single quote for wrapping literal text values that are concatenated into SQL instead of
	 * being bound through ARGS_WILDCARD.
	 */
	protected static final String TEXT_MARKER = "'";
	/**
	 * Column list shared by SEND_MESSAGE_QUEUE_CREATE and INC_MESSAGE_QUEUE_CREATE, so both queue
	 * tables get identical columns; its names are written literally and must stay in step with the
	 * COL_MESSAGE_QUEUE_* constants when either changes. It starts with the opening bracket, so it
	 * is appended straight after a table name.
	 */
	private static final String MESSAGE_QUEUE_CREATE = " ( _id INTEGER  PRIMARY KEY AUTOINCREMENT  , message_id INTEGER " + " NOT NULL  , phonenumber TEXT  NOT NULL " + " , signing_on INTEGER  NOT NULL " + " , data BLOB " + " NOT NULL  , data_ext INTEGER " + " NOT NULL  , type INTEGER " + " NOT NULL  , timestamp INTEGER " + " NOT NULL  , exe_timestamp INTEGER " + " NOT NULL  , exe_counter INTEGER " + " NOT NULL  , multi_id INTEGER DEFAULT 0  , multi_key BLOB  ) ";
	protected static final String BLOB = " BLOB ";

	/**
	 * Wraps an expression in an aggregate, e.g. MAX(COL_SERVER_LAST_USE) gives " MAX(last_use) ";
	 * the argument is inserted verbatim, so it must already be a valid column or expression.
	 */
	protected static final String MAX(String what) {
		return " MAX(" + what + ") ";
	}

	/**
	 * Same pattern as MAX: COUNT(EVERYTHING) gives " COUNT( * ) ", counting all rows.
	 */
	protected static final String COUNT(String what) {
		return " COUNT(" + what + ") ";
	}

	/**
	 * SQLite's substr takes a 1-based start and a character count as its third argument, so
	 * SUBSTR(COL_USER_PHONENUMBER, 1, 3) yields " substr(number,1,3) ", the first three
	 * characters.
	 */
	protected static final String SUBSTR(String what, int beginIndex,
			int finalIndex) {
		return " substr(" + what + "," + beginIndex + "," + finalIndex + ") ";
	}

	/**
	 * Wrapping both sides of an EQUALS comparison in LOWER makes the match ignore letter case.
	 */
	protected static final String LOWER(String val) {
		return " LOWER(" + val + ") ";
	}

	/**
	 * Converts a stored UTC timestamp to device time, e.g. DATE_LOCALTIME(COL_CHAT_STATUS_DATE)
	 * gives " datetime(date, 'localtime') "; chatProgressCols does the same inline and aliases the
	 * result back to date so the cursor column keeps its name.
	 */
	protected static final String DATE_LOCALTIME(String what) {
		return " datetime(" + what + ", 'localtime') ";
	}

	/**
	 * Builds an inclusive range test: BETWEEN(COL_SMILEY_USAGE_COUNTER, "1", "5") gives " (counter
	 * BETWEEN 1 AND 5) ", true for 1 and 5 themselves; text bounds must be quoted by the caller
	 * with TEXT_MARKER.
	 */
	protected static final String BETWEEN(String col, String val1, String val2) {
		return " (" + col + " BETWEEN " + val1 + " AND " + val2 + ") ";
	}

	/*
	 * VERSION NUMBERS
	 */
	public static final String DB_QUEUE_NAME = "de.cytelin.secom.queue";
	/**
	 * Queue and main databases have separate names and separate version numbers, so a schema
	 * change to one is versioned independently of the other.
	 */
	protected static final int DB_QUEUE_VERSION = 17;
	public static final String DB_NAME = "de.cytelin.secom.db";
	protected static final int DB_VERSION = 19;

	/*
	 * ENCRYPTION LEVEL KEY for configuration
	 */
	public static final String DB_ENC_LEVEL = "DB_ENC_LEVEL";

	/*
	 * Keys for table names
	 */
	public static final String DB_USER = "user";
	public static final String DB_SERVER = "server";
	public static final String DB_MUC = "muc";
	public static final String DB_MUC_PROGRESS = "muc_progress";
	public static final String DB_MUC_USER_LIST = "muc_user_list";
	public static final String DB_CHAT_PROGRESS = "chat_progress";
	public static final String DB_CHAT_STATUS = "chat_status";
	public static final String DB_SMILEY_USAGE = "smiley_usage";
	public static final String DB_SEND_MESSAGE_QUEUE = "send_message_queue";
	public static final String DB_INC_MESSAGE_QUEUE = "inc_message_queue";

	/*
	 * CONSTANTS table Smiley Usage
	 */
	public static final String COL_SMILEY_USAGE_ID = "_id";
	public static final String COL_SMILEY_USAGE_POSITION = "position";
	public static final String COL_SMILEY_USAGE_PARSE_CODE = "parseCode";
	public static final String COL_SMILEY_USAGE_COUNTER = "counter";

	// from table user
	public static final String COL_USER_ID = "_id";
	public static final String COL_USER_ANDROID_ID = "androidId";
	public static final String COL_USER_PHONENUMBER = "number";
	public static final String COL_USER_NAME = "name";
	public static final String COL_USER_VCARD_STATUSTEXT = "status";
	public static final String COL_USER_VCARD_PICTURE = "pic";
	public static final String COL_USER_CERTIFICATE = "certificate";
	public static final String COL_USER_TIMESTAMP_CERTIFICATE = "certificateTimestamp";
	public static final String COL_USER_TIMESTAMP_ONLINE = "online";
	public static final String COL_USER_TIMESTAMP_COMPOSING = "composing";
	public static final String COL_USER_TIMESTAMP_LAST_ACTIVITY = "lastactivity";
	public static final String COL_USER_TIMESTAMP_VCARD = "profil";
	public static final String COL_USER_ACCESSIBILITY = "accessibility";

	// from table chat progress
	public static final String COL_PROGRESS_PACKET_ID = "packetid";
	/**
	 * COL_PROGRESS_* values equal the matching COL_CHAT_PROGRESS_* and COL_MUC_PROGRESS_* names,
	 * so one set of keys fits either progress table; MUC_PROGRESS_CREATE in fact uses
	 * COL_PROGRESS_PACKET_ID for its packetid column.
	 */
	public static final String COL_PROGRESS_TYPEX = "typex";
	public static final String COL_PROGRESS_INCOMING = "incoming";
	public static final String COL_PROGRESS_MESSAGE = "message";
	public static final String COL_PROGRESS_DATE = "date";
	public static final String COL_PROGRESS_STATUS = "status";

	// from table user, server
	public static final String COL_ID = "_id";

	// from table server
	public static final String COL_SERVER_ID = "_id";
	/**
	 * ip is declared UNIQUE NOT NULL in SERVER_CREATE, so inserting an address already stored
	 * fails with a constraint error instead of adding a second row; last_use defaults to 0.
	 */
	public static final String COL_SERVER_IP = "ip";
	public static final String COL_SERVER_LAST_USE = "last_use";

	// from table muc
	public static final String COL_MUC_ID = "_id";
	public static final String COL_MUC_CODE = "code";
	public static final String COL_MUC_TITLE = "titel";
	public static final String COL_MUC_DESC = "description";
	public static final String COL_MUC_PIC = "pic";
	public static final String COL_MUC_AM_ADMIN = "amAdmin";
	public static final String COL_MUC_IS_BROADCAST = "isBroadcast";

	// from table muc_user_list
	public static final String COL_MUC_USER_LIST_ID = "_id";
	/**
	 * mucid references muc(_id) and userid references user(_id); isAdmin is NOT NULL with default
	 * 0.
	 */
	public static final String COL_MUC_USER_LIST_MUC_ID = "mucid";
	public static final String COL_MUC_USER_LIST_USER_ID = "userid";
	public static final String COL_MUC_USER_LIST_IS_ADMIN = "isAdmin";

	// from table chat_progress
	public static final String COL_CHAT_PROGRESS_ID = "_id";
	public static final String COL_CHAT_PROGRESS_USER_ID = "userid";
	public static final String COL_CHAT_PROGRESS_MUC_ID = "mucid";
	public static final String COL_CHAT_PROGRESS_PACKET_ID = "packetid";
	public static final String COL_CHAT_PROGRESS_FIRST_PACKET_ID = "packetid_first";
	public static final String COL_CHAT_PROGRESS_LAST_PACKET_ID = "packetid_last";
	public static final String COL_CHAT_PROGRESS_TYPEX = "typex";
	public static final String COL_CHAT_PROGRESS_INCOMING = "incoming";
	public static final String COL_CHAT_PROGRESS_MESSAGE = "message";
	public static final String COL_CHAT_PROGRESS_DATE = "date";
	public static final String COL_CHAT_PROGRESS_STATUS = "status";

	public static final String COL_MUC_PROGRESS_ID = "_id";
	public static final String COL_MUC_PROGRESS_USER_ID = "userid";
	public static final String COL_MUC_PROGRESS_MUC_ID = "mucid";
	public static final String COL_MUC_PROGRESS_PACKET_ID = "packetid";
	public static final String COL_MUC_PROGRESS_FIRST_PACKET_ID = "packetid_first";
	public static final String COL_MUC_PROGRESS_LAST_PACKET_ID = "packetid_last";
	public static final String COL_MUC_PROGRESS_TYPEX = "typex";
	public static final String COL_MUC_PROGRESS_INCOMING = "incoming";
	public static final String COL_MUC_PROGRESS_MESSAGE = "message";
	public static final String COL_MUC_PROGRESS_DATE = "date";
	public static final String COL_MUC_PROGRESS_STATUS = "status";
	// from table chat_status
	public static final String COL_CHAT_STATUS_CHAT_ID = "chat_id";
	/**
	 * chat_id references chat_progress(_id) and user_id references user(_id); status defaults to 0
	 * and date to the insert time in UTC.
	 */
	public static final String COL_CHAT_STATUS_USER_ID = "user_id";
	public static final String COL_CHAT_STATUS_STATUS = "status";
	public static final String COL_CHAT_STATUS_DATE = "date";

	// from table message_queue
	public static final String COL_MESSAGE_QUEUE_ID = "_id";
	public static final String COL_MESSAGE_QUEUE_MESSAGE_ID = "message_id";
	public static final String COL_MESSAGE_QUEUE_SIGNING_ON = "signing_on";
	public static final String COL_MESSAGE_QUEUE_PHONENUMBER = "phonenumber";
	public static final String COL_MESSAGE_QUEUE_DATA = "data";
	public static final String COL_MESSAGE_QUEUE_DATA_EXT = "data_ext";
	public static final String COL_MESSAGE_QUEUE_TYPE = "type";
	public static final String COL_MESSAGE_QUEUE_TIMESTAMP = "timestamp";
	public static final String COL_MESSAGE_QUEUE_EXE_TIMESTAMP = "exe_timestamp";
	public static final String COL_MESSAGE_QUEUE_EXE_COUNTER = "exe_counter";
	public static final String COL_MESSAGE_QUEUE_MULTI_ID = "multi_id";
	public static final String COL_MESSAGE_QUEUE_MULTI_KEY = "multi_key";
	/*
	 * Create Table statements
	 */
	protected static final String USER_DROP = DROP_TABLE_IF_EXISTS + DB_USER;
	/**
	 * number and name must be supplied on insert; the other text columns accept NULL, and
	 * androidId, accessibility and the five timestamp columns fall back to 0.
	 */
	protected static final String USER_CREATE = CREATE_TABLE + DB_USER + BRACKETOPEN + COL_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," + COL_USER_ANDROID_ID + INTEGER_DEFAULT_0 + KOMMA + COL_USER_PHONENUMBER + TEXT + NOT_NULL + KOMMA
			+ COL_USER_NAME + TEXT + NOT_NULL + KOMMA + COL_USER_VCARD_STATUSTEXT + TEXT + KOMMA + COL_USER_VCARD_PICTURE + TEXT + KOMMA + COL_USER_CERTIFICATE + TEXT + KOMMA + COL_USER_TIMESTAMP_CERTIFICATE + INTEGER_DEFAULT_0 + KOMMA + COL_USER_TIMESTAMP_ONLINE + INTEGER_DEFAULT_0 + KOMMA
			+ COL_USER_TIMESTAMP_COMPOSING + INTEGER_DEFAULT_0 + KOMMA + COL_USER_TIMESTAMP_LAST_ACTIVITY + INTEGER_DEFAULT_0 + KOMMA + COL_USER_TIMESTAMP_VCARD + INTEGER_DEFAULT_0 + KOMMA + COL_USER_ACCESSIBILITY + INTEGER_DEFAULT_0 + BRACKETCLOSE;

	/**
	 * Each *_DROP removes its table only when present, so it does not fail on a database where the
	 * table was never created.
	 */
	protected static final String SERVER_DROP = DROP_TABLE_IF_EXISTS + DB_SERVER;
	protected static final String SERVER_CREATE = CREATE_TABLE + DB_SERVER + BRACKETOPEN + COL_SERVER_ID + INTEGER + PRIMARY_KEY_AUTOINCREMENT + KOMMA + COL_SERVER_IP + TEXT + UNIQUE + NOT_NULL + KOMMA + COL_SERVER_LAST_USE + INTEGER_DEFAULT_0
			+ BRACKETCLOSE;

	protected static final String MUC_DROP = DROP_TABLE_IF_EXISTS + DB_MUC;
	/**
	 * Written with literal keywords instead of the constants but yields the same kind of CREATE
	 * TABLE IF NOT EXISTS statement; amAdmin and isBroadcast become " INTEGER DEFAULT 0  NOT NULL
	 * ", so rows inserted without them read as 0.
	 */
	protected static final String MUC_CREATE = "CREATE TABLE IF NOT EXISTS " + DB_MUC + " (" + COL_MUC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," + COL_MUC_CODE + " TEXT " + NOT_NULL + KOMMA + COL_MUC_TITLE + " TEXT " + NOT_NULL
			+ KOMMA + COL_MUC_DESC + " TEXT " + KOMMA + COL_MUC_PIC + " TEXT "
			+ KOMMA + COL_MUC_AM_ADMIN + INTEGER_DEFAULT_0 + " NOT NULL " + KOMMA + COL_MUC_IS_BROADCAST + INTEGER_DEFAULT_0 + " NOT NULL " + ")";

	protected static final String MUC_USER_LIST_DROP = DROP_TABLE_IF_EXISTS + DB_MUC_USER_LIST;
	/**
	 * Foreign keys are declared with REFERENCES; whether SQLite enforces them depends on the
	 * connection's foreign_keys setting, which is off by default.
	 */
	protected static final String MUC_USER_LIST_CREATE = CREATE_TABLE + DB_MUC_USER_LIST + " (" + COL_MUC_USER_LIST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + COL_MUC_USER_LIST_MUC_ID + " INTEGER REFERENCES " + DB_MUC + "("
			+ COL_MUC_ID + ")" + ", " + COL_MUC_USER_LIST_USER_ID + " TEXT REFERENCES " + DB_USER + "(" + COL_USER_ID + ")" + ", " + COL_MUC_USER_LIST_IS_ADMIN + " INTEGER NOT NULL DEFAULT 0" + ")";

	protected static final String MUC_PROGRESS_DROP = DROP_TABLE_IF_EXISTS + DB_MUC_PROGRESS;
	/**
	 * date is NOT NULL with a current_timestamp default, so rows inserted without a date get the
	 * UTC insert time.
	 */
	protected static final String MUC_PROGRESS_CREATE = "CREATE TABLE IF NOT EXISTS " + DB_MUC_PROGRESS + " (" + COL_MUC_PROGRESS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," + COL_MUC_PROGRESS_MUC_ID + " INTEGER REFERENCES " + DB_MUC + "("
			+ COL_MUC_ID + ")" + "," + COL_MUC_PROGRESS_USER_ID + " TEXT REFERENCES " + DB_USER + "(" + COL_USER_ID + ")" + "," + COL_MUC_PROGRESS_MESSAGE + " TEXT" + "," + COL_MUC_PROGRESS_TYPEX + " INTEGER" + ", " + COL_PROGRESS_PACKET_ID
			+ " TEXT" + "," + COL_MUC_PROGRESS_FIRST_PACKET_ID + " INTEGER" + "," + COL_MUC_PROGRESS_LAST_PACKET_ID + " INTEGER" + "," + COL_MUC_PROGRESS_STATUS + " INTEGER" + ", " + COL_MUC_PROGRESS_INCOMING + " INTEGER" + ","
			+ COL_MUC_PROGRESS_DATE + " TEXT NOT NULL DEFAULT current_timestamp" + ")";
	/**
	 * Creates a separate table named muc_progress2 without IF NOT EXISTS and without
	 * packetid_first and packetid_last, so executing it when muc_progress2 already exists raises
	 * an error.
	 */
	protected static final String MUC_PROGRESS_CREATE_8 = "CREATE TABLE " + DB_MUC_PROGRESS + "2" + " (" + COL_MUC_PROGRESS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," + COL_MUC_PROGRESS_MUC_ID + " INTEGER REFERENCES " + DB_MUC + "("
			+ COL_MUC_ID + ")" + "," + COL_MUC_PROGRESS_USER_ID + " TEXT REFERENCES " + DB_USER + "(" + COL_USER_ID + ")" + "," + COL_MUC_PROGRESS_MESSAGE + " TEXT" + "," + COL_MUC_PROGRESS_TYPEX + " INTEGER" + ", " + COL_PROGRESS_PACKET_ID
			+ " TEXT" + "," + COL_MUC_PROGRESS_STATUS + " INTEGER" + ", " + COL_MUC_PROGRESS_INCOMING + " INTEGER" + "," + COL_MUC_PROGRESS_DATE + " TEXT NOT NULL DEFAULT current_timestamp" + ")";

	protected static final String CHAT_PROGRESS_DROP = DROP_TABLE_IF_EXISTS + DB_CHAT_PROGRESS;
	/**
	 * Uses COL_ID, which has the same value "_id" as COL_USER_ID, for the user reference, and the
	 * padded constants, so the statement carries extra spaces but the same columns, types and
	 * order as MUC_PROGRESS_CREATE.
	 */
	protected static final String CHAT_PROGRESS_CREATE = CREATE_TABLE + DB_CHAT_PROGRESS + BRACKETOPEN + COL_CHAT_PROGRESS_ID + " INTEGER " + PRIMARY_KEY_AUTOINCREMENT + KOMMA + COL_CHAT_PROGRESS_MUC_ID + " INTEGER " + REFERENCES + DB_MUC + BRACKETOPEN
			+ COL_MUC_ID + BRACKETCLOSE + KOMMA + COL_CHAT_PROGRESS_USER_ID + " TEXT " + REFERENCES + DB_USER + BRACKETOPEN + COL_ID + BRACKETCLOSE + KOMMA + COL_CHAT_PROGRESS_MESSAGE + " TEXT " + KOMMA + COL_CHAT_PROGRESS_TYPEX
			+ INTEGER + KOMMA + COL_CHAT_PROGRESS_PACKET_ID + TEXT + KOMMA + COL_CHAT_PROGRESS_FIRST_PACKET_ID + INTEGER + KOMMA + COL_CHAT_PROGRESS_LAST_PACKET_ID + INTEGER + KOMMA + COL_CHAT_PROGRESS_STATUS + INTEGER + KOMMA
			+ COL_CHAT_PROGRESS_INCOMING + INTEGER + KOMMA + COL_CHAT_PROGRESS_DATE + TEXT + NOT_NULL + DEFAULT_current_timestamp + BRACKETCLOSE;

	protected static final String CHAT_STATUS_DROP = DROP_TABLE_IF_EXISTS + DB_CHAT_STATUS;
	/**
	 * date has a default but, unlike the progress tables, no NOT NULL, so an explicit NULL is
	 * stored as given.
	 */
	protected static final String CHAT_STATUS_CREATE = CREATE_TABLE + DB_CHAT_STATUS + BRACKETOPEN + COL_CHAT_STATUS_CHAT_ID + INTEGER + REFERENCES + DB_CHAT_PROGRESS + BRACKETOPEN + COL_ID + BRACKETCLOSE + KOMMA + COL_CHAT_STATUS_USER_ID
			+ INTEGER + REFERENCES + DB_USER + BRACKETOPEN + COL_ID + BRACKETCLOSE + KOMMA + COL_CHAT_STATUS_STATUS + INTEGER_DEFAULT_0 + KOMMA + COL_CHAT_STATUS_DATE + TEXT + DEFAULT_current_timestamp + BRACKETCLOSE;

	protected static final String SMILEY_USAGE_DROP = DROP_TABLE_IF_EXISTS + DB_SMILEY_USAGE;
	protected static final String SMILEY_USAGE_CREATE = CREATE_TABLE + DB_SMILEY_USAGE + " (" + COL_SMILEY_USAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COL_SMILEY_USAGE_POSITION + " INTEGER NOT NULL, " + COL_SMILEY_USAGE_PARSE_CODE + " TEXT NOT NULL, " + COL_SMILEY_USAGE_COUNTER
			+ " INTEGER NOT NULL)";

	/**
	 * Targets a table literally named message_queue, distinct from the send and incoming queue
	 * tables created below.
	 */
	protected static final String MESSAGE_QUEUE_DROP = DROP_TABLE_IF_EXISTS + "message_queue";

	protected static final String SEND_MESSAGE_QUEUE_DROP = DROP_TABLE_IF_EXISTS + DB_SEND_MESSAGE_QUEUE;
	/**
	 * Appends the shared column list to each queue table name, e.g. "CREATE TABLE IF NOT EXISTS
	 * send_message_queue ( _id ...".
	 */
	protected static final String SEND_MESSAGE_QUEUE_CREATE = CREATE_TABLE + DB_SEND_MESSAGE_QUEUE + MESSAGE_QUEUE_CREATE;

	protected static final String INC_MESSAGE_QUEUE_DROP = DROP_TABLE_IF_EXISTS + DB_INC_MESSAGE_QUEUE;
	protected static final String INC_MESSAGE_QUEUE_CREATE = CREATE_TABLE + DB_INC_MESSAGE_QUEUE + MESSAGE_QUEUE_CREATE;

	/*
	 * IP addresses
	 */
	private static final Pattern PATTERN = Pattern
			.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

	/**
	 * Splits the ip_list string resource on commas only, so spaces around entries are kept and
	 * trailing empty entries are dropped by String.split.
	 */
	public static final String[] getIPs(Context c) {
		return SeComResources.getStringRes(R.string.ip_list).split(",");
	}

	/**
	 * Validate ip address with regular expression
	 * 
	 * @param ip
	 *            ip address for validation
	 * @return true valid ip address, false invalid ip address
	 */
	public static boolean validate(final String ip) {
		return PATTERN.matcher(ip).matches();
	}

	/*
	 * Table array
	 */
	protected static final String chatProgressCols[] = { COL_CHAT_PROGRESS_ID, COL_CHAT_PROGRESS_USER_ID,
			COL_CHAT_PROGRESS_MESSAGE, "datetime(" + COL_CHAT_PROGRESS_DATE + ", 'localtime') AS " + COL_CHAT_PROGRESS_DATE, COL_CHAT_PROGRESS_INCOMING, COL_CHAT_PROGRESS_MUC_ID,
			COL_CHAT_PROGRESS_TYPEX, COL_CHAT_PROGRESS_STATUS, COL_CHAT_PROGRESS_PACKET_ID };


}
