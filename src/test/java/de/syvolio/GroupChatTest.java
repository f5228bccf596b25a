/*
 * Exercises group chats in a registered app with a group Hikers holding Anna and Carl. The group
 * is built either by a scripted group step or through GroupCreateTest's New group screens. Results
 * are checked through the screen text and raw SQL rows from GroupCreateTest.rows.
 */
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

    /**
     * The two members' numbers, shared by the scripted steps and the expected screen texts.
     */
    static final String ANNA = "+491702222222", CARL = "+491703333333";

    /** A registered install at the chat list with the group Hikers (Anna and Carl). */
    static Phone withGroup() {
        Phone phone = start();
        // Cancel dismisses the dialog shown after start, then the scripted step creates the group
        // with both members.
        phone.run(Arrays.asList("tap Cancel", "group Hikers " + ANNA + " " + CARL, "wait 1"));
        return phone;
    }

    @Test
    public void aSentMessageReachesTheMembersAndAMembersMessageShowsWithItsSender() {
        Phone phone = withGroup();
        phone.run(Arrays.asList("tap Hikers", "type activity_chat_edit_message Who brings the map?",
                "tap activity_chat_button_send", "wait 4", "groupmessage Hikers " + CARL + " I will", "wait 1"));
        // The four-second wait before Carl's reply gives the sent message's status time to reach
        // 3.
        assertEquals(3, ChatScreens.status("Who brings the map?"));
        String shown = phone.show();
        // A member's message shows the sender's number on one line with the text indented below
        // it.
        assertTrue(shown, shown.contains(CARL + "\n  I will"));
    }

    @Test
    public void aVoiceMessageInTheGroupShowsItsLength() {
        Phone phone = withGroup();
        // The speak step supplies recording input. The sound key is tapped before and after a
        // three-second wait, so the row must read 0:03.
        phone.run(Arrays.asList("tap Hikers", "speak", "tap activity_chat_button_smiley", "tap smiley_keyboard_sound",
                "wait 3", "tap smiley_keyboard_sound", "wait 1"));
        assertTrue(phone.show(), phone.show().contains("0:03"));
    }

    @Test
    public void anAdminRenamesTheGroupAndChangesMembersInItsDetails() {
        Phone phone = GroupCreateTest.newGroup(ANNA, CARL);
        // Built through the screens, so this phone creates the group; it then renames it from
        // Group info.
        phone.run(Arrays.asList("type activity_create_muc_text_titel Hikers", "tap Next", "tap " + ANNA, "tap " + CARL,
                "tap Next", "tap OK", "wait 1", "longtap Hikers", "tap Group info",
                "tap Rename", "type dialog_layout_edit_text_edit Mountain friends", "tap OK", "wait 1"));
        assertTrue(phone.show(), phone.show().contains("Mountain friends"));
        // Carl is made administrator and Anna is removed.
        phone.run(Arrays.asList("tap " + CARL, "tap Make administrator", "wait 1", "tap " + ANNA, "tap Remove member", "tap OK", "wait 1"));
        String shown = phone.show();
        assertTrue(shown, shown.contains("Admin\n  " + CARL) && !shown.contains(ANNA));
        // A single member row remains, and it is marked as admin.
        assertEquals(Arrays.asList("1"), GroupCreateTest.rows("SELECT isAdmin FROM muc_user_list"));
    }

    @Test
    public void whenTheLastAdminLeavesThisPhoneHasOneDeterminedAndChoosesASecond() {
        Phone phone = withGroup();
        // Anna becomes the only admin and then leaves. Answering Yes lets this phone determine a
        // new admin, and the dialog's title must show.
        phone.run(Arrays.asList("groupadmin Hikers " + ANNA, "groupleave Hikers " + ANNA, "tap Yes", "wait 1"));
        assertTrue(phone.show(), phone.show().contains(phone.app().getString(R.string.dialog_extended_admin_title)));
        phone.run(Arrays.asList("tap OK", "tap " + CARL, "tap Create", "wait 1"));
        // After Carl is chosen, both this phone's group row and Carl's member row carry the admin
        // flag.
        assertEquals(Arrays.asList("1"), GroupCreateTest.rows("SELECT amAdmin FROM muc"));
        assertEquals(Arrays.asList("1"), GroupCreateTest.rows("SELECT isAdmin FROM muc_user_list"));
    }

    @Test
    public void refusingToDetermineAnAdminDeletesTheGroupHere() {
        Phone phone = withGroup();
        // Answering No leaves the group row flagged deleted, and the group disappears from the
        // chat list.
        phone.run(Arrays.asList("groupadmin Hikers " + ANNA, "groupleave Hikers " + ANNA, "tap No", "wait 1"));
        assertEquals(Arrays.asList("1"), GroupCreateTest.rows("SELECT isDeleted FROM muc"));
        assertTrue(chatNames(phone).toString(), !chatNames(phone).contains("Hikers"));
    }
}
