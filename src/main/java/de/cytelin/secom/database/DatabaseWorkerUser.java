/*
 * Keeps contacts in the "user" table and their one-to-one chat history in "chat_progress" (rows
 * with mucid 0), reaching the database only through the IDatabaseWorker given to the constructor.
 * Lookups by id, number or androidId run a query and pass the cursor to createUserFromCursor,
 * which builds a ChatUser from the first row and closes the cursor. The methods that add a chat
 * row share one sequence: a contact marked INVISIBLE or DELETED is set back to NORMAL, addDate is
 * called, then the row is inserted with a date formatted by the worker's formatter. saveCert is
 * serialized by a one-permit semaphore and can add certificate notices to the contact's chat and
 * to every group the contact is listed in. Presence values (online, composing, lastactivity) are
 * single long columns written by setUserTimestamp and read by getUserTimestamp.
 */
package de.cytelin.secom.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import de.syvolio.R;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.basic.function.PhonenumberFunction;
import de.cytelin.secom.basics.Addressbook;
import de.cytelin.secom.basics.Log;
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

/**
 * The display queries use chatProgressCols, which this class body does not declare, so it is
 * inherited from DatabaseBase.
 */
@SuppressLint("SimpleDateFormat")
public class DatabaseWorkerUser extends DatabaseBase{
	
	/**
	 * Has one permit, so saveCert calls run their read, compare and write of a certificate one at
	 * a time; no other method here takes this semaphore.
	 */
	private Semaphore certSemaphore = new Semaphore(1);
	/**
	 * Every read and write in this class goes through this worker, including contact-book context,
	 * date formatting and addDate.
	 */
	IDatabaseWorker databaseExecuter;

	public DatabaseWorkerUser(IDatabaseWorker databaseExecuter) {
		this.databaseExecuter = databaseExecuter;
	}

