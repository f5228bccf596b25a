/*
 * Reads and writes the chat tables of a ChatDatabase: users and muc groups, chat_progress
 * messages, chat_status receipts, resend counters, self-destruct rules, key/value settings, the
 * server list and smiley usage counts. Most methods run one query or raw SQL through the wrapped
 * database, then return a value or array built from the rows, or hand the Cursor itself to the
 * caller, who must close it. Message ids from outside first pass through resolveOriginalId, which
 * walks the muc_changed_message_id table back to the packet id stored in chat_progress;
 * changeMessageId is what adds to that table. Several writers insert system rows into
 * chat_progress with incoming = 2, and getAutoAdminMucId, getChatList and insertDateMessage then
 * filter on those values. Many methods catch exceptions, log them and return a default such as
 * null, 0, false or an empty array.
 */
package de.cytelin.secom.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import de.syvolio.R;
import de.syvolio.chat.Emoji;
import de.syvolio.database.ChatDatabase;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.MainBasicActivityClass;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.basic.StaticValues;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.basics.SelfDestruct;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.MessageInformation;
import de.cytelin.secom.wrapper.cp2psl.MissingAdmin;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * The SimpleDateFormat objects in hasMessageOnDateInternal and insertDateMessage are built from a
 * pattern alone, so they use the device's default locale and time zone.
 */
@SuppressLint("SimpleDateFormat")
public class ChatDatabaseWorker extends DatabaseSchema {

    /**
     * Every read and write goes through this wrapped database; apart from the smiley semaphore the
     * worker keeps no state of its own.
     */
    private final ChatDatabase database;

    /**
     * Package-private, so only classes in this package create workers around a given ChatDatabase.
     */
    ChatDatabaseWorker(ChatDatabase database){
        this.database = database;
    }

	/** The Constant TAG. */
	private static final String TAG = "DatabaseWorker";

	/** String NULL fuer DB **/
	private final String nullText = " NULL ";

    /**
     * One permit taken with tryAcquire, so a second caller that arrives while a load is running
     * gets null back at once rather than waiting.
     */
    private final Semaphore smileyLock = new Semaphore(1); // guards loadSmileyUsage()

    /**
     * Gibt nur Benutzer zurück, die nicht der User selbst sind und accessibility NORMAL haben,
     * admins, bots etc fallen damit weg
     * @param where where-statement; _id != 0 AND accessibility = ... sind in dem statement enthalten
     * @return Cursor
     */
    private Cursor queryUsers(String where){
        // No selection arguments are passed, so every value in the filter must already be embedded
        // and quote-escaped by the caller. getUsersByAccessibility also routes other accessibility
        // values through here, so the filter comes entirely from the where string.
        return database.query("user", null, where, null, null, null, lowerClause("name") + " ASC ");
    }

    /**
     * Follows the new_id to old_id links until no row maps the current id. Example: rows (new 30,
     * old 20) and (new 20, old 10) make an input of 30 resolve to 20, then to 10, which is
     * returned because nothing maps 10. An id with no row comes back unchanged.
     */
    private long resolveOriginalId(long packetId) {
        long resolved = packetId;

        while (true) {
            try(Cursor cursor = database.query(
                    "muc_changed_message_id",
                    new String[]{"old_id"},
                    "new_id =  ? ",
                    new String[]{String.valueOf(resolved)},
                    null,
                    null,
                    null
            )) {
                // No mapping for the current id means it is the original packet id stored in
                // chat_progress.
                if (!cursor.moveToFirst()) {
                    return resolved;
                }

                resolved = cursor.getLong(cursor.getColumnIndexOrThrow("old_id"));
            } catch (Exception e) {
                AppLog.error(TAG, "getMessageByID", e);
                // A failed lookup returns the id reached so far instead of throwing, so callers
                // still query with a usable id.
                return resolved;
            }
        }
    }

    /**
     * Builds everything after "SELECT <n> AS _id ," for one status list in getMessageDetails: a
     * row type of 2, the recipient name (or NULL for one-to-one chats), the local date, and a
     * WHERE that leaves exactly one ? for chat_id. Example: groupChat false and status 3 gives "2
     * ,  NULL  , <local date> FROM chat_status WHERE chat_id =  ?  AND status = 3".
     */
    private String buildChatStatusSelect(boolean groupChat, int status) {
        StringBuilder query = new StringBuilder();

        // Group lists LEFT JOIN user to show each recipient's name; the trailing "chat_status." is
        // completed by the shared "status" appended below, so both branches end in the same status
        // test.
        if (groupChat) {
            query.append("2 , ")
                    .append("user").append(".").append("name")
                    .append(" , ")
                    .append(localDatetime("chat_status.date"))
                    .append(" FROM ")
                    .append("chat_status").append(" LEFT JOIN ").append("user")
                    .append(" ON ")
                    .append("chat_status").append(".").append("user_id")
                    .append(" = ")
                    .append("user").append(".").append("_id")
                    .append(" WHERE ")
                    .append("chat_status").append(".").append("chat_id")
                    .append(" = ")
                    .append(" ? ")
                    .append(" AND ")
                    .append("chat_status").append(".");
        } else {
            query.append("2 , ")
                    .append(nullText)
                    .append(" , ")
                    .append(localDatetime("date"))
                    .append(" FROM ")
                    .append("chat_status")
                    .append(" WHERE ")
                    .append("chat_id")
                    .append(" = ")
                    .append(" ? ")
                    .append(" AND ");
        }

        // The status is concatenated as a number rather than bound, so each call adds exactly one
        // placeholder to the caller's argument list.
        query.append("status")
                .append(" = ")
                .append(status);

        return query.toString();
    }

    /**
     * Returns 0 both when the message has no resend row and when the query fails.
     */
    private short getResendCounter(long packetId){
        short counter = 0;
        try(Cursor c = database.query(
                "resend",
                new String[]{"counter"},
                "message_id =  ? ",
                new String[]{String.valueOf(packetId)},
                null,
                null,
                null
        )){
            if( c.moveToFirst() ) {
                counter = c.getShort(c.getColumnIndexOrThrow("counter"));
            }
        } catch (Exception e) {
            AppLog.error(TAG, "getMessageByID", e);
        }
        return counter;
    }


    /**
     * Removes one chat_progress row by its local _id. The packet id is read first, because the row
     * it comes from is deleted further down; a packet id of 0 means no row was found and the send
     * queue is left alone. Receipts in chat_status, whose chat_id holds the chat_progress _id, are
     * deleted next. The row is then overwritten with zeros and an empty message and finally
     * deleted. Both steps also match the owner column (mucid or userid), so an id from another
     * chat changes nothing. Failures are sent through sendErrorReport, not AppLog.
     */
    void deleteMessage(boolean muc, int chatId, int progressId){
        try {
            long packetId = getPacketId(progressId, muc);
            if (packetId != 0L) {
                database.getMessageQueue().removeSendMessageById(packetId);
            }
            database.deleteWhere(
                    "chat_status",
                    "chat_id" + " = " + " ? ",
                    new String[] { String.valueOf(progressId) }
            );

            ContentValues c = new ContentValues();
            c.put("typex", 0);
            c.put("packetid", 0);
            c.put("packetid_first", 0);
            c.put("packetid_last", 0);
            c.put("message", "");
            c.put("status", 0);
            c.put("incoming", 0);
            c.put("date", 0);
            database.updateRows(
                    "chat_progress",
                    c,
                    "_id" + " =  ? " + " AND " +
                        (muc ? "mucid" : "userid") + " = " + " ? ",
                    new String[] { String.valueOf(progressId), String.valueOf(chatId) }
            );

            database.deleteWhere(
                    "chat_progress",
                    "_id" + " =  ? " + " AND " +
                        (muc ? "mucid" : "userid") + " = " + " ? ",
                    new String[] { String.valueOf(progressId), String.valueOf(chatId)}
            );

        }
        catch  (Exception e){
            MainBasicActivityClass.sendErrorReport(database.getContext(), TAG + " - deleteMessage", e);
        }
    }

