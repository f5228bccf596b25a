/*
 * Adapts the IDatabaseWorker interface to the app's ChatDatabase. Each method first gets the
 * database through getDatabaseWorker, then forwards to the user table, the group (MUC) table, the
 * message queue or the database object itself. Many methods also convert arguments along the way:
 * booleans become 1 or 0, a null user becomes id 0, and users are looked up or created from phone
 * numbers. The only state held is the Android Context. It is used to reach the database and to add
 * received pictures and videos to the gallery. Group lookups catch exceptions and return null or 0
 * instead of throwing.
 */
package de.cytelin.secom.wrapper.cp2psl.impl;

import android.content.Context;
import android.database.Cursor;

import de.syvolio.database.ChatDatabase;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.SelfDestruct;
import de.cytelin.secom.database.DatabaseSchema;
import de.cytelin.secom.messaging.impl.EMessagetype;
import de.cytelin.secom.messaging.impl.UnknownMucException;
import de.cytelin.secom.wrapper.cdtl.Message;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.IDatabaseWorker;
import de.cytelin.secom.wrapper.cp2psl.IGroup;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.MessageInformation;
import de.cytelin.secom.wrapper.cp2psl.MissingAdmin;

/**
 * interface to database via the database worker
 *
 */
public class AndroidDatabase implements IDatabaseWorker {

    /**
     * Used on every call to fetch the database and by addToGallery; no database reference is
     * cached in this class.
     */
    private final Context context;

    public AndroidDatabase(Context context) {
        this.context = context;
    }

    @Override
    public void addAdminDetermination(IUser admin, IGroup mucWithCode, long date) {
        ChatDatabase db = getDatabaseWorker();
        db.insertMessageInfo(admin.getId(), mucWithCode.getId(), date);
    }

    @Override
    public boolean addContact(String phonenumber) {
        ChatDatabase db = getDatabaseWorker();
        // An id of -1 is a failed insert, so false means the contact was not stored.
        int id = db.getUserTable().getOrCreateUserId(phonenumber, ChatUser.EUserAccessibility.NORMAL);
        return id != -1;
    }

    @Override
    public int addMessage(long messageId, long date, IMultiChat mucChat, IUser user, String message, int contenttype, boolean incoming, int receivestatus, SelfDestruct[] selfDestruct) {
        ChatDatabase db = getDatabaseWorker();
        // A null user is stored with user id 0. The fifth value is 0 for incoming messages and for
        // one-to-one chats. For outgoing group messages it is messageId + member count - 1, e.g.
        // messageId 1000 with 4 members gives 1003.
        DatabaseSchema.InsertResult result = db.getMucTable().insertMessage(mucChat.getId(), message, ((user != null) ? user.getId() : 0), messageId, (incoming || !mucChat.isMuc()) ? 0 : (messageId + mucChat.getMemberCount() - 1), date, incoming, contenttype, receivestatus, selfDestruct);
        addToGallery(incoming, contenttype, message);

        return result.getValue();
    }

    @Override
    public int addMessage(long messageId, long date, IUser user, String message, int contenttype, boolean incoming, int receivestatus, SelfDestruct[] selfDestruct) {
        ChatDatabase db = getDatabaseWorker();
        // Same as the group variant, but the user table stores the message, and no extra value
        // is derived.
        DatabaseSchema.InsertResult result = db.getUserTable().addChatMessage(user, messageId, date, message, contenttype, incoming, receivestatus, selfDestruct);
        addToGallery(incoming, contenttype, message);
        return result.getValue();
    }

    /**
     * The message text is passed as filePath, so for picture and video content types the message
     * body is expected to hold the stored file's path. Outgoing messages and all other content
     * types are never added.
     */
    private void addToGallery(boolean incoming, int contenttype, String filePath) {
        if (incoming) {
            if ((contenttype == EMessagetype.CHAT_MESSAGE_PIC.getContentType()) ||
                    (contenttype == EMessagetype.CHAT_MESSAGE_VID.getContentType()) ||
                    (contenttype == EMessagetype.GROUP_MESSAGE_PIC.getContentType()) ||
                    (contenttype == EMessagetype.GROUP_MESSAGE_VID.getContentType())) {
                de.cytelin.secom.basics.Files.addToGallery(context, filePath);
            }
        }
    }

