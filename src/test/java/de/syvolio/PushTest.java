package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.cytelin.secom.basics.DeviceTokenManager;
import standin.core.Core;
import standin.phone.Phone;

/** A new token turns push on; a delivered push has the services check their connection. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void newTokenEnablesPushAndPushRestartsServices() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Phone phone = new Phone(System.out);
        phone.launch();
        phone.waitSeconds(2);
        // without a token from the push service, the first start leaves push off
        assertFalse(DeviceTokenManager.isTokenInUse(c));
        phone.step("newtoken tok-1");
        assertTrue(DeviceTokenManager.isTokenInUse(c));
        assertEquals("tok-1", DeviceTokenManager.getDeviceToken(c));
        int checks = Core.connectionChecks();
        phone.step("push");
        phone.waitSeconds(10);
        assertEquals(checks + 1, Core.connectionChecks());
    }
}
