/*
 * Runs contact synchronization from a registered start with scripted server accounts and phone
 * contacts. It checks the toast count, the names in the chat list, and whether a second sync right
 * afterwards is allowed. start and chatNames come from RegisteredPhone.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest extends RegisteredPhone {

    @Test
    public void findsThePhoneContactsWithAccountsAndHoldsBackASecondSync() {
        // Only Anna and Carl have server accounts, and Eva does not, so the expected count is 2.
        // Carl is stored in national form, 01703333333, yet must match the account +491703333333.
        Phone phone = start("server-user +491702222222", "server-user +491703333333",
                "contact Anna Berg +491702222222", "contact Carl Dorn 01703333333", "contact Eva Fink +491704444444");
        phone.tap("Synchronize", false);
        phone.answerPermissions(true);
        phone.waitSeconds(2);
        assertEquals("2 contacts synchronized", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Anna Berg", "Carl Dorn"), chatNames(phone));

        // A second sync straight after a successful one must be refused with the denied toast.
        phone.tap("Sync contacts", false);
        assertEquals(phone.app().getString(R.string.activity_start_sync_contact_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSyncWithoutContactsMayBeRepeatedAtOnce() {
        // With no contacts the sync ends with the no-contacts toast. Unlike the test above, an
        // immediate repeat is not refused and gives the same toast again.
        Phone phone = start();
        phone.tap("Synchronize", false);
        phone.answerPermissions(true);
        phone.waitSeconds(1);
        assertEquals(phone.app().getString(R.string.activity_start_sync_contact_message_no_contacts),
                ShadowToast.getTextOfLatestToast());
        phone.tap("Sync contacts", false);
        phone.waitSeconds(1);
        assertEquals(phone.app().getString(R.string.activity_start_sync_contact_message_no_contacts),
                ShadowToast.getTextOfLatestToast());
    }
}
