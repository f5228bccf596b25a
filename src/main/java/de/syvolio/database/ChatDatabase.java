/*
 * Declares one contract for the chat store: opening by key; SQLite-style inserts, updates,
 * deletes, queries and transactions; and chat-level work on messages, confirmations, self-destruct
 * settings, servers, users, muc tables and smiley counts. Lookups come back as Android Cursors,
 * which the caller closes after reading.
 */
package de.syvolio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.syvolio.chat.Emoji;
import de.cytelin.secom.basics.SelfDestruct;
import de.cytelin.secom.database.ChatUserDatabase;
import de.cytelin.secom.database.MessageQueue;
import de.cytelin.secom.database.MucDatabase;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.MessageInformation;
import de.cytelin.secom.wrapper.cp2psl.MissingAdmin;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public interface ChatDatabase {
	int getMaxUserId();

	SimpleDateFormat getDateFormat();

	SimpleDateFormat getDateTimeFormat();

	void resetServers();

	/**
	 * Takes a key and returns a ChatDatabase, so the opened store can be used straight from the
	 * call.
	 */
	ChatDatabase open(String key);

	boolean hasMessageOnDate(String table, long packetId, boolean incoming, long date);

	long getPacketId(int progressId, boolean muc);

	void deleteBigMessageSpace(long packetId);

	long countSentMessages();

	void changeMessageID(long oldID, long newID);

	boolean checkIfMessageIDExists(long messageId);

	void insertMucStatusMessage(int chatId);

	IChat[] getChatByMessageID(long packetId);

	ChatUserDatabase getUserTable();

	void replaceServers(String[] ips);

	void recreateServerTable(String[] ips);

	void setServer(String ip);

	void saveExchangePassword(String password);

	void execSql(String sql);

	String getDatabaseName();

	Context getContext();

	/**
	 * These two overloads differ only in taking the packet id as a String or a long. The
	 * confirmMessage pair, which also takes an IUser, is split the same way.
	 */
	void confirmMessageWithoutUser(String packetId, int status, long time);

	void confirmMessageWithoutUser(long packetId, int status, long time);

	/**
	 * The table, where clause and bound args follow the shape of SQLiteDatabase.delete, returning
	 * an int. existsWhere takes the same three.
	 */
	int deleteWhere(String table, String where, String[] args);

	void deleteMessage(boolean muc, int chatId, int progressId);

	void insertMessageInfo(int chatId, int muc, long date);

	boolean existsWhere(String table, String where, String[] args);

	MessageInformation getMessageByID(long packetId);

	int getMaxMucId();

	MucDatabase getMucTable();

	MessageQueue getMessageQueue();

	/**
	 * These user lookups take ids as a List of Integer, a filter string, or both.
	 */
	Cursor getUsersByIds(List<Integer> userIds);

	Cursor getChatList(int sortBy, String filter);

	Cursor searchUsersByIds(List<Integer> userIds, String filter);

	Cursor searchUsers(String filter);

	Cursor getMessageDetails(boolean muc, long chatId, long messageId);

	Cursor loadSmileyUsage(Emoji[] emojis);

	Cursor getAllUsers();

	Cursor getUsersByAccessibility(ChatUser.EUserAccessibility accessibility);

	/**
	 * execute the SQL command
	 */
	void execSql(String sequence, Object[] bindArgs);

	void endTransaction();

	void close();

	/**
	 * beginTransaction, setTransactionSuccessful, endTransaction and inTransaction carry
	 * SQLiteDatabase's transaction names. In SQLiteDatabase, a transaction commits only if it is
	 * marked successful before it ends.
	 */
	void beginTransaction();

	/**
	 * The parameters match SQLiteDatabase.insert, including nullColumnHack. updateRows likewise
	 * matches update, with selection and selectionArgs.
	 */
	long insertRow(String table, String nullColumnHack, ContentValues values);

	int updateRows(String table, ContentValues values, String selection, String[] selectionArgs);

	void setTransactionSuccessful();

	void deleteSelfDestructMessages();

	/**
	 * Takes the full query parameter list with a distinct flag in front.
	 */
	Cursor queryDistinct(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit);

	void confirmMessage(IUser user, long packetId, int status, long time);

	void confirmMessage(IUser user, String packetId, int status, long time);

	/**
	 * Get all servers available in database
	 */
	String[] getAllServers();

	void updateSelfDestructDates(ArrayList<String> ids);

	MissingAdmin checkForMissingAdmins();

	int getAutoAdminMucId();

	boolean hasSmileyUsage();

	/**
	 * These muc-based user lookups take an IMultiChat, with or without a filter string.
	 */
	Cursor searchUsersNotInChat(IMultiChat multiChat, String filter);

	Cursor getUsersNotInChat(IMultiChat multiChat);

	void countSmileyUse(String parseCode);

	SelfDestruct[] getChatSelfDestructs(int chatId);

	/**
	 * Self-destruct settings are read by chat id, or by packet id with a fresh flag, and are saved
	 * per message id.
	 */
	SelfDestruct[] getChatSelfDestructsById(long packetId, boolean fresh);

	void saveChatSelfDestructs(long messageId, SelfDestruct[] selfDestructs, boolean isUserChat);

	void resetResendCounter(long messageID);

	void incrementResendCounter(long messageID);

	long getLocalMessageId(int packetId, boolean incoming);

	long countMessages();

	Cursor queryRaw(String query, String[] params);
	/**
	 * The three query overloads differ only in trailing parts: all eight, table through
	 * selectionArgs, or all but limit.
	 */
	Cursor query(String table,
			String[] columns,
			String selection,
			String[] selectionArgs,
			String groupBy,
			String having,
			String orderBy,
			String limit);

	Cursor query(String table,
			String[] columns,
			String selection,
			String[] selectionArgs);

	Cursor query(String table,
			String[] columns,
			String selection,
			String[] selectionArgs,
			String groupBy,
			String having,
			String orderBy);

	boolean inTransaction();

	/**
	 * The public modifier on these four changes nothing, since interface methods are public
	 * anyway.
	 */
	public boolean hasSelfDestruct(boolean muc, int chatId);
	public void setSelfDestruct(boolean muc, int chatId, int actorId, SelfDestruct[] selfDestructs);
	public SelfDestruct[] getSelfDestruct(boolean muc, int chatId);
	public void insertDateMessage(boolean muc, int chatId, long time);
}
