/*
 * Starts with two contacts and sends each one a message, with a pause between them. It checks the
 * chat list order by newest message, then by name after the sort button, and then as search text
 * filters the names.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SortAndSearchTest extends RegisteredPhone {

    @Test
    public void sortsByDateOrNameAndFiltersByName() {
        Phone phone = start("contact Anna Berg +491702222222", "contact Carl Dorn +491703333333");
        // Cancel dismisses a prompt shown at start, so the chat list can be used.
        phone.tap("Cancel", false);
        phone.step("message +491702222222 Morning");
        // The two-second gap gives the messages different times, so Carl Dorn's later message puts
        // that chat first.
        phone.waitSeconds(2);
        phone.step("message +491703333333 Later");
        phone.waitSeconds(1);
        assertEquals(Arrays.asList("Carl Dorn", "Anna Berg"), chatNames(phone));

        phone.tap("activity_start_actionbar_image_btnsearch", false);
        phone.tap("activity_start_actionbar_image_btnsort", false);
        phone.waitSeconds(1);
        assertEquals(Arrays.asList("Anna Berg", "Carl Dorn"), chatNames(phone));

        // "car" is expected to match "Carl Dorn" although the name starts with a capital, so the
        // filter ignores case.
        phone.type("activity_start_actionbar_search_edittext", "car");
        phone.waitSeconds(1);
        assertEquals(Collections.singletonList("Carl Dorn"), chatNames(phone));

        phone.type("activity_start_actionbar_search_edittext", "xyz");
        phone.waitSeconds(1);
        // A text that matches no name leaves the list without rows.
        assertEquals(Collections.emptyList(), chatNames(phone));
    }
}
