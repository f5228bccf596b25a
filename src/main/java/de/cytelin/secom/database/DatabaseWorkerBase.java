package de.cytelin.secom.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.syvolio.R;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.basics.Log;
import de.cytelin.secom.smiley.ESmiley;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

/**
 * Class which could be used to get some information of the database and is able
 * to modify it.
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DatabaseWorkerBase extends DatabaseBase {

	// alias of the chat_status subquery
	private String DB_CHAT_STATUS_EXT = "chat_statusMini";
	// querypartials
	private String AS_ID = " AS _id , ";
	private String COLUMN_NULL = " NULL ";

	// Semaphors
	private Semaphore smileyUsageSema = new Semaphore(1);

	IDatabaseWorker databaseExecuter = null;

	/**
	 * Constructor
	 * 
	 * @param databaseWorker
	 *            class with database interface
	 */
	public DatabaseWorkerBase(IDatabaseWorker databaseWorker) {
		databaseExecuter = databaseWorker;
	}

	/**
	 * Returns a cursor to iterate all chats. Have the following columns:
	 * {@code _id}, {@code number}, {@code name}, {@code messageId},
	 * {@code message}, {@code typex}, {@code userid}, {@code date},
	 * {@code chattype}, {@code composing}, {@code picpath}, {@code status},
	 * {@code incoming}, {@code unreadNR}, {@code isBroadcast}
	 * 
	 * @param OrderBy
	 *            the order which the cursor should have (0 by date, 1 by name)
	 * @param filter
	 *            a string to filter a chat by name (null means no filter)
	 * @return cursor
	 */
	public Cursor displayChats(int OrderBy, String filter) {
		String OrderByString = "";
		// Any OrderBy other than 0 or 1 adds no ORDER BY, so the row order is not defined.
		if (OrderBy == 0) {
			OrderByString = " ORDER BY date DESC  , "
					+ LOWER("name") + " ASC ";
		} else if (OrderBy == 1) {
			OrderByString = " ORDER BY " + LOWER("name") + " ASC ";
		}
		// The same LIKE clause is applied to user.name and to muc.titel.
		if (filter != null && !filter.isEmpty()) {
			// quotes are doubled so the filter stays inside the string literal
			filter = " LIKE '%" + filter.replace("'", "''") + "%' COLLATE NOCASE ";
		} else {
			filter = "";
		}

		// Both halves of the UNION ALL must keep the same column count and order, because columns
		// are matched by position. The LEFT OUTER JOINs keep chats without any message, and their
		// message columns are then NULL. In the user half, user 0 is listed only when the
		// whitelabel check is false and the preference is true.
		return databaseExecuter.rawQuery("SELECT * FROM"
				+ "(SELECT DISTINCT user._id AS _id, "
				+ "user.number AS number, "
				+ "user.name AS name, "
				+ "chat_progress._id AS messageId, "
				+ "chat_progress.message AS message, "
				+ "chat_progress.typex AS typex, "
				+ "'0' AS userid, "
				+ "datetime(chat_progress.date, 'localtime') AS date, "
				+ "'1' AS chattype, "
				+ "user.composing AS composing, "
				+ "user.pic AS picpath, "
				+ "chat_progress.status AS status, "
				+ "chat_progress.incoming AS incoming, "
				+ "unreadList.unreadNR AS unreadNR, "
				+ "'1' AS isBroadcast "
				+ "FROM user "
				+ "LEFT OUTER JOIN (SELECT userid, MAX(_id) AS MaxMessageId FROM chat_progress WHERE "
				+ "incoming != 2 AND mucid = 0 GROUP BY userid) lastmessage "
				+ "ON user._id = lastmessage.userid "
				+ "LEFT OUTER JOIN chat_progress ON lastmessage.MaxMessageId = chat_progress._id "
				+ "LEFT JOIN (SELECT userid, COUNT(userid) AS unreadNR FROM chat_progress WHERE "
				+ "status <= 2 AND incoming = 1 AND mucid = 0 GROUP BY userid) unreadList "
				+ "ON user._id = unreadList.userid "
				+ "WHERE user.accessibility == "
				+ ChatUser.EUserAccessibility.NORMAL.getAccessibility()
				+ (filter.isEmpty() ? filter : " AND user.name "
						+ filter)
				+ (!SeComResources.isWhitelabelNalbach(SeComApplication.context) && SeComPrefs.getBoolean(null, databaseExecuter.getContext().getString(R.string.pref_info_channel_key), databaseExecuter.getContext().getResources().getBoolean(R.bool.pref_info_channel_default)) ? " " : " AND user._id != 0 ")
				+ "UNION ALL "
				+ "SELECT DISTINCT muc._id AS _id, "
				+ "'' AS number, "
				+ "muc.titel AS name, "
				+ "chat_progress._id AS messageId, "
				+ "chat_progress.message AS message, "
				+ "chat_progress.typex AS typex, "
				+ "chat_progress.userid AS userid, "
				+ "datetime(chat_progress.date, 'localtime') AS date, "
				+ "'2' AS chattype, "
				+ "'0' AS composing, "
				+ "muc.pic AS picpath, "
				+ "chat_progress.status AS status, "
				+ "chat_progress.incoming AS incoming, "
				+ "unreadList.unreadNR AS unreadNR, "
				+ "muc.isBroadcast AS isBroadcast "
				+ "FROM muc "
				+ "LEFT OUTER JOIN "
				+ "(SELECT mucid, MAX(_id) AS MaxMessageId "
				+ "FROM chat_progress "
				+ "GROUP BY mucid) lastmessage "
				+ "ON muc._id = lastmessage.mucid "
				+ "LEFT OUTER JOIN "
				+ "chat_progress "
				+ "ON lastmessage.MaxMessageId = chat_progress._id "
				+ "LEFT JOIN "
				+ "(SELECT mucid, COUNT(mucid) AS unreadNR FROM "
				+ "chat_progress WHERE status = 2 AND incoming = 1 GROUP BY mucid) unreadList "
				+ "ON muc._id = unreadList.mucid "
				+ "WHERE muc._id != 0 "
				+ (filter.isEmpty() ? filter : " AND muc.titel " + filter)
				+ ") " + OrderByString, null);
	}

	/**
	 * Returns a cursor to iterate all contact (except the contact with id =
	 * 0).
	 * 
	 * @param filter
	 *            a string to filter a contact by name (null means no filter)
	 * 
	 * @return cursor
	 */
	public Cursor displayContacts(String filter) {
		// User 0 is never listed, whatever the filter.
		String where = "_id != 0 AND accessibility = "
				+ ChatUser.EUserAccessibility.NORMAL.getAccessibility();

		if (filter != null && filter != "" && !filter.isEmpty()) {
			// quotes are doubled so the filter stays inside the string literal
			where += " AND name LIKE '%" + filter.replace("'", "''")
					+ "%' COLLATE NOCASE";
		}

		return displayContactsWhere(where);
	}

	/**
	 * Returns a cursor to iterate all contact (except the contact with id =
	 * 0).<br>
	 * 
	 * @return cursor
	 */
	public Cursor displayContacts() {
		return displayContacts(null);
	}

	/**
	 * Returns a cursor to iterate all contacts (except the contact with id =
	 * 0) with a certain accessibility.
	 * 
	 * @param accessibility
	 *            the accessibility of the contacts
	 * 
	 * @return cursor
	 */
	public Cursor displayContactsVis(ChatUser.EUserAccessibility accessibility) {
		String where = "_id != 0 AND accessibility = " + accessibility.getAccessibility();
		return displayContactsWhere(where);
	}

	/**
	 * Returns a cursor to iterate all contacts which match a certain clause,
	 * ordered by name.
	 * 
	 * @param where
	 *            String which is used for filtering contacts
	 * 
	 * @return cursor to iterate the contacts
	 */
	private Cursor displayContactsWhere(String where) {
		return databaseExecuter.query("user", null, where, null, null, null,
				LOWER("name") + " ASC ");
	}

	/**
	 * Removes the messages with type {@code -16} and the given packet id from
	 * the database.
	 * 
	 * @param messageId
	 *            the packet id of the messages
	 */
	public void deleteBigMessageSpace(long messageId) {
		try {
			// Only rows with typex -16 are removed. Other rows with the same packet id are kept.
			databaseExecuter.delete("chat_progress", "packetid =  ?  AND typex = -16",
					new String[] { String.valueOf(messageId) });
		} catch (Exception ex) {
			Log.e("DatabaseWorker", "deleteBigMessageSpace", ex);
		}
	}

	/**
	 * Sets the status of an outgoing message found by its packet id.<br>
	 * The status reported by the given user is stored in {@code chat_status}
	 * first. If a user is given, the message only gets the status when all
	 * members of the chat (one for a chat between two users) have reported it;
	 * without a user the status is set at once.<br>
	 * The status is only written if the old status is {@code 0}, {@code 4} or
	 * lower than the new one.
	 * 
	 * @param context
	 *            context for the db (not used)
	 * @param fromUser
	 *            user who reported the status, or null
	 * @param packetID
	 *            packetID which is searched for
	 * @param status
	 *            status which the message should have
	 * @param messageTimestamp
	 *            the timestamp stored with the status
	 */
	public void confirmMessage(Context context, IUser fromUser, String packetID,
			int status, long messageTimestamp) {
		Cursor temp;
		try {
			boolean change = false;
			String where = null;
			long muc_member;
			// count the status entries of this user with this status for the
			// outgoing message with the packetID
			String check_sql = " SELECT " + COUNT(DB_CHAT_STATUS_EXT + ".status")
					+ " AS counter , chat_progress._id AS _id , chat_progress.mucid AS mucid"
					+ " FROM chat_progress"
					+ " LEFT JOIN  (  SELECT  *  FROM chat_status"
					+ " WHERE user_id =  ? "
					+ " AND status =  ?  ) " + DB_CHAT_STATUS_EXT
					+ " ON chat_progress._id = " + DB_CHAT_STATUS_EXT + ".chat_id"
					+ " WHERE chat_progress.incoming = 0"
					+ " AND  ( chat_progress.packetid =  ? "
					+ " OR  ( chat_progress.packetid_first <=  ? "
					+ " AND chat_progress.packetid_last >=  ?  )  ) ";
			// The parameters are bound in this order: reporter id (0 without a user), status, then
			// the packet id three times. The packet id matches either packetid exactly or a
			// packetid_first..packetid_last range.
			temp = databaseExecuter.rawQuery(check_sql,
					new String[] { String.valueOf(fromUser == null ? 0 : fromUser.getId()),
							String.valueOf(status), packetID, packetID, packetID });
			String chat_id = null;
			int muc_id;
			// COUNT without GROUP BY always returns exactly one row, even when no outgoing message
			// matches the packet id. In that case _id is NULL, so this null check, not moveToNext,
			// decides whether a message was found.
			if (temp.moveToNext() && temp.getString(temp.getColumnIndexOrThrow("_id")) != null) {
				long counter = temp.getLong(temp.getColumnIndexOrThrow("counter"));
				chat_id = temp.getString(temp.getColumnIndexOrThrow("_id"));
				muc_id = temp.getInt(temp.getColumnIndexOrThrow("mucid"));
				temp.close();

				// if counter is 0, the status is not available and a new value
				// can be inserted, otherwise the status for this message is
				// already written
				if (counter == 0 && chat_id != null) {
					// This insert happens only once per message, user and status, so repeated
					// confirmations add no duplicate chat_status rows.
					ContentValues cv = new ContentValues();
					cv.put("chat_id", chat_id);
					cv.put("user_id", fromUser == null ? 0 : fromUser.getId());
					cv.put("status", status);
					cv.put("date",
							databaseExecuter.getFormater().format(messageTimestamp).toString());
					databaseExecuter.insert("chat_status", null, cv);
				}

				// if fromUser was given, the message only gets this status if
				// it was reported by all receivers
				int user_with_status, all_user;
				if (fromUser != null) {
					// count the users with this status and all users (except
					// id 0) with any status for this message
					String update_sql = " SELECT status , "
							+ COUNT("user_id") + " , "
							+ " (  SELECT " + COUNT("DISTINCT user_id")
							+ " FROM chat_status"
							+ " WHERE chat_id =  ? "
							+ " AND user_id != 0 ) "
							+ " FROM chat_status"
							+ " WHERE chat_id =  ? "
							+ " AND status =  ? ";

					// The first column is skipped. Column 1 is the count of rows with this status,
					// and column 2 is the count of distinct reporters.
					Cursor tempCursor = databaseExecuter.rawQuery(update_sql,
									new String[] { chat_id, chat_id, String.valueOf(status) });
					user_with_status = 0;
					all_user = 0;
					if (tempCursor.moveToNext()) {
						user_with_status = tempCursor.getInt(1);
						all_user = tempCursor.getInt(2);
					}
					tempCursor.close();
					muc_member = 1;
					// If the muc cannot be loaded, muc_member stays 1, so the status only changes
					// when exactly one user has reported.
					if (muc_id != 0) {
						try {
							IMultiChat muc = MainActivityClass.getDb(
									SeComApplication.context).getMucDb().getMuc(muc_id);
							if (muc != null)
								muc_member = muc.getMemberCount();
						} catch (Exception ex) {
							Log.e("DBWorkerBase", "confirmMessage getMucDb", ex);
						}
					}
					// all_user counts distinct reporters other than id 0 with any status, and
					// muc_member is 1 for a chat between two users. For example, in a muc with 3
					// members where A and B reported 3 and C only reported 2, the values are 2, 3
					// and 3, so nothing changes. Once C reports 3, all three values are 3 and the
					// message gets the status.
					if (user_with_status == all_user
							&& all_user == muc_member)
						change = true;
				} else {
					change = true;
				}
				where = "_id = '" + chat_id + "'";
			} else {
				temp.close();
			}

			if (change) {
				temp = databaseExecuter.rawQuery(
						" SELECT status FROM chat_progress WHERE "
								+ where, null);
				// If the row is not found, pStat stays 0 and the update is allowed.
				int pStat = 0;
				if (temp.moveToNext())
					pStat = temp.getInt(temp.getColumnIndex("status"));
				temp.close();
				// if the old status was 0, 4 or lower than the new one, do
				// the update
				if (pStat == 0 || pStat == 4 || pStat < status) {
					// A late, lower status cannot overwrite a higher one. For example, an old
					// status of 3 and a new one of 2 leaves 3, unless the old value is 0 or 4.
					ContentValues cv = new ContentValues();
					cv.put("status", status);
					databaseExecuter.update("chat_progress", cv, where, null);
				}
			}
		} catch (Exception ex) {
			Log.e("DatabaseWorkerBase", "confirmMessage", ex);
		}
	}

	/**
	 * Sets the status of an outgoing message found by its packetID without a
	 * reporting user, see
	 * {@link #confirmMessage(Context, IUser, String, int, long)}.
	 * 
	 * @param context
	 *            context for the db (not used)
	 * @param packetId
	 *            packetID which is searched for
	 * @param status
	 *            status which the message should have
	 * @param messageTimestamp
	 *            the timestamp stored with the status
	 */
	public void confirmMessage(Context context, String packetId, int status, long messageTimestamp) {
		confirmMessage(context, null, packetId, status, messageTimestamp);
	}

	/**
	 * Returns a {@link Cursor} with the status/confirmation of a message. <br>
	 * Have the following columns {@code _id}, {@code ChatProgressDetailActivityS},
	 * {@code ChatProgressDetailActivityT1}, {@code ChatProgressDetailActivityT2}
	 * 
	 * @param context
	 *            context for the db (currently not in use)
	 * @param isMuc
	 *            whether the cursor is for a mucmessage or not
	 * @param chatId
	 *            is not used currently here
	 * @param dbMessageId
	 *            the (internal) messageId (from the database)
	 * @return cursor
	 */
	public Cursor displayMessageStatus(Context context, boolean isMuc, long chatId, long dbMessageId) {
		int counter = 0;
		// Each SELECT gets its own _id from counter, 1 to 10. A header row (S = 1, T1 = status) is
		// followed by its detail rows (S = 2), which all share the next _id. Sorting by _id
		// therefore keeps the groups in the order 3, 2, 4, 1, 0. Inside a group, T2 DESC puts the
		// newest date first. UNION ALL takes the column names from this first SELECT only.
		return databaseExecuter.rawQuery(" SELECT "
				+ (++counter) + AS_ID
				+ "1 AS ChatProgressDetailActivityS , 3 AS ChatProgressDetailActivityT1 , "
				+ COLUMN_NULL + " AS ChatProgressDetailActivityT2 "
				+ " UNION ALL "
				+ " SELECT "
				+ (++counter) + AS_ID
				+ getMessageStatusSelectQuery(isMuc, 3)
				+ " UNION ALL "
				+ " SELECT "
				+ (++counter) + AS_ID
				+ "1 , 2 , "
				+ COLUMN_NULL
				+ " UNION ALL "
				+ " SELECT "
				+ (++counter) + AS_ID
				+ getMessageStatusSelectQuery(isMuc, 2)
				+ " UNION ALL "
				+ " SELECT "
				+ (++counter) + AS_ID
				+ "1 , 4 , "
				+ COLUMN_NULL
				+ " UNION ALL "
				+ " SELECT "
				+ (++counter) + AS_ID
				+ getMessageStatusSelectQuery(isMuc, 4)
				+ " UNION ALL "
				+ " SELECT "
				+ (++counter) + AS_ID
				+ "1 , 1 , " + COLUMN_NULL
				+ " UNION ALL "
				+ " SELECT "
				+ (++counter) + AS_ID
				+ "2 , "
				+ COLUMN_NULL + " , "
				+ DATE_LOCALTIME("date")
				+ " FROM chat_status"
				+ " WHERE chat_id =  ? "
				+ " AND status = 1"
				+ " UNION ALL "
				+ " SELECT "
				+ (++counter) + AS_ID
				+ "1 , 0 , "
				+ COLUMN_NULL
				+ " UNION ALL "
				+ " SELECT "
				+ (++counter) + AS_ID
				+ "2 , "
				+ COLUMN_NULL + " , "
				+ DATE_LOCALTIME("date")
				+ " FROM chat_progress"
				+ " WHERE _id =  ? "
				+

				" ORDER BY  _id  ASC  , ChatProgressDetailActivityT2 DESC ",
				new String[] { String.valueOf(dbMessageId), String.valueOf(dbMessageId),
							   String.valueOf(dbMessageId), String.valueOf(dbMessageId),
							   String.valueOf(dbMessageId) });
	}

	/**
	 * Returns a substring for displayMessageStatus(...) which depends on
	 * messagestatus and whether the cursor are from muc messages or not.
	 * 
	 * @param isMuc
	 *            call for muc messages or not
	 *            
	 * @param messageStatus
	 *            the status which is selected
	 * @return substring to fullfill the query
	 */
	private String getMessageStatusSelectQuery(boolean isMuc, int messageStatus) {
		// For a muc, the join with user gives one row per reporter with that reporter's name.
		// Because it is a LEFT JOIN, a reporter missing from user still appears, with a NULL name.
		// For a single chat, the name column is NULL.
		return isMuc ? "2 , user.name , "
				+ DATE_LOCALTIME("chat_status.date")
				+ " FROM chat_status"
				+ " LEFT JOIN user"
				+ " ON chat_status.user_id = user._id"
				+ " WHERE chat_status.chat_id =  ? "
				+ " AND chat_status.status = " + messageStatus
				: "2 , " + COLUMN_NULL + " , "
						+ DATE_LOCALTIME("date") + " FROM chat_status"
						+ " WHERE chat_id =  ? "
						+ " AND status = " + messageStatus;
	}

	/**
	 * Counts how often the smiley with the unique parse code is used
	 * 
	 * @param parseCode
	 *            unique parse code of a smiley
	 */
	public void countSmileyUse(String parseCode) {
		try {
			databaseExecuter.execSQL("UPDATE smiley_usage"
					+ " SET "
					+ "counter = counter + 1"
					+
					" WHERE parseCode = ?", new String[] { parseCode });
		} catch (Exception ex) {
			Log.e("DatabaseWorker", "countSmileyUse", ex);
		}
	}

	/**
	 * Returns a list with all smiley parsecodes with the number of usage The
	 * list has the following columns: {@code _id}, {@code position},
	 * {@code parseCode}, {@code counter}
	 * 
	 * @param smileys
	 *            list of available parsecodes in the app
	 * @return list with parsecodes ordered by the usage ratio, or null if the
	 *         method is already running or a database error occurs
	 */
	public Cursor getSmileyUsage(ESmiley[] smileys) {
		Cursor temp = null;
		try {
			// Semaphor to prevent a parallel execution
			if (smileyUsageSema.tryAcquire() == false) {
				return null;
			}
			try {
				int count = 0;
				try {
					temp = databaseExecuter.query("smiley_usage",
							new String[] { COUNT("1") }, null, null, null, null, null);
					// If this query fails, for example because the table does not exist, count
					// stays 0. The table is then created, and every smiley is written below.
					temp.moveToFirst();
					count = temp.getInt(0);
				} catch (Exception ex) {
					// smiley_usage table does not exist
					databaseExecuter
							.execSQL("CREATE TABLE IF NOT EXISTS smiley_usage (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER NOT NULL, parseCode TEXT NOT NULL, counter INTEGER NOT NULL)");
					Log.e("DatabaseWorker", "getSmileyUsage", ex);
				} finally {
					if (temp != null) {
						temp.close();
						temp = null;
					}
				}

				// When the stored count equals smileys.length, the rows are kept without checking
				// their parse codes.
				if (count == 0 || count != smileys.length) {
					boolean writeAllNew = true;
					// Rewriting everything resets all counters to 0.
					if (count > smileys.length) { // more smileys stored than
													// available
						writeAllNew = true;
					} else if (count != 0 && count < smileys.length) { // check
																		// whether
																		// the
																		// stored
																		// smileys
																		// are
																		// still
																		// at
																		// their
																		// position
						Log.e("getSmileyUsage", "count " + count + " - "
								+ smileys.length);
						try {
							// With fewer rows stored, the counters are kept only if every stored
							// parse code still sits at its position. In that case only the missing
							// positions are appended; for example, 40 stored rows and 45 smileys
							// insert positions 40 to 44. A stored position outside the array
							// throws, and that forces a rewrite.
							writeAllNew = false;
							temp = databaseExecuter.query("smiley_usage", new String[] {
									"position", "parseCode" }, null, null, null, null,
									null);
							// The loop stops at the first mismatch.
							while (temp.moveToNext() && !writeAllNew) {
								String sCode = temp.getString(temp.getColumnIndexOrThrow("parseCode"));
								if (!sCode.equals(smileys[temp.getInt(temp.getColumnIndexOrThrow("position"))].getParseCode()))
									writeAllNew = true;
							}
						} catch (Exception ex) {
							writeAllNew = true;
						} finally {
							if (temp != null)
								temp.close();
							temp = null;
						}
					}
					int i = 0;
					if (writeAllNew == true) {
						databaseExecuter.delete("smiley_usage", null, null);
						Log.e("getSmileyUsage", "writeAllNew");
					} else {
						i = count;
					}
					ContentValues cv = new ContentValues();
					try {
						// The inserts run in one transaction. If one insert fails, endTransaction
						// runs without setTransactionSuccessful, and all inserts are rolled back.
						databaseExecuter.beginTransaction();
						for (; i < smileys.length; i++) {
							cv.clear();
							cv.put("position", i);
							cv.put("parseCode", smileys[i].getParseCode());
							cv.put("counter", 0);
							databaseExecuter.insert("smiley_usage", null, cv);
						}
						databaseExecuter.setTransactionSuccessful();
					} finally {
						if (databaseExecuter.inTransaction()) {
							databaseExecuter.endTransaction();
						}
					}
				}
				// return sorted list
				temp = databaseExecuter.query("smiley_usage", null, null, null, null,
						null, "counter DESC  , position DESC ");
			} finally {
				// The release is in finally, so an exception cannot leave the semaphore taken and
				// block every later call.
				smileyUsageSema.release();
			}
		} catch (Exception ex) {
			// no list is returned on database errors
		}
		// This is null when another call holds the semaphore or a database error occurred.
		return temp;
	}

	/**
	 * Returns true if there is at least one smiley which was used at least one
	 * time. Otherwise false is returned.
	 * 
	 * @return true if at least one smiley was already used
	 */
	public boolean smileysUsed() {
		Cursor temp = null;
		boolean ret = false;
		try {
			temp = databaseExecuter.query("smiley_usage",
					new String[] { MAX("counter") }, null, null, null, null, null);
			temp.moveToFirst();
			ret = temp.getInt(0) != 0;
		} catch (Exception ex) {
			// return false if there is a db error
			ret = false;
		} finally {
			if (temp != null)
				temp.close();
		}
		return ret;
	}

	/**
	 * Returns the max used user_id in the database.
	 * 
	 * @return max used user_id (at the moment)
	 */
	public int getMaxUserId() {
		Cursor temp = null;
		int ret = 0;
		try {
			temp = databaseExecuter.query("user",
					new String[] { MAX("_id") }, null, null, null, null, null);
			if (temp != null && temp.moveToFirst()) {
				ret = temp.getInt(0);
			}
		} finally {
			if (temp != null)
				temp.close();
		}
		return ret;
	}

	/**
	 * Returns the max used muc_id in the database.
	 * 
	 * @return max used muc_id (at the moment)
	 */
	public int getMaxMucId() {
		Cursor temp = null;
		int ret = 0;
		try {
			temp = databaseExecuter.query("muc", new String[] { MAX("_id") },
					null, null, null, null, null);
			if (temp != null && temp.moveToFirst()) {
				ret = temp.getInt(0);
			}
		} finally {
			if (temp != null)
				temp.close();
		}
		return ret;
	}

	/**
	 * See {@link #messageIdExistsOnSameDay(String, long, boolean, long)}.
	 * 
	 * @param table
	 *            not used, {@code chat_progress} is always searched
	 * @param messageId
	 *            packet id of the message
	 * @param messageTimestamp
	 *            timestamp of the message
	 * @param incoming
	 *            whether it is an incoming message or not
	 * @return true, if such a message exists
	 */
	public boolean messageIdExistsOnSameDay(String table, long messageId, long messageTimestamp, boolean incoming) {
		// This overload only swaps the order of the last two parameters.
		return messageIdExistsOnSameDay(table, messageId, incoming, messageTimestamp);
	}

	/**
	 * Checks whether a message with the given packet id and direction exists
	 * in {@code chat_progress} whose date lies between the day before and the
	 * day after the given timestamp.
	 * 
	 * @param table
	 *            not used, {@code chat_progress} is always searched
	 * @param messageId
	 *            packet id of the message
	 * @param incoming
	 *            whether it is an incoming message or not
	 * @param messageTimestamp
	 *            timestamp of the message
	 * @return true, if such a message exists
	 */
	public boolean messageIdExistsOnSameDay(String table, long messageId, boolean incoming, long messageTimestamp) {
		boolean ret = false;
		Cursor temp = null;
		SimpleDateFormat formater2 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// SUBSTR takes the yyyy-MM-dd prefix of the stored date and compares it as text. This
			// only works because formater2 uses the same pattern.
			String where = "packetid =  ? "
					+ " AND incoming"
					+ " =  ? " // db
								// true=1,
								// false=0
					+ " AND "
					+ BETWEEN(SUBSTR("date", 1, 10), " ? ", " ? ");
			// The bounds are the calendar days before and after the timestamp, inclusive, so three
			// days match. 86400000 ms = 24 * 60 * 60 * 1000, which is one day. Limit "1" is used
			// because only existence matters.
			temp = databaseExecuter.query(true, "chat_progress", null, where,
					new String[] {
							String.valueOf(messageId),
							// incoming
							String.valueOf(incoming ? 1 : 0),
							formater2.format(
								messageTimestamp - 86400000L) // minus one day
								.toString(),
							formater2.format(
								86400000L + messageTimestamp) // plus one day
								.toString() }, null, null, null, "1");
			if (temp.moveToFirst()) {
				ret = true;
			}
		} finally {
			if (temp != null)
				temp.close();
		}
		return ret;
	}

	/**
	 * Reads the {@code packetid} from a message where the {@code _id} is
	 * {@code dbId}.
	 * 
	 * @param dbId
	 *            the {@code _id} of the message in the table
	 *            {@code chat_progress}
	 * @param isMuc
	 *            not used
	 * @return packetId of the found message or 0 if nothing was found
	 */
	public long getMessageIdFromDbId(int dbId, boolean isMuc) {
		long ret = 0;
		Cursor temp = null;
		try {
			String where = "_id = " + dbId;
			temp = databaseExecuter.query(false, "chat_progress", new String[] { "packetid" },
					where, null, null, null, null, null);
			if (temp.moveToFirst())
				ret = temp.getLong(0);
		} finally {
			if (temp != null)
				temp.close();
		}
		return ret;
	}

	/**
	 * Adds a date entry for the day of the timestamp to the chat with a
	 * {@code userId} or {@code mucId}, if the chat has no entry for this date
	 * yet.
	 * 
	 * @param isMuc
	 *            whether it is a muc or not
	 * @param chatId
	 *            a userId or a MucId
	 * @param timestamp
	 *            timestamp whose day is used for the date entry
	 */
	public void addDate(boolean isMuc, int chatId, long timestamp) {
		Cursor temp = null;
		try {
			SimpleDateFormat formater2 = new SimpleDateFormat("dd.MM.yyyy");
			String onlyDate = formater2.format(timestamp).toString();

			// A date entry is recognized by its dd.MM.yyyy text together with incoming = 2 and
			// typex = 0. For a single chat, mucid = 0 keeps the same user's muc entries from
			// counting.
			String where = "message =  ? "
					+ " AND " + (isMuc ? "mucid" : "userid") + " = "
					+ " ? " + " AND incoming = 2"
					+ " AND typex = 0" + (isMuc ? "" : " AND mucid = 0");

			try {
				temp = databaseExecuter
						.query(true, "chat_progress", null, where,
								new String[] { onlyDate, String.valueOf(chatId) }, null, null, null,
								"1");
			} catch (Exception ex) {
				// If the lookup fails, no entry is written.
				ex.printStackTrace();
				return;
			}

			if (!temp.moveToFirst()) {
				// insert a new date entry
				ContentValues values = new ContentValues();
				values.put("message", onlyDate);
				// message type
				values.put("typex", 0);
				if (isMuc) {
					values.put("mucid", chatId);
					values.put("userid", 0);
				} else {
					values.put("mucid", 0);
					values.put("userid", chatId);
				}
				values.put("incoming", 2);
				// date entries have no packet id
				values.put("packetid", 0);
				// Date
				try {
					// start of the day
					formater2.setTimeZone(TimeZone.getDefault());
					// Formatting to dd.MM.yyyy and parsing it back drops the time of day. Both
					// steps use the zone set just above.
					values.put(
							"date",
							databaseExecuter.getFormater().format(formater2.parse(formater2
									.format(timestamp)))
									.toString());
				} catch (ParseException e) {
					values.put("date",
							databaseExecuter.getFormater().format(timestamp - 1000)
									.toString()); // 1 sec before
				}

				databaseExecuter.insert("chat_progress", null, values);
			}
		} finally {
			if (temp != null) {
				temp.close();
			}
		}
	}

	/**
	 * Delete the message with the given id from a chat.
	 * 
	 * @param isMuc
	 *            whether it is a muc or not
	 * @param userId
	 *            user or muc id of chat progress
	 * @param id
	 *            message id of chat progress
	 */
	public void deleteMessage(boolean isMuc, int userId, int id) {
		try {
			// The packet id has to be read before the chat_progress row is deleted, because it
			// comes from that row.
			long messageId = getMessageIdFromDbId(id, isMuc);
			// delete in waiting queue if message is in
			if (messageId != 0) {
				databaseExecuter.getQueueDb().removeMessageFromSend(messageId);
			}
			// Status rows are keyed by the chat_progress _id, so they are removed together with
			// the message.
			databaseExecuter.delete("chat_status", "chat_id =  ? ",
					new String[] { String.valueOf(id) });
			// The row is deleted only if it belongs to the given user or muc. This also stops a
			// muc message from being deleted through a user id.
			databaseExecuter.delete("chat_progress", "_id =  ? " + " AND "
					+ (isMuc ? "mucid" : "userid") + " = " + " ? ",
					new String[] {
									String.valueOf(id),
									String.valueOf(userId) });
		} catch (Exception ex) {
			MainActivityClass.startExceptionReporter(databaseExecuter.getContext(),
					"DatabaseWorker - deleteMessage", ex);
		}
	}

	/**
	 * Set a server ip in the servers table. If the ip exists, the timestamp is
	 * only updated.
	 * 
	 * @param context
	 *            not used
	 * @param ip
	 *            ip which will used.
	 */
	public void setServer(Context context, String ip) {
		Cursor cursor = null;
		try {
			cursor = databaseExecuter.query("server", null, "ip =  ? ",
					new String[] { ip }, null, null, null);
			ContentValues avs = new ContentValues();
			avs.put("last_use", System.currentTimeMillis());
			// An existing ip only gets a new last_use in milliseconds, so one ip never gets a
			// second row.
			if (cursor.moveToNext()) {
				databaseExecuter.update("server", avs, "ip =  ? ",
						new String[] { ip });
			} else {
				avs.put("ip", ip);
				databaseExecuter.insert("server", null, avs);
			}
		} catch (Exception ex) {
			Log.e("DatabaseWorker", "setServer", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Return a server ip. The ip was selected by the position {@code trys}
	 * (modulo the number of servers) from the list ordered by the timestamp of
	 * last usage.
	 * 
	 * @param context
	 *            not used
	 * @param trys
	 *            position of the result list (timestamps orderd by last usage)
	 * @return the ip or null on errors
	 */
	public String getServer(Context context, int trys) {
		Cursor cursor = null;
		String ret = null;
		try {
			cursor = databaseExecuter.query("server", null, null,
					null, null, null, "last_use DESC ");
			// A new cursor stands before the first row, so moving by n + 1 lands on row n. For
			// example, with 3 servers and trys = 4, 4 % 3 = 1 and move(2) selects the second most
			// recently used ip. With no servers the modulo throws ArithmeticException, which is
			// caught here, and null is returned.
			cursor.move(trys % cursor.getCount() + 1);
			ret = cursor.getString(cursor.getColumnIndex("ip"));
		} catch (Exception ex) {
			Log.e("DatabaseWorker", "getServer", ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}

	/**
	 * Returns a list which contains all stored server
	 * 
	 * @param context
	 *            not used
	 * @return list with all server. Null is returned on some SQL exceptions!
	 */
	public String[] getAllServer(Context context) {
		Cursor cursor = null;
		String[] ret = null;
		try {
			cursor = databaseExecuter.query("server", null, null,
					null, null, null, "_id ASC ");
			// The array is sized from the row count before reading. The rows come in insertion
			// order by _id, not by last use.
			ret = new String[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				ret[i++] = cursor.getString(cursor.getColumnIndex("ip"));
			}
		} catch (Exception ex) {
			Log.e("DatabaseWorker", "getServer", ex);
			ret = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}

}
