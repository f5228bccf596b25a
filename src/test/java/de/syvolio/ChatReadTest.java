/*
 * Checks that opening a chat shows its message and marks it read (status 3). It also checks that
 * exactly one message is reported as displayed, for the open chat's id.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.ChatActivity;
import standin.core.ShadowChat;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ChatReadTest {

    @Test
    public void openedChatShowsItsMessagesAndReportsThemRead() {
        Phone phone = ChatScreens.openChat();
        String shown = phone.show();
        assertTrue(shown, shown.contains("Hello there"));
        assertEquals(3, ChatScreens.status("Hello there"));
        // Only the single received message is reported, so the displayed array holds one entry.
        assertEquals(1, ShadowChat.lastDisplayed.length);
        assertEquals(((ChatActivity) phone.top()).getActiveChatId(), ShadowChat.lastDisplayedChat);
    }
}
