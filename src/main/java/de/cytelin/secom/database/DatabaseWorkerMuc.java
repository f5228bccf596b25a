/*
 * Stores multi-user chats, which are groups and broadcasts, in the "muc" table, their members in
 * "muc_user_list", and their messages in "chat_progress", with all access going through the
 * injected IDatabaseWorker. Adding a chat is an upsert keyed on its code. Member and property
 * changes only write an info message into chat_progress when a row was really inserted, updated or
 * deleted. Lookups build ChatGroup or ChatBroadcast objects from a muc row according to its
 * isBroadcast flag, and they throw UnknownMucException when no row matches. Display queries mark
 * incoming messages as displayed and return the newest rows, oldest first.
 */
package de.cytelin.secom.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.basics.Log;
import de.cytelin.secom.messaging.impl.EMessagetype;
import de.cytelin.secom.messaging.impl.UnknownMucException;
import de.cytelin.secom.wrapper.cp2psl.Chat;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatBroadcast;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatGroup;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

@SuppressLint("SimpleDateFormat")
public class DatabaseWorkerMuc extends DatabaseBase {
	/**
	 * Executes every query, insert, update and delete of this class, and also supplies the user
	 * table and the date formatter.
	 */
	IDatabaseWorker databaseExecuter;

	public DatabaseWorkerMuc(IDatabaseWorker d) {
		super();
		databaseExecuter = d;
	}

	public int getMucId(String code) throws UnknownMucException {
		Cursor c = null;
		try {
			c = databaseExecuter.query(
					"muc",
					new String[] { "_id", "code" },
					"code =  ? ",
					new String[] { code }, null, null, null);
			// No row for this code is reported as UnknownMucException; the finally block still
			// closes the cursor.
			if (c.moveToFirst()) {
				return c.getInt(c.getColumnIndexOrThrow("_id"));
			} else {
				throw new UnknownMucException();
			}
		}finally{
			if(c !=null)c.close();
		}
	}

	public int addBroadcast(String code, String titel, String description, String profilPic) {
		// Passing -1 for amAdmin keeps that column out of the written values. A given picture is
		// stored afterwards, which logs info message 12 with sender 0.
		int id = addMuc(true, code, titel, description, -1);
		if(profilPic != null){
			try {
				addProfilPicture(0, this.getMuc(id), profilPic);
			} catch (UnknownMucException e) {
				Log.e("addMuc","UnknownMucException",e);
			}
		}
		return id;
	}

	public int addGroup(String code, String titel, String description, int amAdmin) {
		return addMuc(false, code, titel, description, amAdmin);
	}

	/**
	 * Updates the row with this code if one exists, otherwise inserts one. Empty or null title and
	 * description, and amAdmin values other than 0 or 1, are left out, so an update keeps the
	 * stored values for them. isBroadcast is written only when true, so updating with false leaves
	 * the stored flag unchanged.
	 */
	private int addMuc(boolean isBroadcast, String code, String titel, String description, int amAdmin) {
		Cursor c = null;
		int id = -1;
		try {
			c = databaseExecuter.query("muc", new String[] { "_id", "code" },
					"code =  ? ", new String[] { code }, null, null, null);
			ContentValues cv = new ContentValues();
			if (titel != null && !titel.isEmpty())
				cv.put("titel", titel);
			if (description != null && !description.isEmpty())
				cv.put("description", description);
			if (amAdmin == 0 || amAdmin == 1)
				cv.put("amAdmin", amAdmin);
			if (isBroadcast)
				cv.put("isBroadcast", isBroadcast ? 1 : 0);
			if (c.moveToFirst()) {
				databaseExecuter.update("muc", cv, "code =  ? ", new String[] { code });
				id = c.getInt(c.getColumnIndexOrThrow("_id"));
			} else {
				// The code is added only on insert, because an update already matches rows by
				// code.
				cv.put("code", code);
				id = (int) databaseExecuter.insert("muc", null, cv);
			}
		} finally {
			if(c !=null)c.close();
		}
		return id;
	}

	public int addGroup(String code, String titel, String description, int amAdmin, String profilPic) {
		int id = addGroup(code, titel, description, amAdmin);
		try {
			// Unlike addBroadcast, this stores the picture value even when it is null, which also
			// writes info message 12.
			addProfilPicture(0, this.getGroup(id), profilPic);
		} catch (UnknownMucException e) {
			Log.e("addMuc","UnknownMucException",e);
		}
		return id;
	}

