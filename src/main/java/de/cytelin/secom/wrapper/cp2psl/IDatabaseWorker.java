/*
 * Declares the storage operations the messaging layer needs. These cover an incoming and an
 * outgoing message queue, worked through save, getNext, update, remove and isEmpty calls with
 * resettable auto-increment. They also cover message, call and confirmation records, users and
 * contacts, per-user self-destruct settings, multi-chat membership, admins and deletion state, and
 * server addresses. Users are looked up by int id, phone number or message id, and multi-chats by
 * int id or code string.
 */
package de.cytelin.secom.wrapper.cp2psl;

import de.cytelin.secom.basics.SelfDestruct;
import de.cytelin.secom.wrapper.cdtl.Message;

public interface IDatabaseWorker {

	public boolean saveMessageToInc(Message message);

	public void removeMessageFromSend(Message message);

	public void removeMessageFromInc(Message message);
	
	public boolean checkIfMessageIDExists(long id);

	public void saveCertificate(IUser user, String certificate);

	public void addAdminDetermination(IUser User, IGroup Group, long adminDeterminationID);

	public int adminDeterminationTimeFinished();

	/**
	 * One-to-one overload, taking receivedOrSent and messageType as plain ints and returning an
	 * int. The multi-chat overload further down adds the chat and its sender.
	 */
	public int addMessage(long id, long sendTime, IUser user, String text, int receivedOrSent, boolean isSystemMessage, int messageType, SelfDestruct[] selfDestruct);
	
	public boolean addMessageSize(long fileSize, IUser user, long sendTime, long id);
	
	public void addMessageCallForUser(long id, long sendTime, IUser user, int receivedOrSent, boolean video, String msgId);
	
	/**
	 * Overload scoped to a user; the next one confirms by message id alone.
	 */
	public void confirmMessageByMessageId(IUser user, long id, int status, long time);
	
	public void confirmMessageByMessageId(long id, int status, long time);

	public long[] getAllContacts();

	public void saveVcardDataForUser(IUser user, String vcardBody, String path, long messageId, long sendTime);

	public IUser getUserByID(int userID);

	public IUser getUserByNumber(String phonenumber, boolean ignoreHiddenChats);
	
	public IUser getUserByMessageID(long id);

	// get inc message database to decode/save
	
	public void resetAutoIncrementIncMessageQueue();
	
	public boolean saveMessageToSend(Message message);

	public void updateMessageToSend(Message message);
	
	public Message getNextMessageFromInc();

	public void updateMessageToInc(Message message);

	public boolean isEmptyIncMessageQueue();
	
	// get send message database to send/confirm/resend
	
	public void resetAutoIncrementSendMessageQueue();
	
	public Message getNextMessageFromSend();
	
	public boolean isEmptySendMessageQueue();

	public void checkUnknownUserReappeared(String phonenumber);

	public void unknownUserAppeared(String phonenumber);
	
	public void setOnlineForUser(IUser user,long time);
	
	public void setComposingForUser(IUser user,long time);

	public void saveLastActivity(IUser user, long value);
	
	/**
	 * Settings are keyed by direction and user id, and setSelfDestruct adds a chatType int.
	 */
	public SelfDestruct[] getSelfDestruct(boolean ingoing, int userid);
	
	public void setSelfDestruct(boolean ingoing, int userid, int chatType, SelfDestruct[] array);
	
	public void kickMe(IUser User, IGroup Group);
	
	public boolean isMucBroadcast(IMultiChat multiChat);
	
	/**
	 * Looks a multi-chat up by int id, whereas getMucId maps a code string to a long id.
	 */
	public IMultiChat getMuc(int Id);
	
	public long getMucId(String code);

	public IGroup getMucWithCode(String code);

	/**
	 * Returns one MissingAdmin, carrying a group id and whether every admin is missing.
	 */
	public MissingAdmin checkForMissingAdmins();

	public void removeMuc(IGroup multiChat);

	public void removeMucMember(IMultiChat multiChat, IUser member);

	public void setMucDeleted(int id);

	public void setMucUndeleted(String code);

	public void addMucAdmin(IMultiChat multiChat, IUser admin);

	public IUser[] getMucAdmins(IMultiChat multiChat);

	/**
	 * Deletion state can be read by int id or by code, but setMucDeleted takes an id and
	 * setMucUndeleted takes a code.
	 */
	public boolean isMucDeleted(int id);

	public boolean isMucDeleted(String code);

	public void changeMucDescription(IUser user, IGroup muc, String description);

	public void changeMucTitle(IUser user, IGroup muc, String title);

	public void changeMucPicture(IUser user, IGroup muc, String pictureName);

	public void addMucMember(IMultiChat multiChat, IUser user);

	public IUser[] getMucMember(IMultiChat multiChat);

	public void setMeMucAdmin(IMultiChat multiChat);

	/**
	 * Unlike its neighbours, this returns a MessageInformation with text, type, multi-chat flag
	 * and resend counter rather than a Message.
	 */
	MessageInformation getMessageByID(long id);

	public IChat[] getChatByMessageID(long id);


	/**
	 * Returns the new multi-chat's id as a long. Groups and broadcasts are both created here, told
	 * apart by isBroadcast.
	 */
	public long addMuc(String name, String description, String code, boolean isBroadcast, String chatDescription);

	public int addMessage(long msgId, long sendTime, IMultiChat multiChat, IUser sender, String text, int userIdSent, boolean isSystemMessage, int messageType, SelfDestruct[] selfDestruct);

	public boolean addSystemMessage(String string, int statusSystem, boolean isMucBroadcast, long id);

	public void changeMessageID(long oldId, long newId);

	public void deleteTimecriticalFromSend();

	public void incrementResendCounter(long msgId);

	public void resetResendCounter(long messageId);

	public void setServerWithIP(String data);

	public String[] getAllServers();

	public boolean addContact(String phoneNumber);
}
