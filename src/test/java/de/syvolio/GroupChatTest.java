package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest extends RegisteredPhone {

    static final String ANNA = "+491702222222", CARL = "+491703333333";

    /** A registered install at the chat list with the group Hikers (Anna and Carl). */
    static Phone withGroup() {
        Phone phone = start();
        phone.run(Arrays.asList("tap Cancel", "group Hikers " + ANNA + " " + CARL, "wait 1"));
        return phone;
    }

    @Test
    public void aSentMessageReachesTheMembersAndAMembersMessageShowsWithItsSender() {
        Phone phone = withGroup();
        phone.run(Arrays.asList("tap Hikers", "type activity_chat_edit_message Who brings the map?",
                "tap activity_chat_button_send", "wait 4", "groupmessage Hikers " + CARL + " I will", "wait 1"));
        assertEquals(3, ChatScreens.status("Who brings the map?"));
        String shown = phone.show();
        assertTrue(shown, shown.contains(CARL + "\n  I will"));
    }
}
