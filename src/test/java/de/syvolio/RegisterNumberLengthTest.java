/*
 * Enters an Austrian number of fifteen digits and taps sign in. The field must then carry the
 * invalid-number error, and the login screen must stay on top.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.LoginActivity;
import standin.phone.Phone;

/** A number too long for the 16-digit form is refused before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class RegisterNumberLengthTest {

    @Test
    public void numberOfWrongLengthIsRefused() {
        Phone phone = new Phone(System.out);
        // In RegisterTest ten digits become the 16-digit username 0000436641234567 (4 + 2 + 10);
        // fifteen digits would give 21.
        phone.run(Arrays.asList("launch", "grant READ_PHONE_NUMBERS", "tap activity_login_country_chooser_button",
                "tap Austria", "type activity_login_text_phonenumber 664123456789012", "tap activity_login_signin"));
        EditText number = phone.top().findViewById(R.id.activity_login_text_phonenumber);
        // String.valueOf turns a missing error into "null", so the comparison fails rather than
        // throwing.
        assertEquals(phone.app().getString(R.string.activity_login_error_invalid_phonenumber), String.valueOf(number.getError()));
        assertTrue(phone.top() instanceof LoginActivity);
    }
}
