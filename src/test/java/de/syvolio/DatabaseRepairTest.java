package de.syvolio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.StartActivity;
import standin.phone.Phone;

/** A message queue the app cannot open: the first start stops, the next asks; Delete starts over. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRepairTest {

    @Test
    public void unusableQueueIsDeletedAndTheChatListOpens() {
        Phone phone = new Phone(System.out);
        phone.run(Arrays.asList("account 00491701234567", "dbversion de.cytelin.secom.queue 99", "launch"));
        assertNull(phone.top());
        phone.launch();
        assertTrue(phone.show().contains(phone.app().getString(R.string.dialog_irreparable_database_error_header)));
        phone.step("tap Delete");
        assertTrue(phone.top() instanceof StartActivity);
        assertFalse(SeComApplication.isDbError());
    }
}
