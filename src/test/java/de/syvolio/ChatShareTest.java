/*
 * Checks how content from outside reaches a chat. Shared text and a forwarded message land in the
 * chosen chat's input field. sms: and tel: links open a chat or a call. A shared picture with no
 * file shows an error until it is confirmed.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import de.cytelin.secom.CallActivity;
import de.cytelin.secom.ChatActivity;
import de.cytelin.secom.StartActivity;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ChatShareTest extends RegisteredPhone {

    /**
     * Reads the draft in the open chat's input field, where shared and forwarded text is put
     * instead of being sent.
     */
    private static String input(Phone phone) {
        return ((TextView) phone.top().findViewById(R.id.activity_chat_edit_message)).getText().toString();
    }

    @Test
    public void sharedTextAndForwardedMessageReachTheChosenChatAndLinksOpenChatOrCall() {
        Phone phone = new Phone(System.out);
        // The peer is saved as a phone contact, so the share target list shows it by name.
        phone.run(Arrays.asList("contact Anna Berg " + ChatScreens.PEER, "account +4915100000001", "launch",
                "tap Cancel", "message " + ChatScreens.PEER + " Hello there", "wait 1",
                "share text/plain Look at this", "wait 1", "tap Anna Berg"));
        assertEquals("Look at this", input(phone));
        // Forwarding a received message fills the chosen chat's input with that message's text.
        phone.run(Arrays.asList("longtap Hello there", "tap Forward", "wait 1", "tap Anna Berg"));
        assertEquals("Hello there", input(phone));
        phone.run(Arrays.asList("back", "open sms:" + ChatScreens.PEER));
        assertTrue(phone.top() instanceof ChatActivity);
        phone.run(Arrays.asList("back", "open tel:" + ChatScreens.PEER));
        assertTrue(phone.top() instanceof CallActivity);
    }

    @Test
    public void aSharedPictureThatCannotBeFoundShowsItsDialogUntilOk() {
        Phone phone = new Phone(System.out);
        // The share names a picture type but gives no file, so the app cannot find the picture.
        phone.run(Arrays.asList("account +4915100000001", "launch", "tap Cancel", "share image/png"));
        String shown = phone.show();
        assertTrue(shown, shown.contains("The file could not be found."));
        phone.tap("OK", false);
        // After OK the app is back on the chat list rather than in a chat.
        assertTrue(String.valueOf(phone.top()), phone.top() instanceof StartActivity);
    }
}
