/*
 * Checks the self-destruct time chosen through the smiley keyboard dialog. The time is stored for
 * the chat and a notice appears. Sent messages are removed from the table and the screen once the
 * time passes. A second test checks that a time set after the chat screen is recreated, with the
 * dialog open, is still saved.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.ChatActivity;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.basics.SelfDestruct;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ChatSelfDestructTest extends RegisteredPhone {

    @Test
    public void chosenTimeIsKeptAndSentMessagesVanishWhenItIsUp() {
        // "s" picks seconds as the unit, so the stored setting is a time span of three.
        Phone phone = ChatScreens.openChat("tap activity_chat_button_smiley", "tap smiley_keyboard_selfdestruct",
                "tap self_destruct_enabled", "type self_destruct_amount 3", "tap s", "tap OK");
        int chatId = ((ChatActivity) phone.top()).getActiveChatId();
        SelfDestruct[] kept = MainActivityClass.getDatabase(null).getSelfDestruct(false, chatId);
        assertEquals(SelfDestruct.DestructType.TIMESPAN, kept[0].getType());
        assertEquals(3, kept[0].getTimeValue());
        assertTrue(phone.show().contains("You turned on self-destructing messages"));

        phone.run(java.util.Arrays.asList("type activity_chat_edit_message Gone soon", "tap activity_chat_button_send"));
        // Status 0 means the message has just been sent; its row exists until the time runs out.
        assertEquals(0, ChatScreens.status("Gone soon"));
        // Six seconds, twice the set time, leave room for the removal, and -1 from status means
        // the row is gone.
        phone.waitSeconds(6);
        assertEquals(-1, ChatScreens.status("Gone soon"));
        assertTrue(!phone.show().contains("Gone soon"));
    }

    @Test
    public void aTimeSetAfterTheChatScreenIsRecreatedIsKeptAndSent() {
        Phone phone = ChatScreens.openChat("tap activity_chat_button_smiley", "tap smiley_keyboard_selfdestruct");
        phone.top().recreate(); // the phone is turned: the chat screen and its open dialog come up anew
        phone.settle();
        phone.run(java.util.Arrays.asList("tap self_destruct_enabled", "type self_destruct_amount 3", "tap s", "tap OK"));
        assertTrue(phone.show().contains("You turned on self-destructing messages"));
        int chatId = ((ChatActivity) phone.top()).getActiveChatId();
        // The stored value shows that the dialog built after recreation still saves to the open
        // chat.
        assertEquals(3, MainActivityClass.getDatabase(null).getSelfDestruct(false, chatId)[0].getTimeValue());
    }
}
