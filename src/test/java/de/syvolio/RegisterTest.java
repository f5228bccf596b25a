/*
 * Registers a new Austrian number through REGISTERED and checks the result: the start screen with
 * the welcome text, the stored username, and a key pair that includes a public key. The script is
 * reused by PinTest and PinEmojiTest. Its final wait gives the SMS time to arrive and fill in the
 * code.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.StartActivity;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidApplication;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /** A new user registers an Austrian number; the server's SMS fills in the code. */
    static final List<String> REGISTERED = Arrays.asList("launch", "grant READ_PHONE_NUMBERS",
            "tap activity_login_country_chooser_button", "tap Austria", "type activity_login_text_phonenumber 6641234567",
            "tap activity_login_signin", "tap Continue", "grant RECEIVE_SMS", "wait 7");

    @Test
    public void newAccountBySmsCode() throws Exception {
        Phone phone = new Phone(System.out);
        phone.run(REGISTERED);
        assertTrue(phone.top() instanceof StartActivity);
        assertTrue(phone.show().contains(phone.app().getString(R.string.user_syvolio_welcome)));
        // "0000", then country code 43, then the number 6641234567.
        assertEquals("0000436641234567", SeComPrefs.getUsername(phone.app()));
        // The stored key-pair data is read as text, and it must mention publicKey.
        String keys = new String(AndroidApplication.getPrefs(phone.app()).getKeyPairDataStorage().readData());
        assertTrue(keys.contains("publicKey"));
    }
}
