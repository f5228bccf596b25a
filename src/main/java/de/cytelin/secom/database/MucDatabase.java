/*
 * Keeps group chats and broadcasts in the "muc" table, their members in "muc_user_list" and their
 * messages and event rows in "chat_progress", all through the wrapped ChatDatabase. Adding a group
 * or broadcast goes through saveMuc, which updates the row with the same code or inserts a new
 * one. Membership, title, description, picture and admin changes write an event row through
 * insertMucEvent only when the database reports a changed row. Lookups build a ChatGroup or
 * ChatBroadcast from the first matching row in mucFromCursor and signal a missing or mismatched
 * row with UnknownMucException. Groups are removed by setting isDeleted, broadcasts by deleting
 * the row, and the message queries return open cursors that the caller must close.
 */
package de.cytelin.secom.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import de.syvolio.database.ChatDatabase;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.SelfDestruct;
import de.cytelin.secom.messaging.impl.EMessagetype;
import de.cytelin.secom.messaging.impl.UnknownMucException;
import de.cytelin.secom.wrapper.cp2psl.Chat;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatBroadcast;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatGroup;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.util.ArrayList;

/**
 * stores group chats and broadcasts (mucs), their members and their messages
 */
@SuppressLint("SimpleDateFormat")
public class MucDatabase extends DatabaseSchema
{
    /**
     * Wrapped database that every query, insert, update and delete in this class goes through; it
     * is set once in the constructor.
     */
    private final ChatDatabase database;

    public MucDatabase(ChatDatabase database)
    {
        this.database = database;
    }

    // GET ----------------------------------------------------------------------------------------------
    private IMultiChat queryMuc(boolean broadcast, String logIdentifier, String selection, String[] selectionArgs) throws UnknownMucException
    {
        // the cursor is closed by mucFromCursor
        return checkMucType(database.query("muc", null, selection, selectionArgs, null, null, null), logIdentifier, broadcast);
    }

