/*
 * Sends pictures in a chat and checks the rows they leave in the chat_progress table. The
 * send-more button is gated by premium, and with premium a second picture can be added and one
 * removed again. Sent pictures open full screen with a position counter, are saved to the gallery
 * and are handed to a gallery app. pictureRows reads the stored picture paths, and
 * ChatScreens.openChat runs the steps up to the picker.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.cytelin.secom.MainActivityClass;
import standin.core.Core;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class MediaPicturesTest extends RegisteredPhone {

    /** The paths of the picture rows (typex 16) of the chats, oldest first. */
    static List<String> pictureRows() {
        // Rows come from a raw query ordered by _id, which gives insert order; the
        // try-with-resources closes the cursor, and an empty table gives an empty list.
        List<String> paths = new ArrayList<>();
        try (Cursor c = MainActivityClass.getDatabase(null).queryRaw(
                "SELECT message FROM chat_progress WHERE typex = 16 ORDER BY _id", new String[0])) {
            while (c.moveToNext()) paths.add(c.getString(0));
        }
        return paths;
    }

    @Test
    public void aPickedPictureIsSentAndAddingMoreIsPremium() {
        // Opens the gallery key and picks one picture, which lands on the preview screen.
        Phone phone = ChatScreens.openChat("tap activity_chat_button_smiley", "tap smiley_keyboard_gallery", "pick");
        assertTrue(phone.show().contains("1 picture selected"));
        // Without premium, send more shows a notice instead of a picker; back then returns to the
        // preview that still holds the one picture.
        phone.tap("activity_image_view_btn_send_more", false);
        assertTrue(phone.show().contains("Sending several pictures is a premium feature"));
        phone.back();
        phone.tap("activity_image_view_btn_send", false);
        // One picked picture gives exactly one row, and its path points to a file with content.
        List<String> rows = pictureRows();
        assertEquals(1, rows.size());
        assertTrue(new File(rows.get(0)).length() > 0);
    }

    @Test
    public void withPremiumASecondPictureIsAddedAndOneRemovedBeforeSending() {
        // 86,400,000 ms is 24 hours, so premium lasts a day from now.
        Core.setPremiumUntil(System.currentTimeMillis() + 86_400_000L);
        Phone phone = ChatScreens.openChat("tap activity_chat_button_smiley", "tap smiley_keyboard_gallery", "pick",
                "tap activity_image_view_btn_send_more");
        // The second pick adds to the selection rather than replacing it, giving "2 pictures
        // chosen".
        phone.run(java.util.Arrays.asList("tap Gallery", "pick"));
        assertTrue(phone.show().contains("2 pictures chosen"));
        // A long tap on the shown picture, confirmed with OK, drops it from the selection, back to
        // one.
        phone.run(java.util.Arrays.asList("longtap activity_image_view_picture", "tap OK"));
        assertTrue(phone.show().contains("1 picture selected"));
        phone.tap("activity_image_view_btn_send", false);
        // Only the picture still selected is stored, so one row although two were picked.
        assertEquals(1, pictureRows().size());
    }

    @Test
    public void aTappedPictureOpensFullScreenSwipesSavesAndOpensInTheGallery() {
        // Sends two pictures, one through the gallery key and one through the picture key, then
        // taps a sent one to open the viewer at "1/2".
        Phone phone = ChatScreens.openChat("tap activity_chat_button_smiley", "tap smiley_keyboard_gallery", "pick",
                "tap activity_image_view_btn_send", "tap activity_chat_button_smiley", "tap smiley_keyboard_picture",
                "pick", "tap activity_image_view_btn_send", "tap stub_message_pic_content");
        assertTrue(phone.show().contains("1/2"));
        // Dragging one way moves to the second picture and the other way back to the first, as the
        // counter shows.
        phone.drag("activity_image_view_picture", 0, 200);
        assertTrue(phone.show().contains("2/2"));
        phone.drag("activity_image_view_picture", 300, 200);
        assertTrue(phone.show().contains("1/2"));
        phone.tap("downloadButton", false);
        assertEquals("The picture was saved to the gallery.", ShadowToast.getTextOfLatestToast());
        phone.run(java.util.Arrays.asList("tap activity_image_view_picture", "tap Gallery"));
        android.content.Intent view = phone.otherApps.get(phone.otherApps.size() - 1);
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
    }
}