	public boolean mucMessageIdExistsToday(long idtext, long idtext2,boolean incoming) {
		return databaseExecuter.messageIdExistsOnSameDay("chat_progress", idtext, incoming, idtext2);
	}

    /**
     * The big message space is cleared for this packet id first. A packet already stored on the
     * same day makes the method return false before anything is written, and otherwise a date
     * entry is recorded for the chat before the message row is inserted.
     */
    public boolean addMucMessage(int mucId,String text, int sendBy, long idtext, long idtext2, long messageTimeStamp, boolean incoming, int type,int status) {

        databaseExecuter.deleteBigMessageSpace(idtext);

        if (databaseExecuter.messageIdExistsOnSameDay("chat_progress", idtext, incoming, messageTimeStamp))
            return false;
        databaseExecuter.addDate(true, mucId, messageTimeStamp);

        ContentValues cv = new ContentValues();
        cv.put("message", text);
        cv.put("mucid", mucId);
        cv.put("typex", type);
        cv.put("packetid",idtext);
        if ((idtext != 0) && (idtext2 != 0)) { // wenn beide gesetzt (= ungleich
            // 0) sind
            cv.put("packetid_first", idtext);
            cv.put("packetid_last", idtext2);
        } else { // ansonsten uebergebe 0en
            cv.put("packetid_first", 0);
            cv.put("packetid_last", 0);
        }

        cv.put("userid", sendBy);
        cv.put("incoming", incoming ? 1 : 0);
        // A status of 0 stores 2 for incoming messages and no status at all for outgoing ones; any
        // other status is stored as given.
        if (status == 0) {
        	if (incoming) {
        		cv.put("status", 2); // incoming
        	}
        } else {
        	cv.put("status", status);
        }

        cv.put("date", databaseExecuter.getFormater().format(messageTimeStamp).toString());
        databaseExecuter.insert("chat_progress", null, cv);
        return true;
    }


	/**
	 * Passes 0 for idtext2 and for status, so packetid_first and packetid_last become 0 and the
	 * default status rule applies.
	 */
	public boolean addMucMessage(int mucId,String text, int sendBy, long idtext, long messageTimeStamp, boolean incoming, int type) {
		return addMucMessage(mucId,text, sendBy, idtext, 0, messageTimeStamp, incoming, type,0);
	}

	private void addMucMember(int mucId, IUser user, boolean amAdmin) {
			Cursor c = null;
			try {
				boolean insertInfoMessage = false;
				c = databaseExecuter.query(
						"muc_user_list",
						null,
						"mucid =  ?  AND userid =  ? ",
						new String[] { String.valueOf(mucId), String.valueOf(user.getId()) });


				// A missing membership row is inserted; an existing one is only touched when the
				// user is being made admin.
				if (!c.moveToFirst()) {
						ContentValues cv = new ContentValues();
						cv.put("mucid", mucId);
						cv.put("userid", user.getId());
						if (amAdmin) {
							cv.put("isAdmin", 1);
						}

						if(databaseExecuter.insert("muc_user_list",null, cv)!=-1){
							insertInfoMessage =true;
						}


				} else if(amAdmin){
						//we have to update isAdmin column if now be member is new admin
						ContentValues cv = new ContentValues();
						cv.put("isAdmin", 1);
						int changedLine = databaseExecuter.update("muc_user_list", cv,"mucid =  ?  AND userid =  ? ",	new String[] { String.valueOf(mucId), String.valueOf(user.getId()) });

						if(changedLine>0){
							insertInfoMessage =true;
						}
				}

				// Info message 16 records a new admin and 10 a new member. Re-adding an existing
				// member as a plain member writes nothing.
				if(insertInfoMessage){
					if(amAdmin){
						makeMucInfoMessage(16,user.getId(), mucId);
					}else{
						makeMucInfoMessage(10,user.getId(), mucId);
					}
				}

			} finally {
				if(c !=null)c.close();
			}
		}

	public void addMucMember(int mucId, IUser user) {
		addMucMember(mucId, user, false);
	}

