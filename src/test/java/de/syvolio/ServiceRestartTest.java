/*
 * Marks the install as registered through two preferences alone and launches it, running long
 * enough for the connection service to settle. It checks two restarts. After a swipe, the restart
 * shows as a start message in the captured output. After the system stops services, it shows as a
 * higher count of connection checks in the core.
 */
package de.syvolio;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.cytelin.secom.SeComPrefs;
import standin.core.Core;
import standin.phone.Phone;

/** The service comes back when the app is swiped away, and when the system stops it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRestartTest {

    @Test
    public void serviceComesBackAfterSwipeAndStop() {
        Context c = RuntimeEnvironment.getApplication();
        SeComPrefs.setStringRes(c, R.string.pref_username_key, "0049151000000001");
        SeComPrefs.setBooleanRes(c, R.string.pref_is_registered, true);
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // Output goes to a byte buffer instead of the console, so the test can search what the app
        // printed.
        Phone phone = new Phone(new PrintStream(shown, true));
        phone.launch();
        phone.waitSeconds(65);
        // Only output written after this mark counts, so a start message from the first launch
        // cannot satisfy the check.
        int mark = shown.size();
        phone.swipe();
        phone.waitSeconds(5);
        assertTrue(shown.toString().substring(mark).contains("ServerConnectionService, started again"));
        int checks = Core.connectionChecks();
        phone.stopServices();
        phone.waitSeconds(10);
        assertTrue("restarted after stop", Core.connectionChecks() > checks);
    }
}