    @Override
    public void addMessageCallForUser(long date, long message_id, IUser user, int duration, boolean incoming, String callType) {
        ChatDatabase db = getDatabaseWorker();
        db.getUserTable().addSystemMessage(user, incoming ? 1 : 0, duration, date, message_id, callType);
    }

    @Override
    public boolean addMessageSize(long messageId, IUser user, long size, long serverTime) {
        ChatDatabase db = getDatabaseWorker();
        return db.getUserTable().addMessageSize(user, messageId, size, serverTime);
    }

    @Override
    public long addMuc(String mucName, String title, String pictureData, boolean broadcast, String description) {
        ChatDatabase db = getDatabaseWorker();
        if ((description != null) && !description.isEmpty()) {
            return db.getMucTable().addGroupWithPic(mucName, title, pictureData, broadcast ? 1 : 0, description);
        } else {
            return db.getMucTable().addGroup(mucName, title, pictureData, broadcast ? 1 : 0);
        }
    }

    @Override
    public void addMucAdmin(IMultiChat mucWithCode, IUser admin) {
        ChatDatabase db = getDatabaseWorker();
        db.getMucTable().addAdmin(mucWithCode.getId(), admin);
    }

    @Override
    public void addMucMember(IMultiChat multiChannel, IUser user) {
        ChatDatabase db = getDatabaseWorker();
        // The member is added by phone number rather than by user id.
        db.getMucTable().addMemberByName(multiChannel.getId(), user.getPhonenumber());
    }

    @Override
    public boolean addSystemMessage(String systemdata, int receivestatus, boolean incoming, long date) {
        ChatDatabase db = getDatabaseWorker();
        // Stores a text message with no user argument; incoming is passed as 1 or 0.
        return db.getUserTable().addTextMessage(incoming ? 1 : 0, date, systemdata, receivestatus);
    }

    @Override
    public int adminDeterminationTimeFinished() {
        ChatDatabase db = getDatabaseWorker();
        // Returns the MUC id that the database reports for the automatic admin step.
        return db.getAutoAdminMucId();
    }

    @Override
    public void changeMessageID(long oldId, long newId) {
        ChatDatabase db = getDatabaseWorker();
        db.changeMessageID(oldId, newId);
    }

    @Override
    public void changeMucDescription(IUser exceptUser, IGroup mucWithCode, String descriptionData) {
        ChatDatabase db = getDatabaseWorker();
        // A null exceptUser is passed as id 0, in the same way as the other title, picture and
        // description setters.
        db.getMucTable().setDescription(((exceptUser != null) ? exceptUser.getId() : 0), mucWithCode, descriptionData);
    }

    @Override
    public void changeMucPicture(IUser exceptUser, IGroup mucWithCode, String pictureData) {
        ChatDatabase db = getDatabaseWorker();
        db.getMucTable().setPicture(((exceptUser != null) ? exceptUser.getId() : 0), mucWithCode, pictureData);
    }

    @Override
    public void changeMucTitle(IUser exceptUser, IGroup mucWithCode, String titleData) {
        ChatDatabase db = getDatabaseWorker();
        db.getMucTable().setTitle(((exceptUser != null) ? exceptUser.getId() : 0), mucWithCode, titleData);
    }

    @Override
    public MissingAdmin checkForMissingAdmins() {
        ChatDatabase db = getDatabaseWorker();
        return db.checkForMissingAdmins();
    }

    @Override
    public boolean checkIfMessageIDExists(long message_id) {
        ChatDatabase db = getDatabaseWorker();
        return db.checkIfMessageIDExists(message_id);
    }

    @Override
    public void checkUnknownUserReappeared(String phonenumber) {
        ChatDatabase db = getDatabaseWorker();
        db.getUserTable().clearCertificateUnavailable(phonenumber);
    }

    @Override
    public void confirmMessageByMessageId(long message_id, int status, long date) {
        ChatDatabase db = getDatabaseWorker();
        // This overload confirms by message id alone; the next one also passes the user to the
        // database's confirmMessage.
        db.confirmMessageWithoutUser(message_id, status, date);
    }

    @Override
    public void confirmMessageByMessageId(IUser user, long message_id, int status, long date) {
        ChatDatabase db = getDatabaseWorker();
        db.confirmMessage(user, message_id, status, date);
    }