	public void addMucMember(int mucId, String androidEncodedNumber) {
		// The user id comes from addUser for this number, so the user row is resolved before the
		// membership is added.
		int i = databaseExecuter.getUserDb().addUser(androidEncodedNumber,ChatUser.EUserAccessibility.NORMAL);
		IUser user = databaseExecuter.getUserDb().getUser(i);
		addMucMember(mucId, user);
	}

	public void addMucAdmin(int mucId, IUser user) {
		addMucMember(mucId, user, true);
	}

	public void setMeMucAdmin(int mucId) {
		setMeMucAdmin(mucId, true);
	}

	/**
	 * Sets the chat row's own amAdmin flag, and any changed row logs info message 16 with user id
	 * 0, even when b is false.
	 */
	public void setMeMucAdmin(int mucId, boolean b) {
		ContentValues cv = new ContentValues();
		cv.put("amAdmin", b ? 1 : 0);
		int changedLine = databaseExecuter.update("muc", cv,"_id =  ? ",	new String[] { String.valueOf(mucId) });

		if(changedLine>0){
			makeMucInfoMessage(16,0, mucId);
		}
	}

	public Cursor getMucMember(int mucId) {
		// The correlated subquery keeps only users that have a membership row for this chat.
		String query = "SELECT * FROM user WHERE _id = (SELECT userid FROM muc_user_list WHERE user._id = muc_user_list.userid AND muc_user_list.mucid = '"
				+ mucId + "' ORDER BY muc_user_list._id)";
		return databaseExecuter.rawQuery(query, null);
	}

	public int getMucMemberCount(int mucId) {
		int i = 0;
		Cursor c = null;
		try{
			c  = getMucMember(mucId);
			// Counts by stepping through the member cursor row by row.
			while (c.moveToNext()) {
				i++;
			}
		}finally{
			if(c!=null)c.close();
		}

		return i;
	}

	public void removeMucMember(int mucId, String androidEncodedNumber) {
		// Resolves the user id through addUser for this number, and writes info message 11 only
		// when a membership row was actually deleted.
		int userId = databaseExecuter.getUserDb().addUser(androidEncodedNumber,ChatUser.EUserAccessibility.NORMAL);
		int deletedRows = databaseExecuter.delete("muc_user_list", "mucid = '" + mucId + "' AND userid = '" + userId + "'", null);
		if(deletedRows>0){
			makeMucInfoMessage(11,userId, mucId);

		}
	}

	public boolean removeAllMucMember(int mucId) {
		// Returns true when at least one membership row was removed; no info message is written.
		int i = databaseExecuter.delete("muc_user_list", "mucid = '" + mucId+ "'", null);
		return i > 0;
	}

	/**
	 * The type code is stored in the message column, and typex 2 marks the row as a chat change. A
	 * date entry for the chat is added first, just as for normal messages.
	 */
	private void makeMucInfoMessage(int type, int userId, int mucId) {
		databaseExecuter.addDate(true, mucId, System.currentTimeMillis());
		ContentValues cv = new ContentValues();
		cv.put("message", type);
		cv.put("typex", 2); // muc change
		cv.put("mucid", mucId);
		cv.put("incoming", 2); //incoming, -> switch between Progressview

		cv.put("userid", userId);
		cv.put("date",databaseExecuter.getFormater().format(System.currentTimeMillis()).toString());
		databaseExecuter.insert("chat_progress", null, cv);
	}

    /**
     * Messages and memberships are deleted before the chat row itself.
     */
    public void removeMuc(int mucId) {
		deleteMucProgress(mucId);
		databaseExecuter.delete("muc_user_list", "mucid =  ? ",	new String[] { String.valueOf(mucId) });
		databaseExecuter.delete("muc", "_id =  ? ",	new String[] { String.valueOf(mucId) });
	}

	public void deleteMucProgress(int mucId) {
		databaseExecuter.delete("chat_progress","mucid =  ? ",	new String[] { String.valueOf(mucId) });
	}

        public ChatGroup getGroup(int mucId) throws UnknownMucException {
            // An empty code is passed because only the id is known, so a thrown exception carries
            // an empty code.
            return (ChatGroup)getMuc(false,"","_id =  ?  AND isBroadcast =  ? ",
                            new String[] { Integer.toString(mucId),
                                            Integer.toString(0) });
        }

