package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.MainActivityClass;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class MediaVideoVoiceTest extends RegisteredPhone {

    /** Path and status of the newest row of that content type, or null. */
    static String[] newestRow(int typex) {
        try (Cursor c = MainActivityClass.getDatabase(null).queryRaw(
                "SELECT message, status FROM chat_progress WHERE typex = ? ORDER BY _id DESC", new String[]{"" + typex})) {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
        }
    }

    @Test
    public void aRecordedVideoIsPreviewedCompressedSentAndOpensInTheGallery() {
        Phone phone = ChatScreens.openChat("file clip.mp4 a short clip", "tap activity_chat_button_smiley",
                "tap smiley_keyboard_video", "pickfile clip.mp4");
        assertTrue(phone.show().contains("1 video selected"));
        phone.tap("activity_image_view_btn_send", false);
        phone.waitSeconds(4);
        String[] row = newestRow(32);
        assertEquals("3", row[1]);
        assertTrue(new File(row[0]).length() > 0);
        phone.run(java.util.Arrays.asList("tap stub_message_pic_content", "tap Gallery"));
        Intent view = phone.otherApps.get(phone.otherApps.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
    }
}