    @Override
    public void deleteTimecriticalFromSend() {
        ChatDatabase db = getDatabaseWorker();
        db.getMessageQueue().deleteSendTimecritical();
    }

    @Override
    public long[] getAllContacts() {
        ChatDatabase db = getDatabaseWorker();
        // Returns the ids of users stored with normal accessibility, as opposed to those created
        // invisible by getUserByNumber.
        return db.getUserTable().getNormalUserIds();
    }

    @Override
    public String[] getAllServers() {
        // In demo mode the database is not read and the single debug IP is returned.
        // setServerWithIP likewise skips storing in demo mode.
        if (SeComApplication.isDemoMode()) {
            return new String[]{SeComApplication.getDebugIp()};
        }
        ChatDatabase db = getDatabaseWorker();
        return db.getAllServers();
    }

    @Override
    public IChat[] getChatByMessageID(long message_id) {
        ChatDatabase db = getDatabaseWorker();
        IChat[] result = db.getChatByMessageID(message_id);
        // The log line reads the first two elements, so the returned array must have at least two
        // entries; each may be null.
        AppLog.debug("AndroidDatabase", "getChatByMessageID " + (result[0] != null) + " : " + (result[1] != null));
        return result;
    }

    @Override
    public MessageInformation getMessageByID(long message_id) {
        ChatDatabase db = getDatabaseWorker();
        return db.getMessageByID(message_id);
    }

    @Override
    public IMultiChat getMuc(int mucId) {
        // Any exception from the lookup is logged and turned into a null return, so callers must
        // check for null.
        try {
            ChatDatabase db = getDatabaseWorker();
            return db.getMucTable().getMuc(mucId);
        } catch (Exception e) {
            AppLog.error("getMuc", "UnknownMucException", e);
            return null;
        }
    }

    @Override
    public IUser[] getMucAdmins(IMultiChat mucWithCode) {
        ChatDatabase db = getDatabaseWorker();
        // Each admin row's "number" column is resolved through getUserByNumber with accessible
        // false. An unknown number is therefore created as an invisible user, and existing users
        // keep their current accessibility. The array is sized by the row count before iterating.
        Cursor cursor = db.getMucTable().getAdmins(mucWithCode.getId());

        IUser[] users = new IUser[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            IUser user = getUserByNumber(cursor.getString(cursor.getColumnIndexOrThrow("number")), false);
            users[i] = user;
            i++;
        }
        cursor.close();

        return users;
    }

    @Override
    public long getMucId(String mucCode) {
        // note: take care, this method delivers "0" if not found
        int result = 0;
        // The int id from the table is widened to long. Any exception leaves the result at 0, the
        // same value as not found.
        try {
            ChatDatabase db = getDatabaseWorker();
            result = db.getMucTable().getMucIdByCode(mucCode);
        } catch (Exception e) {
            /* nothing to do here */
        }
        return result;
    }

    @Override
    public IUser[] getMucMember(IMultiChat mucWithCode) {
        ChatDatabase db = getDatabaseWorker();
        // Same row-to-user conversion as getMucAdmins, but over the member rows of the group.
        Cursor cursor = db.getMucTable().getMucUsers(mucWithCode.getId());

        IUser[] users = new IUser[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            IUser user = getUserByNumber(cursor.getString(cursor.getColumnIndexOrThrow("number")), false);
            users[i] = user;
            i++;
        }
        cursor.close();

        return users;
    }

    @Override
    public IGroup getMucWithCode(String mucCode) {
        String exceptionname = "Exception";
        Exception exception;
        // UnknownMucException is caught before the general Exception only to log a different name;
        // both paths log and return null.
        try {
            ChatDatabase db = getDatabaseWorker();
            return db.getMucTable().getGroupByCode(mucCode);
        } catch (UnknownMucException e) {
            exceptionname = "UnknownMucException";
            exception = e;
        } catch (Exception e) {
            exceptionname = "Exception";
            exception = e;
        }
        AppLog.error("getMucWithCode", exceptionname, exception);
        return null;
    }

    @Override
    public Message getNextMessageFromInc() {
        ChatDatabase db = getDatabaseWorker();
        return db.getMessageQueue().getNextIncMessage();
    }

