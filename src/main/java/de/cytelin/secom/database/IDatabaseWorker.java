/*
 * Declares the database contract the app codes against: SQLite-style calls, lifecycle, cached
 * per-area sub-workers and shared chat, contact, smiley and server queries. In EncDatabaseWorker
 * the raw calls forward to an open SQLCipher database, so init must succeed before any of them is
 * used. The shared queries go to a base worker that init creates.
 */
package de.cytelin.secom.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.cytelin.secom.smiley.ESmiley;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.text.SimpleDateFormat;

/**
 * Interface that holds all universal database Query's
 */
public interface IDatabaseWorker {

	/**
	 * Returns the context given to the constructor, or null if the constructor received null.
	 */
	public Context getContext();
    /**
     * This short form passes null for groupBy, having and orderBy.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs);
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit);
    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit);
    public Cursor rawQuery(String sql, String[] selectionArgs);
    public void execSQL(String sql);
    public void execSQL(String sql, Object[] bindArgs);
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs);
    public long insert(String table, String nullColumnHack, ContentValues values);
    public int delete(String table, String whereClause, String[] whereArgs);
	/**
	 * True when the query yields at least one row; the cursor is closed even if the query throws.
	 */
	public boolean exists(String table, String whereClause, String[] whereArgs);
	/**
	 * Follows SQLite transaction rules: each begin needs a matching endTransaction, which commits
	 * only if setTransactionSuccessful was called first.
	 */
	public void beginTransaction();
	public void setTransactionSuccessful();
	public boolean inTransaction();
	public void endTransaction();

    /**
     * The formatter uses "yyyy-MM-dd HH:mm:ss" and gets its time zone in init; getTimeParser
     * parses date-only "yyyy-MM-dd" strings.
     */
    public SimpleDateFormat getFormater();
    public SimpleDateFormat getTimeParser();
    /**
     * Opens the database only while none is open; a later call returns the same instance. The
     * first run may migrate a plaintext database, and a failed open is retried once.
     */
    public IDatabaseWorker init(String password);
	/**
	 * After close, the next init reopens the database.
	 */
	public void close();

    /**
     * Each getter builds its worker on first call and caches it until close.
     */
    public DatabaseWorkerUser getUserDb();
    public DatabaseWorkerMuc getMucDb();
    public DatabaseWorkerQueue getQueueDb();

    /**********************************/
    /** Start of reused base methods **/
    /*********************************/
    public Cursor displayChats(int OrderBy, String searchfilter);
    public Cursor displayContacts(String searchfilter);
    public Cursor displayContacts();
    public Cursor displayContacts(ChatUser.EUserAccessibility visibility);
    public void deleteBigMessageSpace(long messageId);
    public void confirmMessage(Context context, IUser user, String PacketID, int State, long LastMsgTime);
    /**
     * Long packet ids go through String.valueOf, so 42 becomes "42".
     */
    public void confirmMessage(Context context, IUser user, long PacketID, int State, long LastMsgTime);
    public void confirmMessage(Context context, String PacketID, int State, long LastMsgTime);
    public void confirmMessage(Context context, long PacketID, int State, long LastMsgTime);
    public Cursor displayMessageStatus(Context context, boolean MUC, long userKey, long msgId);
    /** Update the used Smileys **/
    public void countSmileyUse(String parseCode);
    /** Get the usage per Smiley of our installation **/
    public Cursor getSmileyUsage(ESmiley[] smileys);
    public boolean smileysUsed();
    /**
     * Returns 0 if the base lookup throws.
     */
    public int getMaxUserId();
    public int getMaxMucId();
    public boolean messageIdExistsOnSameDay(String userMsgTable, long msgId, boolean incoming, long timestamp);
    public long getMessageIdFromDbId(int dbId, boolean MUC);
    /** Add a date in the database-chat **/
	public void addDate(boolean isMuc, int id, long lastMsgTime);
    /** Delete message from database **/
	public void deleteMessage(boolean isMuc, int userId, int id);
	/** Set a Server/Whitelist relation in our DB **/
	public void setServer(Context context, String Server);
	/** Get a Server in our list **/
	public String getServer(Context context, int numberOfTrysToAddServers);
	/** Update all Whitelist/Server objects **/
	public void createServer(String[] serverList);
	/** Return all Servers of our whitelist **/
	public String[] getAllServer(Context context);
}
