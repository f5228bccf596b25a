/*
 * Opens Premium from Settings on a test phone with no billing service and checks that the purchase
 * screen shows the billing error after a second.
 */
package de.syvolio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.android_client_billing_lib.PurchaseActivity;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void buyingPremiumOnAnUnpaidDeviceShowsTheBillingError() {
        Phone phone = Registered.atChatList();
        Registered.menu(phone, "Settings");
        phone.tap("Premium:", false);
        phone.waitSeconds(1);

        assertTrue(phone.top() instanceof PurchaseActivity);
        assertTrue(phone.show().contains("Billing service unavailable"));
    }
}
