/*
 * Stand-in for the native one-to-one chat senders of libSeCom (see Core). A message is stored as
 * the core stores it and the chat refreshed; then the server and the peer answer in turn: at the
 * server, delivered to the peer's phone, read by the peer.
 */
package standin.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.cytelin.secom.basics.SelfDestruct;
import de.cytelin.secom.wrapper.cp2psl.Chat;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;

@Implements(value = Chat.class, isInAndroidSdk = false)
public class ShadowChat {

    /** When the server confirms, the peer's phone receives and the peer reads (ms after sending). */
    static final long AT_SERVER = 500, DELIVERED = 1500, READ = 3000;

    /** The last read receipts sent (message ids) and the chat they went to. */
    public static long[] lastDisplayed;
    public static long lastDisplayedChat;
    /** When the own typing notice last went out, and to which chat. */
    public static long lastComposing, lastComposingChat;

    static boolean send(long chatId, String payload, int contentType) {
        IUser user = Core.db.getUserByID((int) chatId);
        if (user == null || payload == null) return false;
        long id = store(user, payload, contentType, 0);
        if (id < 0) return false;
        confirmLater(user, id);
        return true;
    }

    /** Stores an own message with the given status and refreshes the chat; its id, or -1. */
    static long store(IUser user, String payload, int contentType, int status) {
        long id = Core.newMessageIds(1);
        SelfDestruct[] sd = Core.db.getSelfDestruct(false, user.getId());
        if (Core.db.addMessage(id, Core.now(), user, payload, contentType, false, status,
                sd != null ? sd : new SelfDestruct[0]) != 1) return -1;
        Core.notifyManager.refreshActivities(Core.notifyManager.getNotifyType(3, user.getId(), id, false, 0));
        return id;
    }

    /** The server, then the peer confirm the sent message in turn. */
    static void confirmLater(IUser user, long id) {
        Core.later(AT_SERVER, () -> confirm(null, user, id, 1));
        Core.later(DELIVERED, () -> confirm(user, user, id, 2));
        Core.later(READ, () -> confirm(user, user, id, 3));
    }

    /** A confirmation from the server (by null) or from a recipient, then the screens refresh. */
    static void confirm(IUser by, IChat chat, long id, int status) {
        if (by == null) {
            Core.db.confirmMessageByMessageId(id, status, Core.now());
        } else {
            Core.db.confirmMessageByMessageId(by, id, status, Core.now());
        }
        Core.notifyManager.refreshActivities(Core.notifyManager.getNotifyType(1, chat.getId(), id, chat.isMuc(), 0));
    }

    @Implementation
    protected static boolean SendChatMessageText(String text, long chatID) {
        return send(chatID, text, 0);
    }

    @Implementation
    protected static boolean SendChatMessagePic(String fileName, long chatID) {
        return send(chatID, Media.chatPicture(fileName), 16);
    }

    @Implementation
    protected static boolean SendChatMessageVid(String fileName, long chatID) {
        return Media.sendVideo(chatID, fileName);
    }

    @Implementation
    protected static boolean SendChatMessageAud(String fileName, long chatID) {
        return send(chatID, Media.withSeconds(fileName), 48);
    }

    @Implementation
    protected static boolean SendChatMessageGps(String text, long chatID) {
        return send(chatID, text, 64);
    }

    @Implementation
    protected static boolean SendChatMessageVcard(String vcard, String name, long chatID) {
        return send(chatID, vcard == null ? null : Media.vcardFile(vcard), 80);
    }

    @Implementation
    protected static boolean SendChatMessageFile(String fileName, long chatID) {
        return send(chatID, Media.chatFile(fileName), 96);
    }

    @Implementation
    protected static boolean SendChatDisplayedMulti(long[] messageIds, long chatID) {
        lastDisplayed = messageIds;
        lastDisplayedChat = chatID;
        return true;
    }

    @Implementation
    protected static boolean SendChatDisplayed(long originalMessageID, long chatID) {
        return SendChatDisplayedMulti(new long[]{originalMessageID}, chatID);
    }

    /** Sent only while the user lets others see the typing. */
    @Implementation
    protected static boolean SendChatComposing(long chatID) {
        if (!Core.prefs.get_CS_PREF_COMPOSING_KEY()) return false;
        lastComposing = Core.now();
        lastComposingChat = chatID;
        return true;
    }

    @Implementation
    protected static boolean SendChatOnlineRequest(long chatID) {
        return true;
    }

    @Implementation
    protected static boolean SendChatOnlineResponse(long chatID) {
        return true;
    }

    /** The new time is kept for the chat (a system row says who changed it) and sent to the peer. */
    @Implementation
    protected static boolean SendChatSelfDestruct(long chatID, SelfDestruct[] destruct) {
        Core.db.setSelfDestruct(false, (int) chatID, 0, destruct);
        Core.notifyManager.refreshActivities(Core.notifyManager.getNotifyType(2, chatID, 0, false, 2));
        return true;
    }
}
