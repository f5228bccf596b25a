/*
 * Checks that opening a contact's info fetches the vCard the network holds for that number and
 * shows its status text. The status and an avatar must also end up stored on the user's row. The
 * user is created directly in the database, and the chat list is refreshed before the taps.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;
import de.cytelin.secom.database.ChatUserDatabase;
import standin.core.Network;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ContactCardTest {

    @Test
    public void contactDetailsShowAndKeepTheCardItsAccountSet() {
        Network.vcard("00491709876543 Available for calls");
        Phone phone = Registered.atChatList();
        ChatUserDatabase users = MainActivityClass.getDatabase(phone.app()).getUserTable();
        int id = users.getOrCreateUserId("0000491709876543", ChatUser.EUserAccessibility.NORMAL);
        users.updateUserName(id, 0, "Anna", "0000491709876543");
        // The row is written without going through the UI, so the chat list only shows "Anna"
        // after this refresh broadcast and the one-second wait.
        NotificationHelper.sendRefreshBroadcast();
        phone.waitSeconds(1);

        phone.tap("Anna", true);
        phone.tap("Contact info", false);
        phone.waitSeconds(1);

        assertTrue(phone.show().contains("Available for calls"));
        // Reading back through users.getUserById proves that the card was saved, not merely
        // displayed.
        assertEquals("Available for calls", users.getUserById(id).getStatustext());
        assertTrue(users.getUserById(id).hasAvatar());
    }
}
