package de.syvolio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.phone.Phone;

/** A contact written in national form is found for a number that arrives in international form. */
@RunWith(RobolectricTestRunner.class)
public class ContactNumberTest {

    @Test
    public void nationalContactNumberNamesTheChatAndTakesSmsLinks() {
        Phone phone = new Phone(System.out);
        phone.run(Arrays.asList("contact Anna Berg 0170-12345678", "account +4915100000001", "launch", "tap Cancel",
                "message +4917012345678 Hello there", "wait 1", "open sms:0170 12345678"));
        String shown = phone.show();
        assertTrue(shown, shown.contains("Anna Berg") && shown.contains("Hello there"));
    }
}
