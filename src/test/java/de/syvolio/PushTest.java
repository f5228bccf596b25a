package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.cytelin.secom.basics.DeviceTokenManager;
import standin.core.Core;
import standin.phone.Phone;

/** A new token turns push on; a delivered push has the services check their connection. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends RegisteredPhone {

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

    /** After an update the token is fetched again; the same token then counts as valid for the new version. */
    @Test
    public void unchangedTokenAfterUpdateIsKept() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Phone phone = new Phone(System.out);
        phone.launch();
        phone.step("newtoken tok-1");
        PackageInfo update = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        update.versionCode++;
        shadowOf(c.getPackageManager()).installPackage(update);
        assertEquals("tok-1", askToken(phone, c));
        // the push service is out of reach now: the stored token has to do
        FirebaseMessaging.issueToken(null);
        assertEquals("tok-1", askToken(phone, c));
    }

    /** As the app asks: off the main thread, which answers the token service meanwhile. */
    private static String askToken(Phone phone, Context c) throws Exception {
        FutureTask<String> ask = new FutureTask<>(() -> DeviceTokenManager.getDeviceToken(c));
        new Thread(ask).start();
        while (!ask.isDone()) phone.waitSeconds(0.05);
        return ask.get();
    }
}
