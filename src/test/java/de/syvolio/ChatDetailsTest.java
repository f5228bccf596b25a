/*
 * Checks that the delivery details of an own message list every stage it passed: at the server,
 * delivered and read.
 */
package de.syvolio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.ChatProgressDetailActivity;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ChatDetailsTest {

    @Test
    public void longPressOnOwnMessageShowsDeliveryDetails() {
        // Four seconds give the sent message time to reach read, so the details screen can show
        // all three stages.
        Phone phone = ChatScreens.openChat("type activity_chat_edit_message Hi back", "tap activity_chat_button_send",
                "wait 4", "longtap Hi back", "tap Delivery details");
        assertTrue(phone.top() instanceof ChatProgressDetailActivity);
        String shown = phone.show();
        assertTrue(shown, shown.contains("Read") && shown.contains("Delivered") && shown.contains("At the server"));
    }
}