    /**
     * Reads only the first row of the cursor and closes the cursor in every case, so callers must
     * not use it afterwards. isBroadcast 0 yields a ChatGroup, with amAdmin 1 mapped to true, and
     * 1 yields a ChatBroadcast. An empty cursor, any other flag value or any exception while
     * reading, such as a missing column, becomes an UnknownMucException carrying logIdentifier.
     */
    private IMultiChat mucFromCursor(Cursor cursor, String logIdentifier) throws UnknownMucException
    {
        try
        {
            // An empty result is signalled by throwing, so the catch block below turns it into
            // UnknownMucException like every other failure.
            if (cursor.moveToNext() == false)
                throw new NullPointerException();

            if (cursor.getInt(cursor.getColumnIndexOrThrow("isBroadcast")) == 0)
            {
                return new ChatGroup(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString (cursor.getColumnIndexOrThrow("code")),
                        cursor.getString (cursor.getColumnIndexOrThrow("titel")),
                        cursor.getString (cursor.getColumnIndexOrThrow("description")),
                        cursor.getString (cursor.getColumnIndexOrThrow("pic")),
                        cursor.getInt    (cursor.getColumnIndexOrThrow("amAdmin" )) == 1? true : false);
            }
            else if (cursor.getInt(cursor.getColumnIndexOrThrow("isBroadcast")) == 1)
            {
                return new ChatBroadcast(cursor.getInt    (cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString (cursor.getColumnIndexOrThrow("code")),
                        cursor.getString (cursor.getColumnIndexOrThrow("titel")),
                        cursor.getString (cursor.getColumnIndexOrThrow("description")),
                        cursor.getString (cursor.getColumnIndexOrThrow("pic")));            }

            // Reached only for an isBroadcast value other than 0 or 1.
            throw new NullPointerException();
        }
        catch (Exception e)
        {
            throw new UnknownMucException(logIdentifier);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Builds the muc through mucFromCursor, which closes the cursor, and accepts it only if its
     * class matches the requested kind: broadcast true needs a ChatBroadcast and false needs a
     * ChatGroup. This lets getBroadcast, getGroup and getGroupByCode cast the result without a
     * ClassCastException.
     */
    private IMultiChat checkMucType(Cursor cursor, String logIdentifier, boolean broadcast) throws UnknownMucException
    {
        final IMultiChat muc = mucFromCursor(cursor, logIdentifier);

        if ((broadcast == true && muc instanceof ChatBroadcast) ||
                (broadcast == false && muc instanceof ChatGroup))
            return muc;

        // no matching type found
        throw new UnknownMucException(logIdentifier);
    }

    /**
     * Appends an event row to chat_progress for a muc, with the event code in the message column
     * and the acting or affected user in userid. insertDateMessage is called first, and both calls
     * use the current wall-clock time, not a message timestamp.
     */
    private void insertMucEvent(int eventType, int userid, int mucid)
    {
        database.insertDateMessage(true, mucid, System.currentTimeMillis());
        ContentValues cv = new ContentValues();
        cv.put("message", eventType);
        cv.put("typex", 2);
        cv.put(("mucid"), mucid);
        cv.put("incoming", 2);
        cv.put("userid", userid);
        cv.put("date", database.getDateTimeFormat().format(System.currentTimeMillis()));
        database.insertRow("chat_progress", null, cv);
      
    }

    /**
     * Upserts by code: it looks up a muc row with that code, including rows marked deleted, then
     * updates it or inserts a new one, and returns the row id. A null or empty title or
     * description is left out of the values, so an update keeps the stored text. An admin value
     * other than 0 or 1 (addBroadcast passes -1) leaves amAdmin untouched. isDeleted is always
     * reset to 0, so adding a group again with the code of a deleted one restores that row.
     */
    private int saveMuc(boolean isBroadcast, String code, String title, String description, int admin)
    {
        int mucId = 0;
        
        Cursor cursor = database.query("muc", 
                new String[] {"_id", "code" },
                "code" + " =  ? ", new String[] {code },  null, null, null);
       
        try
        {
            long result;
            final ContentValues cv = new ContentValues();

            if (title != null && !title.isEmpty()) 
                cv.put("titel", title);
            if (description != null && !description.isEmpty()) 
                cv.put("description", description);
            if (admin == 0 || admin == 1)
                cv.put("amAdmin", admin);
            
            cv.put("isBroadcast", isBroadcast ? 1 : 0);
            cv.put("isDeleted", 0);
            
            if (cursor.moveToFirst()) // muc already exists --> override values
            {                
                // The id is read from the existing row, because the update call returns only a
                // count.
                database.updateRows("muc", cv, "code" + " =  ? ", new String[] { code });
                mucId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            }
            else // create new muc
            {
                // code is set only on insert; on update it is the lookup key and already matches.
                cv.put("code", code);
                result = database.insertRow("muc", null, cv);
                // The long row id from insertRow is cast to int and becomes the returned muc id.
                mucId = (int) result;
            }            
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        
        return mucId;
    }

    /**
     * Adds the user to the muc's member list or, for an existing member, raises isAdmin only when
     * admin is true. An existing member with admin false is left as it is and gets no event. An
     * event row is written only when the insert result is not -1 or the update reports at least
     * one row.
     */
    private void setMembership(int mucId, IUser user, boolean admin)
    {
        Cursor cursor = null;

        try
        {
            boolean mucUpdated = false;
            cursor = database.query("muc_user_list",
                    null,
                    "mucid =  ?  AND userid =  ? ",
                    new String[]{String.valueOf(mucId), String.valueOf(user.getId())});

            if (!cursor.moveToFirst())
            {
                ContentValues cv = new ContentValues();
                cv.put("mucid", mucId);
                cv.put("userid", user.getId());
                // isAdmin is set only for admins, so for plain members the column keeps the
                // table's default.
                if (admin == true)
                    cv.put("isAdmin", 1);
                mucUpdated = database.insertRow("muc_user_list", null, cv) != -1;
            }
            else if (admin == true)
            {
                ContentValues cv = new ContentValues();
                cv.put("isAdmin", 1);
                mucUpdated = database.updateRows("muc_user_list", cv,
                        "mucid =  ?  AND userid =  ? ",
                        new String[]{String.valueOf(mucId), String.valueOf(user.getId())}) > 0;
            }

            if (mucUpdated)
            {
                int eventType;
                int eventTarget;
                // Both branches target the same user; only the event code differs.
                if (admin)
                {
                    // admin added
                    eventType = 16;
                    eventTarget = user.getId();
                }
                else
                {
                    // member added
                    eventType = 10;
                    eventTarget = user.getId();
                }

                insertMucEvent(eventType, eventTarget, mucId);
            }
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
    }

    // SET ----------------------------------------------------------------------------------------------
    public void setDescription(int userid, IMultiChat chat, String description)
    {
        ContentValues cv = new ContentValues();
        cv.put("description", description);
        // Matches the muc by its id; the event is logged under userid only if at least one row
        // changed, so an unknown chat id writes no event.
        final boolean success = database.updateRows("muc", cv, "_id = " + chat.getId(), null) > 0;

        // 14: description changed
        if (success)
            insertMucEvent(14, userid, chat.getId());
    }

    public void setTitle(int userid, IMultiChat chat, String title)
    {
        ContentValues cv = new ContentValues();
        cv.put("titel", title);
        // Same pattern as setDescription: no changed row means no event 13.
        final boolean success = database.updateRows("muc", cv, "_id = " + chat.getId(), null) > 0;

        // 13: title changed
        if (success)
            insertMucEvent(13, userid, chat.getId());
    }

    /**
     * Deletes every chat_progress row of the muc, including the event rows written by
     * insertMucEvent, since both kinds carry mucid.
     */
    public void clearMessages(int mucId)
    {
        database.deleteWhere("chat_progress",
                "mucid =  ? ",
                new String[] { String.valueOf(mucId) });
    }

    /**
     * Returns the newest limit rows of the muc, leaving out rows whose typex is the
     * CHAT_MESSAGE_TEXT content type or -32, ordered oldest first. The subquery is passed in place
     * of a table name, so the outer query selects the listed columns from it and sorts again by
     * date ascending. For example, limit 50 with 200 matching rows keeps the 50 newest and lists
     * them from oldest to newest. The caller owns the cursor and must close it.
     */
    public Cursor getMessages(int mucId, int limit)
    {
        // the inner ORDER BY is needed so that LIMIT picks the newest entries
        // @formatter:off
        String SELECT_MESSAGEQUERY =
                " (  SELECT  *  FROM chat_progress WHERE "
                        + "mucid" + " = '" + mucId + "' AND "
                        + "typex" + " != " + EMessagetype.CHAT_MESSAGE_TEXT.getContentType() + " AND "
                        + "typex" + " != -32 ORDER BY " + "date" + " DESC "
                        + " LIMIT " + limit
                        + " ) ";
        // @formatter:on

        return database.query(
                SELECT_MESSAGEQUERY,
                new String[] {
                        "_id",
                        "userid",
                        "message",
                        DatabaseSchema.datetimeAliasClause("date",
                                "date"),
                        "incoming",
                        "mucid",
                        "typex"
                },
                null,
                null,
                null,
                null,
                "date" + " ASC ");
    }

    /**
     * Same shape as getMessages but with no limit and only rows of the CHAT_MESSAGE_PIC type; the
     * outer ascending sort decides the final order. The caller must close the cursor.
     */
    public Cursor getPictures(int mucId)
    {
        // @formatter:off
        String SELECT_MESSAGEQUERY =
                " (  SELECT  *  FROM chat_progress WHERE "
                        + "mucid" + " = '" + mucId + "' AND "
                        + "typex" + " = " + EMessagetype.CHAT_MESSAGE_PIC.getContentType() + " ORDER BY " + "date" + " DESC "
                        + " ) ";
        // @formatter:on

        return database.query(
                SELECT_MESSAGEQUERY,
                new String[] {
                        "_id",
                        "userid",
                        "message",
                        DatabaseSchema.datetimeAliasClause("date", "date"),
                        "incoming",
                        "mucid",
                        "typex"
                },
                null,
                null,
                null,
                null,
                "date" + " ASC ");
    }

    /**
     * Before searching, incoming rows of the muc with status 2 are set to 3, so every call has
     * this side effect, even one with an empty search. With non-empty searchData, only text-type
     * rows containing it are matched, ignoring case. Single quotes are doubled so the SQL literal
     * stays closed; for example, it's becomes the pattern '%it''s%'. With null or empty
     * searchData, every row of the muc qualifies. As in getMessages, the newest limit rows are
     * kept and returned oldest first, using PROJECTION_MESSAGE.
     */
    public Cursor searchMessages(int mucId, int limit, String searchData)
    {
        // always mark all messages read
        ContentValues cv = new ContentValues();
        cv.put("status", 3);
        database.updateRows("chat_progress",
                cv,
                "mucid" + " =  ?  AND " + "incoming" + " = 1 AND " + "status" + " = " + 2,
                new String[] { String.valueOf(mucId) });

        // the inner ORDER BY is needed so that LIMIT picks the newest entries
        // @formatter:off
        String SELECT_MESSAGEQUERY =
                " (  SELECT  *  FROM chat_progress WHERE "
                        + "mucid" + " = '" + mucId + "'"
                        + (searchData != null && !searchData.isEmpty() ?
                                " AND  ( message LIKE '%" + searchData.replace("'", "''")
                                + "%' COLLATE NOCASE " + " AND " + "typex" + " = " + EMessagetype.CHAT_MESSAGE_TEXT.getContentType() + " ) " : "")
                        + " ORDER BY " + "date" + " DESC "
                        + " LIMIT " + limit
                        + " ) ";
        // @formatter:on

        return database.query(
                SELECT_MESSAGEQUERY,
                DatabaseSchema.PROJECTION_MESSAGE,
                null,
                null,
                null,
                null,
                "date" + " ASC ");
    }

    public ChatBroadcast getBroadcast(int chatId) throws UnknownMucException
    {
        // The isBroadcast = 1 filter and the type check in checkMucType both require a broadcast,
        // so the cast holds; isDeleted is not filtered here.
        return (ChatBroadcast) queryMuc(true,
                "",
                "_id" + " =  ? " + " AND isBroadcast =  ? ",
                new String[] { Integer.toString(chatId), Integer.toString(1) });
    }

    public ChatGroup getGroup(int mucId) throws UnknownMucException
    {
        // Only non-deleted groups are found; a deleted row or a broadcast with this id throws
        // UnknownMucException.
        return (ChatGroup) queryMuc(false,
                "",
                "_id" + " =  ? " + " AND isBroadcast =  ? " + " AND isDeleted =  ? ",
                new String[] { Integer.toString(mucId), Integer.toString(0), Integer.toString(0) });
    }

    public ChatGroup getGroupByCode(String code) throws UnknownMucException
    {
        // The code doubles as the log identifier, so the thrown UnknownMucException names the
        // group that was not found.
        return (ChatGroup) queryMuc(false,
                code,
                "code" + " =  ? " + " AND isBroadcast =  ? " + " AND isDeleted =  ? ",
                new String[] { code, Integer.toString(0), Integer.toString(0) });
    }

    /**
     * Returns either kind without a type check and skips rows marked deleted; deleteMuc relies on
     * isBroadcast of the result to choose between removing and marking.
     */
    public IMultiChat getMuc(int mucId) throws UnknownMucException
    {
        // the cursor is closed by mucFromCursor
        return mucFromCursor(database.query("muc", null,
                "_id" + " =  ? " + " AND isDeleted =  ? ",
                new String[] { Integer.toString(mucId), Integer.toString(0) },  null, null, null), "");
    }

    /**
     * Selects the users that have an admin entry in the muc's member list. The correlated subquery
     * compares each user's id with the userid of its own matching list row, so each admin appears
     * once. The outer query has no ORDER BY, so the inner one does not set the result order. The
     * caller must close the cursor.
     */
    public Cursor getAdmins(int mucId)
    {
        // @formatter:off
        String SELECT_MUCMEMBERS = "SELECT * FROM " + "user"
                + " WHERE _id = (SELECT " + "userid"
                + " FROM " + "muc_user_list"
                + " WHERE user._id = muc_user_list.userid AND muc_user_list.isAdmin = 1 AND "
                + "muc_user_list.mucid = '" + mucId + "'"
                + " ORDER BY muc_user_list._id)";
        // @formatter:on

        return database.queryRaw(SELECT_MUCMEMBERS, null);
    }

    /**
     * Returns the id of the first non-deleted muc with that code, or throws UnknownMucException
     * without an identifier when none exists; the finally block closes the cursor in both cases.
     */
    public int getMucIdByCode(String code) throws UnknownMucException
    {
        int result = 0;

        Cursor cursor = database.query("muc",
                new String[] {
                        "_id",
                        "code"
                },
                "code" + " =  ? " + " AND isDeleted =  ? ",
                new String[] {
                        code,
                        String.valueOf(0),
                },
                null,
                null,
                null);

        try
        {
            if (cursor.moveToFirst())
            {
                result = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            }
            else
                throw new UnknownMucException();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * Same correlated form as getAdmins without the admin filter, returning the full user rows of
     * every member; the caller must close the cursor.
     */
    public Cursor getMucUsers(int mucId)
    {
        // @formatter:off
        String SELECT_MUCMEMBERS = "SELECT * FROM " + "user"
                + " WHERE _id = (SELECT " + "userid"
                + " FROM " + "muc_user_list"
                + " WHERE user._id = muc_user_list.userid AND "
                + "muc_user_list.mucid = '" + mucId + "'"
                + " ORDER BY muc_user_list._id)";
        // @formatter:on

        return database.queryRaw(SELECT_MUCMEMBERS, null);
    }

    /**
     * Counts by stepping through the whole member cursor; for example, three member rows give 3,
     * and an unknown muc gives 0.
     */
    public int countMucUsers(int mucId)
    {
        Cursor cursor = getMucUsers(mucId);
        int anz = 0;

        try
        {
            while (cursor.moveToNext())
                anz++;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return anz;
    }

    /**
     * True only if the user has a member row whose isAdmin is 1; no row, another value or any
     * exception from the query gives false.
     */
    public boolean isMucAdmin(int mucId, int userId)
    {
        try
        {
            boolean result;
            Cursor cursor = database.query("muc_user_list",
                    new String[] { "isAdmin" },
                    "mucid =  ?  AND userid =  ? ",
                    new String[] { String.valueOf(mucId), String.valueOf(userId) }, null, null, null);

            try
            {
                result = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("isAdmin")) == 1;
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }

            return result;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public boolean isDeleted(int mucId)
    {
        boolean result;
        // An unknown id gives false, the same answer as for a muc that exists and is not deleted.
        Cursor cursor = database.query(
                "muc",
                new String[] { "isDeleted" }, "_id" + " =  ? ",
                new String[] { Integer.toString(mucId) }, null, null, null);
        try
        {
            result = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted")) == 1;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public boolean isDeletedByCode(String code)
    {
        boolean result;
        // Checks only the first row with the code; an unknown code gives false.
        final Cursor cursor = database.query(
                "muc",
                new String[] { "isDeleted" }, "code" + " =  ? ",
                new String[] { code }, null, null, null);

        try
        {
            result = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted")) == 1;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    // INSERT -------------------------------------------------------------------------------------------

    /**
     * try to insert a messageId- timestamp combination. returns true, if the message already there *at the same day*
     * (false for the first time)
     */
    public boolean updateProgress(long paketId, long timestamp, boolean incoming)
    {
        // Delegates to hasMessageOnDate on chat_progress with the same kind of arguments that
        // insertMessage uses for its duplicate check.
        return database.hasMessageOnDate(
                "chat_progress",
                paketId,
                incoming,
                timestamp);
    }

    // DELETE ----------------------------------------------------------------------------------------------
    // removes all members of the muc; true if any were removed
    public boolean hasUsers(int mucId)
    {
        final int rows = database.deleteWhere("muc_user_list",
                "mucid" + " = '" + mucId + "'",
                null);

        return rows > 0;
    }

    /**
     * Messages with their event rows and member rows are removed first; then getMuc decides
     * whether to delete a broadcast row or to give a group row isDeleted 1, which lets saveMuc or
     * undeleteByCode bring the code back later. If the muc is unknown or already marked deleted,
     * getMuc throws and only a stack trace is printed, after messages and members are already
     * gone.
     */
    public void deleteMuc(int mucId)
    {
        // delete messages and userlist
        clearMessages(mucId);
        database.deleteWhere("muc_user_list", "mucid" + " =  ? ",
                new String[] { String.valueOf(mucId) });

        try
        {
            // broadcast --> totally remove muc
            if (getMuc(mucId).isBroadcast())
                database.deleteWhere("muc", "_id" + " =  ? ",
                        new String[] { String.valueOf(mucId) });
            // group --> only mark as deleted
            else
            {
                ContentValues cv = new ContentValues();
                cv.put("isDeleted", 1);
                database.updateRows("muc", cv, "_id" + " =  ? ",
                        new String[] { String.valueOf(mucId) });
            }
        }
        catch (UnknownMucException e)
        {
            e.printStackTrace();
        }
    }

    public void removeUser(int mucId, String userkennung)
    {
        // Resolves userkennung through getOrCreateUserId with NORMAL accessibility; event 11 is
        // logged only if a member row was actually deleted.
        final int userId = database.getUserTable().getOrCreateUserId(userkennung, ChatUser.EUserAccessibility.NORMAL);
        // 11: member removed
        if (database.deleteWhere("muc_user_list",
                "mucid" + " = '" + mucId + "' AND " + "userid" + " = '" + userId + "'", null) > 0)
            insertMucEvent(11, userId, mucId);
    }

    /**
     * Collects the chat's incoming rows with status up to 2, in row-id order. It sends one
     * displayed receipt covering all their packet ids to the first non-zero userid among them,
     * then passes the row ids to updateSelfDestructDates. It returns the _id of the first such
     * row, or 0 when the chat id is 0 or no row matches. For example, rows 7, 9 and 12 whose first
     * userid is 5 send three packet ids to user 5 and return 7.
     */
    public int sendDisplayedReceipts(IMultiChat chat)
    {
        int userid = 0;
        int lastRead = 0;
        Cursor cursor = database.query("chat_progress",
                new String[] { "userid", "mucid", "packetid", "_id" },
                "mucid" + " =  ? " + " AND " + "status" + " <= 2 AND " + "incoming" + " = 1",
                new String[] { String.valueOf(chat.getId()) }, null, null, "_id" + " ASC ");

        try
        {
            // Returning inside the try still runs finally, so the cursor is closed; the query
            // itself runs even for chat id 0.
            if (chat.getId() == 0 || cursor.moveToNext() == false)
                return 0;

            final ArrayList<Long> packetIds = new ArrayList<>();
            final ArrayList<String> rowIds = new ArrayList<>();
            lastRead = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            do
            {
                if (userid == 0)
                    userid = cursor.getInt(cursor.getColumnIndexOrThrow("userid"));

                packetIds.add(Long.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("packetid"))));
                rowIds.add(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
            }
            while (cursor.moveToNext());
            // No receipt is sent when every collected row has userid 0, yet lastRead is still
            // returned.
            if (packetIds.size() > 0 && userid != 0)
            {
                Chat.SendChatDisplayedMulti(packetIds, userid);
                // Row ids are handed to updateSelfDestructDates only after the send call has returned.
                database.updateSelfDestructDates(rowIds);
            }
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        
        return lastRead;
    }

    public void makeAdmin(int mucId)
    {
        setAdminFlag(mucId, true);
    }

    /**
     * Writes amAdmin on the muc row, which is separate from isAdmin in the member list. The event
     * is written with user 0 and only when the flag becomes true and a row was updated, so
     * revoking it leaves no event.
     */
    public void setAdminFlag(int mucId, boolean amAdmin)
    {
        ContentValues cv = new ContentValues();
        cv.put("amAdmin", amAdmin ? 1 : 0);
        final boolean success = database.updateRows("muc", cv,
                "_id" + " =  ? ", new String[] { String.valueOf(mucId) }) > 0;

        // 16: admin added
        if (success && amAdmin)
            insertMucEvent(16, 0, mucId);
    }

    public void markDeleted(int mucId)
    {
        // The existence check comes before the update. Unlike deleteMuc, this keeps messages and
        // members and marks broadcasts as well as groups.
        Cursor cursor = database.query(
                "muc",
                new String[] { "_id" }, "_id" + " =  ? ",
                new String[] { Integer.toString(mucId) }, null, null, null);

        try
        {
            final ContentValues cv = new ContentValues();
            cv.put("isDeleted", 1);
            if (cursor.moveToFirst())
                database.updateRows("muc", cv, "_id" + " =  ? ",
                        new String[] { Integer.toString(mucId) });
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
    }

    public void undeleteByCode(final String groupKennung)
    {
        // Clears isDeleted on every muc row with this code, but only if at least one such row
        // exists.
        final Cursor cursor = database.query("muc",
                new String[] { "_id" }, "code" + " =  ? ",
                new String[] { groupKennung }, null, null, null);
        try
        {
            final ContentValues cv = new ContentValues();
            cv.put("isDeleted", 0);

            if (cursor.moveToFirst())
                database.updateRows("muc", cv,
                        "code" + " =  ? ", new String[]
                        {
                                groupKennung
                        });
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Writes its event unconditionally, unlike the other event writers, which depend on a changed
     * row.
     */
    public void logEvent(int userId, int mucId)
    {
        // 15: connection to user failed
        insertMucEvent(15, userId, mucId);
    }

    public int addBroadcast(String code, String titel, String description, String pic)
    {
        // Passes admin -1 so that saveMuc never writes amAdmin for a broadcast.
        final int mucId = saveMuc(true, code, titel, description, -1);

        // A null pic skips setPicture, so an updated broadcast keeps its stored picture. Otherwise
        // setPicture runs with user 0, also logs event 12, and a failed lookup is only logged.
        if (pic != null)
        {
            try
            {
                setPicture(0, getMuc(mucId), pic);
            }
            catch (UnknownMucException e)
            {
                AppLog.d("addMuc", "UnknownMucException", e);
            }
        }

        return mucId;
    }

    public int addGroup(String code, String titel, String description, int amAdmin)
    {
        return saveMuc(false, code, titel, description, amAdmin);
    }

    public int addGroupWithPic(String code, String titel, String description, int amAdmin, String pic)
    {
        // pic is written even when null, replacing any stored picture, and the lookup uses
        // getGroup because saveMuc stored the row with isBroadcast 0.
        final int mucId = addGroup(code, titel, description, amAdmin);

        try
        {
            setPicture(0, getGroup(mucId), pic);
        }
        catch (UnknownMucException e)
        {
            AppLog.d("addMuc", "UnknownMucException", e);
        }

        return mucId;
    }

    public void addAdmin(int mucId, IUser user)
    {
        setMembership(mucId, user, true);
    }

    public void addMember(int mucId, IUser user)
    {
        setMembership(mucId, user, false);
    }

    public void addMemberByName(int mucId, String userkennung)
    {
        // Turns userkennung into an id, then loads the IUser with getUserById, because
        // setMembership reads the id through the user object.
        final int userId = database.getUserTable().getOrCreateUserId(userkennung, ChatUser.EUserAccessibility.NORMAL);
        addMember(mucId, database.getUserTable().getUserById(userId));
    }

    /**
     * Order matters: deleteBigMessageSpace runs for the packet first, even when the next check
     * ends the call with ID_ALREADY_EXISTS_ON_THIS_DAY. insertDateMessage runs before the message
     * row is inserted. If insertRow returns -1, the result is ID_ALREADY_EXISTS and no
     * self-destruct entries are saved.
     */
    public InsertResult insertMessage(int mucId, String message, int userId, long packetId, long packetPartLast,
                                      long datetime, boolean incoming, int contentType, int status, SelfDestruct[] destructListx)
    {
    	// delete old message, if existing
    	database.deleteBigMessageSpace(packetId);
    	
        final boolean updated = database.hasMessageOnDate(
                "chat_progress",
                packetId,
                incoming,
                datetime);

        if (updated)
            return InsertResult.ID_ALREADY_EXISTS_ON_THIS_DAY;

        database.insertDateMessage(true, mucId, datetime);

        // insert message
        final ContentValues cv = new ContentValues();
        
        cv.put("message", message);
        cv.put(("mucid"), mucId);
        cv.put("typex", contentType);
        cv.put("packetid", packetId);

        // Both range columns are set only when packetId and packetPartLast are both non-zero; for
        // example, 500 and 503 store first 500 and last 503, while 500 and 0 store 0 and 0.
        if (packetId != 0 && packetPartLast != 0)
        {
            cv.put("packetid_first", packetId);
            cv.put("packetid_last", packetPartLast);
        }
        else
        {
            cv.put("packetid_first", 0);
            cv.put("packetid_last", 0);
        }

        cv.put("userid", userId);
        cv.put("incoming", incoming ? 1 : 0);

        // A status of 0 means the default: 2 for incoming rows, and no status value for outgoing
        // ones; any other status is stored as given.
        if (status == 0)
        {
            if (incoming)
                cv.put("status", 2);
        }
        else
            cv.put("status", status);

        cv.put("date", database.getDateTimeFormat().format(datetime));
        final long rowId = database.insertRow("chat_progress", null, cv);
        
        if (rowId == -1)
            return InsertResult.ID_ALREADY_EXISTS;

        // destructListx must not be null because its length is read; an empty array skips
        // saveChatSelfDestructs.
        if (destructListx.length > 0)
            database.saveChatSelfDestructs(rowId, destructListx, incoming);

        return InsertResult.INSERTED;
    }
    
    public InsertResult insertMessageSimple(int mucId, String message, int userId, long packetId, long datetime, boolean incoming, int contentType, SelfDestruct[] destructListx)
    {
        // Single-part form: packetPartLast 0 stores both range columns as 0, and status 0 lets
        // insertMessage choose the default status.
        return insertMessage(mucId, message, userId, packetId, 0, datetime, incoming, contentType, 0, destructListx);
    }

    public void setPicture(int userId, IMultiChat chat, String imageId)
    {
        ContentValues cv = new ContentValues();
        cv.put("pic", imageId);
        // imageId is stored as given, null included; event 12 is logged under userId only when a
        // row changed, and addBroadcast and addGroupWithPic pass user 0.
        final boolean success = database.updateRows("muc", cv, "_id = " + chat.getId(), null) > 0;

        // 12: picture changed
        if (success)
            insertMucEvent(12, userId, chat.getId());
    }
}
