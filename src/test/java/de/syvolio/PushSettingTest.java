/*
 * Marks the app as registered through stored settings, launches it and hands it a push token, then
 * switches push off and on again in Settings. DeviceTokenManager must report the token as out of
 * use after the first switch and in use after the second. The Settings screen must show the switch
 * as on at the end.
 */
package de.syvolio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.cytelin.secom.basics.DeviceTokenManager;
import standin.phone.Phone;

/** The push switch in Settings turns the device token off and on again. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingTest {

    @Test
    public void settingsSwitchTogglesDeviceToken() {
        Context c = RuntimeEnvironment.getApplication();
        Phone phone = new Phone(System.out);
        // The two settings skip registration; the newtoken step delivers tok-1; Cancel answers the
        // sync question; the first switch tap, confirmed with OK, turns push off.
        phone.run(Arrays.asList("setting pref_is_registered true", "setting pref_username_key 0049151000000001",
                "launch", "newtoken tok-1", "wait 2", "tap Cancel", "tap activity_start_actionbar_image_btnoptions",
                "tap Settings", "tap Connection", "tap Push notifications", "tap OK", "wait 2"));
        assertFalse(DeviceTokenManager.isTokenInUse(c));
        phone.run(Arrays.asList("tap Push notifications", "tap OK", "wait 2"));
        assertTrue(DeviceTokenManager.isTokenInUse(c));
        assertTrue(phone.show().contains("Push notifications\n  [on]"));
    }
}