    /**
     * Chat list.
     *
     * @param sortBy the sort by
     * @return the cursor
     */
    Cursor getChatList(int sortBy, String filterText) {
        // sortBy 0 orders by newest date, then by name; 1 orders by name only; any other value
        // leaves the string empty, so the union comes back without an ORDER BY.
        String sortString = "";
        switch (sortBy) {
            case 0: {
                sortString = " ORDER BY date DESC  , " +
                        lowerClause("name") + " ASC ";
                break;
            }
            case 1: {
                sortString = " ORDER BY " +
                        lowerClause("name") + " ASC ";
                break;
            }
        }
        // Whitelabel builds always hide user 0. Other builds hide it when the info channel
        // preference is off. This applies to the unfiltered list only.
        boolean hideInfoChat = false;
        if( SeComResources.isPartnerBranded(SeComApplication.appContext) || SeComResources.isCustomBranded(SeComApplication.appContext)) {
            hideInfoChat = true;
        } else {
            boolean enabled = SeComPrefs.getBooleanPrefOr(null, database.getContext().getString(R.string.pref_info_channel_key), database.getContext().getResources().getBoolean(R.bool.pref_info_channel_default));
            if (!enabled)
                hideInfoChat = true;
        }

        // The search branch returns one row per matching user and per matching non-deleted group,
        // with the message columns as empty strings and unreadNR as '0', so rows keep the same 16
        // columns as the normal branch. Apostrophes are doubled so the text stays inside the SQL
        // literal: O'Neil becomes O''Neil.
        if( filterText != null && !filterText.isEmpty() ) {
            // search
            String escapedFilter = filterText.replace("'", "''");
            String myQuery = "SELECT * FROM (SELECT user._id AS _id, user.number AS number, user.name AS name, " +
                    "user.composing AS composing, user.pic AS picpath, user.status AS description, '' AS typex, " +
                    "'' AS messageId, '' AS message, '' AS status, '' AS incoming, '0' AS unreadNR, '' AS date, " +
                    "'1' AS chattype, '0' AS userid, '0' AS isBroadcast FROM user WHERE user.accessibility ==  10 " +
                    "AND user.name LIKE '%" + escapedFilter + "%' COLLATE NOCASE\n" +
                    "UNION ALL SELECT DISTINCT muc._id AS _id, '' AS number, muc.titel AS name, '0' AS composing, " +
                    "muc.pic AS picpath, muc.description as description, '' AS typex, '' AS messageId, '' AS message, " +
                    "'' AS status, '' AS incoming, '0' AS unreadNR, '' AS  date, '2' AS chattype,'' AS userid, " +
                    "muc.isBroadcast AS isBroadcast FROM muc WHERE muc._id != 0 AND muc.isDeleted == 0 " +
                    "AND muc.titel LIKE '%" + escapedFilter + "%' COLLATE NOCASE\n" +
                    ")ORDER BY lower(name) ASC";

            return database.queryRaw(myQuery, null);

        } else {
            // normal
            String userQuery = "SELECT user._id AS _id, user.number AS number, user.name AS name, " +
                    "user.composing AS composing, user.pic AS picpath, user.status AS description, incdata.typex, " +
                    "incdata.messageId, incdata.message, incdata.status,incdata.incoming, incdata.unreadNR, " +
                    "incdata.date,'1' AS chattype, '0' AS userid, '0' AS isBroadcast FROM user " +
                    "LEFT OUTER JOIN (SELECT chat_progress.userid, chat_progress.typex AS typex, " +
                    "MAX(chat_progress._id) AS messageId, chat_progress.message AS message, " +
                    "chat_progress.status AS status,chat_progress.incoming AS incoming, " +
                    "SUM(CASE WHEN (chat_progress.status <= 2 AND chat_progress.incoming = 1) THEN 1 ELSE 0 END) AS unreadNR," +
                    "datetime(chat_progress.date, 'localtime') AS date FROM chat_progress " +
                    "WHERE chat_progress.mucid IS NULL and ((chat_progress.status <= 2 AND chat_progress.incoming = 1) " +
                    "or (chat_progress.incoming !=  2)) GROUP BY userid) incdata ON user._id = incdata.userid " +
                    "WHERE user.accessibility ==  10 " +
                    (hideInfoChat ? " AND user._id != 0 " : " ");

            // Group half: lastmessage picks MAX(_id) per mucid and joins back to that row for the
            // preview, so here a system row with incoming 2 can be the preview. unreadNR counts
            // only incoming rows with status exactly 2, and userid is the sender of the newest
            // message. Group 0 and groups flagged isDeleted are left out.
            String mucQuery = "UNION ALL SELECT muc._id AS _id, '' AS number, muc.titel AS name, '0' AS composing, " +
                    "muc.pic AS picpath, muc.description, chat_progress.typex AS typex, chat_progress._id AS messageId, " +
                    "chat_progress.message AS message, chat_progress.status AS status,chat_progress.incoming AS incoming, " +
                    "unreadList.unreadNR AS unreadNR ,datetime(chat_progress.date, 'localtime') AS date,'2' AS chattype, " +
                    "chat_progress.userid AS userid, muc.isBroadcast AS isBroadcast FROM muc  " +
                    "LEFT OUTER JOIN (SELECT mucid, MAX(_id) AS MaxMessageId FROM chat_progress GROUP BY mucid) lastmessage " +
                    "ON muc._id = lastmessage.mucid LEFT OUTER JOIN chat_progress ON lastmessage.MaxMessageId = chat_progress._id " +
                    "LEFT JOIN (SELECT mucid, COUNT(mucid) AS unreadNR FROM chat_progress WHERE status = 2 AND incoming = 1 " +
                    "GROUP BY mucid) unreadList ON muc._id = unreadList.mucid WHERE muc._id != 0 AND muc.isDeleted == 0";

            // Wrapping the union in an outer SELECT lets the ORDER BY use the shared aliases such
            // as name and date for both halves.
            String myQuery = "SELECT * FROM (" + userQuery + mucQuery + ")" + sortString;
            return database.queryRaw(myQuery, null);
        }
    }

    /**
     * Returns Cursor object of all users where _id != 0
     *
     * @return Cursor object with a column called _id
     */
    Cursor getAllUsers() {
        // Same as searchUsers with no filter: users with NORMAL accessibility other than _id 0.
        return searchUsers(null);
    }

    /**
     * Search for users where name LIKE filterText AND _id != 0
     *
     * @return Cursor object containing the results
     */
    Cursor searchUsers(String filterText) {
        // Only NORMAL-accessibility users other than _id 0 are listed; the optional name match has
        // its apostrophes doubled and ignores case.
        String where = "_id != 0 AND accessibility = " + ChatUser.EUserAccessibility.NORMAL.getAccessibility();
        if( filterText != null && !filterText.isEmpty() ) {
            where += " AND name LIKE '%" + filterText.replace("'", "''") + "%' COLLATE NOCASE";
        }
        return queryUsers(where);
    }

    /**
     * Same shape as searchUsers, but for any accessibility value and without a name filter.
     */
    Cursor getUsersByAccessibility(ChatUser.EUserAccessibility access){
        final String where = "_id != 0 AND accessibility = " + access.getAccessibility();
        return queryUsers(where);
    }

    Cursor getUsersNotInChat(IMultiChat muc){
        return searchUsersNotInChat(muc, null);
    }

    /**
     * The subquery drops every user already listed in muc_user_list for this group; the group id
     * is the only bound argument, while the optional filter text is embedded with its apostrophes
     * doubled.
     */
    Cursor searchUsersNotInChat(IMultiChat muc, String filterText){
        String where = "_id NOT IN " +
                " ( " +
                " SELECT userid FROM muc_user_list" +
                " WHERE mucid =  ? " +
                " ) " +
                " AND _id != 0 AND accessibility = " +
                ChatUser.EUserAccessibility.NORMAL.getAccessibility();
        if (filterText != null && !filterText.isEmpty()) {
            where += " AND name LIKE '%" + filterText.replace("'", "''") + "%' COLLATE NOCASE";
        }
        return database.query("user",
                null,
                where,
                new String[]{String.valueOf(muc.getId())},
                null,
                null,
                lowerClause("name") + " ASC ");

    }

