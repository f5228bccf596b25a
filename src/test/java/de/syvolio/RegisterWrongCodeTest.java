/*
 * Goes through login without choosing a country, refuses SMS reading, types the code 0000 by hand
 * and signs in. The login screen's bubble must show the invalid-code message, and the app must
 * stay unregistered.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.SeComApplication;
import standin.phone.Phone;

/** The user refuses SMS reading and types a code the server never makes. */
@RunWith(RobolectricTestRunner.class)
public class RegisterWrongCodeTest {

    @Test
    public void wrongCodeIsRefused() {
        Phone phone = new Phone(System.out);
        // Refusing RECEIVE_SMS leaves the code to be typed; the wait lets the code field come up
        // first.
        phone.run(Arrays.asList("launch", "grant READ_PHONE_NUMBERS", "type activity_login_text_phonenumber 6641234567",
                "tap activity_login_signin", "tap Continue", "deny RECEIVE_SMS", "wait 3",
                "type activity_login_text_verifycode 0000", "tap activity_login_signin", "wait 1"));
        TextView bubble = phone.top().findViewById(R.id.activity_login_text_bubble);
        // The error is shown in the bubble view, not on the code field.
        assertEquals(phone.app().getString(R.string.acticity_login_error_invalid_verifycode), bubble.getText().toString());
        assertFalse(SeComApplication.isRegistered(phone.app()));
    }
}
