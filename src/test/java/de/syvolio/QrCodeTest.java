/*
 * Scans a contact code from the menu on a registered phone, checks that the contact is stored with
 * its name and appears in the chat list, then scans a premium code that the app refuses. For the
 * refusal, the latest toast is checked and BillingHelper must still report no valid premium.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.billing.BillingHelper;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    @Test
    public void scannedContactIsAddedAndAPremiumCodeIsRefused() {
        Phone phone = Registered.atChatList();
        Registered.menu(phone, "Scan QR code");
        // Grants the permission the scanner asks for before scanning.
        phone.allow();
        phone.scan("syvolio://contact/MDAwMDQ5MTcwOTg3NjU0My9Bbm5h"); // "0000491709876543/Anna"
        // The two dialogs after the scan are answered OK and No.
        phone.tap("OK", false);
        phone.tap("No", false);
        assertEquals("Anna", MainActivityClass.getDatabase(phone.app()).getUserTable().getUserByNumber("0000491709876543").getName());
        // Opening Settings and going back rebuilds the start screen, whose list then must show the
        // new contact.
        Registered.menu(phone, "Settings");
        phone.back();
        assertTrue(phone.show().contains("Anna"));

        Registered.menu(phone, "Scan QR code");
        phone.scan("syvolio://premium_data/QUJDRC0xMjM0");
        phone.waitSeconds(1);

        // A refused premium code gives a toast starting "Premium could not be activated".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Premium could not be activated"));
        assertFalse(BillingHelper.hasPremiumFunction(phone.app(), ServerConnectionService.EPremiumFunction.VALIDPREMIUM));
    }
}
