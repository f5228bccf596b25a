/*
 * Drives the long-press menus of chat list rows. User rows offer contact info, deleting history,
 * blocking, deleting, adding to phone contacts and exporting. Group and broadcast rows offer info,
 * leaving and deleting. Each test starts from withChats, which leaves two named contacts with one
 * message each. Each test then checks the rows that remain through chatNames.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.ContactsContract;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.MucDetailActivity;
import de.cytelin.secom.UserDetailActivity;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.basics.SelfDestruct;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidDatabase;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ChatContextMenuTest extends RegisteredPhone {

    /**
     * Both contacts are added before the app starts, and the contact sync dialog is cancelled.
     * Each contact then sends one message, a second apart, so the second contact has the newer
     * chat.
     */
    private static Phone withChats() {
        Phone phone = start("contact Anna Berg +491702222222", "contact Carl Dorn +491703333333");
        phone.tap("Cancel", false);
        phone.step("message +491702222222 Morning");
        phone.waitSeconds(1);
        phone.step("message +491703333333 Later");
        return phone;
    }

    /**
     * Opens the row's menu and picks an entry; any confirmation dialog is left for the caller to
     * answer.
     */
    private static void choose(Phone phone, String row, String action) {
        phone.tap(row, true);
        phone.tap(action, false);
    }

    @Test
    public void userMenuShowsInfoDeletesHistoryBlocksAndDeletes() {
        Phone phone = withChats();
        choose(phone, "Anna Berg", "Contact info");
        assertTrue(phone.top() instanceof UserDetailActivity);
        phone.back();
        choose(phone, "Anna Berg", "Delete chat history");
        phone.tap("OK", false);
        assertFalse(phone.show().contains("Morning"));
        choose(phone, "Carl Dorn", "Block contact");
        phone.tap("OK", false);
        // Blocking takes the chat off the list, so only the first contact's row remains.
        assertEquals(Collections.singletonList("Anna Berg"), chatNames(phone));
        choose(phone, "Anna Berg", "Delete contact");
        phone.tap("OK", false);
        assertEquals(Collections.emptyList(), chatNames(phone));
    }

    @Test
    public void unknownSenderCanBeAddedToPhoneContacts() {
        Phone phone = withChats();
        phone.step("message +491705555555 Who am I");
        choose(phone, "+491705555555", "Add to phone contacts");
        // Adding hands the number to the contacts app, so the test reads the last intent sent to
        // other apps rather than the screen.
        Intent add = phone.otherApps.get(phone.otherApps.size() - 1);
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        assertEquals("+491705555555", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void exportWritesOwnMessagesAsMineAndTheOthersAsTheirs() throws Exception {
        Phone phone = withChats();
        AndroidDatabase db = new AndroidDatabase(phone.app());
        // Stored numbers are zero-filled to 16 characters, so +491702222222 is looked up as
        // 0000491702222222. The time one second ahead places this own reply after the received
        // message.
        db.addMessage(42, System.currentTimeMillis() + 1000, db.getUserByNumber("0000491702222222", true),
                "Fine, thanks", 0, false, 2, new SelfDestruct[0]);
        choose(phone, "Anna Berg", "Export chat");
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast ends with the export file's path, which is taken from its first slash on.
        List<String> lines = Files.readAllLines(new File(toast.substring(toast.indexOf('/'))).toPath());
        // Export writes the other side's lines with "DU:" and own lines with "ICH:", and the
        // received message must come first.
        assertTrue(lines.toString(), lines.indexOf("DU: Morning") < lines.indexOf("ICH: Fine, thanks"));
        // This is needed because a missing line gives index -1, which would still pass the order
        // check above.
        assertTrue(lines.toString(), lines.indexOf("DU: Morning") >= 0);
    }

    @Test
    public void groupAndBroadcastMenusOpenInfoAndLeaveOrDelete() {
        Phone phone = withChats();
        phone.step("group Hikers +491702222222");
        // The broadcast is written straight into the group table, and the refresh broadcast makes
        // the list reload it.
        MainActivityClass.getDatabase(phone.app()).getMucTable().addBroadcast("b1", "Family news", "", null);
        NotificationHelper.sendRefreshBroadcast();
        phone.waitSeconds(1);
        choose(phone, "Hikers", "Group info");
        assertTrue(phone.top() instanceof MucDetailActivity);
        phone.back();
        choose(phone, "Hikers", "Leave group");
        phone.tap("OK", false);
        choose(phone, "Family news", "Delete broadcast");
        phone.tap("OK", false);
        // After the group is left and the broadcast deleted, only the two user chats remain, with
        // the later message's chat first.
        assertEquals(Arrays.asList("Carl Dorn", "Anna Berg"), chatNames(phone));
    }
}
