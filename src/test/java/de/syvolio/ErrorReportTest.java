/*
 * Shares a vCard with a registered app, which opens the error report screen, and sends the report.
 * The server must receive exactly one report, and the thanks text must show.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.ErrorReportActivity;
import standin.core.Core;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    @Test
    public void sentReportReachesServerAndThanksShow() {
        Phone phone = new Phone(System.out);
        phone.run(RegisterTest.REGISTERED);
        // A share of type text/x-vcard must end on ErrorReportActivity; the received report is
        // later checked for the German IntentFilter error text.
        phone.step("share text/x-vcard");
        assertTrue(phone.top() instanceof ErrorReportActivity);
        phone.run(Arrays.asList("tap Send", "wait 2"));
        List<String> received = Core.feedbackReceived();
        // Exactly one entry is expected, so a duplicate send fails here.
        assertEquals(1, received.size());
        assertTrue(received.get(0).contains("Fehler im IntentFilter"));
        assertTrue(phone.show().contains(phone.app().getString(R.string.user_syvolio_feedback_thanks)));
    }
}
