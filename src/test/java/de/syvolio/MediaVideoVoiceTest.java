/*
 * Sends a video and voice messages in a chat and checks both the stored rows and what happens when
 * they are opened or played. newestRow reads the newest chat_progress row of a content type and is
 * also used by the other media tests. A recording that is too short adds no row. Waits on the
 * phone let background work finish before the table is read.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.speech.SoundPlayer;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class MediaVideoVoiceTest extends RegisteredPhone {

    /** Path and status of the newest row of that content type, or null. */
    static String[] newestRow(int typex) {
        // Sorting by _id descending puts the newest row first, so moveToFirst reads it; null comes
        // back when the type has no rows, and callers index the result at once.
        try (Cursor c = MainActivityClass.getDatabase(null).queryRaw(
                "SELECT message, status FROM chat_progress WHERE typex = ? ORDER BY _id DESC", new String[]{"" + typex})) {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
        }
    }

    @Test
    public void aRecordedVideoIsPreviewedCompressedSentAndOpensInTheGallery() {
        // The file step puts clip.mp4 on the phone before the video key's file picker asks for it.
        Phone phone = ChatScreens.openChat("file clip.mp4 a short clip", "tap activity_chat_button_smiley",
                "tap smiley_keyboard_video", "pickfile clip.mp4");
        assertTrue(phone.show().contains("1 video selected"));
        phone.tap("activity_image_view_btn_send", false);
        phone.waitSeconds(6); // compressing on the core's thread, then the server and the peer
        // After the wait, the newest type-32 row must have status "3" and a non-empty file at its
        // path.
        String[] row = newestRow(32);
        assertEquals("3", row[1]);
        assertTrue(new File(row[0]).length() > 0);
        // Tapping the sent video opens the viewer, whose Gallery choice hands the video over as a
        // view intent.
        phone.run(java.util.Arrays.asList("tap stub_message_pic_content", "tap Gallery"));
        Intent view = phone.otherApps.get(phone.otherApps.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void aVoiceMessageIsRecordedSentAndPlayedATooShortOneIsNot() {
        // The first sound tap starts recording and the second, three seconds later, stops it.
        Phone phone = ChatScreens.openChat("speak", "tap activity_chat_button_smiley", "tap smiley_keyboard_sound", "wait 3",
                "tap smiley_keyboard_sound", "wait 1");
        String[] row = newestRow(48);
        // A voice row stores a path, "#", and a suffix; only the part before "#" names the file on
        // disk.
        assertTrue(row[0].endsWith(".cso#3"));
        assertTrue(new File(row[0].split("#")[0]).length() > 0);
        java.util.concurrent.atomic.AtomicLong played = new java.util.concurrent.atomic.AtomicLong();
        // The shadow audio track reports each block of PCM written; the AtomicLong is a counter
        // the lambda can add to.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> played.addAndGet(pcm.length));
        phone.tap("stub_message_aud_content", false);
        phone.waitSeconds(4);
        assertFalse(SoundPlayer.isPlaying());
        // 3 × 32,000 × 9 / 10 = 86,400 bytes, which is 90% of three seconds at 32,000 bytes per
        // second.
        assertTrue(played.get() >= 3 * 32000 * 9 / 10); // 3 s of 16 kHz PCM16, decoded from the Opus blocks
        // Two taps with no wait between them make a recording too short to keep, so the newest
        // voice row stays the same.
        phone.run(java.util.Arrays.asList("tap activity_chat_button_smiley", "tap smiley_keyboard_sound",
                "tap smiley_keyboard_sound", "wait 1"));
        assertEquals(row[0], newestRow(48)[0]);
    }
}
