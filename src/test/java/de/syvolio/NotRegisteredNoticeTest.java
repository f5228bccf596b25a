/*
 * Runs checkConnection on fresh ServerConnectionService instances for an app that has launched but
 * not registered, and reads the notifications shown. The checks follow each other on a clock
 * advanced by Robolectric: the first shows the notice, one 23 hours later shows nothing, and one
 * 25 hours after the first shows it again. Notifications are cleared after the first check so each
 * later result is seen on its own.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;
import standin.phone.Phone;

/** Each new service instance that connects while unregistered tells the user, at most once a day. */
@RunWith(RobolectricTestRunner.class)
public class NotRegisteredNoticeTest {

    @Test
    public void noticeAtMostOnceADay() {
        Context c = RuntimeEnvironment.getApplication();
        Phone phone = new Phone(System.out);
        phone.launch();
        String notice = "The server certificate is not valid.";
        new ServerConnectionService().checkConnection(c);
        assertTrue(phone.notifications().contains(notice));
        // Cancelling all notifications empties the list, so an empty string afterwards means the
        // next check showed nothing.
        c.getSystemService(NotificationManager.class).cancelAll();
        // 23 hours is less than a day since the notice, so a new instance must stay silent.
        ShadowSystemClock.advanceBy(Duration.ofHours(23));
        new ServerConnectionService().checkConnection(c);
        assertEquals("", phone.notifications());
        // 23 + 2 = 25 hours since the first notice, more than a day, so the notice returns.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        new ServerConnectionService().checkConnection(c);
        assertTrue(phone.notifications().contains(notice));
    }
}