    @Override
    public Message getNextMessageFromSend() {
        ChatDatabase db = getDatabaseWorker();
        return db.getMessageQueue().getNextSendMessage();
    }

    @Override
    public SelfDestruct[] getSelfDestruct(boolean muc, int chatId) {
        ChatDatabase db = getDatabaseWorker();
        return db.getSelfDestruct(muc, chatId);
    }

    @Override
    public IUser getUserByID(int userId) {
        ChatDatabase db = getDatabaseWorker();
        return db.getUserTable().getUserById(userId);
    }

    @Override
    public IUser getUserByMessageID(long message_id) {
        ChatDatabase db = getDatabaseWorker();
        ChatUser chatUser = db.getUserTable().getUserByMessageId(message_id);
        AppLog.debug("AndroidDatabase", "getUserByMessageID " + (chatUser != null));
        return chatUser;
    }

    @Override
    public IUser getUserByNumber(String number, boolean accessible) {
        ChatDatabase db = getDatabaseWorker();
        // Existing users are returned as found. If accessible is true, they are first promoted to
        // normal, and a user is never demoted here. Unknown numbers are created as NORMAL or
        // INVISIBLE according to the flag, and then re-read by the returned id.
        ChatUser user = db.getUserTable().getUserByNumber(number);
        if (user == null) {
            int id = db.getUserTable().getOrCreateUserId(number, accessible ? ChatUser.EUserAccessibility.NORMAL : ChatUser.EUserAccessibility.INVISIBLE);
            user = db.getUserTable().getUserById(id);
        } else {
            if (accessible)
                db.getUserTable().setUserNormal(user.getId());
        }
        return user;
    }

    @Override
    public void incrementResendCounter(long message_id) {
        ChatDatabase db = getDatabaseWorker();
        db.incrementResendCounter(message_id);
    }

    @Override
    public boolean isEmptyIncMessageQueue() {
        ChatDatabase db = getDatabaseWorker();
        return db.getMessageQueue().isIncEmpty();
    }

    @Override
    public boolean isEmptySendMessageQueue() {
        ChatDatabase db = getDatabaseWorker();
        return db.getMessageQueue().isSendEmpty();
    }

    @Override
    public boolean isMucBroadcast(IMultiChat mucWithCode) {
        // Reads the flag from the passed object without touching the database.
        return mucWithCode.isBroadcast();
    }

    @Override
    public boolean isMucDeleted(int mucId) {
        ChatDatabase db = getDatabaseWorker();
        return db.getMucTable().isDeleted(mucId);
    }

    @Override
    public boolean isMucDeleted(String mucCode) {
        ChatDatabase db = getDatabaseWorker();
        return db.getMucTable().isDeletedByCode(mucCode);
    }

    @Override
    public void kickMe(IUser exceptuser, IGroup mucWithCode) {
        // Clears this device's admin flag for the group and logs an event with the given user's
        // id. Unlike the change setters, exceptuser must not be null here, because its id is read
        // directly.
        ChatDatabase db = getDatabaseWorker();
        db.getMucTable().hasUsers(mucWithCode.getId());
        db.getMucTable().setAdminFlag(mucWithCode.getId(), false);
        db.getMucTable().logEvent(exceptuser.getId(), mucWithCode.getId());
    }

    @Override
    public void removeMessageFromInc(Message message) {
        ChatDatabase db = getDatabaseWorker();
        db.getMessageQueue().removeIncMessage(message);
    }

    @Override
    public void removeMessageFromSend(Message message) {
        ChatDatabase db = getDatabaseWorker();
        db.getMessageQueue().removeSendMessage(message);
    }

    @Override
    public void removeMuc(IGroup mucWithCode) {
        ChatDatabase db = getDatabaseWorker();
        // The admin flag is cleared before the group row is deleted.
        db.getMucTable().setAdminFlag(mucWithCode.getId(), false);
        db.getMucTable().deleteMuc(mucWithCode.getId());
    }

    @Override
    public void removeMucMember(IMultiChat multiChannel, IUser user) {
        ChatDatabase db = getDatabaseWorker();
        // Removal is by phone number, matching addMucMember.
        db.getMucTable().removeUser(multiChannel.getId(), user.getPhonenumber());
    }

