/*
 * Stand-in for the native broadcast senders of libSeCom (see Core): a broadcast goes out like a
 * group message, one id and one set of confirmations per recipient (see ShadowGroup).
 */
package standin.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.cytelin.secom.wrapper.cp2psl.Broadcast;

@Implements(value = Broadcast.class, isInAndroidSdk = false)
public class ShadowBroadcast {

    @Implementation
    protected static boolean SendBroadcastMessageText(String text, long chatID) {
        return ShadowGroup.send(chatID, text, 0);
    }

    @Implementation
    protected static boolean SendBroadcastMessagePic(String fileName, long chatID) {
        return ShadowGroup.SendGroupMessagePic(fileName, chatID);
    }

    @Implementation
    protected static boolean SendBroadcastMessageVid(String fileName, long chatID) {
        return ShadowGroup.send(chatID, fileName, 32);
    }

    @Implementation
    protected static boolean SendBroadcastMessageAud(String fileName, long chatID) {
        return ShadowGroup.send(chatID, fileName, 48);
    }

    @Implementation
    protected static boolean SendBroadcastMessageGps(String text, long chatID) {
        return ShadowGroup.send(chatID, text, 64);
    }

    @Implementation
    protected static boolean SendBroadcastMessageVcard(String vcard, String name, long chatID) {
        return ShadowGroup.send(chatID, vcard, 80);
    }

    @Implementation
    protected static boolean SendBroadcastMessageFile(String fileName, long chatID) {
        return ShadowGroup.send(chatID, fileName, 96);
    }
}