    /**
     * Message status.
     *
     * @param muc       the muc
     * @param _id       the id
     * @param packet_id the packet id
     * @return the cursor
     */
    Cursor getMessageDetails(boolean muc, long _id, long packet_id) {
        // Five copies because the query has five placeholders: one from each of the three
        // buildChatStatusSelect calls, one in the status-1 branch and one in the chat_progress
        // branch.
        String[] selectionArgs = new String[]{String.valueOf(packet_id), String.valueOf(packet_id), String.valueOf(packet_id), String.valueOf(packet_id), String.valueOf(packet_id)};
        // header rows (type 1) alternate with the status lists (type 2) below them
        String query = " SELECT 1 AS _id , 1 AS ChatProgressDetailActivityS , 3 AS ChatProgressDetailActivityT1 , " +
                nullText + " AS ChatProgressDetailActivityT2" +
                " UNION ALL  SELECT 2 AS _id , " + buildChatStatusSelect(muc, 3) +
                " UNION ALL  SELECT 3 AS _id , 1 , 2 , " + nullText +
                " UNION ALL  SELECT 4 AS _id , " + buildChatStatusSelect(muc, 2) +
                " UNION ALL  SELECT 5 AS _id , 1 , 4 , " + nullText +
                " UNION ALL  SELECT 6 AS _id , " + buildChatStatusSelect(muc, 4) +
                " UNION ALL  SELECT 7 AS _id , 1 , 1 , " + nullText +
                " UNION ALL  SELECT 8 AS _id , 2 , " + nullText + " , " + localDatetime("date") +
                " FROM chat_status WHERE chat_id =  ?  AND status = 1" +
                " UNION ALL  SELECT 9 AS _id , 1 , 0 , " + nullText +
                " UNION ALL  SELECT 10 AS _id , 2 , " + nullText + " , " + localDatetime("date") +
                " FROM chat_progress WHERE _id =  ? " +
                " ORDER BY  _id  ASC  , ChatProgressDetailActivityT2 DESC ";

        return database.queryRaw(query, selectionArgs);
    }

    /**
     * Returns Cursor object of all users where _id IN id List and _id != 0
     *
     * @param userIds the user ids
     * @return Cursor object
     */
    Cursor getUsersByIds(List<Integer> userIds) {
        return searchUsersByIds(userIds, null);
    }

    /**
     * The ids are ORed inside one bracket, for example [4, 9] gives " AND  ( _id = 4 OR _id = 9 )
     * ". An empty list adds no id restriction and so returns every NORMAL user except _id 0; the
     * list itself must not be null.
     */
    Cursor searchUsersByIds(List<Integer> userIds, String filterText){
        StringBuilder where = new StringBuilder("_id != 0 AND accessibility = " + ChatUser.EUserAccessibility.NORMAL.getAccessibility());
        if( userIds.size() > 0 ){
            where.append(" AND  ( ");
            for( int i = 0; i < userIds.size(); i++ ){
                if( i != 0 ) where.append(" OR ");
                where.append("_id").append(" = ").append(userIds.get(i));
            }
            where.append(" ) ");
        }
        if( filterText != null && !filterText.isEmpty() ){
            where.append(" AND name LIKE '%").append(filterText.replace("'", "''")).append("%' COLLATE NOCASE");
        }
        return queryUsers(where.toString());
    }

    /**
     * Writes a typex 66 system row with userid 0 for the group, stamped now; getAutoAdminMucId
     * later looks for typex 65 and 66 rows with userid 0.
     */
    void insertMucStatusMessage(int chatId){
        final ContentValues contents = new ContentValues();
        contents.put("typex", 66);
        contents.put("mucid", chatId);
        contents.put("incoming", 2);
        contents.put("userid", 0);
        contents.put("date", database.getDateTimeFormat().format(System.currentTimeMillis()));
        database.insertRow("chat_progress", null, contents);
    }

    /**
     * Returns a String array containing all server ips
     *
     * @return a String[] containing all ips
     */
    String[] getServerIps() {
        // The array is sized from the row count and filled in _id order, so an empty table gives
        // an empty array and a failed query gives null.
        String[] ips = null;
        try (Cursor c = database.query(
                "server",
                null,
                null,
                null,
                null,
                null,
                "_id ASC "
        )) {
            ips = new String[c.getCount()];
            int n = 0;
            while (c.moveToNext()) {
                ips[n] = c.getString(c.getColumnIndexOrThrow("ip"));
                n += 1;
            }
        } catch (Exception e) {
            AppLog.error(TAG, "getServer", e);
            ips = null;
        }
        return ips;
    }

    /**
     * Returns a two-slot array: index 0 holds the user chat and index 1 the group, with at most
     * one of them set. The resolved packet id is matched exactly first, then against rows whose
     * packetid_first..packetid_last range contains it. A nonzero mucid wins over userid. Both
     * slots stay null when no row matches, the query fails or getMuc throws.
     */
    public IChat[] getChatByMessageId(long packetId, ChatUserDatabase userDb, MucDatabase groupDb) {
        IChat[] chats = new IChat[2];
        chats[0] = chats[1] = null;
        int[] ids = new int[2];

        // Find original message for a changed message
        packetId = resolveOriginalId(packetId);

        Cursor chatProgressCursor = null;

        try {
            String query = " SELECT userid , mucid FROM chat_progress WHERE packetid = " + packetId;
            chatProgressCursor = database.queryRaw(query, null);
            if (chatProgressCursor.moveToNext()) {
                ids[0] = chatProgressCursor.getInt(chatProgressCursor.getColumnIndexOrThrow("userid"));
                ids[1] = chatProgressCursor.getInt(chatProgressCursor.getColumnIndexOrThrow("mucid"));
            } else {
                // The first cursor is closed before the variable is reused, because the finally
                // block only closes whichever cursor the variable holds at the end.
                chatProgressCursor.close();
                query = " SELECT userid , mucid FROM chat_progress WHERE packetid_first <= " + packetId +
                        " AND packetid_last >= " + packetId;
                chatProgressCursor = database.queryRaw(query, null);
                if (chatProgressCursor.moveToNext()) {
                    ids[0] = chatProgressCursor.getInt(chatProgressCursor.getColumnIndexOrThrow("userid"));
                    ids[1] = chatProgressCursor.getInt(chatProgressCursor.getColumnIndexOrThrow("mucid"));
                } else return chats;
            }
        } catch (Exception e) {
            AppLog.error("", "getChatByMessageID", e);
            return chats;
        } finally {
            if (chatProgressCursor != null)
                chatProgressCursor.close();
        }
        if (ids[1] != 0) {
            try {
                chats[1] = groupDb.getMuc(ids[1]);
            } catch (Exception e) {
                return (new IChat[]{null, null});
            }
        } else if (ids[0] != 0) {
            chats[0] = userDb.getUserById(ids[0]);
        }
        return chats;
    }

