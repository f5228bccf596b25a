/*
 * Edits the own profile, first with a status text and a picture chosen from the gallery and
 * cropped, then by deleting the picture and changing the status again. After each round, leaving
 * the profile with back must have sent the changes. ShadowServerConnectionService.card returns the
 * card the server holds for the registered number, and the two cards are compared.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.wrapper.cdtl.VCard;
import standin.core.ShadowServerConnectionService;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void ownStatusAndPictureReachTheServerOnLeaving() {
        Phone phone = Registered.atChatList();
        Registered.menu(phone, "My profile");
        phone.tap("activity_user_detail_text_statustext", false);
        phone.type("dialog_layout_edit_text_edit", "Out hiking");
        phone.tap("OK", false);
        phone.tap("activity_user_detail_actionbar_image_btnoptions", false);
        phone.tap("Set picture", false);
        phone.tap("Choose from gallery", false);
        phone.pick();
        // A pinch with scale 0.8 on the crop view precedes Save.
        phone.pinch("activity_resize_avatar_image_background", 0.8f);
        phone.tap("Save", false);
        assertTrue(phone.show().contains("Out hiking"));

        // The card is read only after back, since leaving the profile is what sends it.
        phone.back();

        VCard card = ShadowServerConnectionService.card(Registered.NUMBER);
        assertEquals("Out hiking", card.getStatusText());
        assertNotNull(card.getAvatar());

        // the picture deleted, then the status changed: leaving saves the status without the picture
        Registered.menu(phone, "My profile");
        phone.tap("activity_user_detail_actionbar_image_btnoptions", false);
        phone.tap("Delete picture", false);
        phone.tap("activity_user_detail_text_statustext", false);
        phone.type("dialog_layout_edit_text_edit", "Back home");
        phone.tap("OK", false);
        phone.back();

        VCard after = ShadowServerConnectionService.card(Registered.NUMBER);
        assertEquals("Back home", after.getStatusText());
        // The avatar after deletion must differ from the one sent before.
        assertFalse(Arrays.equals(card.getAvatar(), after.getAvatar()));
    }
}
