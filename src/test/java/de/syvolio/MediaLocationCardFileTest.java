/*
 * Sends three kinds of non-text content in a chat and follows each from its picker to the stored
 * row and then to the app or map that shows it: a contact card, a text file and a map location.
 * The location is also picked from a search list. ChatScreens.openChat runs a script of steps and
 * leaves the phone in a chat. Stored rows are read back through MediaVideoVoiceTest.newestRow, and
 * intents handed to other apps through lastOther.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.basics.GeoPoint;
import de.cytelin.secom.basics.SecomHelpers;
import standin.phone.Phone;
import standin.phone.PlayServices;

@RunWith(RobolectricTestRunner.class)
public class MediaLocationCardFileTest extends RegisteredPhone {

    /**
     * Intents for other apps are kept in the order they were sent, so the last one answers the
     * most recent tap.
     */
    private static Intent lastOther(Phone phone) {
        return phone.otherApps.get(phone.otherApps.size() - 1);
    }

    @Test
    public void aPickedContactAndAFileAreSentShowAndOpenInOtherApps() {
        // The contact and file steps put both on the phone before any picker needs them; the last
        // two steps open the contact key and pick the contact.
        Phone phone = ChatScreens.openChat("contact Jürgen Graf +491702222222", "file notes.txt milk, bread",
                "tap activity_chat_button_smiley", "tap smiley_keyboard_contact", "pickcontact Jürgen Graf");
        assertTrue(phone.show().contains("Jürgen Graf (vcf)"));
        // The first column of the newest type-80 row holds a file path, and that file must not be
        // empty.
        String card = MediaVideoVoiceTest.newestRow(80)[0];
        assertTrue(new File(card).length() > 0);
        phone.tap("stub_message_contact_content", false);
        assertEquals("text/x-vcard", lastOther(phone).getType());
        phone.run(java.util.Arrays.asList("tap activity_chat_button_smiley", "tap smiley_keyboard_file", "pickfile notes.txt"));
        assertTrue(phone.show().contains("notes.txt"));
        phone.tap("stub_message_file_content", false);
        // The file goes out wrapped: the outer intent carries the real view intent in
        // EXTRA_INTENT, so action and type are read from the inner one.
        Intent view = lastOther(phone).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void aLocationIsPickedOnTheMapSentAndShownOnTheMapAgain() {
        Phone phone = ChatScreens.openChat("tap activity_chat_button_smiley", "tap smiley_keyboard_gps", "allow");
        // Presses the map at 52.5, 13.3, labels the point and sends it.
        phone.run(java.util.Arrays.asList("mappress 52.5 13.3", "type activity_maps_text_label Meet here",
                "tap activity_maps_btn_send"));
        assertTrue(phone.show().contains("Meet here"));
        // The stored message of the newest type-64 row ends with the label text.
        assertTrue(MediaVideoVoiceTest.newestRow(64)[0].endsWith("Meet here"));
        phone.tap("stub_message_gps_content", false);
        // Opening the sent location draws a marker whose coordinates are printed with five
        // decimals, 52.5 becoming 52.50000.
        assertTrue(PlayServices.describe().contains("[marker] 52.50000,13.30000 ME - Meet here"));
        phone.tap("Open in maps", false);
        // The handover to a maps app uses a geo URI, here geo:52.5,13.3 with zoom 17.
        assertTrue(lastOther(phone).getData().toString().startsWith("geo:52.5,13.3?z=17"));
    }

    @Test
    public void theTappedSearchRowIsSentEvenWhenANewerSearchFoundLessAndAPointWasPressedBefore() {
        // Both places are known to the search before the chat opens; the map press comes first, so
        // the tapped row must override that point.
        Phone phone = ChatScreens.openChat("place Brandenburger Tor, Berlin 52.51628 13.37770",
                "place Brandenburger Strasse, Potsdam 52.39950 13.05690",
                "tap activity_chat_button_smiley", "tap smiley_keyboard_gps", "allow", "mappress 52.5 13.3", "tap Search",
                // the list shows what the field held one change before: both places while "Potsdam" finds one
                "type activity_maps_search Brandenburger", "type activity_maps_search Brandenburger",
                "type activity_maps_search Potsdam", "tap Brandenburger Strasse, Potsdam", "tap activity_maps_btn_send");
        // The stored message is parsed back into coordinates; the sent point must be the second
        // place, 52.3995, 13.0569, within 0.0001, not the first place and not the pressed point.
        GeoPoint sent = SecomHelpers.parseLocation(MediaVideoVoiceTest.newestRow(64)[0]);
        assertEquals(52.3995, sent.latitude, 0.0001);
        assertEquals(13.0569, sent.longitude, 0.0001);
    }
}
