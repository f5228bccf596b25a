/*
 * Checks that a 12000 KB file from the peer first shows only its size and is fetched when that
 * size line is tapped.
 */
package de.syvolio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ChatBigFileTest {

    @Test
    public void oversizedFileShowsItsSizeAndDownloadsOnTap() {
        Phone phone = ChatScreens.openChat("back", "bigfile " + ChatScreens.PEER + " 12000", "wait 1", "tap " + ChatScreens.PEER);
        // 12000 KB divided by 1024 gives 11.72 MB.
        assertTrue(phone.show().contains("11.72 MB"));
        phone.run(java.util.Arrays.asList("tap stub_message_size_content", "wait 1"));
        String shown = phone.show();
        // Once downloaded, the size line is gone and a file name starting with "file-" shows
        // instead.
        assertTrue(shown, shown.contains("file-") && !shown.contains("11.72 MB"));
    }
}
