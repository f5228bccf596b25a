/*
 * Checks the backup and restore round trip in the database settings. A backup is made under one
 * password and a user is removed after it. A restore with a wrong password is then refused and
 * leaves the user deleted. A restore with the right password brings the user back as a normal
 * chat.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;
import standin.core.Core;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private static final String ANNA = "0000491709876543";

    @Test
    public void restoreWithThePasswordBringsTheChatsBackAndAWrongOneIsRefused() {
        // Premium is set to run until one day (86,400,000 ms) past now, so the install counts as
        // premium for the whole test.
        Core.setPremiumUntil(System.currentTimeMillis() + 86_400_000L);
        Phone phone = Registered.atChatList();
        int anna = MainActivityClass.getDatabase(phone.app()).getUserTable().getOrCreateUserId(ANNA, ChatUser.EUserAccessibility.NORMAL);
        Registered.menu(phone, "Settings");
        phone.tap("Database", false);
        phone.tap("Backup", false);
        phone.type("dialog_layout_edit_text_edit", "tulip7");
        phone.tap("OK", false);
        phone.waitSeconds(2);
        // The user is removed only after the backup, so the row reads DELETED until a good restore
        // turns it back to NORMAL.
        MainActivityClass.getDatabase(phone.app()).getUserTable().deleteUser(anna);

        restore(phone, "rose");
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast()); // android's "no"
        assertEquals(ChatUser.EUserAccessibility.DELETED, annasChat(phone));
        restore(phone, "tulip7");

        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        assertEquals(ChatUser.EUserAccessibility.NORMAL, annasChat(phone));
    }

    private static ChatUser.EUserAccessibility annasChat(Phone phone) {
        return MainActivityClass.getDatabase(phone.app()).getUserTable().getUserByNumber(ANNA).getAccessibility();
    }

    private static void restore(Phone phone, String password) {
        phone.tap("Restore", false);
        // The first line of the shown screen is taken as the backup file's row and tapped.
        phone.tap(phone.show().split("\n")[0].trim(), false); // the backup file
        phone.type("dialog_layout_edit_text_edit", password);
        phone.tap("OK", false);
        // Two seconds let the restore finish before the toast and the user table are read.
        phone.waitSeconds(2);
    }
}
