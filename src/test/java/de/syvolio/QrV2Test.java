/*
 * Scans a contact code marked v2 that lists two contacts, and checks that each is stored under its
 * number with its name.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.MainActivityClass;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class QrV2Test {

    @Test
    public void aV2CodeAddsEveryContactItLists() {
        Phone phone = Registered.atChatList();
        Registered.menu(phone, "Scan QR code");
        phone.allow();
        // "v2" then Base64 of "0000491709876543/Anna,0000491705550000/Ben"
        phone.scan("syvolio://contact/v2MDAwMDQ5MTcwOTg3NjU0My9Bbm5hLDAwMDA0OTE3MDU1NTAwMDAvQmVu");
        // The two dialogs after the scan are answered OK and No, as for a single contact.
        phone.tap("OK", false);
        phone.tap("No", false);

        assertEquals("Anna", MainActivityClass.getDatabase(phone.app()).getUserTable().getUserByNumber("0000491709876543").getName());
        assertEquals("Ben", MainActivityClass.getDatabase(phone.app()).getUserTable().getUserByNumber("0000491705550000").getName());
    }
}
