/*
 * Sets a PIN through Settings with premium active, confirms it is stored, then removes it again
 * from the same screen. Between the two, the app locks and asks for the new PIN, and a question
 * dialog is dismissed before the menu can be used. The Registered helpers open the chat list, pick
 * menu entries and tap digits. Waits let the PIN screen close on its own after each change.
 */
package de.syvolio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.LockedScreen;
import standin.core.Core;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PinRemoveTest {

    @Test
    public void aSetPinCanBeRemovedFromSettings() {
        // 86,400,000 ms is 24 hours, so premium runs for a day from now while the test sets a PIN.
        Core.setPremiumUntil(System.currentTimeMillis() + 86_400_000L);
        Phone phone = Registered.atChatList();
        Registered.menu(phone, "Settings");
        phone.tap("General", false);
        phone.tap("Set or change PIN", false);
        // The new PIN is entered twice, once to choose it and once to confirm it.
        Registered.tapDigits(phone, "2468");
        Registered.tapDigits(phone, "2468");
        phone.waitSeconds(17); // the PIN screen closes 3 s after the change
        assertTrue(LockedScreen.isPinSet(phone.app()));

        Registered.tapDigits(phone, "2468"); // back in the app, it asks for the new PIN
        phone.waitSeconds(1);
        // A question dialog shows after unlocking and is dismissed before the menu is opened.
        Registered.dismissQuestion(phone);
        Registered.menu(phone, "Settings");
        phone.tap("General", false);
        assertNotNull(phone.find(phone.topWindow(), "Lock after"));
        phone.tap("Remove PIN", false);
        // Removing the PIN asks for the current one first.
        Registered.tapDigits(phone, "2468");
        phone.waitSeconds(17);

        assertFalse(LockedScreen.isPinSet(phone.app()));
    }
}
