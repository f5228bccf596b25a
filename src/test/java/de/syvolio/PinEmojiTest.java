/*
 * Registers, sets a four-byte PIN in the core, unlocks with it, then chooses shuffled emoji as the
 * PIN type in Settings. After that the PIN is replaced by the bytes of "ACE", the main looper is
 * idled for 31 s to let the auto-lock fire, and the lock screen must open to the keys Pin1, Pin3
 * and Pin5. The shuffled layout is printed with show before those keys are tapped.
 */
package de.syvolio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.LockedScreen;
import standin.core.Core;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PinEmojiTest {

    @Test
    public void shuffledEmojiPinUnlocksByItsKeys() {
        Phone phone = new Phone(System.out);
        phone.run(RegisterTest.REGISTERED);
        // With a PIN already set in the core, launching shows the lock screen that the four digit
        // taps and OK open.
        Core.setPin(new byte[]{1, 2, 3, 4});
        phone.run(Arrays.asList("launch", "tap btn_lockedscreen1", "tap btn_lockedscreen2", "tap btn_lockedscreen3",
                "tap btn_lockedscreen4", "tap OK", "tap activity_start_actionbar_image_btnoptions", "tap Settings",
                "tap General", "tap PIN type", "show", "tap Emoji, shuffled"));
        // The PIN is changed only after the type switch, so the next lock asks for the new one.
        Core.setPin("ACE".getBytes());
        // 31 s of idle main looper lets the auto-lock timer run; settle then lets the lock screen
        // come up before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        phone.settle();
        assertTrue(phone.top() instanceof LockedScreen);
        phone.run(Arrays.asList("show", "tap Pin1", "tap Pin3", "tap Pin5", "tap OK"));
        assertFalse(phone.top() instanceof LockedScreen);
    }
}
