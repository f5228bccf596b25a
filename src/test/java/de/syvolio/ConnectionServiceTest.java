/*
 * Seeds preferences for a registered user with the static notification option, launches the app
 * and lets 65 simulated seconds pass. It then checks the ongoing notification, that the core saw
 * at least one connection check, and that the service exists. The preferences are written before
 * launch so that the start sees a registered user.
 */
package de.syvolio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;
import standin.core.Core;
import standin.phone.Phone;

/** The connection service from the app's start, for a registered user with the static notification on. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionServiceTest {

    @Test
    public void serviceKeepsConnectionAndShowsStaticNotification() {
        Context c = RuntimeEnvironment.getApplication();
        SeComPrefs.setStringRes(c, R.string.pref_username_key, "0049151000000001");
        SeComPrefs.setBooleanRes(c, R.string.pref_is_registered, true);
        SeComPrefs.setBooleanRes(c, R.string.pref_opt_static_notify_key, true);
        Phone phone = new Phone(System.out);
        phone.launch();
        // The wait is more than a minute of simulated time, which gives the restart alarm named in
        // the comment below room to bring up the service.
        phone.waitSeconds(65);
        assertTrue(phone.notifications().contains("Ready to receive messages"));
        // The check is "> 0" rather than an exact count because this test does not fix how many
        // checks fall within the 65 seconds.
        assertTrue(Core.connectionChecks() > 0);
        // the restart alarm brought up the service itself
        assertNotNull(phone.service(ServerConnectionService.class));
    }
}
