/*
 * Checks the chat list. Each row shows the contact name, the last message, the unread count and
 * the user's own status. An empty install offers a contact sync, and Cancel closes it without
 * leaving any rows.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.StartActivity;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidApplication;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest extends RegisteredPhone {

    @Test
    public void listsChatsAndGroupsWithLastMessageUnreadCountAndOwnStatus() {
        Phone phone = registered("contact Anna Berg +491702222222");
        // The status is written to preferences before launch, so the list shows it when it is
        // first drawn.
        AndroidApplication.getPrefs(phone.app()).set_CS_MY_STATUS_KEY("On the road");
        launch(phone).tap("Cancel", false);
        phone.step("message +491702222222 See you at eight");
        phone.step("group Hikers +491702222222");
        phone.waitSeconds(1);
        String screen = phone.show();
        assertTrue(screen, screen.contains("On the road"));
        assertTrue(screen, screen.contains("Anna Berg\n  See you at eight"));
        // The unread count of 1 is drawn on the line just above the contact's name.
        assertTrue(screen, screen.contains("  1\n  Anna Berg"));
        assertTrue(screen, screen.contains("Hikers"));
    }

    @Test
    public void emptyListOffersToSyncContacts() {
        // The install starts with no chats, which is the case where the sync question appears.
        Phone phone = start();
        String dialog = phone.show();
        assertTrue(dialog, dialog.contains("Do you want to find your phone contacts who use this app?"));
        phone.tap("Cancel", false);
        ListView list = phone.top().findViewById(R.id.activity_start_listview_userlist);
        assertTrue(phone.top() instanceof StartActivity);
        // Footer views are subtracted so that only chat rows are counted, and zero means the list
        // is empty.
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertFalse(phone.show().contains("Do you want"));
    }
}
