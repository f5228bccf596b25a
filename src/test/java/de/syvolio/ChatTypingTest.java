/*
 * Checks both directions of the typing indicator. Typing in the message field must report the
 * active chat id to the core, and a peer's typing notice must put "typing…" in the title until it
 * lapses back to "online".
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.ChatActivity;
import standin.core.ShadowChat;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ChatTypingTest {

    @Test
    public void ownTypingReachesTheCoreAndThePeersShowsInTheTitle() {
        Phone phone = ChatScreens.openChat("type activity_chat_edit_message I am writ", "typing " + ChatScreens.PEER);
        assertEquals(((ChatActivity) phone.top()).getActiveChatId(), ShadowChat.lastComposingChat);
        TextView status = phone.top().findViewById(R.id.activity_chat_text_status);
        assertEquals("typing…", status.getText().toString());
        // Six simulated seconds pass with no further typing notice. The assertion below requires
        // the status to fall back to "online" within that span.
        phone.waitSeconds(6);
        assertEquals("online", status.getText().toString());
    }
}
