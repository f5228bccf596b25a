/*
 * Drives a registered install through losing its account. The login screen should then show the
 * second login title with the old number filled in. A scanned code should set the server
 * addresses, and signing in again should lead back to the chat list's activity.
 */
package de.syvolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.LoginActivity;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.StartActivity;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ReregisterTest {

    @Test
    public void lostAccountSignsInAgainAfterServerIpsByQr() {
        Phone phone = new Phone(System.out);
        phone.run(RegisterTest.REGISTERED);
        // The unregistered step makes the app drop its account, and the test expects the login
        // activity on top right after it.
        phone.step("unregistered");
        assertTrue(phone.top() instanceof LoginActivity);
        TextView title = phone.top().findViewById(R.id.activity_login_actionbar_text_name);
        assertEquals(phone.app().getString(R.string.title_activity_login2), title.getText().toString());
        EditText number = phone.top().findViewById(R.id.activity_login_text_phonenumber);
        assertEquals("6641234567", number.getText().toString());

        phone.run(Arrays.asList("tap Server settings", "grant CAMERA", "scan SYVOLIO:IPCONFIG|2:[127.0.0.1,127.0.0.2]",
                "tap OK"));
        String[] servers = MainActivityClass.getDatabase(phone.app()).getAllServers();
        // The order getAllServers returns is not part of the check, so both arrays are compared
        // sorted.
        Arrays.sort(servers);
        assertArrayEquals(new String[]{"127.0.0.1", "127.0.0.2"}, servers);

        // The seven-second wait lets signing in finish before the top activity is checked.
        phone.run(Arrays.asList("tap activity_login_signin", "tap Continue", "wait 7"));
        assertTrue(phone.top() instanceof StartActivity);
    }
}