        public ChatGroup getGroup(String mucCode) throws UnknownMucException {
            return (ChatGroup)getMuc(false,mucCode,"code =  ?  AND isBroadcast =  ? ",
                            new String[] { mucCode,
                                            Integer.toString(0) });
        }

        public ChatBroadcast getBroadcast(int mucId) throws UnknownMucException {
            return (ChatBroadcast)getMuc(true,"","_id =  ?  AND isBroadcast =  ? ",
                    new String[] { Integer.toString(mucId),
                                    Integer.toString(1) });
        }

        /**
         * The where clause already filters on isBroadcast, and getMucFromCursor checks the built
         * type once more.
         */
        private IMultiChat getMuc(boolean broacast,String code, String where, String[] args) throws UnknownMucException {
		return getMucFromCursor(databaseExecuter.query("muc",null,where, args, null,null,null),  code, broacast);
	}

        /**
         * Returns either a group or a broadcast, whichever the row holds.
         */
        public IMultiChat getMuc(int mucId) throws UnknownMucException {
		return getMucFromCursor(databaseExecuter.query("muc",null,"_id =  ? ",	new String[] { Integer.toString(mucId) },null,null,null),  "");
	}

    private IMultiChat getMucFromCursor(Cursor c, String code, boolean broacast) throws UnknownMucException {
	    	IMultiChat r = getMucFromCursor(c, code);
	    	// A row of the other kind is rejected with UnknownMucException carrying the given
	    	// code.
	    	if((broacast && r instanceof  ChatBroadcast)||(!broacast&& r instanceof  ChatGroup)){
		        return r;
	        }else{
	        	throw new UnknownMucException(code);
			}
	}

	/**
	 * Get Muc from c
	 * @param c
	 * @param code optional
     * @throws UnknownMucException
     */
	private IMultiChat getMucFromCursor(Cursor c, String code) throws UnknownMucException {
		// Any failure, including no row, a missing column or an isBroadcast value other than 0 or
		// 1, becomes UnknownMucException, and the cursor is closed in every case.
		try {
			if (c.moveToNext()) {
				if(c.getInt(c.getColumnIndexOrThrow("isBroadcast"))==0) {
					ChatGroup b = new ChatGroup(c.getInt(c.getColumnIndexOrThrow("_id")),
							c.getString(c.getColumnIndexOrThrow("code")),
							c.getString(c.getColumnIndexOrThrow("titel")),
							c.getString(c.getColumnIndexOrThrow("description")),
							c.getString(c.getColumnIndexOrThrow("pic")),
							!(c.getInt(c.getColumnIndexOrThrow("amAdmin")) != 1));
					return b;
				}else if(c.getInt(c.getColumnIndexOrThrow("isBroadcast"))==1) {
					ChatBroadcast b = new ChatBroadcast(c.getInt(c.getColumnIndexOrThrow("_id")),
							c.getString(c.getColumnIndexOrThrow("code")),
							c.getString(c.getColumnIndexOrThrow("titel")),
							c.getString(c.getColumnIndexOrThrow("description")),
							c.getString(c.getColumnIndexOrThrow("pic")));
					return b;
				}
			}
			throw new NullPointerException();
		} catch (Exception e) {
			throw new UnknownMucException(code);
		} finally {
			if (c != null)
				c.close();
		}
	}

        public int sendChatProgressAsDisplayedAndGetOldestNewMessage(IMultiChat muc) {
		Cursor cc = null;
		try {
			int lowestMsgId = 0;
			// Selects this chat's incoming messages with status 2 or lower, ordered by _id, so the
			// first row is the oldest one.
			cc = databaseExecuter.query("chat_progress", new String[] { "userid","mucid", "packetid" ,"_id"}, "mucid =  ?  AND status <= 2 AND incoming = 1",
					new String[] { String.valueOf(muc.getId()) }, null,
					null, "_id ASC ");

			// For chat id 0 no receipts are sent and 0 is returned.
			if (muc.getId() != 0) {
				if(cc.moveToNext()) {
					lowestMsgId =cc.getInt(cc.getColumnIndexOrThrow("_id"));
					do {
						// Sends a displayed receipt for each message's packet id to its sender.
						// Status is not changed here; displayMucProgress does that.
						Chat.SendChatDisplayed(Long.valueOf(cc.getString(cc.getColumnIndexOrThrow("packetid"))),MainActivityClass.getDb(SeComApplication.context).getUserDb().getUser(cc.getInt(cc.getColumnIndexOrThrow("userid"))));
					} while (cc.moveToNext());
				}
			}
			return lowestMsgId;
		}finally{
			if(cc !=null)cc.close();
		}


	}

