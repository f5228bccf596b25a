/*
 * Launches an app with no preferences set, then turns the network off and on. It expects exactly
 * one more connection check within 15 seconds and the certificate notification.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.core.Core;
import standin.phone.Phone;

/** When the network comes back, the services are started again; an unregistered user is told. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReturnTest {

    @Test
    public void servicesRestartAfterNetworkReturns() {
        Phone phone = new Phone(System.out);
        phone.launch();
        phone.waitSeconds(2);
        // The count is read after two seconds of startup, so the +1 asserted below singles out the
        // check that follows the network's return.
        int checks = Core.connectionChecks();
        phone.network(false);
        phone.network(true);
        phone.waitSeconds(15);
        assertEquals(checks + 1, Core.connectionChecks());
        assertTrue(phone.notifications().contains("The server certificate is not valid."));
    }
}
