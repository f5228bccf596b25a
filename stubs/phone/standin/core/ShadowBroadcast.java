/*
 * Stand-in for the native broadcast senders of libSeCom (see Core): a broadcast goes out like a
 * group message, one id and one set of confirmations per recipient (see ShadowGroup), and each
 * recipient gets it as a one-to-one message, which shows in the chat with that member too.
 */
package standin.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.cytelin.secom.wrapper.cp2psl.Broadcast;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;

@Implements(value = Broadcast.class, isInAndroidSdk = false)
public class ShadowBroadcast {

    static boolean send(long chatID, String payload, int contentType) {
        if (!ShadowGroup.send(chatID, payload, contentType)) return false;
        IMultiChat list = Core.db.getMuc((int) chatID);
        for (IUser member : Core.db.getMucMember(list)) ShadowChat.send(member.getId(), payload, contentType);
        return true;
    }

    @Implementation
    protected static boolean SendBroadcastMessageText(String text, long chatID) {
        return send(chatID, text, 0);
    }

    @Implementation
    protected static boolean SendBroadcastMessagePic(String fileName, long chatID) {
        return send(chatID, Media.chatPicture(fileName), 16);
    }

    @Implementation
    protected static boolean SendBroadcastMessageVid(String fileName, long chatID) {
        return send(chatID, fileName, 32);
    }

    @Implementation
    protected static boolean SendBroadcastMessageAud(String fileName, long chatID) {
        return send(chatID, Media.withSeconds(fileName), 48);
    }

    @Implementation
    protected static boolean SendBroadcastMessageGps(String text, long chatID) {
        return send(chatID, text, 64);
    }

    @Implementation
    protected static boolean SendBroadcastMessageVcard(String vcard, String name, long chatID) {
        return send(chatID, vcard == null ? null : Media.vcardFile(vcard), 80);
    }

    @Implementation
    protected static boolean SendBroadcastMessageFile(String fileName, long chatID) {
        return send(chatID, Media.chatFile(fileName), 96);
    }
}
