/*
 * Sets the PIN 1234 through Settings with premium active and shows that the lock screen opens with
 * it. The app locks again after 31 idle seconds. Five wrong tries lock it out for 30 seconds, and
 * ten wrong tries for a minute. PIN_1234 is reused for setting the PIN, for confirming it, and for
 * unlocking. The main looper is idled by hand so that timers and lockouts run out without real
 * waiting.
 */
package de.syvolio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.LockedScreen;
import de.cytelin.secom.StartActivity;
import standin.core.Core;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /**
     * Four digit taps and OK, the same script for choosing, confirming and entering the PIN.
     */
    private static final List<String> PIN_1234 = Arrays.asList("tap btn_lockedscreen1", "tap btn_lockedscreen2",
            "tap btn_lockedscreen3", "tap btn_lockedscreen4", "tap OK");

    @Test
    public void pinUnlocksAutoLocksAndLocksOutAfterFiveAndTenWrongTries() {
        Phone phone = new Phone(System.out);
        phone.run(RegisterTest.REGISTERED);
        Core.setPremiumUntil(System.currentTimeMillis() + 86400000L);
        phone.run(Arrays.asList("tap activity_start_actionbar_image_btnoptions", "tap Settings", "tap General",
                "tap Set or change PIN"));
        phone.run(PIN_1234);
        phone.run(PIN_1234);
        // Four seconds after the PIN is confirmed, the lock screen must be on top, asking for the
        // new PIN.
        phone.waitSeconds(4);
        assertTrue(phone.top() instanceof LockedScreen);
        phone.run(PIN_1234);
        assertTrue(phone.top() instanceof StartActivity);

        // 31 s of idle looper passes the auto-lock delay; settle lets the lock screen show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        phone.settle();
        assertTrue(phone.top() instanceof LockedScreen);
        // Five wrong tries of 9 start a lockout that the header shows as 00:30.
        for (int i = 0; i < 5; i++) phone.run(Arrays.asList("tap btn_lockedscreen9", "tap OK"));
        // The header view is looked up once and read again after the second round, so the same
        // lock screen must stay on top.
        TextView header = phone.top().findViewById(R.id.textViewHeader);
        assertTrue(header.getText().toString().contains("00:30"));
        // During the lockout even the right PIN leaves the lock screen in place.
        phone.run(PIN_1234);
        assertTrue(phone.top() instanceof LockedScreen);
        // Waiting 31 s before each try lets the running lockout end, so each try is counted; the
        // tenth wrong try gives 01:00.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            phone.run(Arrays.asList("tap btn_lockedscreen9", "tap OK"));
        }
        assertTrue(header.getText().toString().contains("01:00"));
    }
}
