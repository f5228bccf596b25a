/*
 * Checks that blank input sends nothing. It also checks that a sent message moves from status 0 to
 * 3, with the status icon changing to match.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {

    @Test
    public void emptyInputSendsNothingAndASentMessageFollowsServerAndPeer() {
        // Input of only spaces counts as empty, so no row with that text is stored.
        Phone phone = ChatScreens.openChat("type activity_chat_edit_message   ", "tap activity_chat_button_send");
        assertEquals(-1, ChatScreens.status("   "));
        phone.run(java.util.Arrays.asList("type activity_chat_edit_message Hi back", "tap activity_chat_button_send"));
        assertEquals(0, ChatScreens.status("Hi back"));
        assertTrue(phone.show().contains("[chat_progress_layout_status_0_blue]"));
        // Four seconds let the server and then the peer confirm the message, taking its status
        // from 0 to 3.
        phone.waitSeconds(4);
        assertEquals(3, ChatScreens.status("Hi back"));
        assertTrue(phone.show().contains("[chat_progress_layout_status_3_blue]"));
    }
}
