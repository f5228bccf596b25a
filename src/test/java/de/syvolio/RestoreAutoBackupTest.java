/*
 * Writes an auto-backup of a freshly registered install's database by hand and then deletes chat
 * messages. It restores the newest auto-backup file and checks that the chat list again starts
 * with the welcome message. The backup is named from the current time, so it is the file
 * getLatestAutoBackupFile should find.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.database.DatabaseBackup;
import standin.phone.Phone;

/** The latest auto-backup (a plain copy, "cdb", no password) restores the chats. */
@RunWith(RobolectricTestRunner.class)
public class RestoreAutoBackupTest {

    @Test
    public void latestAutoBackupRestores() {
        Phone phone = new Phone(System.out);
        phone.run(RegisterTest.REGISTERED);
        Context context = phone.app();
        // what the connection service's auto-backup writes
        assertNotNull(MainActivityClass.backupDatabase(context, DatabaseBackup.getAutoBackupFile(context, System.currentTimeMillis())));
        // Deleting the messages makes the last check depend on the restore: without this step it
        // would pass even if restoring changed nothing.
        MainActivityClass.getDatabase(context).getUserTable().deleteChatMessages(0);

        File latest = DatabaseBackup.getLatestAutoBackupFile(context);
        assertTrue(MainActivityClass.restoreDatabase(context, latest));
        // The cursor is closed by try-with-resources. moveToFirst fails the test if the restored
        // list is empty.
        try (Cursor chats = MainActivityClass.getDatabase(context).getChatList(0, null)) {
            assertTrue(chats.moveToFirst());
            assertEquals(context.getString(R.string.user_syvolio_welcome), chats.getString(chats.getColumnIndexOrThrow("message")));
        }
    }
}
