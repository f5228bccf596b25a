/*
 * A fresh install with nothing registered is expected to open the login activity on launch, after
 * one second for the app to route there.
 */
package de.syvolio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.LoginActivity;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallOpensRegistration() {
        Phone phone = new Phone(System.out);
        phone.launch();
        phone.waitSeconds(1);
        assertTrue(phone.top() instanceof LoginActivity);
    }
}
