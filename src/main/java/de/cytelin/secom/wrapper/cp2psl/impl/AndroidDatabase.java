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
     * Kept so every call can reach the chat database and register received media with the gallery.
     */
    private final Context context;

    public AndroidDatabase(Context context) {
        this.context = context;
    }

    /**
     * Passes the admin id, the group id and the date straight to the database's status update for
     * that group.
     */
    @Override
    public void addAdminDetermination(IUser admin, IGroup mucWithCode, long date) {
        ChatDatabase db = getDatabaseWorker();
        db.updateStatus(admin.getId(), mucWithCode.getId(), date);
    }

    @Override
    public boolean addContact(String phonenumber) {
        ChatDatabase db = getDatabaseWorker();
        // An id of 0 is taken as a failed insert, so false means the contact was not stored.
        int id = db.getUserTable().insertUser(phonenumber, ChatUser.EUserAccessibility.NORMAL);
        return id != 0;
    }

    @Override
    public int addMessage(long date, long message_id, IMultiChat mucChat, IUser user, String message, int contenttype, boolean incoming, int receivestatus, SelfDestruct[] selfDestruct) {
        ChatDatabase db = getDatabaseWorker();
        // A null user is stored with user id 0. The fifth value is 0 for incoming messages and for
        // one-to-one chats. For outgoing group messages it is date + member count - 1, e.g. date
        // 1000 with 4 members gives 1003.
        DatabaseSchema.InsertResult result = db.getMessageTable().insertMessage(mucChat.getId(), message, ((user != null) ? user.getId() : 0), date, (incoming || !mucChat.isMuc()) ? 0 : (date + mucChat.getMemberCount() - 1), message_id, incoming, contenttype, receivestatus, selfDestruct);
        // Runs after the insert whatever result code the insert returned, so media is registered
        // even when the code signals a problem.
        addToGallery(incoming, contenttype, message);

        return result.getCode();
    }

    @Override
    public int addMessage(long date, long message_id, IUser user, String message, int contenttype, boolean incoming, int receivestatus, SelfDestruct[] selfDestruct) {
        ChatDatabase db = getDatabaseWorker();
        // Same as the group variant, but the user table stores the message, and no extra date
        // value is derived.
        DatabaseSchema.InsertResult result = db.getUserTable().insertMessage(user, date, message_id, message, contenttype, incoming, receivestatus, selfDestruct);
        addToGallery(incoming, contenttype, message);
        return result.getCode();
    }

    /**
     * Only incoming pictures and videos, from either one-to-one or group chats, reach the gallery.
     * For these content types the message text is taken as the file path.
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
        db.getUserTable().insertCallMessage(user, incoming ? 1 : 0, duration, date, message_id, callType);
    }

    @Override
    public boolean addMessageSize(long date, IUser user, long message_id, long messageSize) {
        ChatDatabase db = getDatabaseWorker();
        return db.getUserTable().updateMessageSize(user, date, message_id, messageSize);
    }

    @Override
    public long addMuc(String mucName, String title, String pictureData, boolean broadcast, String description) {
        ChatDatabase db = getDatabaseWorker();
        // A null or empty description selects the simple insert, so no description value is
        // written.
        if ((description != null) && !description.isEmpty()) {
            return db.getMessageTable().insertMuc(mucName, title, pictureData, broadcast ? 1 : 0, description);
        } else {
            return db.getMessageTable().insertMucSimple(mucName, title, pictureData, broadcast ? 1 : 0);
        }
    }

    @Override
    public void addMucAdmin(IMultiChat mucWithCode, IUser admin) {
        ChatDatabase db = getDatabaseWorker();
        db.getMessageTable().insertMucAdmin(mucWithCode.getId(), admin);
    }

    @Override
    public void addMucMember(IMultiChat multiChannel, IUser user) {
        ChatDatabase db = getDatabaseWorker();
        db.getMessageTable().insertMucMember(multiChannel.getId(), user.getPhonenumber());
    }

    @Override
    public boolean addSystemMessage(String systemdata, int receivestatus, boolean incoming, long date) {
        ChatDatabase db = getDatabaseWorker();
        return db.getUserTable().insertSystemMessage(incoming ? 1 : 0, date, systemdata, receivestatus);
    }

    @Override
    public int adminDeterminationTimeFinished() {
        ChatDatabase db = getDatabaseWorker();
        return db.adminDeterminationTimeFinished();
    }

    @Override
    public void changeMessageID(long oldId, long newId) {
        ChatDatabase db = getDatabaseWorker();
        db.changeMessageID(oldId, newId);
    }

    @Override
    public void changeMucDescription(IUser exceptUser, IGroup mucWithCode, String descriptionData) {
        ChatDatabase db = getDatabaseWorker();
        // A null exceptUser is passed on as id 0; the picture and title updates below do the same.
        db.getMessageTable().updateMucDescription(((exceptUser != null) ? exceptUser.getId() : 0), mucWithCode, descriptionData);
    }

    @Override
    public void changeMucPicture(IUser exceptUser, IGroup mucWithCode, String pictureData) {
        ChatDatabase db = getDatabaseWorker();
        db.getMessageTable().updateMucPicture(((exceptUser != null) ? exceptUser.getId() : 0), mucWithCode, pictureData);
    }

    @Override
    public void changeMucTitle(IUser exceptUser, IGroup mucWithCode, String titleData) {
        ChatDatabase db = getDatabaseWorker();
        db.getMessageTable().updateMucTitle(((exceptUser != null) ? exceptUser.getId() : 0), mucWithCode, titleData);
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
        db.getUserTable().markReappeared(phonenumber);
    }

    @Override
    public void confirmMessageByMessageId(long message_id, int status, long date) {
        ChatDatabase db = getDatabaseWorker();
        db.updateMessageState(message_id, status, date);
    }

    @Override
    public void confirmMessageByMessageId(IUser user, long message_id, int status, long date) {
        ChatDatabase db = getDatabaseWorker();
        db.addUserToChat(user, message_id, status, date);
    }

    @Override
    public void deleteTimecriticalFromSend() {
        ChatDatabase db = getDatabaseWorker();
        db.getChatTable().deleteTimecritical();
    }

    @Override
    public long[] getAllContacts() {
        ChatDatabase db = getDatabaseWorker();
        return db.getUserTable().queryAllIds();
    }

    @Override
    public String[] getAllServers() {
        // In demo mode the debug address is the only server, and the database is not opened.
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
        // Expects at least two entries in the result. A null or shorter array throws here, before
        // the caller gets it.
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
        // Any failure, not only an unknown group, is logged and turned into null, so callers must
        // check for null.
        try {
            ChatDatabase db = getDatabaseWorker();
            return db.getMessageTable().findMucById(mucId);
        } catch (Exception e) {
            AppLog.error("getMuc", "UnknownMucException", e);
            return null;
        }
    }

    @Override
    public IUser[] getMucAdmins(IMultiChat mucWithCode) {
        ChatDatabase db = getDatabaseWorker();
        Cursor cursor = db.getMessageTable().queryMucAdmins(mucWithCode.getId());

        // The array is sized from the cursor count and filled in cursor order, so every slot is
        // set when the loop ends.
        IUser[] users = new IUser[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            // Passing false means a number with no stored user is inserted as an invisible user
            // rather than skipped.
            IUser user = getUserByNumber(cursor.getString(cursor.getColumnIndexOrThrow("number")), false);
            users[i] = user;
            i++;
        }
        cursor.close();

        return users;
    }

    /**
     * Any exception is swallowed, so 0 means either "not found" or "lookup failed". The int id is
     * widened to long on return.
     */
    @Override
    public long getMucId(String mucCode) {
        // note: take care, this method delivers "0" if not found
        int result = 0;
        try {
            ChatDatabase db = getDatabaseWorker();
            result = db.getMessageTable().findMucIdByName(mucCode);
        } catch (Exception e) {
            /* nothing to do here */
        }
        return result;
    }

    @Override
    public IUser[] getMucMember(IMultiChat mucWithCode) {
        ChatDatabase db = getDatabaseWorker();
        Cursor cursor = db.getMessageTable().queryMucMembers(mucWithCode.getId());

        // Same filling rule as for admins: one slot per row, and missing users are created
        // invisible.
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
        // The try either returns the group or assigns the exception, so the log call below always
        // has an exception to report.
        try {
            ChatDatabase db = getDatabaseWorker();
            return db.getMessageTable().queryMucByCode(mucCode);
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
        return db.getChatTable().getNextMessageFromInc();
    }

    @Override
    public Message getNextMessageFromSend() {
        ChatDatabase db = getDatabaseWorker();
        return db.getChatTable().getNextMessageFromSend();
    }

    @Override
    public SelfDestruct[] getSelfDestruct(boolean includedFiles, int messageSize) {
        ChatDatabase db = getDatabaseWorker();
        return db.getSelfDestruct(includedFiles, messageSize);
    }

    @Override
    public IUser getUserByID(int userId) {
        ChatDatabase db = getDatabaseWorker();
        return db.getUserTable().queryUserById(userId);
    }

    @Override
    public IUser getUserByMessageID(long message_id) {
        ChatDatabase db = getDatabaseWorker();
        ChatUser chatUser = db.getUserTable().queryByMessageId(message_id);
        AppLog.debug("AndroidDatabase", "getUserByMessageID " + (chatUser != null));
        return chatUser;
    }

    /**
     * An unknown number is inserted as NORMAL when accessible is true, otherwise as INVISIBLE. A
     * known user is only ever promoted to accessible here, never demoted.
     */
    @Override
    public IUser getUserByNumber(String number, boolean accessible) {
        ChatDatabase db = getDatabaseWorker();
        ChatUser user = db.getUserTable().queryUserByNumber(number);
        if (user == null) {
            int id = db.getUserTable().insertUser(number, accessible ? ChatUser.EUserAccessibility.NORMAL : ChatUser.EUserAccessibility.INVISIBLE);
            // Re-reads by the new id so the caller gets the stored row and not a locally built
            // object.
            user = db.getUserTable().queryUserById(id);
        } else {
            if (accessible)
                db.getUserTable().setAccessible(user.getId());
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
        return db.getChatTable().isEmptyInc();
    }

    @Override
    public boolean isEmptySendMessageQueue() {
        ChatDatabase db = getDatabaseWorker();
        return db.getChatTable().isEmptySend();
    }

    @Override
    public boolean isMucBroadcast(IMultiChat mucWithCode) {
        // Answered from the passed object, not from the database, so it reflects whatever state
        // that object holds.
        return mucWithCode.isBroadcast();
    }

    @Override
    public boolean isMucDeleted(int mucId) {
        ChatDatabase db = getDatabaseWorker();
        return db.getMessageTable().isMucDeletedById(mucId);
    }

    @Override
    public boolean isMucDeleted(String mucCode) {
        ChatDatabase db = getDatabaseWorker();
        return db.getMessageTable().isMucDeletedByName(mucCode);
    }

    @Override
    public void kickMe(IUser exceptuser, IGroup mucWithCode) {
        // Order: the member list is cleared, the group status is set to false, and only then is
        // this user removed from the group.
        ChatDatabase db = getDatabaseWorker();
        db.getMessageTable().deleteMucMembers(mucWithCode.getId());
        db.getMessageTable().updateMucStatus(mucWithCode.getId(), false);
        db.getMessageTable().removeUserFromMuc(exceptuser.getId(), mucWithCode.getId());
    }

    @Override
    public void removeMessageFromInc(Message message) {
        ChatDatabase db = getDatabaseWorker();
        db.getChatTable().removeFromInc(message);
    }

    @Override
    public void removeMessageFromSend(Message message) {
        ChatDatabase db = getDatabaseWorker();
        db.getChatTable().removeFromSend(message);
    }

    @Override
    public void removeMuc(IGroup mucWithCode) {
        // The status is set to false before the row is deleted, matching the order used in kickMe.
        ChatDatabase db = getDatabaseWorker();
        db.getMessageTable().updateMucStatus(mucWithCode.getId(), false);
        db.getMessageTable().deleteMuc(mucWithCode.getId());
    }

    @Override
    public void removeMucMember(IMultiChat multiChannel, IUser user) {
        ChatDatabase db = getDatabaseWorker();
        db.getMessageTable().removeMucMember(multiChannel.getId(), user.getPhonenumber());
    }

    @Override
    public void resetAutoIncrementIncMessageQueue() {
        ChatDatabase db = getDatabaseWorker();
        db.getChatTable().resetAutoIncrementInc();
    }

    @Override
    public void resetAutoIncrementSendMessageQueue() {
        ChatDatabase db = getDatabaseWorker();
        db.getChatTable().resetAutoIncrementSend();
    }

    @Override
    public void resetResendCounter(long message_id) {
        ChatDatabase db = getDatabaseWorker();
        db.resetResendCounter(message_id);
    }

    @Override
    public void saveCertificate(IUser user, String certificate) {
        ChatDatabase db = getDatabaseWorker();
        db.getUserTable().updateCertificate(user.getPhonenumber(), certificate);
    }

    @Override
    public void saveLastActivity(IUser user, long lastActivity) {
        ChatDatabase db = getDatabaseWorker();
        db.getUserTable().updateLastActivity(user, lastActivity);
    }

    @Override
    public boolean saveMessageToInc(Message message) {
        ChatDatabase db = getDatabaseWorker();
        return db.getChatTable().saveToInc(message);
    }

    @Override
    public boolean saveMessageToSend(Message message) {
        ChatDatabase db = getDatabaseWorker();
        return db.getChatTable().saveToSend(message);
    }

    @Override
    public void saveVcardDataForUser(IUser user, String first_name, String last_name, long fileSize, long messageId) {
        ChatDatabase db = getDatabaseWorker();
        db.getUserTable().updateVcard(false, user, first_name, last_name, fileSize, messageId);
    }

    @Override
    public void setComposingForUser(IUser user, long lastActivity) {
        ChatDatabase db = getDatabaseWorker();
        db.getUserTable().setComposing(user, lastActivity);
    }

    @Override
    public void setMeMucAdmin(IMultiChat mucWithCode) {
        ChatDatabase db = getDatabaseWorker();
        db.getMessageTable().setMeAdmin(mucWithCode.getId());
    }

    @Override
    public void setMucDeleted(int mucId) {
        ChatDatabase db = getDatabaseWorker();
        db.getMessageTable().markMucDeleted(mucId);
    }

    @Override
    public void setMucUndeleted(String mucName) {
        ChatDatabase db = getDatabaseWorker();
        db.getMessageTable().markMucUndeleted(mucName);
    }

    @Override
    public void setOnlineForUser(IUser user, long lastActivity) {
        ChatDatabase db = getDatabaseWorker();
        db.getUserTable().setOnline(user, lastActivity);
    }

    @Override
    public void setSelfDestruct(boolean includedFiles, int messageSize, int selfDestruct, SelfDestruct[] typeColumn) {
        ChatDatabase db = getDatabaseWorker();
        db.setSelfDestruct(includedFiles, messageSize, selfDestruct, typeColumn);
    }

    @Override
    public void setServerWithIP(String serverIp) {
        // In demo mode the stored server data is left untouched, matching getAllServers returning
        // only the debug address.
        if (!SeComApplication.isDemoMode()) {
            ChatDatabase db = getDatabaseWorker();
            db.deleteChat(serverIp);
        }
    }

    @Override
    public void unknownUserAppeared(String phonenumber) {
        ChatDatabase db = getDatabaseWorker();
        db.getUserTable().addUnknownUser(phonenumber);
    }

    @Override
    public void updateMessageToInc(Message message) {
        ChatDatabase db = getDatabaseWorker();
        db.getChatTable().updateMessageToInc(message);
    }

    @Override
    public void updateMessageToSend(Message message) {
        ChatDatabase db = getDatabaseWorker();
        db.getChatTable().updateMessageToSend(message);
    }

    /**
     * Fetched on every call instead of stored, so each method uses whatever instance
     * MainActivityClass hands out at that moment.
     */
    private ChatDatabase getDatabaseWorker() {
        return MainActivityClass.getChatDatabase(context);
    }
}
