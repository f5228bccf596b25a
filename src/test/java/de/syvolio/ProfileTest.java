package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        phone.pinch("activity_resize_avatar_image_background", 0.8f);
        phone.tap("Save", false);
        assertTrue(phone.show().contains("Out hiking"));

        phone.back();

        VCard card = ShadowServerConnectionService.card(Registered.NUMBER);
        assertEquals("Out hiking", card.getStatusText());
        assertNotNull(card.getAvatar());
    }
}
