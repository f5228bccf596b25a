/*
 * Checks that a smiley picked from the chat's smiley keyboard lands in the input field, shows in
 * the sent message row, and is counted in the smiley usage table. ChatScreens.openChat opens the
 * chat and runs the two taps as script steps, and the database is read only after sending.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.MainActivityClass;
import de.syvolio.chat.Emoji;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ChatSmileyTest {

    @Test
    public void smileyGoesIntoInputShowsInRowAndIsCounted() {
        // The second step picks grid item 1, which the next assertion expects to see in the input
        // field as smiley_no_0a.
        Phone phone = ChatScreens.openChat("tap activity_chat_button_smiley", "tap smiley_keyboard_smileys_grid 1");
        assertTrue(phone.show().contains("[field] [smiley_no_0a]"));
        phone.tap("activity_chat_button_send", false);
        assertTrue(phone.show().contains("[smiley_no_0a]"));
        // The usage query is given every Emoji value, but only the first row is checked: after
        // this single send it must be S_0a with a counter of 1. The cursor is closed by
        // try-with-resources.
        try (Cursor c = MainActivityClass.getDatabase(null).loadSmileyUsage(Emoji.values())) {
            c.moveToFirst();
            assertEquals(Emoji.S_0a.getUnicode(), c.getString(c.getColumnIndexOrThrow("parseCode")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("counter")));
        }
    }
}
