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

/**
 * A database the app cannot open: the first start stops, the next asks; Delete starts over. The
 * app's statics outlive a test, so the app's process is ended after each (RegisteredPhone).
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRepairTest extends RegisteredPhone {

    /** The database is left at the given schema version: the start stops, the next asks. */
    private static void unusableDatabaseIsDeletedAndTheChatListOpens(String database, int version) {
        Phone phone = new Phone(System.out);
        phone.run(Arrays.asList("account 00491701234567", "dbversion " + database + " " + version, "launch"));
        assertNull(phone.top());
        phone.launch();
        assertTrue(phone.show().contains(phone.app().getString(R.string.dialog_irreparable_database_error_header)));
        phone.step("tap Delete");
        assertTrue(phone.top() instanceof StartActivity);
        assertFalse(SeComApplication.isDbError());
    }

    @Test
    public void unusableQueueIsDeletedAndTheChatListOpens() {
        unusableDatabaseIsDeletedAndTheChatListOpens("de.cytelin.secom.queue", 99);
    }

    @Test
    public void unusableChatDatabaseIsDeletedAndTheChatListOpens() {
        // a chat database of version 14 without its tables: the update to the current version fails
        // (a newer version is opened as it is)
        unusableDatabaseIsDeletedAndTheChatListOpens("de.cytelin.secom.db", 14);
    }
}
