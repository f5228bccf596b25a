/*
 * Checks messages that arrive while the app is in the background. A single message stays unread
 * and raises a notification, and tapping it opens the chat. Messages from two chats are summed up
 * by count.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.ChatActivity;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ChatReceiveTest extends RegisteredPhone {

    @Test
    public void messageInBackgroundStaysUnreadNotifiesAndItsTapOpensTheChat() {
        // "home" sends the app to the background before the message arrives, so the message stays
        // at status 2.
        Phone phone = ChatScreens.openChat("home", "message " + ChatScreens.PEER + " While away");
        assertEquals(2, ChatScreens.status("While away"));
        assertTrue(phone.notifications().contains("While away"));
        // Tapping the notification opens the chat, and that moves the message to status 3.
        phone.tapNotification("While away");
        assertTrue(phone.top() instanceof ChatActivity);
        assertTrue(phone.show().contains("While away"));
        assertEquals(3, ChatScreens.status("While away"));
    }

    @Test
    public void messagesFromTwoChatsInBackgroundAreCountedNotJoinedUnderTheLastSender() {
        Phone phone = ChatScreens.openChat("home", "message " + ChatScreens.PEER + " From the first",
                "message +4917099999999 From the second");
        String shown = phone.notifications();
        // Two senders give a summary of messages and chats rather than the last sender's text.
        assertTrue(shown, shown.contains("2 new messages in 2 chats"));
    }
}
