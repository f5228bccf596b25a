/*
 * Covers creating groups and broadcast lists from the New group and New broadcast screens.
 * newGroup gives a registered app a chat with each number so that the numbers appear in the member
 * picker. rows reads raw SQL results from the app database for the checks. The tests cover a valid
 * group, too many members, a single member, and a broadcast list.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.cytelin.secom.ChatActivity;
import de.cytelin.secom.MainActivityClass;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class GroupCreateTest extends RegisteredPhone {

    /** A registered install at the chat list with a chat from each number, the New group screen open. */
    static Phone newGroup(String... numbers) {
        // Each "message" step creates a chat with that number, so the number can be picked as a
        // member later; the wait lets the chats appear.
        Phone phone = start();
        phone.tap("Cancel", false);
        for (String number : numbers) phone.step("message " + number + " Hi");
        phone.waitSeconds(1);
        phone.tap("activity_start_actionbar_image_btnoptions", false);
        phone.tap("New group", false);
        return phone;
    }

    /**
     * Runs the query on the app database and collects column 0 of every row as a string, giving an
     * empty list when no row matches. The cursor is closed by try-with-resources.
     */
    static List<String> rows(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = MainActivityClass.getDatabase(null).queryRaw(sql, args)) {
            while (c.moveToNext()) rows.add(c.getString(0));
        }
        return rows;
    }

    @Test
    public void aGroupWithTitleAndMembersIsCreatedAndOpens() {
        Phone phone = newGroup("+491702222222", "+491703333333");
        phone.tap("Next", false);
        // Next with an empty title must mark the title field with the required-field error.
        assertTrue(phone.show().contains("[error] " + phone.app().getString(R.string.activity_create_muc_error_field_required)));
        phone.type("activity_create_muc_text_titel", "Hikers");
        phone.tap("Next", false);
        phone.tap("+491702222222", false);
        phone.tap("+491703333333", false);
        phone.tap("Next", false);
        phone.tap("OK", false);
        phone.waitSeconds(1);
        // The creator is admin of the new group.
        assertEquals("1", rows("SELECT amAdmin FROM muc WHERE titel = ?", "Hikers").get(0));
        // The two picked members give two rows.
        assertEquals(2, rows("SELECT userid FROM muc_user_list").size());
        assertTrue(chatNames(phone).contains("Hikers"));
        phone.tap("Hikers", false);
        assertTrue(phone.top() instanceof ChatActivity);
        assertTrue(phone.show(), phone.show().contains("You are now an administrator"));
    }

    @Test
    public void moreMembersThanTheUnpaidLimitAreRefused() {
        // Six numbers, one more than the limit of 5 that appears in the expected toast.
        String[] numbers = {"+491702222222", "+491703333333", "+491704444444", "+491705555555", "+491706666666", "+491707777777"};
        Phone phone = newGroup(numbers);
        phone.type("activity_create_muc_text_titel", "Crowd");
        phone.tap("Next", false);
        for (String number : numbers) phone.tap(number, false);
        phone.tap("Next", false);
        // The expected text fills 5 into the resource through MessageFormat, so a different limit
        // means changing this number.
        assertEquals(java.text.MessageFormat.format(phone.app().getString(R.string.activity_create_muc_max_groupsize), 5),
                ShadowToast.getTextOfLatestToast());
        // A refused group must leave muc empty.
        assertEquals(Arrays.asList(), rows("SELECT _id FROM muc"));
    }

    @Test
    public void aGroupWithOnlyOneMemberIsRefused() {
        // Two chats exist, but only Anna is picked, so the group has one member.
        Phone phone = newGroup("+491702222222", "+491703333333");
        phone.type("activity_create_muc_text_titel", "Pair");
        phone.tap("Next", false);
        phone.tap("+491702222222", false);
        phone.tap("Next", false);
        // The shared-numbers warning must not show, and no group row may be written.
        assertFalse(phone.show(), phone.show().contains(phone.app().getString(R.string.activity_create_muc_warning_shared_numbers)));
        assertEquals(Arrays.asList(), rows("SELECT _id FROM muc"));
    }

    @Test
    public void aBroadcastListIsKeptLocallyAndATextReachesEachMembersChat() {
        Phone phone = start();
        phone.tap("Cancel", false);
        // The broadcast uses the same create screens. Its text is sent once, from the Family chat.
        phone.run(Arrays.asList("message +491702222222 Hi", "message +491703333333 Hi", "wait 1",
                "tap activity_start_actionbar_image_btnoptions", "tap New broadcast",
                "type activity_create_muc_text_titel Family", "tap Next", "tap +491702222222", "tap +491703333333", "tap Next",
                "tap Family", "type activity_chat_edit_message Dinner at seven", "tap activity_chat_button_send", "wait 1"));
        assertEquals(Arrays.asList("1"), rows("SELECT isBroadcast FROM muc"));
        // Three chat_progress rows carry the text for a list of two members.
        assertEquals(3, rows("SELECT _id FROM chat_progress WHERE message = ?", "Dinner at seven").size());
        // Back on the chat list, Anna's own chat must also show the text.
        phone.back();
        phone.tap("+491702222222", false);
        assertTrue(phone.show(), phone.show().contains("Dinner at seven"));
    }
}
