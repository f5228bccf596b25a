package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.phone.Phone;
import standin.phone.PlayServices;

@RunWith(RobolectricTestRunner.class)
public class MediaLocationCardFileTest extends RegisteredPhone {

    private static Intent lastOther(Phone phone) {
        return phone.otherApps.get(phone.otherApps.size() - 1);
    }

    @Test
    public void aPickedContactAndAFileAreSentShowAndOpenInOtherApps() {
        Phone phone = ChatScreens.openChat("contact Jürgen Graf +491702222222", "file notes.txt milk, bread",
                "tap activity_chat_button_smiley", "tap smiley_keyboard_contact", "pickcontact Jürgen Graf");
        assertTrue(phone.show().contains("Jürgen Graf (vcf)"));
        String card = MediaVideoVoiceTest.newestRow(80)[0];
        assertTrue(new File(card).length() > 0);
        phone.tap("stub_message_contact_content", false);
        assertEquals("text/x-vcard", lastOther(phone).getType());
        phone.run(java.util.Arrays.asList("tap activity_chat_button_smiley", "tap smiley_keyboard_file", "pickfile notes.txt"));
        assertTrue(phone.show().contains("notes.txt"));
        phone.tap("stub_message_file_content", false);
        Intent view = lastOther(phone).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void aLocationIsPickedOnTheMapSentAndShownOnTheMapAgain() {
        Phone phone = ChatScreens.openChat("tap activity_chat_button_smiley", "tap smiley_keyboard_gps", "allow");
        phone.run(java.util.Arrays.asList("mappress 52.5 13.3", "type activity_maps_text_label Meet here",
                "tap activity_maps_btn_send"));
        assertTrue(phone.show().contains("Meet here"));
        assertTrue(MediaVideoVoiceTest.newestRow(64)[0].endsWith("Meet here"));
        phone.tap("stub_message_gps_content", false);
        assertTrue(PlayServices.describe().contains("[marker] 52.50000,13.30000 ME - Meet here"));
        phone.tap("Open in maps", false);
        assertTrue(lastOther(phone).getData().toString().startsWith("geo:52.5,13.3?z=17"));
    }
}
