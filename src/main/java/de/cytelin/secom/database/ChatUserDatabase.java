/*
 * Wraps a ChatDatabase to read and write the user and chat_progress tables. Lookups find a user by
 * id, number, Android contact id or message packet id, and each one builds a ChatUser from the
 * first cursor row through cursorToChatUser. Update helpers write per-user columns such as
 * activity, composing, online, certificate, accessibility and vCard data with ContentValues.
 * Insert helpers add chat, system, size and certificate-notice rows; these first call
 * insertDateMessage, and most of them set INVISIBLE or DELETED users back to NORMAL. Only
 * saveCertificate takes the semaphore, so only concurrent certificate saves run one after another.
 */
package de.cytelin.secom.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import de.syvolio.R;
import de.syvolio.database.ChatDatabase;
import de.cytelin.secom.basic.function.PhonenumberFunction;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.basics.PhoneNumbers;
import de.cytelin.secom.basics.SelfDestruct;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.messaging.impl.EMessagetype;
import de.cytelin.secom.wrapper.cp2psl.Chat;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;
import de.cytelin.secom.wrapper.crypto.SyvolioCertificate;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Semaphore;

@SuppressLint("SimpleDateFormat")
public class ChatUserDatabase extends DatabaseSchema {
	/**
	 * Diese Klasse dient der Vereinfachung von DB-Zugriffen besonders bei Contacts.
	 */
	
	private final Semaphore dbLock = new Semaphore(1);
	