    /**
     * Returns the local chat_progress _id of the first row with this packet id, or 0 when there is
     * none.
     */
    int getLocalMessageId(long packetId, boolean incoming) {
        int id;
        try (Cursor cursor = database.queryDistinct(false, "chat_progress",
                new String[]{"_id"},
                "packetid = " + packetId,
                null,
                null,
                null,
                null,
                null
        )) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            } else {
                id = 0;
            }
        }
        return id;
    }

    /**
     * Returns the highest group _id, or 0 when the table is empty because MAX
     * yields NULL.
     */
    int getMaxMucId() {
        int id = 0;
        try (Cursor c = database.query(
                "muc",
                new String[]{maxClause("_id")},
                null,
                null,
                null,
                null,
                null
        )) {
            if (c != null && c.moveToFirst())
                id = c.getInt(0);
        }
        return id;
    }

    /**
     * Mirrors getMaxMucId for the user table; an empty table returns 0.
     */
    int getMaxUserId() {
        int id = 0;
        try (Cursor c = database.query(
                "user",
                new String[]{maxClause("_id")},
                null,
                null,
                null,
                null,
                null
        )) {
            if (c != null && c.moveToFirst())
                id = c.getInt(0);
        }
        return id;
    }

    /**
     * Resolves the id, reads the first chat_progress row with it and adds the resend count; the
     * group flag is mucid != 0. Returns null when no row matches or the query fails.
     */
    public MessageInformation getMessageInformation(long packetId) {
        // Find original message for a changed message
        packetId = resolveOriginalId(packetId);

        try (Cursor c = database.query(
                "chat_progress",
                new String[]{"message", "typex", "mucid"},
                "packetid =  ? ",
                new String[]{String.valueOf(packetId)},
                null,
                null,
                null
        )) {
            if (c.moveToFirst()) {
                short resend = getResendCounter(packetId);
                return new MessageInformation(
                        c.getString(c.getColumnIndexOrThrow("message")),
                        c.getInt(c.getColumnIndexOrThrow("typex")),
                        c.getInt(c.getColumnIndexOrThrow("mucid")) != 0,
                        resend);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "getMessageByID", e);
        }
        return null;
    }

    /**
     * Returns the number of chat_progress rows. COUNT always yields a row, so -1 is not returned in
     * practice.
     */
    long countMessages() {
        long id = -1;

        String query = " SELECT " + countClause(" * ") + " FROM chat_progress";

        try (Cursor cursor = database.queryRaw(query, null)) {
            if (cursor.moveToNext()) {
                id = cursor.getLong(0);
            }
        }
        return id;
    }

    /**
     * deleteMessage reads this before the row is removed; 0 means no row has this _id.
     */
    long getPacketId(int progressId, boolean muc) {
        try (Cursor cursor = database.queryDistinct(false, "chat_progress",
                new String[]{"packetid"},
                "_id = " + progressId,
                null,
                null,
                null,
                null,
                null
        )) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            } else {
                return 0;
            }
        }
    }

    /**
     * Returns the number of rows with incoming = 0.
     */
    long countSentMessages() {
        // Counts outgoing rows; -1 would only come back if the count query returned no row.
        long id = -1;
        String query = " SELECT " + countClause(" * ") + " FROM chat_progress WHERE incoming = 0";

        try (Cursor cursor = database.queryRaw(query, null)) {
            if (cursor.moveToNext()) {
                id = cursor.getLong(0);
            }
        }
        return id;
    }

    /**
     * Each settings_selfdestruct row has two slots, and a slot whose type equals DISABLED's code
     * is skipped, so a row yields zero to two rules. Returns null if the query or parsing fails,
     * and an empty array when the chat has no row.
     */
    SelfDestruct[] getSelfDestructs(boolean muc, int userId) {
        List<SelfDestruct> destructs = new ArrayList<>();
        try (Cursor c = database.query(
                "settings_selfdestruct",
                null,
                "_id =  ?  AND isMuc =  ? ",
                new String[]{String.valueOf(userId), muc ? "1" : "0"},
                null,
                null,
                null
        )) {
            while (c.moveToNext()) {
                int type1 = c.getInt(c.getColumnIndexOrThrow("type_1"));
                long value1 = c.getLong(c.getColumnIndexOrThrow("value_1"));
                int type2 = c.getInt(c.getColumnIndexOrThrow("type_2"));
                long value2 = c.getLong(c.getColumnIndexOrThrow("value_2"));

                if (type1 != SelfDestruct.DestructType.DISABLED.getCode()) {
                    destructs.add(new SelfDestruct(type1, value1));
                }
                if (type2 != SelfDestruct.DestructType.DISABLED.getCode()) {
                    destructs.add(new SelfDestruct(type2, value2));
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG + "Base", "getSelfDestruct", e);
            return null;
        }
        return destructs.toArray(new SelfDestruct[destructs.size()]);
    }

    /**
     * Reads the rules stored for one chat_progress row (chat_id is its _id as text). On a failure
     * the rules read so far are returned, so the result is never null.
     */
    public SelfDestruct[] getChatSelfDestructs(String chatId) {
        List<SelfDestruct> destructs = new ArrayList<>();
        try (Cursor cursor = database.query(
                "chat_progress_selfdestruct",
                null,
                "chat_id =  ? ",
                new String[]{chatId},
                null,
                null,
                null
        )) {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                long value = cursor.getLong(cursor.getColumnIndexOrThrow("value"));

                if (type != SelfDestruct.DestructType.DISABLED.getCode()) {
                    destructs.add(new SelfDestruct(type, value));
                }
            }

        } catch (Exception e) {
            AppLog.error(TAG + "Base", "saveSelfDestructForChat", e);
        }
        return destructs.toArray(new SelfDestruct[destructs.size()]);
    }

    /**
     * The packet id is first mapped to the local _id; when no row has it, the lookup falls back to
     * chat_id "0".
     */
    public SelfDestruct[] getChatSelfDestructsById(long packetId, Boolean fresh) {
        String _id = String.valueOf(getLocalMessageId(packetId, fresh));

        List<SelfDestruct> destructs = new ArrayList<>();
        try (Cursor cursor = database.query(
                "chat_progress_selfdestruct",
                null,
                "chat_id =  ? ",
                new String[]{_id},
                null,
                null,
                null
        )) {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                long value = cursor.getLong(cursor.getColumnIndexOrThrow("value"));

                if (type != SelfDestruct.DestructType.DISABLED.getCode()) {
                    destructs.add(new SelfDestruct(type, value));
                }
            }

        } catch (Exception e) {
            AppLog.error(TAG + "Base", "saveSelfDestructForChat", e);
        }
        return destructs.toArray(new SelfDestruct[destructs.size()]);
    }

    /**
     * move(1) steps from before the first row onto the first row. When the key has no row,
     * getString fails and the catch returns null, the same as a failed query.
     */
    String getSettingsValue(String key) {
        String value = null;

        try (Cursor c = database.query(
                "settings",
                null,
                "key =  ? ",
                new String[]{key},
                null,
                null,
                null
        )) {
            c.move(1);
            value = c.getString(c.getColumnIndexOrThrow("value"));

        } catch (Exception e) {
            AppLog.error(TAG + "Base", "getSettingsValue", e);
            value = null;
        }

        return value;
    }

    /**
     * Keeps smiley_usage with one row per emoji position and returns it sorted by use. If the
     * table matches the emoji count it is left as is. If it has fewer rows and every stored
     * parseCode still equals emojis[position], only the missing positions are appended, so
     * counters survive. Any mismatch, a larger table or a failed check wipes it and rewrites every
     * position with counter 0. Example: 100 matching rows and 110 emojis append positions 100 to
     * 109; 120 rows and 110 emojis rewrite 0 to 109. Returns null when locked or on any error.
     */
    Cursor loadSmileyUsage(Emoji[] emojis){
        if( !smileyLock.tryAcquire() ) return null;
        try {
            int count;
            try (Cursor c = database.query(
                    "smiley_usage",
                    new String[]{countClause("1")},
                    null,
                    null,
                    null,
                    null,
                    null
            )) {
                c.moveToFirst();
                count = c.getInt(0);
            } catch (Exception e) {
                // A failing count query is taken to mean the table is missing: it is created and
                // treated as empty, so every position is inserted below.
                database.execSql("CREATE TABLE IF NOT EXISTS smiley_usage (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER NOT NULL, parseCode TEXT NOT NULL, counter INTEGER NOT NULL)");
                AppLog.error(TAG, "getSmileyUsage", e);
                count = 0;
            }
            if (count == 0 || count != emojis.length) { // resets DB on new emoji
                boolean writeAllNew = true;
                if (count != 0 && count < emojis.length) {
                    AppLog.info("getSmileyUsage", "count " + count + " - " + emojis.length);
                    try (Cursor c = database.query(
                            "smiley_usage",
                            new String[]{"position", "parseCode"},
                            null,
                            null,
                            null,
                            null,
                            null
                    )) {
                        boolean mismatch = false;
                        while( c.moveToNext() && !mismatch ) {
                            // A stored position at or past the array end throws here; the catch
                            // then forces a full rewrite.
                            if (!c.getString(c.getColumnIndexOrThrow("parseCode")).equals(emojis[c.getInt(c.getColumnIndexOrThrow("position"))].getUnicode())) {
                                mismatch = true;
                            }
                        }
                        writeAllNew = mismatch;
                    } catch (Exception e) {
                        writeAllNew = true;
                    }
                }

                if( writeAllNew ){
                    database.deleteWhere("smiley_usage", null, null);
                    AppLog.info("getSmileyUsage", "writeAllNew");
                    // Resetting count makes the insert loop start at position 0 after the wipe.
                    count = 0;
                }
                final ContentValues contents = new ContentValues();

                try {
                    // The inserts run after database.beginTransaction(). The finally block calls
                    // endTransaction() whenever a transaction is still open, even when an insert
                    // throws.
                    database.beginTransaction();

                    // Inserts only positions from count upward, which is the missing tail when the
                    // existing rows matched.
                    for ( int i = count; i < emojis.length; i++ ) {
                        contents.clear();
                        contents.put("position", i);
                        contents.put("parseCode", emojis[i].getUnicode());
                        contents.put("counter", 0);
                        database.insertRow("smiley_usage", null, contents);
                    }
                    database.setTransactionSuccessful();
                } finally {
                    if(database.inTransaction())
                        database.endTransaction();
                }
            }

            // Highest counter first, with ties broken by the higher position; the caller owns and
            // must close this cursor.
            Cursor sc = database.query(
                    "smiley_usage",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "counter DESC  , position DESC "
            );

            return sc;
        } catch (Exception e) {}
        finally
        {
            smileyLock.release();
        }
        return null;
    }


    /**
     * Reads the counter, then writes back counter + 1 as a short; a message with no resend row
     * gets one with counter 1. At 32767 the short cast wraps the stored value to -32768.
     */
    public void incrementResendCounter(long packetId){
        try (Cursor c = database.query(
                "resend",
                new String[]{"counter"},
                "message_id =  ? ",
                new String[]{String.valueOf(packetId)},
                null,
                null,
                null
        )){
            if( c.moveToFirst() ) {
                short counter = c.getShort(c.getColumnIndexOrThrow("counter"));

                ContentValues contents = new ContentValues();
                contents.put("counter", (short) (counter + 1));
                database.updateRows(
                        "resend",
                        contents,
                        "message_id =  ? ",
                        new String[]{String.valueOf(packetId)}
                );
            } else {
                final ContentValues contents = new ContentValues();
                contents.put("counter", 1);
                contents.put("message_id", packetId);
                database.insertRow("resend", null, contents);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "incrementResendCounter", e);
        }
    }

    /**
     * Public entry that forwards with the last two arguments swapped into the internal order (muc
     * before date).
     */
    public boolean hasMessageOnDate(String _id, long message, long date, boolean muc) {
        return hasMessageOnDateInternal(_id, message, muc, date);
    }

    /**
     * bool has message on date.
     *
     * @param _id     the id
     * @param message the message
     * @param date    the date
     * @param muc     the muc
     * @return true, if successful
     */
    boolean hasMessageOnDateInternal(String _id, long message, boolean muc, long date) {
        // The muc flag is matched against the incoming column: true means incoming = 1, false
        // means incoming = 0. The first ten characters of the stored date are compared as text
        // with the day before and the day after the given time, so a match anywhere in that
        // three-day window in the local zone counts. At most one row is fetched, since only its
        // existence matters.
        message = resolveOriginalId(message);

        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try (Cursor cur = database.queryDistinct(
                true,
                "chat_progress",
                null,
                "packetid =  ?  AND incoming =  ?  AND " +
                    betweenClause(substrClause("date", 1, 10), " ? ", " ? "),
                new String[]{
                        String.valueOf(message),
                        String.valueOf(muc ? 1 : 0),
                        simpleDateFormat.format(date - StaticValues.DAY_MILLIS),
                        simpleDateFormat.format(date + StaticValues.DAY_MILLIS)
                },
                null,
                null,
                null,
                "1"
        )) {
            return cur.moveToFirst();
        }
    }

    /**
     * Replace servers.
     *
     * @param ipList the ip list
     */
    void replaceServers(String[] ipList) {
        // Empties the table, then adds each address through setServer, so every entry gets the
        // current time as last_use; the two steps are not run in one transaction.
        database.deleteWhere("server", null, null);
        for (String anIpList : ipList) {
            setServer(anIpList);
        }
    }

    /**
     * Reset resend counter for a specific message
     */
    public void resetResendCounter(long packetId){
        // Only an existing resend row is reset; when the message has none, nothing is inserted.
        try (Cursor cursor = database.query(
                "resend",
                new String[]{"counter"},
                "message_id =  ? ",
                new String[]{String.valueOf(packetId)},
                null,null,null
                )){
            if (cursor.moveToFirst()){
                ContentValues contents = new ContentValues();
                contents.put("counter", 0);
                database.updateRows(
                        "resend",
                        contents,
                        "message_id =  ? ",
                        new String[]{String.valueOf(packetId)}
                );
            }
        } catch (Exception e){
            AppLog.error(TAG, "resetResendCounter", e);
        }
    }

    /**
     * For each chat_progress _id, takes the earliest expiry among its rules. TIMESPAN counts
     * seconds from now and DEADLINE is an absolute millisecond time. Example: TIMESPAN 60 and a
     * DEADLINE of now + 30000 ms give now + 60000 and now + 30000, so now + 30000 is stored. Ids
     * with no rules are skipped.
     */
    void updateSelfDestructDates(ArrayList<String> reUpdate) {
        for (String id : reUpdate) {
            SelfDestruct[] selfDestructs = getChatSelfDestructs(id);

            if (selfDestructs.length <= 0) {
                continue;
            }

            long now = System.currentTimeMillis();
            long selfDestructDate = 0;

            for (SelfDestruct selfDestruct : selfDestructs) {
                long date = 0;
                switch (selfDestruct.getType()) {
                    case TIMESPAN:
                        date = now + (selfDestruct.getTimeValue() * 1000L);
                        break;
                    case DEADLINE:
                        date = selfDestruct.getTimeValue();
                        break;
                }

                if (selfDestructDate == 0 || date < selfDestructDate) {
                    selfDestructDate = date;
                }
            }

            if (selfDestructDate != 0) {
                ContentValues contents = new ContentValues();
                // deleteSelfDestructMessages later compares this formatted column with the current
                // time.
                contents.put("date_self_destruct", database.getDateTimeFormat().format(selfDestructDate));

                database.updateRows(
                        "chat_progress",
                        contents,
                        "_id =  ? ",
                        new String[]{id}
                );
            }
        }
    }

    /**
     * Stores up to two rules for a chat and then logs the change as a chat_progress system row.
     * Slot 1 takes element 0 and slot 2 takes element 1, but only when the array has exactly two
     * entries, so a third entry or any later ones are never stored. Null or missing elements leave
     * type 0 and value 0. The row is updated when (_id, isMuc) exists, otherwise inserted.
     */
    void saveSelfDestruct(boolean muc, int chatId, int actorId, SelfDestruct[] selfDestructs) {
        try (Cursor cursor = database.query(
                "settings_selfdestruct",
                null,
                "_id =  ?  AND isMuc =  ? ",
                new String[]{String.valueOf(chatId), muc ? "1" : "0"},
                null,
                null,
                null
        );) {

            // Read before the settings row is written, so the system message can tell "had rules
            // before" apart from "has rules now".
            boolean hadSelfDestruct = this.hasSelfDestruct(muc, chatId);
            ContentValues contentValues = new ContentValues();

            int type1 = 0;
            long value1 = 0;
            int type2 = 0;
            long value2 = 0;

            if (selfDestructs.length >= 1) {
                if (selfDestructs[0] != null) {
                    type1 = selfDestructs[0].getTypeInt();
                    value1 = selfDestructs[0].getTimeValue();
                }
                if (selfDestructs.length == 2 && selfDestructs[1] != null) {
                    type2 = selfDestructs[1].getTypeInt();
                    value2 = selfDestructs[1].getTimeValue();
                }
            }

            contentValues.put("type_1", type1);
            contentValues.put("value_1", value1);
            contentValues.put("type_2", type2);
            contentValues.put("value_2", value2);

            if (cursor.moveToNext()) {
                database.updateRows(
                        "settings_selfdestruct",
                        contentValues,
                        "_id =  ?  AND isMuc =  ? ",
                        new String[]{String.valueOf(chatId), !muc ? "0" : "1"}
                );
            } else {
                contentValues.put("_id", chatId);
                contentValues.put("isMuc", muc);

                database.insertRow("settings_selfdestruct", null, contentValues);
            }

            final ContentValues contents = new ContentValues();

            int messageTyp = 0;
            // Row type 72 when rules existed before and still exist, 70 when they are newly
            // present, and 71 when none remain after the save.
            if (this.hasSelfDestruct(muc, chatId)) {
                messageTyp = (hadSelfDestruct ? 72 : 70);
            } else {
                messageTyp = 71;
            }

            contents.put("typex", messageTyp);
            contents.put("message", actorId);

            if (muc) {
                contents.put("mucid", chatId);
            }

            contents.put("incoming", 2);
            // For groups the row's userid is the actor and mucid the group; for one-to-one chats
            // userid is the chat partner, mucid stays unset and the actor is kept only in message.
            contents.put("userid", muc ? actorId : chatId);
            contents.put("date", database.getDateTimeFormat().format(System.currentTimeMillis()));
            contents.put("packetid", 0);
            database.insertRow("chat_progress", null, contents);
            NotificationHelper.sendRefreshBroadcast();
        } catch (Exception e) {
            AppLog.error(TAG + "Base", "saveSelfDestructForChat", e);
        }
    }

    /**
     * Inserts one chat_progress_selfdestruct row per rule, keyed by the message's local _id, so
     * getChatSelfDestructs can read them back.
     */
    void saveChatSelfDestructs(long message, SelfDestruct[] selfDestructs, boolean isUserChat) {
        for (SelfDestruct selfDestruct : selfDestructs) {
            final ContentValues contents = new ContentValues();

            contents.put("chat_id", message);
            contents.put("type", selfDestruct.getTypeInt());
            contents.put("value", selfDestruct.getTimeValue());

            database.insertRow("chat_progress_selfdestruct", null, contents);
        }

        // Group chats with at least one entry also pass the message id to database.updateSelfDestructDates.
        if (selfDestructs.length > 0 && !isUserChat) {
            ArrayList<String> ids = new ArrayList<>();
            ids.add(String.valueOf(message));

            database.updateSelfDestructDates(ids);
        }
    }

    /**
     * Upserts by key: an existing row gets the new value, otherwise a row with both key and value
     * is inserted.
     */
    void saveSettingsValue(String key, String value) {
        try (Cursor cursor = database.query(
                "settings",
                null,
                "key =  ? ",
                new String[]{key},
                null,
                null,
                null
        );) {

            ContentValues contentValues = new ContentValues();
            contentValues.put("value", value);

            if (cursor.moveToNext()) {
                database.updateRows(
                        "settings",
                        contentValues,
                        "key =  ? ",
                        new String[]{key}
                );
            } else {
                contentValues.put("key", key);
                database.insertRow("settings", null, contentValues);
            }
        } catch (Exception e) {
            AppLog.error(TAG + "Base", "saveSettingsValue", e);
        }
    }

    /**
     * True when the chat's settings row has any enabled slot; getSelfDestructs already drops
     * DISABLED slots, so any returned rule counts.
     */
    boolean hasSelfDestruct(boolean muc, int id) {
        SelfDestruct[] selfDestructs = getSelfDestructs(muc, id);

        for (SelfDestruct selfDestruct : selfDestructs) {
            if (selfDestruct.getType() != SelfDestruct.DestructType.DISABLED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the server.
     *
     * @param ip the new server
     */
    void setServer(String ip) {
        // Marks an address as just used: an existing ip gets last_use set to now, a new ip is
        // inserted with that time.
        try (Cursor c = database.query(
                "server",
                null,
                "ip =  ? ",
                new String[]{ip},
                null,
                null,
                null
        );){
            final ContentValues contents = new ContentValues();
            contents.put("last_use", System.currentTimeMillis());
            if( c.moveToNext()) {
                database.updateRows(
                        "server",
                        contents,
                        "ip =  ? ",
                        new String[]{ip}
                );
            } else {
                contents.put("ip", ip);
                database.insertRow("server", null, contents);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "setServer", e);
        }
    }

    void resetServers() {
        // Restores the list returned by DatabaseSchema.getServerIpList, dropping any addresses
        // learned since.
        replaceServers(DatabaseSchema.getServerIpList());
    }


    /**
     * Adds a typex 65 system row: the muc argument goes into mucid and chatId into userid, stamped
     * with the given time. getAutoAdminMucId looks for typex 65 rows with userid 0.
     */
    void insertMessageInfo(int chatId, int muc, long date) {
        ContentValues cv = new ContentValues();
        cv.put("typex", 65);
        cv.put("mucid", muc);
        cv.put("incoming", 2);
        cv.put("userid", chatId);
        cv.put("date", database.getDateTimeFormat().format(date));
        database.insertRow("chat_progress", null, cv);
    }

    /**
     * True when the highest counter is nonzero; an empty or missing table, or any error, gives
     * false.
     */
    boolean hasSmileyUsage(){
        boolean hasUsage = false;
        try (Cursor cursor = database.query(
                    "smiley_usage", new String[]{maxClause("counter")},
                    null, null, null, null, null
            )) {
            cursor.moveToFirst();
            hasUsage = cursor.getInt(0) != 0;
        } catch (Exception e) {}

        return hasUsage;
    }

    /**
     * Inserts a date message into the database if needed.
     *
     * @param muc     whether the conversation is a group chat
     * @param chatId  id of the conversation the message belongs to
     * @param message milliseconds since the EPOCH
     */
    void insertDateMessage(boolean muc, int chatId, long message) {
        // Adds at most one day marker per calendar day and chat: a typex 0 row with incoming 2
        // whose message is the day as dd.MM.yyyy. For one-to-one chats the lookup also requires
        // mucid IS NULL, so markers in group rows with the same userid do not count. When the
        // lookup itself fails, nothing is inserted.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String date = simpleDateFormat.format(message);
        Cursor cursor;
        try {
            cursor = database.queryDistinct(
                    true,
                    "chat_progress",
                    null,
                    "message =  ? " + " AND " + (muc ? "mucid" : "userid") + " = " + " ? " +
                        " AND " + "incoming" + " = " + 2 +
                        " AND " + "typex" + " = " + 0 +
                        (muc ? "" : " AND mucid IS NULL "),
                    new String[]{date, String.valueOf(chatId)},
                    null,
                    null,
                    null,
                    "1"
            );
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                final ContentValues contents = new ContentValues();

                contents.put("message", date);
                contents.put("typex", 0);

                if (muc) {
                    contents.put("mucid", chatId);
                    // Group markers carry the group in mucid and userid 0; the chat id is moved
                    // before userid is written.
                    chatId = 0;
                }

                contents.put("userid", chatId);
                contents.put("incoming", 2);
                contents.put("packetid", 0);

                try {
                    // Formatting and then parsing in the formatter's zone drops the time of day.
                    // The stored date is therefore the start of that day in the local zone.
                    date = simpleDateFormat.format(new java.util.Date(message));
                    contents.put("date", database.getDateTimeFormat().format(simpleDateFormat.parse(date)));
                } catch (ParseException _e) {
                    // If parsing ever fails, the marker falls back to one second before the
                    // message time, so it still sorts ahead of the message.
                    contents.put("date", database.getDateTimeFormat().format(message - 1000));
                }
                database.insertRow("chat_progress", null, contents);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Looks for typex 65 or 66 rows with userid 0 older than the configured number of minutes.
     * Only the first row returned is checked, in whatever order SQLite yields since there is no
     * ORDER BY: if it is typex 65 its mucid is returned, otherwise -1. An empty result makes
     * getInt fail, which the empty catch turns into -1.
     */
    int getAutoAdminMucId() {
        int id = -1;
        String query = " SELECT chat_progress.mucid , chat_progress.typex FROM chat_progress" +
                " WHERE  ( chat_progress.typex = 65 OR chat_progress.typex = 66 )  AND chat_progress.userid" +
                " = 0 AND chat_progress.date < " + datetimeMinutesAgo(ServerConnectionService.getExtendedAdministrationValue(ServerConnectionService.EExtendedAdministrationValue.AUTOADMINPUTINSERVICE)) + ";";
        try (Cursor cursor = database.queryRaw(query, null)) {
            cursor.moveToFirst();
            if( cursor.getInt(1) == 65 )
                id = cursor.getInt(0);
        } catch (Exception e) {}
        return id;
    }

    /**
     * For group messages the change is recorded as a link from the unresolved old id to the new
     * one, so chains build up. Example: 10 changed to 20, then 20 to 30, stores (old 10, new 20)
     * and (old 20, new 30), and resolveOriginalId(30) gives 10 again. One-to-one rows have their
     * packetid rewritten, so they need no link. Nothing happens when no row has the resolved id.
     */
    public void changeMessageId(long oldMessage, long newMessage){
        long resolvedMessage = resolveOriginalId(oldMessage);

        try(Cursor cursor = database.query(
                "chat_progress",
                new String[]{"_id", "mucid"},
                "packetid =  ? ",
                new String[]{String.valueOf(resolvedMessage)},
                null, null, null
        )) {
            if (cursor.moveToFirst()){
                boolean isMucMessage = cursor.getInt(cursor.getColumnIndexOrThrow("mucid")) != 0;

                final ContentValues c = new ContentValues();
                if (isMucMessage) {
                    c.put("old_id", oldMessage);
                    c.put("new_id", newMessage);
                    database.insertRow("muc_changed_message_id", null, c);
                } else {
                    c.put("packetid", newMessage);
                    database.updateRows(
                            "chat_progress",
                            c,
                            "_id =  ? ",
                            new String[]{cursor.getString(cursor.getColumnIndexOrThrow("_id"))}
                    );
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "changeMessageID", e);
        }
    }

    /**
     * Collects every row whose date_self_destruct is before now and deletes its rule rows before
     * the messages themselves. The refresh broadcast is only sent when at least one row was
     * removed.
     */
    void deleteSelfDestructMessages() {
        try (Cursor cursor = database.query(
                "chat_progress",
                new String[]{"_id", "date_self_destruct"},
                "DATETIME ( date_self_destruct ) " +
                    " < DATETIME (  ?  )  AND date_self_destruct IS NOT NULL ",
                new String[]{database.getDateTimeFormat().format(System.currentTimeMillis())},
                null,
                null,
                null
        );){
                ArrayList<String> deleteIds = new ArrayList<>();
                while (cursor.moveToNext()) {
                    deleteIds.add(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                }

                if (!deleteIds.isEmpty()) {
                    database.deleteWhere("chat_progress_selfdestruct", inClause("chat_id", deleteIds), null);
                    database.deleteWhere("chat_progress", inClause("_id", deleteIds), null);

                    NotificationHelper.sendRefreshBroadcast();
                }
        } catch (Exception e) {
            AppLog.error(TAG + "Base", "checkAndDeleteSelfDestructMessages", e);
        }
    }

    /**
     * The first query takes each group's userid 0 rows from the last 30 days and, per message,
     * counts distinct admins with receipt status 2 or 3. It keeps groups whose best message
     * reached fewer than 2 admins. The first group that qualifies determines the result: an admin
     * user with a count below 1 gets MissingAdmin(id, false). A non-admin user with a count below
     * 2 gets MissingAdmin(id, true) only when the latest message older than 30 days also reached 0
     * admins. Returns null when nothing qualifies or on any error.
     */
    MissingAdmin getMissingAdmin(MucDatabase mucDb){
        String query = "-- Alle MUCs, die in den letzten 30 Tagen keine erfolgreiche Zustellung hatten (vorausgesetzt es wurde eine Nachricht geschickt)\n" +
                "SELECT MUC_id, successful_received_admins FROM\n" +
                "(\n" +
                "-- Gibt zu jedem MUC die Anzahl der maximalen Admin-Empfänger einer Nachricht innerhalb der letzten 30 Tage an\n" +
                "SELECT MUC_id, MAX(successful_received_admins) as successful_received_admins FROM\n" +
                "(\n" +
                "-- Ausgabe aller MUCs und Nachrichten innerhalb des letzten 30 Tage mit der Anzahl der erfolgreichen Admin-Empfänger\n" +
                "SELECT muc._id as MUC_id, chat_progress._id as CHAT_PROGRESS_id, chat_progress.userid, chat_progress.message, chat_progress.date, \n" +
                " (\n" +
                "  -- Zählen der Anzahl der Empfänger\n" +
                "  SELECT count(*)\n" +
                "  FROM\n" +
                "  (\n" +
                "   -- Selektiert alle ADMIN-Empfänger der Gruppen-Nachricht, die die Nachricht empfangen oder gelesen haben\n" +
                "   -- und reduziert jeden Empfänger auf EINEN Eintrag\n" +
                "   SELECT *\n" +
                "   FROM chat_status, muc_user_list \n" +
                "   WHERE (chat_status.status = 2 or chat_status.status = 3) \n" +
                "   AND chat_status.user_id = muc_user_list.userid\n" +
                "   AND chat_status.chat_id = chat_progress._id\n" +
                "   AND muc_user_list.mucid = chat_progress.mucid\n" +
                "   AND muc_user_list.isAdmin = 1  \n" +
                "   GROUP BY chat_status.user_id\n" +
                "  )\n" +
                " )\n" +
                " as successful_received_admins\n" +
                "FROM muc, chat_progress\n" +
                "WHERE muc._id = chat_progress.mucid\n" +
                "AND chat_progress.userid = 0\n" +
                "AND chat_progress.date > datetime('now', '-30 day')\n" +
                ")\n" +
                "GROUP BY MUC_id\n" +
                ")\n" +
                "WHERE successful_received_admins < 2;";
        Cursor cursor = null;
        try {
            cursor = database.queryRaw(query, null);
            while (cursor.moveToNext()){

                int mucId = cursor.getInt(0);
                int countAdmins = cursor.getInt(1);
                boolean isUserAdmin = mucDb.getGroup(mucId).amAdmin();

                // && binds tighter than ||, so this reads (not admin and count < 2) or (admin and
                // count < 1). An admin with a count of 1 is therefore skipped.
                if (!isUserAdmin && countAdmins < 2 || isUserAdmin && countAdmins < 1){

                    if (isUserAdmin) {
                        return new MissingAdmin(mucId, false);
                    }

                    query = "-- Anzahl der Erfoglreichen Admin Empfänger der zuletzt abgesendeten Nachricht\n" +
                            "SELECT chat_progress.mucid as MUC_id, chat_progress._id as CHAT_PROGRESS_id, chat_progress.userid, chat_progress.message, MAX(chat_progress.date), \n" +
                            " (\n" +
                            "  -- Zählen der Anzahl der Empfänger\n" +
                            "  SELECT count(*)\n" +
                            "  FROM\n" +
                            "  (\n" +
                            "   -- Selektiert alle ADMIN-Empfänger der Gruppen-Nachricht, die die Nachricht empfangen oder gelesen haben\n" +
                            "   -- und reduziert jeden Empfänger auf EINEN Eintrag\n" +
                            "   SELECT *\n" +
                            "   FROM chat_status, muc_user_list \n" +
                            "   WHERE (chat_status.status = 2 or chat_status.status = 3) \n" +
                            "   AND chat_status.user_id = muc_user_list.userid\n" +
                            "   AND chat_status.chat_id = chat_progress._id\n" +
                            "   AND muc_user_list.mucid = chat_progress.mucid\n" +
                            "   AND muc_user_list.isAdmin = 1  \n" +
                            "   GROUP BY chat_status.user_id\n" +
                            "  )\n" +
                            " )\n" +
                            " as successful_received_admins\n" +
                            "FROM chat_progress\n" +
                            "WHERE chat_progress.mucid = " + " ? AND chat_progress.userid = 0\n" +
                            "AND chat_progress.date <= datetime('now', '-30 day');";
                    Cursor cursorSuccessAdminCheck = null;
                    try {
                        cursorSuccessAdminCheck = database.queryRaw(query, new String[]{String.valueOf(mucId)});
                        cursorSuccessAdminCheck.moveToFirst();
                        // Column 5 is successful_received_admins. Since MAX(date) is the only
                        // aggregate, SQLite takes the other columns from the newest qualifying
                        // row.
                        if (cursorSuccessAdminCheck.getInt(5) == 0){
                            return new MissingAdmin(mucId, true);
                        }
                    }catch (Exception e){
                    }finally {
                        if (cursorSuccessAdminCheck != null) cursorSuccessAdminCheck.close();
                    }
                }
            }
        }
        catch  (Exception e){
        }finally{
            if (cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Counts rows carrying the resolved packet id; any error gives false.
     */
    boolean hasMessage(long messageId) {
        messageId = resolveOriginalId(messageId);
        try (Cursor cursor = database.queryRaw(" SELECT " + countClause(" * ") +
                " FROM chat_progress WHERE packetid = '" + messageId + "'", null);){
            cursor.moveToFirst();
            return cursor.getInt(0) != 0;
        } catch  (Exception e){}
        return false;
    }

    /**
     * Confirm message.
     *
     * @param chatId       the user who confirmed, or null
     * @param packetId     the packet id
     * @param statusEnum   the status enum
     * @param unixtimeLong the unixtime long
     */
    public void confirmMessage(IUser chatId, String packetId, int statusEnum, long unixtimeLong) {
        // Records one recipient's receipt and may raise the message status. COUNT without GROUP BY
        // always yields one row, so a NULL _id is what signals that no outgoing row matched. A
        // chat_status row is only inserted when this user and status are not already recorded, so
        // repeated confirmations add nothing. A null user is stored as user 0.
        try {
            // originale ID
            String id = String.valueOf(resolveOriginalId(Long.parseLong(packetId)));

            final String condition = " ? ";
            String subQuery = " SELECT  *  FROM chat_status WHERE user_id = " + condition + " AND status = " + condition;

            String query =
                    " SELECT " +
                            countClause("chat_statusMini.status") + " AS counter" +
                            " , chat_progress._id AS _id" +
                            " , chat_progress.mucid AS mucid" +
                            " FROM chat_progress LEFT JOIN " +
                            " ( " + subQuery + " ) " + "chat_statusMini" +
                            " ON chat_progress._id = chat_statusMini.chat_id" +
                            " WHERE chat_progress.incoming = 0 AND " +
                            " ( chat_progress.packetid = " + condition + " OR " +
                            " ( chat_progress.packetid_first <= " + condition +
                            " AND chat_progress.packetid_last >= " + condition +
                            " ) " + " ) ";

            // The argument order follows the placeholders: user id and status from the subquery,
            // then the id three times for the exact match and for the range bounds.
            final Cursor cursor = database.queryRaw(query,
                    new String[]{String.valueOf(chatId == null ? 0 : chatId.getId()), String.valueOf(statusEnum),
                            id, id, id});

            boolean updateProgress;
            String where;
            if (cursor.moveToNext() && cursor.getString(cursor.getColumnIndexOrThrow("_id")) != null) {
                long counter = cursor.getLong(cursor.getColumnIndexOrThrow("counter"));
                String chat_id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                int muc_id = cursor.getInt(cursor.getColumnIndexOrThrow("mucid"));
                cursor.close();

                if (counter == 0 && chat_id != null) {
                    final ContentValues cv2 = new ContentValues();
                    cv2.put("chat_id", chat_id);
                    cv2.put("user_id", chatId == null ? 0 : chatId.getId());
                    cv2.put("status", statusEnum);
                    cv2.put("date", database.getDateTimeFormat().format(unixtimeLong));
                    database.insertRow("chat_status", null, cv2);
                }

                if (chatId != null) {
                    // the message status only changes once every member has reached this status
                    String query2 = " SELECT status , " + countClause("user_id") + " ,  (  SELECT " +
                            countClause("DISTINCT user_id") +
                            " FROM chat_status WHERE chat_id =  ?  AND user_id != 0 )  FROM chat_status WHERE chat_id =  ?  AND status =  ? ";
                    Cursor cursor2 = database.queryRaw(query2, new String[]{chat_id, chat_id, String.valueOf(statusEnum)});
                    int statusCount;
                    int recipientCount;
                    if (cursor2.moveToNext()) {
                        statusCount = cursor2.getInt(1);
                        recipientCount = cursor2.getInt(2);
                    } else {
                        statusCount = 0;
                        recipientCount = 0;
                    }
                    cursor2.close();

                    long memberCount = 1L;
                    if (muc_id != 0) {
                        try {
                            IMultiChat muc = MainActivityClass.getDatabase(SeComApplication.appContext).getMucTable().getMuc(muc_id);
                            if (muc != null) {
                                memberCount = muc.getMemberCount();
                            }
                        } catch (Exception e) {
                            AppLog.error("DBWorkerBase", "confirmMessage getMucDb", e);
                        }
                    }
                    updateProgress = statusCount == recipientCount && recipientCount == memberCount;
                } else {
                    // A confirmation without a user skips the recipient check and moves the status
                    // straight away.
                    updateProgress = true;
                }
                where = "_id = '" + chat_id + "'";
            } else {
                cursor.close();
                updateProgress = false;
                where = null;
            }

            if (updateProgress) {
                Cursor statusCursor = database.queryRaw(" SELECT status FROM chat_progress WHERE " + where, null);
                int currentStatus;
                if (statusCursor.moveToNext()) {
                    currentStatus = statusCursor.getInt(statusCursor.getColumnIndexOrThrow("status"));
                } else {
                    currentStatus = 0;
                }
                statusCursor.close();

                // The status only rises, except from 0 or 4, which any new status replaces.
                // Example: current 3 with new 2 stays 3; current 4 with new 2 becomes 2.
                if (currentStatus == 0 || currentStatus == 4 || currentStatus < statusEnum) {
                    ContentValues localChatProgressContentValues = new ContentValues();
                    localChatProgressContentValues.put("status", statusEnum);
                    database.updateRows("chat_progress", localChatProgressContentValues, where, null);
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG + "Base", "confirmMessage", e);
        }
    }

    /**
     * Confirms for user 0, so the chat_progress status is updated without the recipient count
     * check.
     */
    public void confirmMessageWithoutUser(String packageId, int status, long unixtimeLong){
        confirmMessage(null, packageId, status, unixtimeLong);
    }

    /**
     * The increment runs inside one UPDATE, so no read is needed; a parse code with no row changes
     * nothing.
     */
    void countSmileyUse(String parsePattern) {
        try {
            database.execSql("UPDATE smiley_usage SET counter = counter + 1 WHERE parseCode = ?", new String[]{parsePattern});
        } catch (Exception e) {
            AppLog.error(TAG, "countSmileyUse", e);
        }
    }

    /**
     * Removes only the typex -16 row that carries the resolved packet id; other rows with that id
     * stay.
     */
    void deleteBigMessageSpace(long longValue){
        longValue = resolveOriginalId(longValue);
        try {
            database.deleteWhere("chat_progress", "packetid =  ? " + " AND " + "typex" + " = " + -16, new String[] { String.valueOf(longValue) });
        } catch (Exception e) {
            AppLog.error(TAG, "deleteBigMessageSpace", e);
        }
    }
}
