/*
 * Deletes the account through Settings and Account from a registered chat list. It then expects
 * the login screen and a cleared registration state.
 */
package de.syvolio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.LoginActivity;
import de.cytelin.secom.SeComApplication;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

    @Test
    public void deletedAccountLeadsToRegistration() {
        Phone phone = Registered.atChatList();
        Registered.menu(phone, "Settings");
        phone.tap("Account", false);
        phone.tap("Delete account", false);
        phone.tap("OK", false);
        phone.waitSeconds(1);

        assertTrue(phone.top() instanceof LoginActivity);
        // isRegistered is asked of the app itself, so this covers the stored state as well as the
        // screen that is shown.
        assertFalse(SeComApplication.isRegistered(phone.app()));
    }
}