	/**
	 * Every query, update and insert in this class goes through this database object.
	 */
	private final ChatDatabase database;
	
	
	public ChatUserDatabase(ChatDatabase database) {
		this.database = database;
	}
	/**
	 *
	 * @param id UserId
	 * @param row Spalte: lastactivity, composing oder online
	 */
	private long getUserLong(int id, String row){
		// Stays 0 when no row matches, the cursor is null or the column cannot be read; only the
		// first row is looked at.
		long lL = 0;
		Cursor cc = database.query("user",
				new String[] { "_id", row }, "_id = " + id, null, null, null,
				null);
		try {
			if (cc != null) {
				while (cc.moveToNext()) {
					try {
						//von null auf 0...
						lL = cc.getLong(cc.getColumnIndexOrThrow(row));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		} finally {
			if (cc != null) {
				cc.close();
			}
		}
		return lL;
	}
	/**
	 * Overwrites the column named by row for the user's _id without checking the stored value, so
	 * callers that need monotonic values must compare first.
	 */
	private void setUserLong(IUser user,long value, String row){
		ContentValues newValues = new ContentValues();
		newValues.put(row, value);
		database.updateRows("user",newValues,"_id = "+user.getId(),null);

	}
	/**
	 * The parenthesised subquery is passed as the table name: it selects private (mucid NULL)
	 * picture messages of the user. The outer query then orders them oldest first, with no row
	 * limit.
	 */
	public Cursor getPictureMessages(int id){
		String MUC = "mucid";
		return database.query(
				" (  SELECT  *  FROM chat_progress WHERE " + MUC + " IS NULL "
						+ " AND userid = " + id + " AND typex = "
						+ EMessagetype.CHAT_MESSAGE_PIC.getContentType()
						+ " ORDER BY date DESC " + " ) ", PROJECTION_MESSAGE,
				null, null, null, null, "date ASC ");
	}

	/**
	 * Returns the newest private messages of the user in chronological order, optionally narrowed
	 * to text messages that contain queryText.
	 */
	public Cursor searchMessages(ChatUser mChat,int maxlines,String queryText) {
		String MUC = "mucid";
		Cursor cccunread = database.query("chat_progress",new String[]{"userid","packetid"},"userid =  ?  AND "+MUC+" IS NULL "
				+ " AND status <= 2 AND incoming = 1",new String[]{String.valueOf(mChat.getId())},null,null,null);
		try {
			// Raises the limit so every unread incoming message fits plus 15 more rows; with 40
			// unread and maxlines 20 the limit becomes 55, and with 2 unread and maxlines 100 it
			// stays 100.
			maxlines = Math.max(cccunread.getCount() + 15, maxlines);
		} finally {
			cccunread.close();
		}

		String likeLookup;
		if (queryText != null && !queryText.isEmpty())
			// Hochkommas für das SQL-Literal verdoppeln
			likeLookup = " AND  ( message LIKE '%" + queryText.replace("'", "''")
					+ "%' COLLATE NOCASE " + " AND typex = "
					+ EMessagetype.CHAT_MESSAGE_TEXT.getContentType() + " ) ";
		else
			likeLookup = "";

		// The inner query takes the newest maxlines rows by date DESC, and the outer ORDER BY
		// turns them back to date ASC for display.
		return database.query(
				" (  SELECT  *  FROM chat_progress WHERE " + MUC + " IS NULL "
						+ " AND userid = " + mChat.getId() + likeLookup
						+ " ORDER BY date DESC " + " LIMIT " + maxlines
						+ " ) ", PROJECTION_MESSAGE, null, null, null, null,
				"date ASC ");
	}

	/**
	 *
	 * @return Liefert die IDs der Contacts mit NORMAL-Accessibility in einem Array
	 */
	public long[] getNormalUserIds(){
		String selection = "accessibility = "+ChatUser.EUserAccessibility.NORMAL.getAccessibility();

		try
		{
			// No rows and any exception both give an empty array; otherwise the array is sized
			// from getCount and filled in cursor order.
			Cursor c = database.query("user",new String[]{"_id"},selection,null,null,null,null);
			try
			{
				if (!c.moveToFirst())
				{
					return new long[0];
				}
				long[] result = new long[c.getCount()];
				int i=0;
				do
				{
					result[i]=c.getLong(c.getColumnIndexOrThrow("_id"));
					i++;

				}while (c.moveToNext());
				return result;
			}
			finally
			{
				c.close();
			}
		}
		catch (Exception e)
		{
			return new long[0];
		}
	}
	/**
	 * Returns null when no user has this _id or the query throws.
	 */
	public ChatUser getUserById(int id){
		ChatUser user = null;
		try{
			Cursor cCuser = database.query("user", null, "_id =  ? ", new String[]{String.valueOf(id)}, null, null, null);
			user = cursorToChatUser(cCuser);

		} catch (Exception e){
			e.printStackTrace();

		}
		return user;
	}
	public HashSet<Integer> getAndroidIds(){
		HashSet<Integer> ids =  new HashSet<>();
		// Collects each distinct androidId value in the user table into a set.
		Cursor cc = database.queryDistinct(true, "user", new String[] { "androidId" },
				null, null, null, null, null, null);
		try {
			while (cc.moveToNext())

				ids.add(cc.getInt(cc.getColumnIndexOrThrow("androidId")));
		} finally {
			cc.close();
		}

		return ids;
	}
	public ChatUser getUserByMessageId(long messageId){

		ChatUser mUser = null;
		try{
			// Several messages can share a packetid; sorting newest first makes cursorToChatUser,
			// which reads only the first row, pick the user of the most recent one.
			Cursor cCuser = database.queryRaw(" SELECT  *  FROM user A  INNER JOIN chat_progress B  ON  A ._id =  B .userid WHERE  B .packetid =  ?  ORDER BY  B .date DESC "
					, new String[]{String.valueOf(messageId)});
			mUser = cursorToChatUser(cCuser);

		} catch (Exception e) {
			AppLog.error("","getUserByMessageID",e);
		}
		return mUser;
	}
	/**
	 * Builds a ChatUser from the first row only and closes the cursor in every case, so callers
	 * must not reuse it. Returns null for an empty cursor or when any column is missing; the
	 * stored accessibility int is mapped through getUserAccessibility.
	 */
	private ChatUser cursorToChatUser(Cursor cC){
		ChatUser resultUser = null;
		try{
		while (cC.moveToNext()){
			resultUser = new ChatUser(cC.getInt(cC.getColumnIndexOrThrow("_id")),
					cC.getString(cC.getColumnIndexOrThrow("number")), cC.getString(cC.getColumnIndexOrThrow("name")),
					cC.getString(cC.getColumnIndexOrThrow("certificate")), cC.getLong(cC.getColumnIndexOrThrow("certificateTimestamp"))
					, cC.getString(cC.getColumnIndexOrThrow("pic")),
					cC.getString(cC.getColumnIndexOrThrow("status")),
					cC.getLong(cC.getColumnIndexOrThrow("profil")),
					ChatUser.EUserAccessibility.getUserAccessibility(cC.getInt(cC.getColumnIndexOrThrow("accessibility"))));
			break;
		}

		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if (cC!=null)
				cC.close();
		}
		return resultUser;
	}
	private boolean updateUserAccessibility(int id,ChatUser.EUserAccessibility accessibility){
		boolean blocked = false;
		try{
			ContentValues cV = new ContentValues();
			cV.put("accessibility",accessibility.getAccessibility());
			// The result is true when at least one row was updated; an unknown id or an exception
			// gives false.
			blocked = database.updateRows("user",cV,"_id =  ? ",new String[]{String.valueOf(id)})>0;
		}catch (Exception e){
			AppLog.error("DatabaseWorkerUser","updateUserVisibility",e);
		}
		return blocked;
	}
	/**
	 * Returns null when the user does not exist or the read fails.
	 */
	public String getCertificate(int id){
		String certificate = null;
		try{
			Cursor c = database.query("user", new String[]{"_id","certificate"},"_id =  ? ",new String[]{String.valueOf(id)},null,null,null);
			try{
				while (c.moveToNext()){
					certificate = c.getString(c.getColumnIndexOrThrow("certificate"));
					break;
				}
			}finally {
				if (c != null)
					c.close();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return certificate;
	}
	public long getComposing(int id){
	// Reads the absolute deadline stored by setComposing, or 0 when none is stored.
	return getUserLong(id,"composing");
	}
	public ChatUser getUserByAndroidId(int androidId) {


		ChatUser mUser = null;

		try {
			// Several rows may match; only the first row is turned into a ChatUser.
			Cursor cufname = database.query("user",null,"androidId =  ? ",new String[]{String.valueOf(androidId)},null,null,null);
			mUser = cursorToChatUser(cufname);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return mUser;
	}

	public ChatUser getUserByNumber(String number) {
		ChatUser mUser = null;

		try {
			Cursor cufname = database.query("user",null,"number =  ? ",new String[]{number},null,null,null);
			mUser = cursorToChatUser(cufname);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return mUser;
	}
	public long getLastActivity(int userId){
		return getUserLong(userId,"lastactivity");
	}
	public long getOnline(int userId){

		return getUserLong(userId,"online");
	}
	public boolean isCertificateUnavailable(String number) {
		// Defaults to true, so an unknown number or a failed read counts as unavailable; for an
		// existing row, only the value 1 means unavailable.
		boolean certificateUnavailable = true;
		try {
			Cursor cc = database.query("user",
					null, "number =  ? ", new String[]{number});
			try {
				while (cc.moveToNext()) {
					certificateUnavailable = cc.getInt(cc.getColumnIndexOrThrow("certificateUnavailable")) == 1;
					break;
				}

			} finally {
				if (cc != null)
					cc.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return certificateUnavailable;
	}
	public void setMessagesRead(ChatUser mUser) {
		ContentValues cv = new ContentValues();
		cv.put("status", 3);
		// Only private (mucid NULL) incoming rows with status below 3 are moved to 3, so group
		// messages and rows already at 3 or higher keep their status.
		database.updateRows("chat_progress", cv,
				"userid = " + mUser.getId() + " AND mucid IS NULL " + " AND incoming = 1"
						+ " AND status < 3", null);
	}
	/**
	 * Replaces a user's certificate and posts notices in the private chat and in each group of
	 * that user, all while holding dbLock.
	 */
	public void saveCertificate(String rNumber, String encodedCertificateChain) {
		ChatUser user;
		try {
			dbLock.acquire();
		} catch (InterruptedException e) {
			AppLog.info("saveCert", e.getMessage());
			// The permit was never acquired here, so returning before the try block avoids
			// releasing it.
			return;
		}
		try {
			// An unknown number gives null and the next call throws; the outer catch logs it,
			// nothing is saved and the finally block still releases the lock.
			user = getUserByNumber(rNumber);
			//ist das Zertifikat das selbe wie das gespeicherte?
			if (user.hasCertificate()
					&& new SyvolioCertificate(encodedCertificateChain).equals(user.getCertificate(database.getContext()))) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("certificate", encodedCertificateChain);
			values.put("certificateTimestamp", System.currentTimeMillis());
			// The user object still holds the timestamp read before this update, so the 5-second
			// check that follows compares against the previous save. A previous save at now minus
			// 2000 ms stops the notice; one at now minus 8000 ms lets it through.
			database.updateRows("user", values, "_id =  ? ", new String[]{String
					.valueOf(user.getId())});

			//nur, wenn in den letzten 5 Sek nicht schon gespeicherte wurde, Systemnachricht in Chat einfügen
			if (user.getCertTimestamp() > System.currentTimeMillis() - 5000
					&& user.getCertTimestamp() < System.currentTimeMillis())
				return;

			// The subquery picks the row with the highest _id for this user; mucid is not
			// filtered, so the latest group row of the user can be picked too.
			Cursor c = database.queryRaw("SELECT * FROM chat_progress WHERE userid="
					+ user.getId()
					+ " AND _id = (SELECT MAX(_id) FROM chat_progress WHERE userid="
					+ user.getId() + ")", null);
			try {
				//letzte Nachricht ist bereits eine Systemnachricht
				if (c.moveToNext())
				{
					// typex 1 with incoming 2 are the values this method writes for its own notice
					// below, so a notice directly after another notice is not added.
					if (c.getInt(c.getColumnIndexOrThrow("typex")) == 1 &&
							c.getInt(c.getColumnIndexOrThrow("incoming")) == 2
							) {
						return;
					}
				}

			} finally {
				c.close();
			}

			database.insertDateMessage(false, user.getId(), System
					.currentTimeMillis());

			ContentValues message = new ContentValues();
			try {
				// A null name or a failure while formatting the number falls into the catch, which
				// uses the generic text without a name.
				if (user.getName().length() > 0) {
					message.put("message", SeComResources.getStringRes(R.string.chat_progress_new_certificate_from_user) + " " + user.getName());
				} else {
					message.put("message", SeComResources.getStringRes(R.string.chat_progress_new_certificate_from_user) + " " + PhonenumberFunction.getPhonenumberWithLeadingPlus(rNumber));
				}
			} catch (Exception e) {
				message.put("message", SeComResources.getStringRes(R.string.chat_progress_new_certificate));
			}

			message.put("typex", 1);
			message.put("status", 0);
			message.put("userid", user.getId());
			message.put("incoming", 2);
			message.put("packetid", 0);
			message.put("date", database.getDateTimeFormat().format(System.currentTimeMillis()));
			database.insertRow("chat_progress", null, message);

			//Systemnachricht in jeden MUC einfügen, in dem der User Mitglied ist

			Cursor cMuc = database.queryDistinct(true,"muc_user_list", new String[]{"mucid"},"userid =  ? ",new String[]{String.valueOf(user.getId())},null,null,null,null);
			try{
				while (cMuc.moveToNext()){
					message = new ContentValues();
					message.put("mucid", cMuc.getInt(0));
					message.put("message", SeComResources.getStringRes(R.string.chat_progress_new_certificate));
					message.put("typex", 1);
					message.put("userid", user.getId());
					message.put("incoming", 2);
					message.put("date", database.getDateTimeFormat().format(System.currentTimeMillis()));
					database.insertRow("chat_progress",null,message);
				}
			}finally{
				cMuc.close();
			}



		} catch (Exception e) {
			AppLog.info("saveCert", e.getMessage());
		} finally {
			dbLock.release();
		}

	}
	public void updateLastActivity(IUser user, long timestamp){
		// Compares with the timestamp held by the IUser object, not with the stored value, so only
		// newer timestamps are written.
		if(timestamp > user.lastActivityTimestamp())
			setUserLong(user,timestamp,"lastactivity");
	}
	/**
	 * Speichert Bild, Status und Revision aus der vCard des Users.
	 * @param overwrite Bild und Status unabhängig von der Revision überschreiben
	 * @param mUser User, dessen Daten gespeichert werden
	 * @param imagePath neuer Bildpfad
	 * @param statusMessage Möglicherweise eine neue Statusmeldung...
	 * @param revision Revision der vCard; 0 oder eine neuere Revision überschreibt Bild und Status
	 * @param lastActivity letzte Aktivität, wird nur übernommen, wenn sie neuer ist
	 * @return der neue Bildpfad oder, wenn dieser leer ist, der bisher gespeicherte
	 */
	public String queryVcardData(boolean overwrite,IUser mUser,String imagePath,String statusMessage, long revision,long lastActivity) {
		AppLog.info("saveVcardData",mUser.getName());
		String mImagePath = imagePath;
		// Reads the stored revision, last activity and picture before updating; these old values
		// drive both the update and the returned path.
		Cursor c = database.query("user", new String[]{"_id","profil","lastactivity","number","lastactivity","pic"},"_id = " + mUser.getId(), null, null, null, null);
		try {
			while (c.moveToNext()) {
				long revisionFromDb = 0;
				long lastActivityFromDb = 0;
				try {
					revisionFromDb = c.getLong(c.getColumnIndexOrThrow("profil"));
					lastActivityFromDb = c.getLong(c.getColumnIndexOrThrow("lastactivity"));
				}catch (Exception e){
					e.printStackTrace();
					revisionFromDb = 0;
					lastActivityFromDb = 0;
				}
				ContentValues newValues = new ContentValues();
				// The last activity only moves forward: stored 1000 and incoming 900 leaves the
				// column untouched.
				if (lastActivity > lastActivityFromDb) {
					newValues.put("lastactivity", lastActivity);
				}

				// With stored revision 5, an incoming 7 or 0 replaces picture and status, and an
				// incoming 3 keeps them unless overwrite is set.
				if (overwrite || revisionFromDb < revision || revision == 0) {
					newValues.put("pic", imagePath);
					newValues.put("status", statusMessage);
				}
				// The revision is written in every case, including when it is lower than the
				// stored one.
				newValues.put("profil", revision);

				database.updateRows("user", newValues, "_id = " + mUser.getId(), null);
				// The cursor still holds the values from before the update, so an empty imagePath
				// returns the previously stored picture path. When no user row exists, imagePath
				// is returned unchanged.
				if (imagePath == null || imagePath.isEmpty()) {
					try {
						mImagePath = c.getString(c.getColumnIndexOrThrow("pic"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return mImagePath;
	}

	/**
	 *
	 * @param mChat Versendet die Bestätigung für den "gelesen" Zustand für alle ungelesenen Nachrichten des Users
	 * @return Liefert die _id der ältesten ungelesenen Nachricht zurück, sonst 0
	 */
	public int sendDisplayedReceipts(ChatUser mChat) {

		String MUC = "mucid";
		Cursor c=null;
		int chatId = 0;

		try {

			// The rows are sorted by _id ascending, so the first row is the oldest unread incoming
			// private message.
			c = database.query("chat_progress",new String[]{"userid","packetid","_id"},"userid =  ?  AND "+MUC+" IS NULL "
					+ " AND status <= 2 AND incoming = 1",new String[]{String.valueOf(mChat.getId())},null,null,"_id ASC ");

			ArrayList<Long> packetIds;
			ArrayList<String> localIds;
			// User id 0 is the row created by ensureSelfUserId; no receipts are sent for it and
			// the result stays 0.
			if (mChat.getId() != 0) {

				if (c.moveToNext()) {
					packetIds = new ArrayList<>();
					localIds=new ArrayList<>();
					chatId = c.getInt(c.getColumnIndexOrThrow("_id"));
					do {
						// packetid is parsed from its string form; a value that is not numeric
						// throws, and only the cursor close in finally runs.
						packetIds.add(Long.valueOf(c.getString(c.getColumnIndexOrThrow("packetid"))));
						localIds.add(c.getString(c.getColumnIndexOrThrow("_id")));
					} while (c.moveToNext());
					if (packetIds.size() > 0) {
						// One receipt call covers all collected packet ids, and then the
						// self-destruct dates of the same local rows are updated; message status
						// is not changed here.
						Chat.SendChatDisplayedMulti(packetIds, mChat.getId());
						database.updateSelfDestructDates(localIds);
					}
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return chatId;
	}
	public void setComposing(IUser user, long timestamp) {
		// Stores an absolute deadline rather than the offset: at a current time of 1,000,000 ms
		// and a timestamp of 5000 the column gets 1,005,000.
		long long_ts = System.currentTimeMillis() + timestamp;
		setUserLong(user,long_ts,"composing");
	}
	public void setOnline(IUser user, long timestamp) {
		// Uses the same absolute-deadline scheme as setComposing.
		long long_ts = System.currentTimeMillis() + timestamp;
		setUserLong(user,long_ts,"online");
	}
	public boolean blockUser(int id){
		// blockUser, deleteUser and setUserNormal only change the accessibility column and return
		// true when a row was updated.
		return updateUserAccessibility(id,ChatUser.EUserAccessibility.BLOCKED);
	}
	public boolean deleteUser(int id) { return updateUserAccessibility(id,ChatUser.EUserAccessibility.DELETED);}
	public boolean setUserNormal(int id) {return updateUserAccessibility(id,ChatUser.EUserAccessibility.NORMAL);}

	public void setCertificateUnavailable(String number) {
		try {
			Cursor c = database.query("user", null, "number =  ? ", new String[]{number});

			try {
				// Acts only on a change from 0 to 1, so the refresh broadcast is sent once per
				// change and an unknown number does nothing.
				if (c.moveToNext() && c.getInt(c.getColumnIndexOrThrow("certificateUnavailable")) == 0) {
					int id = c.getInt(c.getColumnIndexOrThrow("_id"));
					ContentValues value = new ContentValues();
					value.put("certificateUnavailable", 1);
					database.updateRows("user", value, "_id = " + id, null);
					NotificationHelper.sendRefreshBroadcast();

				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void updateUserName(int id, int androidID,String name, String number) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// A name that ChatUser.unknownName rejects also clears the contact link by setting
		// androidId to 0; otherwise an androidID of 0 leaves the stored value as it is.
		if (ChatUser.unknownName(number, name)) {
			values.put("androidId", 0);
		} else if (androidID != 0 ) {
			values.put("androidId", androidID);
		}
		database.updateRows("user", values, "_id =  ? ", new String[]{String.valueOf(id)});

	}
	/**
	 * Setzt ein fehlendes Zertifikat wieder auf verfügbar und fordert ein neues Zertifikat an
	 * @param rNumber Nummer des Users
	 */
	public void clearCertificateUnavailable(String rNumber) {
		try {
			Cursor c = database.query("user", null, "number =  ? ", new String[]{rNumber});
			try {
				// Mirrors setCertificateUnavailable in reverse: only a change from 1 to 0 re-reads
				// the user, requests a new certificate and broadcasts a refresh.
				if (c.moveToNext() && c.getInt(c.getColumnIndexOrThrow("certificateUnavailable")) == 1) {
					int id = c.getInt(c.getColumnIndexOrThrow("_id"));
					ContentValues value = new ContentValues();
					value.put("certificateUnavailable", 0);
					database.updateRows("user", value, "_id = " + id, null);
					getUserById(id).requestNewCertificate();
					NotificationHelper.sendRefreshBroadcast();

				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	public InsertResult addChatMessage(IChat mChat, long packetId, long date,
									   String message, int typex, boolean incoming,
									   int status, SelfDestruct[] selfDestructs) {
		// The incoming flag is passed on as addMessage's virtualSeen argument, which becomes the
		// incoming column and the duplicate-check flag.
		return addMessage(mChat, packetId, date,
				message, typex, incoming, status, false, selfDestructs);

	}

	public boolean addSystemMessage(IChat mChat, int serverId, int status, long serverTime, long localTime, String message)
	{
		// Has no duplicate check. The incoming column receives serverId, packetid holds serverTime
		// as text, and typex is -32, which getNonTextMessages excludes.
		if (mChat.getAccessibility().equals(ChatUser.EUserAccessibility.INVISIBLE) || mChat.getAccessibility().equals(ChatUser.EUserAccessibility.DELETED))
		updateUserAccessibility(mChat.getId(), ChatUser.EUserAccessibility.NORMAL);
		database.insertDateMessage(false, mChat.getId(), localTime);
		ContentValues contentValues = new ContentValues();
		contentValues.put("message", message);
		contentValues.put("typex", -32);
		contentValues.put("status", status);
		contentValues.put("userid", mChat.getId());
		contentValues.put("incoming", serverId);
		contentValues.put("packetid", String.valueOf(serverTime));
		contentValues.put("date", database.getDateTimeFormat().format(new Timestamp(localTime)));

		return (database.insertRow("chat_progress", null, contentValues) != -1);
	}

	public boolean addMessageSize(IChat mChat, long chatId, long size, long serverTime) {
		try {
			// A row for chatId on the day of serverTime already exists, so nothing is inserted.
			if (database.hasMessageOnDate("chat_progress", chatId, true, serverTime))
				return false;
			if (mChat.getAccessibility().equals(ChatUser.EUserAccessibility.INVISIBLE) || mChat.getAccessibility().equals(ChatUser.EUserAccessibility.DELETED))
				updateUserAccessibility(mChat.getId(), ChatUser.EUserAccessibility.NORMAL);
			database.insertDateMessage(false, mChat.getId(), System.currentTimeMillis());
			ContentValues contentValues = new ContentValues();
			// The message text packs id and size, for example chatId 42 and size 1024 give
			// "42#1024"; the row date comes from serverTime while the date marker uses the current
			// time.
			contentValues.put("message", String.valueOf(chatId) + '#' + size);
			contentValues
					.put("typex", -16);
			contentValues.put("status", 10);
			contentValues.put("userid", mChat.getId());
			contentValues.put("incoming", 1);
			contentValues.put("packetid", String.valueOf(chatId));
			contentValues.put("date",database.getDateTimeFormat().format(new Timestamp(serverTime)));
			return (database.insertRow("chat_progress", null, contentValues) != -1);
		} catch (Exception e) {
			AppLog.error("DatabaseWorkerUser","addMessageSize",e);
			return false;
		}
	}

	public boolean addTextMessage(int serverId, long timestamp, String message, int status)
	{
		// Text messages go into the chat of user 0, which is created on first use.
		int chatId = ensureSelfUserId();
		Cursor cursonr = database.queryDistinct(true,"chat_progress",new String[]{"date"},"date =  ?  AND userid =  ?  AND mucid IS NULL "
				,new String[]{database.getDateTimeFormat().format(timestamp),String.valueOf(chatId)},null,null,null,null);
		try{
				// Duplicates are detected only by an identical formatted date string in user 0's
				// private chat; a match returns false without inserting.
				if (!cursonr.moveToFirst())
				{
					database.insertDateMessage(false, chatId, timestamp);
					ContentValues contentValues = new ContentValues();
					contentValues.put("message", message);
					contentValues.put("typex", EMessagetype.CHAT_MESSAGE_TEXT.getContentType());
					contentValues.put("status", status);
					contentValues.put("userid", chatId);
					contentValues.put("incoming", serverId);
					contentValues.put("packetid", 0 );
					contentValues.put("date", database.getDateTimeFormat().format(new Timestamp(timestamp)));

					return (database.insertRow("chat_progress", null, contentValues) != -1);
				}else{
					return false;
				}

		}finally {
		if(cursonr != null)
			cursonr.close();
		}

	}
	/**
	 * Liefert die ID des Users mit der Nummer; existiert keiner,
	 * wird er angelegt
	 * @param number Nummer des Users
	 * @param accessibility Zugeordnete Accessibility
	 */
	public int getOrCreateUserId(String number, ChatUser.EUserAccessibility accessibility) {
		// The lookup uses the number as given, while a new row stores the number after
		// fillPhonenumber.
		Cursor c = database.query("user",new String[]{"_id","number"},"number =  ? ",new String[]{number},null,null,null);
		try {
			if (!c.moveToFirst()) {
				ContentValues values = new ContentValues();

				values.put("number",PhonenumberFunction.fillPhonenumber(number));
				String modString = PhoneNumbers.getContactName(database.getContext(), number);

				// getContactName returning the number itself is treated as no contact: the
				// caller's accessibility is used and the name is the number with a leading plus,
				// or the raw number if formatting throws. A found contact forces NORMAL and uses
				// the contact name.
				if (modString.equals(number)) {
					values.put("accessibility", accessibility.getAccessibility());
					try {
						values.put("name", PhonenumberFunction.getPhonenumberWithLeadingPlus(number));
					} catch (Exception e) {
						values.put("name", number);
					}
				} else {
					values.put("accessibility", ChatUser.EUserAccessibility.NORMAL.getAccessibility());
					values.put("name", modString);
				}
				//Hole die AndroidId des Contacts
				values.put("androidId", PhoneNumbers.getContactId(database.getContext(), number));
				// Returns the new row id cast to int, or -1 when the insert fails.
				return (int) database.insertRow("user",null,values);
			} else {
				return c.getInt(c.getColumnIndexOrThrow("_id"));
			}
		} finally {
			c.close();
		}

	}

	private InsertResult addMessage(IChat mChat, long packetId, long timestamp, String message, int typex, boolean virtualSeen, int status, boolean doCheck, SelfDestruct[] selfDestructs){
		try
		{
			// Clears the space held for this packet id before the duplicate check, so this happens
			// even when the message is then rejected as a duplicate.
			database.deleteBigMessageSpace(packetId);
			if (database.hasMessageOnDate("chat_progress", packetId, virtualSeen, timestamp))
				return InsertResult.ID_ALREADY_EXISTS_ON_THIS_DAY;
			if(mChat.getAccessibility().equals(ChatUser.EUserAccessibility.INVISIBLE) || mChat.getAccessibility().equals(ChatUser.EUserAccessibility.DELETED))
				updateUserAccessibility(mChat.getId(), ChatUser.EUserAccessibility.NORMAL);
			database.insertDateMessage(false, mChat.getId(), timestamp);
			ContentValues contentValues = new ContentValues();
			contentValues.put("message", message);
			contentValues.put("typex", typex);
			contentValues.put("status", status);
			contentValues.put("userid", mChat.getId());
			contentValues.put("incoming", virtualSeen ? 1 : 0);
			contentValues.put("packetid", packetId);
			contentValues.put("date", database.getDateTimeFormat().format(timestamp));
			// A failed insert (-1) is reported as ID_ALREADY_EXISTS; a null selfDestructs array
			// throws after the insert and is reported as UNKNOWN_ERROR.
			long id = database.insertRow("chat_progress", null, contentValues);
			if(id == -1)
				return InsertResult.ID_ALREADY_EXISTS;
			if (selfDestructs.length > 0)
				database.saveChatSelfDestructs(id, selfDestructs, virtualSeen);
			return InsertResult.INSERTED;
		}catch(Exception e){
			AppLog.error("DatabaseWorkerUser","addMessage",e);
			return InsertResult.UNKNOWN_ERROR;
		}
	}
	/**
	 * Prüft, ob die Nachricht in chat_progress bereits existiert
	 * @return  true/false
	 */
	public boolean messageExists(long packetId,
								 long ownTimestamp, boolean incoming) {

		// Uses the same check that addMessage uses to reject duplicates.
		return database.hasMessageOnDate("chat_progress", packetId, incoming, ownTimestamp);

	}
	/**
	 * Returns id 0, creating that user on first call with NORMAL accessibility, the number filled
	 * from "0" and the info-channel name.
	 */
	private int ensureSelfUserId()
	{
		Cursor c = database.query("user",new String[]{"_id","number"},"_id =  ? ",new String[]{String.valueOf(0)},null,null,null);
		try
		{
			if (!c.moveToFirst())
			{
				ContentValues values = new ContentValues();
				values.put("_id", 0);
				values.put("accessibility", ChatUser.EUserAccessibility.NORMAL.getAccessibility());
				values.put("number", PhonenumberFunction.fillPhonenumber("0"));
				values.put("name", SeComResources.getStringRes(R.string.info_channel_name));
				return (int) database.insertRow("user",null,values);
			}
			else
			{
				return c.getInt(c.getColumnIndexOrThrow("_id"));
			}
		}
		finally
		{
			c.close();
		}
	}




	public void deleteChatMessages(int id){
		// Removes only private messages; the user row and the user's group messages stay.
		database.deleteWhere("chat_progress", "userid =  ?  AND mucid IS NULL ", new String[]{String.valueOf(id)});
	}


	public Cursor getNonTextMessages(int id,int maxlines){
		String MUC = "mucid";
		// Returns the newest maxlines private rows that are neither text messages nor typex -32
		// system rows, ordered oldest first.
		return database.query(" (  SELECT  *  FROM chat_progress WHERE "+MUC+" IS NULL "
						+ " AND userid = " + id
						+ " AND typex != "
						+ EMessagetype.CHAT_MESSAGE_TEXT.getContentType()
						+ " AND typex != -32"
						+ " ORDER BY date DESC "
						+ " LIMIT " + maxlines
						+ " ) ", PROJECTION_MESSAGE
				, null, null, null, null,
				"date ASC ");
	}






}