    @Override
    public void resetAutoIncrementIncMessageQueue() {
        ChatDatabase db = getDatabaseWorker();
        // Resets the id counter of the incoming queue; resetAutoIncrementSendMessageQueue does the
        // same for the outgoing queue.
        db.getMessageQueue().resetIncIds();
    }

    @Override
    public void resetAutoIncrementSendMessageQueue() {
        ChatDatabase db = getDatabaseWorker();
        db.getMessageQueue().resetSendIds();
    }

    @Override
    public void resetResendCounter(long message_id) {
        ChatDatabase db = getDatabaseWorker();
        db.resetResendCounter(message_id);
    }

    @Override
    public void saveCertificate(IUser user, String certificate) {
        ChatDatabase db = getDatabaseWorker();
        db.getUserTable().saveCertificate(user.getPhonenumber(), certificate);
    }

    @Override
    public void saveLastActivity(IUser user, long lastActivity) {
        ChatDatabase db = getDatabaseWorker();
        db.getUserTable().updateLastActivity(user, lastActivity);
    }

    @Override
    public boolean saveMessageToInc(Message message) {
        ChatDatabase db = getDatabaseWorker();
        return db.getMessageQueue().saveIncMessage(message);
    }

    @Override
    public boolean saveMessageToSend(Message message) {
        ChatDatabase db = getDatabaseWorker();
        return db.getMessageQueue().saveSendMessage(message);
    }

    @Override
    public void saveVcardDataForUser(IUser user, String imagePath, String statusMessage, long revision, long lastActivity) {
        ChatDatabase db = getDatabaseWorker();
        // Passes false as the first argument to queryVcardData, together with the image path,
        // status message, revision and last activity.
        db.getUserTable().queryVcardData(false, user, imagePath, statusMessage, revision, lastActivity);
    }

    @Override
    public void setComposingForUser(IUser user, long lastActivity) {
        ChatDatabase db = getDatabaseWorker();
        db.getUserTable().setComposing(user, lastActivity);
    }

    @Override
    public void setMeMucAdmin(IMultiChat mucWithCode) {
        ChatDatabase db = getDatabaseWorker();
        db.getMucTable().makeAdmin(mucWithCode.getId());
    }

    @Override
    public void setMucDeleted(int mucId) {
        ChatDatabase db = getDatabaseWorker();
        db.getMucTable().markDeleted(mucId);
    }

    @Override
    public void setMucUndeleted(String mucName) {
        ChatDatabase db = getDatabaseWorker();
        // Undeletes by group code, while setMucDeleted marks by numeric id.
        db.getMucTable().undeleteByCode(mucName);
    }

    @Override
    public void setOnlineForUser(IUser user, long lastActivity) {
        ChatDatabase db = getDatabaseWorker();
        db.getUserTable().setOnline(user, lastActivity);
    }

    @Override
    public void setSelfDestruct(boolean muc, int chatId, int actorId, SelfDestruct[] selfDestructs) {
        ChatDatabase db = getDatabaseWorker();
        db.setSelfDestruct(muc, chatId, actorId, selfDestructs);
    }

    @Override
    public void setServerWithIP(String serverIp) {
        // Outside demo mode the IP is stored; in demo mode the call has no effect, matching
        // getAllServers.
        if (!SeComApplication.isDemoMode()) {
            ChatDatabase db = getDatabaseWorker();
            db.setServer(serverIp);
        }
    }

    @Override
    public void unknownUserAppeared(String phonenumber) {
        ChatDatabase db = getDatabaseWorker();
        // Marks the number's certificate as unavailable; checkUnknownUserReappeared clears the
        // same mark.
        db.getUserTable().setCertificateUnavailable(phonenumber);
    }

    @Override
    public void updateMessageToInc(Message message) {
        ChatDatabase db = getDatabaseWorker();
        db.getMessageQueue().updateIncMessage(message);
    }

    @Override
    public void updateMessageToSend(Message message) {
        ChatDatabase db = getDatabaseWorker();
        db.getMessageQueue().updateSendMessage(message);
    }

    /**
     * Fetches the database from MainActivityClass on each call using the stored context.
     */
    private ChatDatabase getDatabaseWorker() {
        return MainActivityClass.getDatabase(context);
    }
}
