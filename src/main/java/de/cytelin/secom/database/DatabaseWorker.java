package de.cytelin.secom.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.syvolio.chat.Emoji;
import de.syvolio.database.ChatDatabase;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.SelfDestruct;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.MessageInformation;
import de.cytelin.secom.wrapper.cp2psl.MissingAdmin;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

/**
 * Die Klasse DatabaseWorker stellt alle öffentlichen Funktionen der Chatdatenbank zur Verfügung
 */
public abstract class DatabaseWorker extends DatabaseHelper implements ChatDatabase {


    @Override
    public Cursor loadSmileyUsage(Emoji[] emojis) {
        return queries.loadSmileyUsage(emojis);
    }

    // the context of the application
    private Context context;
    // the object doing all the queries
    private ChatDatabaseWorker queries;
    // the database itself
    protected SQLiteDatabase database;
    // cache for optimizing
    private ChatUserDatabase userTable;
    // cache for optimizing
    private MucDatabase mucTable;
    // cache for optimizing
    private MessageQueue messageQueue;
    // formatter for date data
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
    // formatter for date data
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);

    /**
     * Creates a new {@link DatabaseWorker} for  the given {@link Context}
     *
     * @param context the context requesting the database
     */
    public DatabaseWorker(Context context) {
        super(context);
        AppLog.log("DatabaseWorker", "DatabaseWorker");
        // A null context leaves the field null, so getContext() then returns null. The superclass
        // constructor still receives the argument as given.
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * Creates a new {@link DatabaseWorker} for  the given {@link Context} and
     * optional {@link SQLiteDatabaseHook}
     *
     * @param context  the context requesting the database
     * @param sqLiteDatabaseHook hook passed on to the underlying database
     */
    public DatabaseWorker(Context context, SQLiteDatabaseHook sqLiteDatabaseHook) {
        super(context, sqLiteDatabaseHook);
        AppLog.log("DatabaseWorker", "DatabaseWorker");
        // A null context leaves the field null, so getContext() then returns null. The superclass
        // constructor still receives the argument as given.
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * Creates the object doing all the queries for the given database.
     *
     * @param chatDatabase the database the queries run against
     */
    void initQueries(ChatDatabase chatDatabase) {
        // Must run before any method that delegates to queries. Until then those methods throw a
        // NullPointerException, except getMaxUserId and getMaxMucId, which report 0, and
        // deleteSelfDestructMessages, which does nothing.
        queries = new ChatDatabaseWorker(chatDatabase);
    }

    /**
     * Returns the highest user id, or <code>0</code> for an empty table or on error.
     *
     * @return the highest user id, or <code>0</code>.
     */
    @Override
    public int getMaxUserId() {
        // Any exception, including one caused by queries not yet being set, is reported as 0
        // instead of being propagated.
        try {
            return queries.getMaxUserId();
        } catch (final Exception ex) {
            return 0;
        }
    }

    /**
     * Begins a transaction on the database.
     */
    @Override
    public void beginTransaction() {
        // Calls must follow the order beginTransaction(), setTransactionSuccessful(),
        // endTransaction(). The underlying endTransaction commits only if setTransactionSuccessful
        // ran in between; otherwise every change since beginTransaction is rolled back.
        database.beginTransaction();
    }

    /**
     * Ends the current transaction on the database.
     */
    @Override
    public void endTransaction() {
        // Ends the transaction opened by beginTransaction(). Without a preceding
        // setTransactionSuccessful() call on this worker, the changes are rolled back rather than
        // committed.
        database.endTransaction();
    }

    /**
     * Marks the current transaction as successful.
     */
    @Override
    public void setTransactionSuccessful() {
        // Has effect only inside a transaction opened by beginTransaction(). Nothing may be written
        // to the database between this call and endTransaction().
        database.setTransactionSuccessful();
    }

    /**
     * Deletes the self-destruct messages, if the query object has been created.
     */
    @Override
    public void deleteSelfDestructMessages() {
        // Skipped silently when initQueries has not run yet, so it is callable during setup.
        if (queries != null) {
            queries.deleteSelfDestructMessages();
        }
    }

    /**
     * Returns whether the database currently is inside a transaction.
     *
     * @return <code>true</code> if a transaction is active, <code>false</code> otherwise.
     */
    @Override
    public boolean inTransaction() {
        // This reports an open transaction, not whether the database itself is open. It reads the
        // same field that close() leaves set.
        return database.inTransaction();
    }

    /**
     * Get the current date format for inserting something into the database.
     *
     * @return date format like <i>yyyy-MM-dd HH:mm:ss</i>.
     */
    @Override
    public SimpleDateFormat getDateTimeFormat() {
        return dateTimeFormat;
    }

    /**
     * Get the current date-only format for inserting something into the database.
     *
     * @return date format like <i>yyyy-MM-dd</i>.
     */
    @Override
    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * Get the current context of this database.
     *
     * @return the current <i>Context</i>.
     */
    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Get the stored exchange password setting.
     *
     * @return the stored value
     */
    @Override
    public String getDatabaseName() {
        // Reads the same settings key that saveExchangePassword writes, so the value stored there
        // is what this returns.
        return queries.getSettingsValue("exchange_password");
    }

    /**
     * Checks for a message with the given packet id on the given date.
     * @param table table name passed on to the query.
     * @param packetId packet id of the message.
     * @param incoming value matched against the incoming column.
     * @param date timestamp of the message
     * @return the result of the check
     */
    @Override
    public boolean hasMessageOnDate(final String table, final long packetId, final boolean incoming, final long date) {
        return queries.hasMessageOnDateInternal(table, packetId, incoming, date);
    }

    /**
     * Queries the chat list in the given sort order, filtered by the given string.
     *
     * @param sortBy the sort order of the chats.
     * @param filter the filter string.
     * @return Cursor over the matching chats.
     */
    @Override
    public Cursor getChatList(final int sortBy, final String filter) {
        return queries.getChatList(sortBy, filter);
    }

    /**
     * Inserts a row into the given table.
     *
     * @param table          the table to insert into
     * @param nullColumnHack column to set to null if the values are empty
     * @param values         the values of the new row
     * @return the row id of the new row, or -1 on error
     */
    @Override
    public long insertRow(final String table, final String nullColumnHack, final ContentValues values) {
        // Returns -1 instead of throwing when the row cannot be inserted, so callers must check
        // the result.
        return database.insert(table, nullColumnHack, values);
    }

    /**
     * Queries the given table with a selection only, without grouping or ordering.
     *
     * @param table         the table name to compile the query against
     * @param columns       the columns to return
     * @param selection     the WHERE clause
     * @param selectionArgs the arguments for the selection
     * @return a cursor over the query result
     */
    @Override
    public Cursor query(final String table, final String[] columns, final String selection, final String[] selectionArgs) {
        // Null groupBy, having and orderBy give ungrouped rows in unspecified order. Having must
        // be null whenever groupBy is.
        return query(table, columns, selection, selectionArgs, null, null, null);
    }

    /**
     * Query the table for a set of values given by the parameters.
     *
     * @param tableName          the table name to compile the query against
     * @param columns            A list of which columns to return. Passing null will return all columns,
     * @param selection          A filter declaring which rows to return, formatted as an SQL WHERE clause
     *                           (excluding the WHERE itself). Passing null will return all rows for the given
     *                           table
     * @param selectionArgs      You may include ?s in selection, which will be replaced by the values
     *                           from selectionArgs, in order that they appear in the selection. The values will
     *                           be bound as Strings.
     * @param groupBy            A filter declaring how to group rows, formatted as an SQL GROUP BY clause
     *                           (excluding the GROUP BY itself). Passing null will cause the rows to not be
     *                           grouped.
     * @param having             A filter declare which row groups to include in the cursor, if row grouping is
     *                           being used, formatted as an SQL HAVING clause (excluding the HAVING itself).
     *                           Passing null will cause all row groups to be included, and is required when
     *                           row grouping is not being used.
     * @param sortOrder          How to order the rows, formatted as an SQL ORDER BY clause (excluding the
     *                           ORDER BY itself). Passing null will use the default sort order, which may be
     *                           unordered.
     * @return a cursor over the query result.
     */
    @Override
    public Cursor query(final String tableName, final String[] columns, final String selection, final String[] selectionArgs, final String groupBy, final String having, final String sortOrder) {
        // The caller owns the returned cursor and must close it.
        return database.query(tableName, columns, selection, selectionArgs, groupBy, having, sortOrder);
    }

    /**
     * Returns all stored servers.
     * @return array of the stored servers
     */
    @Override
    public String[] getAllServers() {
        return queries.getServerIps();
    }

    /**
     * Updates the self-destruct dates of the given chat_progress rows.
     * @param ids the row ids
     */
    @Override
    public void updateSelfDestructDates(final ArrayList<String> ids) {
        queries.updateSelfDestructDates(ids);
    }

    @Override
    public boolean hasSmileyUsage() {
        return queries.hasSmileyUsage();
    }

    /**
     * Returns the local message id for the given packet id.
     *
     * @param packetId the packet id of the message
     * @param incoming flag passed on to the query
     * @return the local message id
     */
    @Override
    public long getLocalMessageId(final int packetId, final boolean incoming) {
        return queries.getLocalMessageId(packetId, incoming);
    }


    /**
     * Returns the chats belonging to the given message id.
     *
     * @return an array with the chat informtion
     */
    @Override
    public IChat[] getChatByMessageID(final long packetId) {
        // The cache fields are passed as they stand. They stay null until getUserTable or
        // getMucTable has run since construction or since the last close().
        return queries.getChatByMessageId(packetId, userTable, mucTable);
    }

    @Override
    public MessageInformation getMessageByID(final long packetId) {
        return queries.getMessageInformation(packetId);
    }

    @Override
    public void changeMessageID(final long oldId, final long newId) {
        queries.changeMessageId(oldId, newId);
    }

    /**
     * Call this function to retrieve the messages from the database.
     *
     * @param muc      denotes whether it is a muc or single chat
     * @param chatId    the id of the chat
     * @param messageId the id of the message
     */
    @Override
    public Cursor getMessageDetails(final boolean muc, final long chatId, final long messageId) {
        return queries.getMessageDetails(muc, chatId, messageId);
    }

    @Override
    public SelfDestruct[] getSelfDestruct(boolean mucChat, int chatId) {
        return queries.getSelfDestructs(mucChat, chatId);
    }

    /**
     * Returns the self-destruct settings stored for the given chat id.
     *
     * @param chatId the id of the chat
     * @return the stored self-destruct settings
     */
    @Override
    public SelfDestruct[] getChatSelfDestructs(final int chatId) {
        // The query takes the id as a decimal string, so 42 is passed as "42".
        return queries.getChatSelfDestructs(String.valueOf(chatId));
    }

    /**
     * Call this function to check if a message with the given id exists in the database.
     *
     * @param messageId the id of the message
     * @return <code>true</code> if there is some entry with the given id,
     * <code>false</code> if the message has not been saved.
     */
    @Override
    public boolean checkIfMessageIDExists(final long messageId) {
        return queries.hasMessage(messageId);
    }

    /**
     * Opens an Android {@link Cursor} for iterating over an SqLite query result.
     *
     * @param query query to be searched
     * @param args  the arguments to bind to the query
     * @return the opened {@link Cursor} pointing to this position
     */
    @Override
    public Cursor queryRaw(final String query, final String[] args) {
        // Each ? in the query is bound in order to an entry of args, as a string. The caller owns
        // the cursor and must close it.
        return database.rawQuery(query, args);
    }

    /**
     * Get the chat user table shortcut for performing multiple operations quickly.
     *
     * @return the {@link ChatUserDatabase} of the user database
     */
    @Override
    public ChatUserDatabase getUserTable() {
        // Created on first use. Later calls return the same instance until close() clears the
        // field.
        if (userTable == null) {
            userTable = new ChatUserDatabase(this);
        }
        return userTable;
    }

    /**
     * Returns the highest group id, or <code>0</code> for an empty table or on error.
     *
     * @return the highest group id, or <code>0</code>.
     */
    @Override
    public int getMaxMucId() {
        // Any exception, including one caused by queries not yet being set, yields 0 instead of
        // being propagated.
        try {
            return queries.getMaxMucId();
        } catch (final Exception ex) {
            return 0;
        }
    }

    /**
     * Get the group table shortcut for performing multiple operations quickly.
     *
     * @return the {@link MucDatabase} of the user database
     */
    @Override
    public MucDatabase getMucTable() {
        // Created on first use. Later calls return the same instance until close() clears the
        // field.
        if (mucTable == null) {
            mucTable = new MucDatabase(this);
        }
        return mucTable;
    }

    /**
     * Get the message queue shortcut for performing multiple operations quickly.
     *
     * @return the {@link MessageQueue} of the user database
     */
    @Override
    public MessageQueue getMessageQueue() {
        // Created on first use. Later calls return the same instance until close() clears the
        // field.
        if (messageQueue == null) {
            messageQueue = new MessageQueue(this);
        }
        return messageQueue;
    }

    /**
     * Looks for mucs with a missing administrator.
     * @return the missing admin information
     */
    @Override
    public MissingAdmin checkForMissingAdmins() {
        // Going through getMucTable() rather than the field guarantees the query receives a
        // created MucDatabase, even on the first call.
        return queries.getMissingAdmin(getMucTable());
    }

    /**
     * Drops the cached tables and closes the database.
     */
    @Override
    public void close() {
        // Dropping the caches makes the next getUserTable, getMucTable or getMessageQueue call
        // build a fresh instance bound to this worker.
        userTable = null;
        mucTable = null;
        messageQueue = null;
        // Reading the field once into a local makes the null check and the close act on the same
        // reference. The field itself is not cleared, so it still refers to the closed database
        // afterwards.
        SQLiteDatabase database = this.database;
        if (database != null) {
            database.close();
        }
    }

    @Override
    public void resetServers() {
        queries.resetServers();
    }

    /**
     * Stores the given self-destruct settings for the chat.
     *
     * @param messageId     id of the message
     * @param selfDestructs the self-destruct settings
     * @param isUserChat    flag passed on to the query
     */
    @Override
    public void saveChatSelfDestructs(final long messageId, final SelfDestruct[] selfDestructs, final boolean isUserChat) {
        queries.saveChatSelfDestructs(messageId, selfDestructs, isUserChat);
    }

    @Override
    public SelfDestruct[] getChatSelfDestructsById(long packetId, boolean fresh) {
        return queries.getChatSelfDestructsById(packetId, fresh);
    }

    @Override
    public void insertMucStatusMessage(final int chatId) {
        queries.insertMucStatusMessage(chatId);
    }

    @Override
    public void setServer(final String ip) {
        queries.setServer(ip);
    }

    /**
     * Stores the given value as the exchange password setting.
     *
     * @param password the value to store
     */
    @Override
    public void saveExchangePassword(final String password) {
        // Writes the key read back by getDatabaseName.
        queries.saveSettingsValue("exchange_password", password);
    }

    @Override
    public void replaceServers(final String[] ips) {
        queries.replaceServers(ips);
    }

    /**
     * Executes the given SQL statement.
     *
     * @param sql the SQL statement to execute
     */
    @Override
    public void execSql(final String sql) {
        // The statement runs as given with nothing bound, so any value it contains must already be
        // part of the string.
        database.execSQL(sql);
    }

    /**
     * Drops and recreates the server table with the given ips.
     *
     * @param ips  the server ips
     */
    @Override
    public void recreateServerTable(final String[] ips) {
        // Uses the database field directly, so the worker must be open. After close() the field
        // still refers to the closed database.
        recreateServerTable(database, ips);
    }

    /**
     * Confirms a message without a user, the id given as number.
     *
     * @param packetId the id
     * @param status   the confirmation status
     * @param time     the confirmation time
     */
    @Override
    public void confirmMessageWithoutUser(final long packetId, final int status, final long time) {
        // The numeric id is turned into its decimal string so both confirmation paths reach the
        // same string-based query. For example, 42 becomes "42".
        queries.confirmMessageWithoutUser(String.valueOf(packetId), status, time);
    }

    @Override
    public long countMessages() {
        return queries.countMessages();
    }

    /**
     * Confirms a message for the given user, the id given as number.
     *
     * @param user     the user
     * @param packetId the id
     * @param status   the confirmation status
     * @param time     the confirmation time
     */
    @Override
    public void confirmMessage(final IUser user, final long packetId, final int status, long time) {
        // The numeric id is turned into its decimal string so this overload and the String one
        // reach the same query. For example, 42 becomes "42".
        queries.confirmMessage(user, String.valueOf(packetId), status, time);
    }

    /**
     * Confirms a message for the given user, the id given as string.
     *
     * @param user     the user
     * @param packetId the id
     * @param status   the confirmation status
     * @param time     the confirmation time
     */
    @Override
    public void confirmMessage(final IUser user, final String packetId, final int status, long time) {
        queries.confirmMessage(user, packetId, status, time);
    }

    @Override
    public void confirmMessageWithoutUser(final String packetId, final int status, final long time) {
        queries.confirmMessageWithoutUser(packetId, status, time);
    }

    @Override
    public void insertMessageInfo(final int chatId, final int muc, final long date) {
        queries.insertMessageInfo(chatId, muc, date);
    }

    @Override
    public void deleteMessage(final boolean muc, final int chatId, final int progressId) {
        queries.deleteMessage(muc, chatId, progressId);
    }

    @Override
    public void countSmileyUse(final String parseCode) {
        queries.countSmileyUse(parseCode);
    }

    @Override
    public void deleteBigMessageSpace(final long packetId) {
        queries.deleteBigMessageSpace(packetId);
    }

    @Override
    public long getPacketId(final int progressId, final boolean muc) {
        return queries.getPacketId(progressId, muc);
    }

    /**
     * Execute SQL statement against table.
     *
     * @param sql      SQL statement to be executed
     * @param bindArgs containing all values being inserted into table
     */
    @Override
    public void execSql(final String sql, final Object[] bindArgs) {
        // Each ? in the statement is bound in order to the matching entry of bindArgs. Nothing is
        // returned, so statements that produce rows belong in queryRaw.
        database.execSQL(sql, bindArgs);
    }

    /**
     * Updates the rows of the table matching the selection.
     *
     * @param table name of the table to be updated in database
     * @param values the new values
     * @param selection  the WHERE clause
     * @param selectionArgs  the arguments for the WHERE clause
     * @return the number of rows affected
     */
    @Override
    public int updateRows(final String table, final ContentValues values, final String selection, final String[] selectionArgs) {
        // A null where clause updates every row of the table. The result counts the rows changed.
        return database.update(table, values, selection, selectionArgs);
    }

    @Override
    public long countSentMessages() {
        return queries.countSentMessages();
    }

    /**
     * Runs a query with all options: distinct, table, columns, selection, selection arguments,
     * group by, having, order by and limit.
     *
     * @return a {@link Cursor} to the results of the query
     */
    @Override
    public Cursor queryDistinct(final boolean distinct, final String table, final String[] columns, final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy, final String limit) {
        // Arguments are forwarded by position to the nine-argument query (distinct, table,
        // columns, selection, selectionArgs, groupBy, having, orderBy, limit).
        return database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Runs a query with table, columns, selection, selection arguments, group by, having,
     * order by and limit.
     *
     * @return a cursor over the query result
     */
    @Override
    public Cursor query(final String table, final String[] columns, final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy, final String limit) {
        // Arguments are forwarded by position to the eight-argument query (table, columns,
        // selection, selectionArgs, groupBy, having, orderBy, limit).
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public Cursor getAllUsers() {
        return queries.getAllUsers();
    }

    @Override
    public Cursor searchUsers(final String filter) {
        return queries.searchUsers(filter);
    }

    @Override
    public Cursor getUsersByIds(final List<Integer> userIds) {
        return queries.getUsersByIds(userIds);
    }

    @Override
    public Cursor searchUsersByIds(final List<Integer> userIds, final String filter) {
        return queries.searchUsersByIds(userIds, filter);
    }

    @Override
    public Cursor getUsersByAccessibility(final ChatUser.EUserAccessibility accessibility) {
        return queries.getUsersByAccessibility(accessibility);
    }

    @Override
    public void incrementResendCounter(long messageId) {
        queries.incrementResendCounter(messageId);
    }

    @Override
    public void resetResendCounter(long messageId) {
        queries.resetResendCounter(messageId);
    }

    /**
     * Returns whether any row of the table matches the given selection.
     *
     * @param where the WHERE clause
     * @return <code>true</code> if a matching row exists.
     */
    @Override
    public boolean existsWhere(final String table, final String where, final String[] args) {
        boolean result;
        // Null columns select all columns. Only whether a first row exists matters, so an empty
        // table or a selection matching nothing gives false.
        final Cursor cursor = query(table, null, where, args, null, null, null);
        try {
            result = cursor.moveToFirst();
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Call this function to delete all rows where table and user are like args.
     *
     * @param table the table containing all entries
     * @param by the WHERE clause
     * @param args An array of selection arguments matching *? in the WHERE clause
     * @return the number of rows deleted
     */
    @Override
    public int deleteWhere(final String table, final String by, final String[] args) {
        // A null where clause deletes every row of the table. The result counts the rows removed.
        return database.delete(table, by, args);
    }

    @Override
    public void setSelfDestruct(final boolean muc, final int chatId, final int actorId, final SelfDestruct[] selfDestructs) {
        queries.saveSelfDestruct(muc, chatId, actorId, selfDestructs);
    }

    @Override
    public void insertDateMessage(final boolean muc, final int chatId, final long time) {
        queries.insertDateMessage(muc, chatId, time);
    }

    @Override
    public boolean hasSelfDestruct(final boolean muc, final int chatId) {
        return queries.hasSelfDestruct(muc, chatId);
    }

    @Override
    public Cursor searchUsersNotInChat(final IMultiChat multiChat, final String filter) {
        return queries.searchUsersNotInChat(multiChat, filter);
    }

    @Override
    public int getAutoAdminMucId() {
        return queries.getAutoAdminMucId();
    }

    /**
     * Returns all users who are not participant of the given muc chat.
     *
     * @param multiChat the muc chat
     * @return      a cursor pointing to the queried row
     */
    @Override
    public Cursor getUsersNotInChat(final IMultiChat multiChat) {
        return queries.getUsersNotInChat(multiChat);
    }
}