	public Cursor displayMucProgress(int mucId, int bord, String filter) {

		// Update Displayed
		ContentValues cv = new ContentValues();
		// Incoming messages with status 2 are set to 3 before the rows are read.
		cv.put("status", 3);
		databaseExecuter.update("chat_progress", cv, "mucid =  ?  AND incoming = 1 AND status = 2",	new String[] { String.valueOf(mucId) });

		String query = "";

		// The filter matches only text messages, as a case-insensitive substring.
		if (filter != null && !filter.isEmpty()) {
			// quotes are doubled so the filter stays inside the SQL string literal
			query += " AND (message LIKE '%" + filter.replace("'", "''")
					+ "%' COLLATE NOCASE AND typex == "
					+ EMessagetype.CHAT_MESSAGE_TEXT.getContentType() + ")";
		}
		// The inner query takes the newest bord rows by date, and the outer order re-sorts them
		// oldest first; with bord 50, the latest 50 messages come back in ascending date order.
		Cursor output = databaseExecuter
				.query("(SELECT * FROM chat_progress WHERE mucid = " + mucId
						+ query + " ORDER BY date DESC LIMIT " + bord
						+ ")", chatProgressCols, null, null, null,
						null, "date ASC ");
		return output;
	}

	public Cursor displayMucMedia(int mucid, int bord) {
		Cursor output = null;
		// Returns the newest bord non-text messages, excluding typex -32, with dates converted to
		// local time and ordered oldest first.
		output = databaseExecuter.query("(SELECT * FROM chat_progress WHERE mucid = '" + mucid+ "' AND typex != "
						+ EMessagetype.CHAT_MESSAGE_TEXT.getContentType()
						+ " AND typex != -32 ORDER BY date DESC LIMIT " + bord + ")",
					new String[] { "_id", "userid", "message","datetime(date, 'localtime') AS date","incoming","mucid","typex" }, null, null, null,
					null, "date ASC ");
		return output;
	}

	public Cursor displayMucPictures(int mucid) {
		Cursor output = null;
		// Returns every picture message of the chat with no limit, oldest first.
		output = databaseExecuter
				.query("(SELECT * FROM chat_progress WHERE mucid = '"+ mucid
						+ "' AND typex = "
						+ EMessagetype.CHAT_MESSAGE_PIC.getContentType()
						+ " ORDER BY date DESC)", new String[] { "_id","userid", "message", "datetime(date, 'localtime') AS date","incoming","mucid","typex" },
						null, null, null, null, "date ASC ");
		return output;
	}

	public void addProfilPicture(int sendFrom,IMultiChat muc, String string) {
		ContentValues cv = new ContentValues();
		cv.put("pic", string);
		// Info message 12 is written only when the chat row was updated.
		int changedLine = databaseExecuter.update("muc",  cv, "_id = " + muc.getId(), null);

		if(changedLine>0){
			makeMucInfoMessage(12,sendFrom, muc.getId());
		}
	}

	public void changeTitle(int sendFrom,IMultiChat muc,
		String string) {

		ContentValues cv = new ContentValues();
		cv.put("titel", string);
		// Info message 13 is written only when the chat row was updated.
		int changedLine = databaseExecuter.update("muc", cv, "_id = " + muc.getId(), null);

		if(changedLine>0){
			makeMucInfoMessage(13,sendFrom, muc.getId());
		}
	}

	public void changeDescription(int sendFrom,IMultiChat muc, String string) {
		ContentValues cv = new ContentValues();
		cv.put("description", string);
		// Info message 14 is written only when the chat row was updated.
		int changedLine = databaseExecuter.update("muc", cv, "_id = " + muc.getId(), null);
		if(changedLine>0){
			makeMucInfoMessage(14,sendFrom, muc.getId());
		}
	}

	public void showKick(int sendFrom, int mucId) {
		// Writes info message 15 unconditionally; no membership row is changed here.
		makeMucInfoMessage(15,sendFrom, mucId);
	}

}