	// get the userid from userphonenumner whether the user exists or not.
	// if a user doesnt exist yet a null user will be created
	public int addUser(String phonenumber, ChatUser.EUserAccessibility useraccessibility) {
		Cursor cur = null;
		try {
			// The number is normalized with fillPhonenumber both for this search and for the
			// stored value at 48, so the lookup and the insert use the same form.
			cur = databaseExecuter.query("user", new String[] { "_id", "number" }, "number =  ? ",
					new String[] { PhonenumberFunction.fillPhonenumber(phonenumber) }, null, null, null);
			// Only the first matching row is read, so if several rows share a number the first id
			// the query returns is used.
			if (cur.moveToFirst()) {
				// user already exists
				return cur.getInt(cur.getColumnIndexOrThrow("_id"));
			} else {
				// user not exists yet
				ContentValues info = new ContentValues();
				info.put("number", PhonenumberFunction.fillPhonenumber(phonenumber));

				// If the address book gives back exactly the number passed in, the contact counts
				// as unknown: it keeps the caller's accessibility and its name becomes the number
				// with a leading plus. Any other result counts as a known contact, stored as
				// NORMAL under the address-book name.
				String username = Addressbook.getUsername(databaseExecuter.getContext(), phonenumber);
				if (username.equals(phonenumber)) { // null user
					info.put("accessibility", useraccessibility.getAccessibility());
					// If the plus form cannot be produced, the raw number is stored as the name,
					// so an unknown contact always gets a name.
					try {
						info.put("name", PhonenumberFunction.getPhonenumberWithLeadingPlus(phonenumber));
					} catch (Exception e) {
						info.put("name", phonenumber);
					}
				} else { // real user
					info.put("accessibility", ChatUser.EUserAccessibility.NORMAL.getAccessibility());
					info.put("name", username);
				}

				// The address-book id is stored in both branches and is what getUserFromAndroidId
				// and getUserAndroidIds later read.
				info.put("androidId", Addressbook.getId(databaseExecuter.getContext(), phonenumber));

				// Returns the row id reported by insert, cast to int. Elsewhere in this class an
				// insert result of -1 is treated as a failed insert.
				return (int) databaseExecuter.insert("user", null, info);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	// get the user by userid
	public ChatUser getUser(int userid) {
		ChatUser user = null;
		Cursor cur = null;
		try {
			// A missing row and an exception both end in null; the exception is only printed.
			cur = databaseExecuter.query("user", null, "_id =  ? ", new String[] { String.valueOf(userid) }, null, null,
					null);
			user = createUserFromCursor(cur);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	// get the user by phonenumber
	public ChatUser getUserFromNumber(String phonenumber) {
		ChatUser user = null;
		Cursor cur = null;
		try {
			// The number is matched exactly as passed, without fillPhonenumber, so callers must
			// pass the stored form that addUser wrote.
			cur = databaseExecuter.query("user", null, "number =  ? ", new String[] { phonenumber }, null, null, null);
			user = createUserFromCursor(cur);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	// get the user by AndroidId
	public ChatUser getUserFromAndroidId(int androidId) {
		ChatUser user = null;
		Cursor cur = null;
		try {
			// The id is matched as a string; the cursor is read and closed by
			// createUserFromCursor.
			cur = databaseExecuter.query("user", null, "androidId =  ? ", new String[] { String.valueOf(androidId) }, null,
					null, null);
			user = createUserFromCursor(cur);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	// helper
	private ChatUser createUserFromCursor(Cursor cur) {
		ChatUser user = null;
		try {
			// On a fresh cursor moveToNext lands on the first row, so only that row is used. The
			// cursor is closed here in every case, so callers must not touch it afterwards. A
			// missing column or a null cursor is caught and gives null.
			if (cur.moveToNext()) {
				user = new ChatUser(cur.getInt(cur.getColumnIndexOrThrow("_id")),
						cur.getString(cur.getColumnIndexOrThrow("number")),
						cur.getString(cur.getColumnIndexOrThrow("name")),
						cur.getString(cur.getColumnIndexOrThrow("certificate")),
						cur.getLong(cur.getColumnIndexOrThrow("certificateTimestamp")),
						cur.getString(cur.getColumnIndexOrThrow("pic")),
						cur.getString(cur.getColumnIndexOrThrow("status")),
						cur.getLong(cur.getColumnIndexOrThrow("profil")),
						ChatUser.EUserAccessibility.getUserAccessibility(cur.getInt(cur.getColumnIndexOrThrow("accessibility"))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return user;
	}

	// delete the chat progress of a user
	public void deleteUserProgress(int useridX) {
		// Removes only this contact's one-to-one rows (mucid 0); group rows and the user row
		// itself remain.
		databaseExecuter.delete("chat_progress", "userid =  ?  AND mucid = 0", new String[] { String
				.valueOf(useridX) });
	}

	// delete the userfrom list
	public boolean setUserToDeletedVis(int userid) {
		// Changes only the accessibility value; the chat rows are left in place.
		return updateUserVisibility(userid, ChatUser.EUserAccessibility.DELETED);

	}

	// block the userfrom list
	public boolean setUserToBlockedVis(int userid) {
		return updateUserVisibility(userid, ChatUser.EUserAccessibility.BLOCKED);
	}

	// set back to normal after deleting is blocking. Also other sets are
	// possible
	public boolean setUserToNormalVis(int userid) {
		return updateUserVisibility(userid, ChatUser.EUserAccessibility.NORMAL);
	}
	
	/**
	 * When ChatUser.unknownName says the new name is not a real contact name for this number,
	 * androidId is reset to 0. Otherwise a nonzero androidId is written, while 0 leaves the stored
	 * link unchanged. Example: a name change with androidId 0 for a known contact updates only the
	 * name.
	 */
	public void updateUserName(int userid, int androidId, String newName, String number) {
		ContentValues values = new ContentValues();
		values.put("name", newName);
		if (ChatUser.unknownName(number, newName)) { 
			values.put("androidId", 0);
		} else if (androidId != 0) {
			values.put("androidId", androidId);
		}
		databaseExecuter.update("user", values, "_id =  ? ", new String[] { String.valueOf(userid) });
	}

	// change userstatus: define a new userstatus and it will be set in the db
	public boolean updateUserVisibility(int userid, ChatUser.EUserAccessibility useraccessibility) {
		try {
			ContentValues info = new ContentValues();
			info.put("accessibility", useraccessibility.getAccessibility());
			// Succeeds only if at least one row was updated. An unknown id gives 0 rows and false;
			// an exception is logged and also gives false.
			int rows = databaseExecuter.update("user", info, "_id =  ? ", new String[] { String.valueOf(userid) });
			if (rows > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e("DatabaseWorkerUser", "updateUserVisibility", e);
			return false;
		}
	}
	
    public boolean chatMessageIdExistsToday(long packetid, long timestamp, boolean incoming) {
        // Checks for a row with the same packetid and direction on the same day as timestamp;
        // addMessage uses the same test before inserting.
        return databaseExecuter.messageIdExistsOnSameDay("chat_progress", packetid, incoming, timestamp);
    }
	
    // add a message to a user if a user doesnt exist yet a null user will be
    // // created
    private boolean addMessage(IChat users, long packetid, long timestamp, String message, int messagetype, boolean incoming, int status, boolean from_network) {
        try {
            // Runs before the duplicate check, so deleteBigMessageSpace is called for the packet
            // even when the message is then rejected as already stored.
            databaseExecuter.deleteBigMessageSpace(packetid);
            // A packet already stored for the same direction on the same day is a repeated
            // delivery: nothing is inserted and false is returned.
            if (databaseExecuter.messageIdExistsOnSameDay("chat_progress", packetid, incoming, timestamp)) {
                return false;
            } else {

                // A message in either direction makes a hidden or deleted contact visible again.
                // BLOCKED is not in this test and stays as it is.
                if (users.getAccessibility().equals(ChatUser.EUserAccessibility.INVISIBLE) || users.getAccessibility().equals(ChatUser.EUserAccessibility.DELETED)) { // if somone
                                                                                                           // is hide
                                                                                                           // or deletet
                                                                                                           // is no he
                                                                                                           // normal
                    updateUserVisibility(users.getId(), ChatUser.EUserAccessibility.NORMAL); // again
                                                                                    // if
                                                                                    // the
                                                                                    // user
                                                                                    // comes
                                                                                    // back
                }

                // The date entry is added before the message row, with the message's own
                // timestamp.
                databaseExecuter.addDate(false, users.getId(), timestamp);

                ContentValues info = new ContentValues();
                info.put("message", message);
                info.put("typex", messagetype);
                info.put("status", status);
                info.put("mucid", 0);
                info.put("userid", users.getId());
                info.put("incoming", incoming ? 1 : 0);
                // Stored so that the next same-day call with this packetid and direction is caught
                // by the check above.
                info.put("packetid", packetid); // for double receive
                                                   // detection
                info.put("date", databaseExecuter.getFormater().format(timestamp).toString());
                // True only when the insert did not report -1.
                return databaseExecuter.insert("chat_progress", null, info) != -1;
            }
        } catch (Exception e) {
            Log.e("DatabaseWorkerUser", "addMessage", e);
            return false;
        }
    }
    
    /**
     * Public entry point; always passes false for from_network.
     */
    public boolean addMessage(IChat users, long packetid, long timestamp, String message, int messagetype, boolean incoming, int status) {
        return addMessage(users, packetid, timestamp, message, messagetype, incoming, status, false);
    }

	/**
	 * Inserts an incoming placeholder row for a packet of a given size, with the same duplicate
	 * check as addMessage (direction fixed to incoming). addDate receives the current time, while
	 * the row's date comes from timestamp.
	 */
	public boolean addMessageSize(IChat users, long packetid, int SIZE_KB, long timestamp) {
		try {
            if (databaseExecuter.messageIdExistsOnSameDay("chat_progress", packetid, true, timestamp)) {
				return false;
			} else {

                if (users.getAccessibility().equals(ChatUser.EUserAccessibility.INVISIBLE) || users.getAccessibility().equals(ChatUser.EUserAccessibility.DELETED)) { // if somone
                                                                                                           // is hide
                                                                                                           // or deletet
                                                                                                           // is no he
                                                                                                           // normal
					updateUserVisibility(users.getId(), ChatUser.EUserAccessibility.NORMAL); // again
																					// if
																					// the
																					// user
																					// comes
																					// back
				}

                databaseExecuter.addDate(false, users.getId(), System.currentTimeMillis());

				ContentValues info = new ContentValues();
				// Packs id and size into the text, e.g. packetid 42 and SIZE_KB 300 give "42#300".
				info.put("message", packetid + "#" + SIZE_KB);
				// Fixed type code -16 and status 10 mark this kind of row.
				info.put("typex", -16);
				info.put("status", 10);
				info.put("mucid", 0);
				info.put("userid", users.getId());
				info.put("incoming", 1);// 1 = received
				info.put("packetid", String.valueOf(packetid)); // for double
																	// received
																	// detection
				info.put("date", databaseExecuter.getFormater().format(new Timestamp(timestamp)).toString());
                return databaseExecuter.insert("chat_progress", null, info) != -1;
			}
		} catch (Exception e) {
			Log.e("DatabaseWorkerUser", "addMessageSize", e);
			return false;
		}
	}

	/**
	 * Adds a row with type code -32 and has no duplicate check, so each call inserts a row. The
	 * caller's value goes into the packetid column, and incoming is taken as an int rather than a
	 * boolean. displayChatMedia leaves out rows with this type code.
	 */
	public boolean addMessageCall(IChat users, int incoming, int status, long value, long timestamp, String message) {
		boolean readed = false;

        if (users.getAccessibility().equals(ChatUser.EUserAccessibility.INVISIBLE) || users.getAccessibility().equals(ChatUser.EUserAccessibility.DELETED)) { // if somone
                                                                                                   // is hide
                                                                                                   // or deletet
                                                                                                   // is no he
                                                                                                   // normal
			updateUserVisibility(users.getId(), ChatUser.EUserAccessibility.NORMAL); // again
																			// if
																			// the
																			// user
																			// comes
																			// back
		}

        databaseExecuter.addDate(false, users.getId(), timestamp);

		ContentValues info = new ContentValues();
		info.put("message", message);
		info.put("typex", -32);
		info.put("status", status);
		info.put("mucid", 0);
		info.put("userid", users.getId());
		info.put("incoming", incoming);
		info.put("packetid", String.valueOf(value)); // for double received
														// detection
		info.put("date", databaseExecuter.getFormater().format(new Timestamp(timestamp)).toString());
        // readed becomes true only when the insert did not report -1.
        if (databaseExecuter.insert("chat_progress", null, info) != -1) {
			readed = true;
		}
		return readed;
	}

	/**
	 * Makes sure the info-channel contact with the fixed id 0 exists and returns its id. An
	 * existing row returns 0 straight away; otherwise a NORMAL row is inserted with an explicit
	 * _id 0, the normalized number "0" and the name from the info_channel_name resource.
	 */
	public int addSyvolio() {

		final int CHIFFRYID = 0;

		Cursor cur = null;
		try {
			cur = databaseExecuter.query("user", new String[] { "_id", "number" }, "_id =  ? ", new String[] { String.valueOf(CHIFFRYID) },
					null, null, null);
			if (cur.moveToFirst()) {
				return cur.getInt(cur.getColumnIndexOrThrow("_id"));
			} else {
				ContentValues info = new ContentValues();
				info.put("_id", CHIFFRYID);
				info.put("accessibility", ChatUser.EUserAccessibility.NORMAL.getAccessibility());
				info.put("number", PhonenumberFunction.fillPhonenumber("0"));
				info.put("name", SeComResources.getString(R.string.info_channel_name));
				return (int) databaseExecuter.insert("user", null, info);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	// add a system message to the info channel user
	public void addSystemMessage(int type, long millis, String systemmessage, int status) {

		// Calling addSyvolio first means the info-channel contact is created on the first system
		// message.
		int userid = addSyvolio();
		Cursor cur = null;
		try {
			// Duplicates are recognized only by the formatted date. A second system message for
			// the channel with the same formatted time is dropped, whatever its text.
			cur = databaseExecuter.query(true, "chat_progress", new String[] { "date" }, "date =  ?  AND userid =  ?  AND mucid = 0",
					new String[] { databaseExecuter.getFormater().format(millis).toString(),
					String.valueOf(userid) }, null, null, null, null);
			if (cur.moveToFirst()) {
				// allready exist
			} else {
                // Same order as the other inserts: date entry first, then the message row.
                databaseExecuter.addDate(false, userid, millis);
				ContentValues messagedetails = new ContentValues();
				messagedetails.put("message", systemmessage);
				messagedetails.put("typex", EMessagetype.CHAT_MESSAGE_TEXT.getContentType());
				messagedetails.put("status", status);
				messagedetails.put("mucid", 0);
				messagedetails.put("userid", userid);
				// The caller's type goes into the incoming column; packetid is 0 because system
				// messages are never checked by packet id.
				messagedetails.put("incoming", type);
				messagedetails.put("packetid", 0);
				messagedetails.put("date", databaseExecuter.getFormater().format(new Timestamp(millis)).toString());
                databaseExecuter.insert("chat_progress", null, messagedetails);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	// return the distinct androidIds of all stored users
	public HashSet<Integer> getUserAndroidIds() {
		Cursor cur = null;
		HashSet<Integer> androidIds = new HashSet<Integer>();
		try {
			// A distinct query on androidId alone; the HashSet removes any repeated value as well.
			cur = databaseExecuter.query(true, "user", new String[] { "androidId" }, null, null, null, null, null, null);

			while (cur.moveToNext()) {
				androidIds.add(cur.getInt(cur.getColumnIndexOrThrow("androidId")));
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return androidIds;
	}

	// get only the certificate of a user
	public String getUserCert(int userid) {
		Cursor cur = null;
		try {
			cur = databaseExecuter.query("user", new String[] { "_id", "certificate" }, "_id =  ? ",
					new String[] { String.valueOf(userid) }, null, null, null);
			// Returns the certificate of the first row right away. No row, or an exception (which
			// is printed), leads to null.
			while (cur.moveToNext()) {
				return cur.getString(cur.getColumnIndexOrThrow("certificate"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}

	// saves the certificate to the user with the number "certurl"
	public void saveCert(String certurl, String cert) {

		try {
			// If the thread is interrupted while waiting, the method returns before touching the
			// database and without holding a permit, so the finally block does not release one.
			certSemaphore.acquire();
		} catch (InterruptedException e) {
			Log.e("DatabaseWorkerUser", "saveCert", e);
			return;
		}
		try {
			boolean newCert = true;
			// certurl is used as a phone number. If no contact matches, user is null, the call on
			// it throws, the exception is logged at 500 and nothing is saved.
			ChatUser user = getUserFromNumber(certurl);

            if (user.hasCertificate()) {
                // A stored certificate equal to the incoming one leaves newCert false, and the
                // method does nothing more.
                newCert = !new SyvolioCertificate(cert).equals(user.getCertificate(databaseExecuter.getContext())); // and equal
                                                                                         // to the
                                                                                         // stored
                                                                                         // cert
            }
			if (newCert) { // no cert stored yet or the cert changed
				ContentValues args = new ContentValues(); // save new cert as
															// new for change
															// notifier
				args.put("certificate", cert);
				// The database gets the current time, but the user object still holds the previous
				// certificate timestamp, and that older value is what the check at 437 reads.
				args.put("certificateTimestamp", System.currentTimeMillis());
				databaseExecuter.update("user", args, "_id =  ? ", new String[] { String.valueOf(user.getId()) });

				// add update message to chat
				final int CERTIFICATE_HOUR_RANGE = 5000; // ~5 sec
				// No chat notice is written if the previous certificate was saved less than 5000
				// ms ago. Example: stored 3 s ago means no notice; stored 10 s ago, or never (0),
				// means a notice.
				if (user.getCertTimestamp() > System.currentTimeMillis() - CERTIFICATE_HOUR_RANGE && user.getCertTimestamp() < System.currentTimeMillis()) {
					// nothing
				} else {
					Cursor cur = null;
					try {
						// Loads the contact's latest chat_progress row (highest _id for this
						// userid, in any chat) to avoid adding two notices in a row.
						cur = databaseExecuter.rawQuery("SELECT * FROM " + "chat_progress" + " WHERE " + "userid" + "=" + user.getId()
								+ " AND _id = (SELECT MAX(_id) FROM " + "chat_progress" + " WHERE " + "userid" + "=" + user.getId() + ")",
								null);
						while (cur.moveToNext()) {
							if (cur.getInt(cur.getColumnIndexOrThrow("typex")) == 0b01)
							{
								// A latest row with typex 1 and incoming 2 is a notice written by
								// this method, so it returns. The return still passes through the
								// finally at 502, which releases the permit.
								if (cur.getInt(cur.getColumnIndexOrThrow("incoming")) == 2) {
									// the last message already is a
									// certificate notice - no update
									return;
								}
							}
						}
					} finally {
						if (cur != null) {
							cur.close();
						}
					}

					// x_new_cert
					databaseExecuter.addDate(false, user.getId(), System.currentTimeMillis());
					ContentValues values = new ContentValues();
					values.put("message", SeComResources.getString(R.string.chat_progress_new_certificate));
					values.put("typex", 0b01);
					values.put("status", 0);
					values.put("mucid", 0);
					values.put("userid", user.getId());
					values.put("incoming", 2);
					values.put("packetid", 0);
					values.put("date", databaseExecuter.getFormater().format(System.currentTimeMillis()).toString());
                    databaseExecuter.insert("chat_progress", null, values);

					// x_new_cert_group_member
					Cursor cur2 = null;

					try {
						// Distinct mucid values, so the contact gets one notice per group it is
						// listed in.
						cur2 = databaseExecuter.query(true, "muc_user_list", new String[] { "mucid" },
								"userid =  ? ", new String[] { String.valueOf(user.getId()) }, null, null, null, null);

						while (cur2.moveToNext()) {

							// The group rows are written without status, packetid or an addDate
							// call, unlike the one-to-one notice above.
							ContentValues progress = new ContentValues();
							progress.put("mucid", cur2.getInt(0));
							progress.put("message", SeComResources.getString(R.string.chat_progress_new_certificate));
							progress.put("typex", 0b01);
							progress.put("userid", user.getId());
							progress.put("incoming", 2);
							progress.put("date", databaseExecuter.getFormater().format(System.currentTimeMillis()).toString());
                            databaseExecuter.insert("chat_progress", null, progress);
						}
					} finally {
						if (cur2 != null) {
							cur2.close();
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("DatabaseWorkerUser", "saveCert", e);
		} finally {
			certSemaphore.release();
		}
	}

	/**
	 * Collects the packetids of this contact's incoming one-to-one rows with status 2 or lower, in
	 * _id order, and reports them all in a single Chat.SendChatDisplayedMulti call. It returns the
	 * smallest such _id, or 0 when there are none or the contact is the info channel. Statuses are
	 * not changed here; markMessagesAsRead does that. Example: unread rows with _id 15 and 18 send
	 * both packetids and return 15.
	 */
	public int sendChatProgressAsDisplayedAndGetOldestNewMessage(ChatUser users) {
	    int oldestID = 0;
		Cursor cur = null;
		try {
		    
		    ArrayList<Long> packetids = new ArrayList<Long>();

            cur = databaseExecuter.query("chat_progress", new String[] { "userid", "packetid", "_id" },
                    "userid =  ?  AND mucid = 0 AND status <= 2 AND incoming = 1", new String[] { String
                    .valueOf(users.getId()) }, null, null, "_id ASC ");

			// Id 0 is the info channel user created by addSyvolio. No displayed notices are sent
			// for it, and oldestID stays 0.
			if (users.getId() != 0) {
				if (cur.moveToNext()) { // cursor is not epty
				    oldestID = cur.getInt(cur.getColumnIndexOrThrow("_id"));
				    
				    // aggregate all unread packets
					do {
                        // packetid is read as text and parsed. A value that is not a number
                        // throws, which leaves the method after the cursor is closed.
                        long packetid = Long.valueOf(cur.getString(cur.getColumnIndexOrThrow("packetid")));
                        packetids.add(packetid);
					} while (cur.moveToNext());

					// send all packets as displayed (blue ticks) to the sender
		            if(packetids != null) {
		                Chat.SendChatDisplayedMulti(packetids, users);
		            }
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return oldestID;
	}

	// get all messages which are needed to be displayed (defined by the count)
	public Cursor displayChatProgress(ChatUser users, int count, String search) {
		Cursor cur = null;
		try {
			cur = databaseExecuter.query("chat_progress", new String[] { "userid", "packetid" },
					"userid =  ?  AND mucid = 0 AND status <= 2 AND incoming = 1",
					new String[] { String.valueOf(users.getId()) }, null, null, null);

			// if new messages comes
			if (cur.getCount() + 15 > count) {
				count = cur.getCount() + 15;
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		String where = "";
		// A non-empty search limits the result to text messages containing the term, ignoring
		// case.
		if (search != null && !search.isEmpty()) {
			// escape quotes so the search text stays inside the SQL string literal
			String escapedSearch = search.replace("'", "''");
			where = where + " AND (" + "message" + " LIKE '%" + escapedSearch + "%'" + " COLLATE NOCASE AND " + "typex" + " == "
					+ EMessagetype.CHAT_MESSAGE_TEXT.getContentType() + ")";
		}
		// The inner query takes the newest count rows by date, and the outer query puts them back
		// in ascending date order for display.
		return databaseExecuter.query("(SELECT * FROM " + "chat_progress" + " WHERE " + "mucid" + " = 0 AND " + "userid" + " = "
				+ users.getId() + where + " ORDER BY " + "date" + " DESC LIMIT " + count + ")", chatProgressCols, null, null, null, null,
				"date" + " ASC ");

	}

    // chat is displayed -> read all messages (green ticks)
	public void markMessagesAsRead(ChatUser users) {
		ContentValues values = new ContentValues();
		// Status 3 is written only to incoming one-to-one rows that are still below 3, so a
		// repeated call updates nothing.
		values.put("status", 3);
		databaseExecuter.update("chat_progress", values, "userid = " + users.getId() + " AND mucid = 0 AND incoming = 1 AND status < 3", null);
	}
	
	// get all media and system messages which are needed to be displayed (defined by the count)
	public Cursor displayChatMedia(int userid, int count) {
		// Same newest-count window as displayChatProgress, but leaving out text rows and the -32
		// rows written by addMessageCall.
		return databaseExecuter.query("(SELECT * FROM " + "chat_progress" + " WHERE " + "mucid" + " = 0 AND " + "userid" + " = "
				+ userid + " AND " + "typex" + " != " + EMessagetype.CHAT_MESSAGE_TEXT.getContentType() + " AND " + "typex" + " != -32" + " ORDER BY "
				+ "date" + " DESC LIMIT " + count + ")", chatProgressCols, null, null, null, null, "date" + " ASC ");
	}

	// get all messages which are pictures
	public Cursor displayChatPictures(int userid) {
		// Every picture row of the contact, with no limit, oldest first.
		return databaseExecuter.query("(SELECT * FROM " + "chat_progress" + " WHERE " + "mucid" + " = 0 AND " + "userid" + " = "
				+ userid + " AND " + "typex" + " = " + EMessagetype.CHAT_MESSAGE_PIC.getContentType() + " ORDER BY "
				+ "date" + " DESC)", chatProgressCols, null, null, null, null, "date" + " ASC ");
	}

	// saves the vcard data incl lastseen time to the userprofile
	public String saveVcardData(boolean force, IUser users, String pic, String status, long vcardtimestamp, long lastactivity) {
	    
	    // Logs the contact's name at error level on every call.
	    Log.e("saveVcardData", users.getName());
	    
		Cursor cur = null;
		try {
            cur = databaseExecuter.query("user", new String[] { "_id", "profil", "lastactivity", "number", "lastactivity",
                    "pic" }, "_id = " + users.getId(), null, null, null, null);
			if (cur.moveToNext()) {
				long lasttimestamp = 0;
				long lastlastactivity = 0;
				
				try {
					lasttimestamp = cur.getLong(cur.getColumnIndexOrThrow("profil"));
					lastlastactivity = cur.getLong(cur.getColumnIndexOrThrow("lastactivity"));
                } catch (Exception e) {
                    e.printStackTrace();
                    lasttimestamp = 0;
                    lastlastactivity = 0;
				}
				ContentValues values = new ContentValues();
                // lastactivity only moves forward; an older value is not written.
                if (lastactivity > lastlastactivity) {
                    values.put("lastactivity", lastactivity);
                }
				// Picture and status are replaced when forced or when the incoming vcard timestamp
				// is newer than the stored one.
				if (force || lasttimestamp < vcardtimestamp) {
				    values.put("pic", pic);
			        values.put("status", status);
				}
				
				// if the timestamp is unchanged move it halfway
				// towards the current time
                if (vcardtimestamp == lasttimestamp) {
                    // Example: vcardtimestamp 1000 equal to the stored value, with the clock at
                    // 3000, stores 2000. A differing timestamp is stored as given, even if it is
                    // older.
                    lasttimestamp = (long) (vcardtimestamp + (System.currentTimeMillis() - vcardtimestamp) / 2.0);
                } else {
                    lasttimestamp = vcardtimestamp;
                }

				values.put("profil", lasttimestamp);
				
                databaseExecuter.update("user", values, "_id = " + users.getId(), null);
                // An empty or null pic is replaced by the picture read before the update, so the
                // caller gets that earlier picture back even when the update wrote the empty one.
                if (pic == null || pic.isEmpty()) {
                    try {
                        pic = cur.getString(cur.getColumnIndexOrThrow("pic"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return pic;
	}
	
	public void setOnline(IUser user, long timeout) {
	    // Stores an expiry instant rather than a flag, e.g. timeout 30000 stores now plus 30 s.
	    // getUserOnline returns that raw value.
	    setUserTimestamp(user, System.currentTimeMillis()+timeout, "online");
    }
    
    public void setComposing(IUser user, long timeout) {
        // Same expiry scheme as setOnline, in the composing column.
        setUserTimestamp(user, System.currentTimeMillis()+timeout, "composing");
    }
	
	public void saveLastActivity(IUser user, long lastactivity) {
	    // Compares against the value cached in the user object, not the database, so a stale
	    // object can allow a write that is older than what is stored.
	    if (lastactivity > user.lastActivityTimestamp()) {
	        setUserTimestamp(user, lastactivity, "lastactivity");
	    }
	}
	
	/**
	 * The column name is built into the statement as text; callers here pass only the fixed names
	 * online, composing and lastactivity.
	 */
	private void setUserTimestamp(IUser user, long timestamp, String column) {
	    ContentValues values = new ContentValues();
        values.put(column, timestamp); 
        databaseExecuter.update("user", values, "_id = " + user.getId(), null);
	}
	
	public long getUserLastActivity(IUser user) {
	    return getUserTimestamp(user, "lastactivity");
    }
	
	public long getUserOnline(IUser user) {
	    return getUserTimestamp(user, "online");
	}
	
	public long getUserComposing(IUser user) {
        return getUserTimestamp(user, "composing");
    }
    
    /**
     * Returns 0 when the row is missing or the value cannot be read.
     */
    private long getUserTimestamp(IUser user, String column) {
        long timestamp = 0;
        Cursor cur = null;
        try {
            cur = databaseExecuter.query("user", new String[] { "_id", column }, "_id = " + user.getId(), null, null, null, null);
            if (cur != null && cur.moveToNext()) {
                try {
                    timestamp = cur.getLong(cur.getColumnIndexOrThrow(column));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return timestamp;
    }
		
}
