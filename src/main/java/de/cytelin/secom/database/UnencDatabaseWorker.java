/*
 * Opens the unencrypted database and exposes it through AppContext. Plain SQL calls go straight to
 * SQLiteDatabase, while chat, user and server queries go to a ChatProgressTable built over this
 * object. init must come before any other database method, because the database field is null
 * until then and again after close. UserTable, MucTable and DatabaseWorkerQueue are built lazily
 * by their getters and dropped by close, while init creates a new ChatProgressTable each time it
 * opens the database.
 */
package de.cytelin.secom.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import de.cytelin.secom.basics.DebugLog;
import de.cytelin.secom.smiley.SmileyCode;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.MissingAdmin;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class UnencDatabaseWorker extends UnencDatabaseManager implements AppContext {

    /**
     * Null before init and after close. Every delegating method uses it without a check, so
     * calling one at those times throws a NullPointerException.
     */
    private SQLiteDatabase database;
    /**
     * Stays null when the constructor receives null, and getContext then returns null.
     */
    private Context context;

    /**
     * Set only when init opens the database and not cleared by close. All chat, count, server and
     * password methods go through it.
     */
    private ChatProgressTable chatProgressTable;
    private UserTable userTable;
    private MucTable mucTable;
    private DatabaseWorkerQueue queue;

    /**
     * Shared instances handed out by getDateTimeFormat and getDateFormat. init sets a time zone on
     * dateTimeFormat only, so dateFormat keeps the default zone.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public UnencDatabaseWorker(Context context) {
        // The superclass only records the name and version here; no database is opened until init.
        super(context);

        DebugLog.debug("UnencDatabaseWorker", "UnencDatabaseWorker");

        if (context != null) {
            this.context = context;
        }
    }

    @Override
    public AppContext init(String appContextId) {
        // close clears this field, so calling init again after close reopens the database.
        if (database == null) {
            // A first SQLiteException leads to one more attempt. If that attempt also throws, the
            // exception leaves init and database stays null.
            try {
                this.database = getWritableDatabase();
            } catch (SQLiteException e) {
                this.database = getWritableDatabase();
            }
            dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GSM"));
            // Created only after the database is open; a repeated init while the database is open
            // keeps the existing instance.
            this.chatProgressTable = new ChatProgressTable(this);
        }

        return this;
    }

    @Override
    public void close() {
        // Dropping the lazily built helpers makes the getters build new ones after init reopens
        // the database.
        userTable = null;
        mucTable = null;
        queue = null;

        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    @Override
    public Cursor queryTable(String table, String[] columns, String selection, String[] selectionArgs) {
        // Null groupBy, having and orderBy give an ungrouped query in whatever order SQLite
        // returns the rows.
        return queryTableOrdered(table, columns, selection, selectionArgs, null, null, null);
    }

    @Override
    public Cursor queryTableOrdered(String table, String[] columns, String selection, String[] selectionArgs,
                                    String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public Cursor queryTableWithLimit(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy, String limit) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public Cursor queryTableDistinct(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                                     String groupBy, String having, String orderBy, String limit) {
        return database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public long insertRow(String table, String nullColumnHack, ContentValues initialValues) {
        return database.insert(table, nullColumnHack, initialValues);
    }

    @Override
    public int updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    @Override
    public int deleteRows(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    @Override
    public void execSql(String sql) {
        database.execSQL(sql);
    }

    @Override
    public void execSqlWithArgs(String sql, Object[] args) {
        database.execSQL(sql, args);
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public boolean isInTransaction() {
        return database.inTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public boolean exists(String table, String whereClause, String[] selectionArgs) {
        Cursor cursor = null;

        try {
            // Selects every column of the matching rows only to test whether one exists, returning
            // true when the cursor has at least one row. The finally block closes the cursor
            // whether moveToFirst returns or throws.
            cursor = queryTableOrdered(table, null, whereClause, selectionArgs, null, null, null);
            return cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public SimpleDateFormat getDateTimeFormat() {
        return dateTimeFormat;
    }

    @Override
    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    @Override
    public UserTable getUserTable() {
        // Built on first use with this worker as its AppContext and reused until close clears it;
        // getMucTable and getQueue follow the same pattern.
        if (userTable == null) {
            userTable = new UserTable(this);
        }
        return userTable;
    }

    @Override
    public MucTable getMucTable() {
        if (mucTable == null) {
            mucTable = new MucTable(this);
        }
        return mucTable;
    }

    @Override
    public DatabaseWorkerQueue getQueue() {
        if (queue == null) {
            queue = new DatabaseWorkerQueue(this);
        }
        return queue;
    }

    @Override
    public int getChatCount() {
        // Unlike getUnreadCount and getMessageCount, this count lets exceptions pass to the
        // caller.
        return chatProgressTable.getChatCount();
    }

    @Override
    public int getUnreadCount() {
        // Any exception, including one from a null chatProgressTable before init, is swallowed and
        // reported as 0. A result of 0 therefore means either no unread messages or a failed
        // query.
        try {
            return chatProgressTable.getUnreadCount();
        } catch (Exception e) {

        }

        return 0;
    }

    @Override
    public int getMessageCount() {
        try {
            return chatProgressTable.getMessageCount();
        } catch (Exception e) {

        }

        return 0;
    }

    @Override
    public boolean hasNewMessages() {
        return chatProgressTable.hasNewMessages();
    }

    @Override
    public IChat[] getChats(long status) {
        // Uses the getters so the tables are created first, as getMissingAdmin does.
        return chatProgressTable.getChats(status, getUserTable(), getMucTable());
    }

    @Override
    public Cursor queryAllChats() {
        return chatProgressTable.queryAllChats();
    }

    @Override
    public long resolveChatId(int id, boolean flag) {
        return chatProgressTable.resolveChatId(id, flag);
    }

    @Override
    public Cursor queryChatProgressById(int id, String field) {
        return chatProgressTable.queryChatProgressById(id, field);
    }

    @Override
    public Cursor queryChatsByIds(List<Integer> ids) {
        return chatProgressTable.queryChatsByIds(ids);
    }

    @Override
    public Cursor queryChatsByIdsFiltered(List<Integer> ids, String filter) {
        return chatProgressTable.queryChatsByIdsFiltered(ids, filter);
    }

    @Override
    public Cursor queryChatHistory(Context context, boolean c, long limit, long maxLength) {
        return chatProgressTable.queryChatHistory(context, c, limit, maxLength);
    }

    @Override
    public Cursor queryMucByName(String name) {
        return chatProgressTable.queryMucByName(name);
    }

    @Override
    public Cursor queryUsersByAccessibility(ChatUser.EUserAccessibility accessibility) {
        return chatProgressTable.queryUsersByAccessibility(accessibility);
    }

    @Override
    public Cursor querySmileys(SmileyCode[] smileyCodes) {
        return chatProgressTable.querySmileys(smileyCodes);
    }

    @Override
    public String getExchangePassword() {
        return chatProgressTable.getValue("exchange_password");
    }

    @Override
    public MissingAdmin getMissingAdmin() {
        return chatProgressTable.getMissingAdmin(this.getMucTable());
    }

    @Override
    public String getMessageText(Context context, int muc_progress_id) {
        return chatProgressTable.getMessageText(context, muc_progress_id);
    }

    @Override
    public boolean hasChatEntry(String number, long mucId, boolean incoming, long id) {
        return chatProgressTable.hasChatEntry(number, mucId, incoming, id);
    }

    @Override
    public void removeChatById(int muc_progress_id) {
        chatProgressTable.removeChatById(muc_progress_id);
    }

    @Override
    public void updateChatStatus(int muc_progress_id, int status, long limit) {
        chatProgressTable.updateChatStatus(muc_progress_id, status, limit);
    }

    @Override
    public void markChatRead(long chat_id) {
        chatProgressTable.markChatRead(chat_id);
    }

    @Override
    public void enqueueChatMessage(Context context, long progress_id, int incoming, long timestamp) {
        // Turns the numeric id into a string and reaches the same addChatMessage as the overload
        // that takes a packet id.
        chatProgressTable.addChatMessage(context, String.valueOf(progress_id), incoming, timestamp);
    }

    @Override
    public void enqueueUserMessage(Context context, IUser user, long progress_id, int incoming, long timestamp) {
        // Reaches the same target as enqueueUserMessageById, with incoming passed in the type
        // position.
        chatProgressTable.enqueueUserMessageById(context, user, String.valueOf(progress_id), incoming, timestamp);
    }

    @Override
    public void enqueueUserMessageById(Context context, IUser user, String message_id, int type, long timestamp) {
        chatProgressTable.enqueueUserMessageById(context, user, message_id, type, timestamp);
    }

    @Override
    public void addUserByNumber(Context context, String number) {
        chatProgressTable.addUserByNumber(context, number);
    }

    @Override
    public void addChatMessage(Context context, String packet_id, int incoming, long timestamp) {
        chatProgressTable.addChatMessage(context, packet_id, incoming, timestamp);
    }

    @Override
    public void updateMucStatus(boolean create, int muc, int user) {
        chatProgressTable.updateMucStatus(create, muc, user);
    }

    @Override
    public void updateMucStatusAt(boolean create, int muc, long progress_id) {
        chatProgressTable.updateMucStatusAt(create, muc, progress_id);
    }

    @Override
    public String[] getServerList(Context context) {
        return chatProgressTable.getServerList(context);
    }

    @Override
    public void resetServers(String[] serverList) {
        // Drops and rebuilds the server table on the open database, discarding the stored servers
        // and their last_use values. init must have run first.
        createServerTable(database, serverList);
    }

    @Override
    public void setExchangePassword(String pw) {
        // Writes under the same key that getExchangePassword reads.
        chatProgressTable.setValue("exchange_password", pw);
    }

    @Override
    public void deleteMessagesFor(String number) {
        chatProgressTable.deleteMessagesFor(number);
    }
}
