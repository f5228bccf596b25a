package de.syvolio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.database.DatabaseBackup;
import standin.phone.Phone;

/** The service backs the database up; the repair of an unusable database offers that backup. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseBackupTest {

    @Test
    public void serviceBacksUpAndRepairOffersTheBackup() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        SeComPrefs.setStringRes(c, R.string.pref_username_key, "0049151000000001");
        SeComPrefs.setBooleanRes(c, R.string.pref_is_registered, true);
        File old = DatabaseBackup.getAutoBackupFile(c, 0);
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        Phone phone = new Phone(System.out);
        phone.launch();
        // the backup starts with the service and waits half a minute before copying
        for (int i = 0; i < 400 && DatabaseBackup.getLatestAutoBackupFile(c).equals(old); i++) phone.waitSeconds(1);
        File backup = DatabaseBackup.getLatestAutoBackupFile(c);
        assertNotEquals(old, backup);
        phone.waitSeconds(2);
        // the app is stopped and its message queue left unusable: its next start stops, the one after asks
        phone.run(Arrays.asList("stop", "dbversion de.cytelin.secom.queue 99", "launch", "launch"));
        String offer = phone.show();
        assertTrue(offer.contains(DatabaseBackup.getAutoBackupFileDate(backup)));
        assertFalse(offer.contains(DatabaseBackup.getAutoBackupFileDate(old)));
        phone.step("tap Restore");
        // the broken databases are deleted, the backup copied in place of the chats, and the app starts
        assertTrue(c.getDatabasePath("de.cytelin.secom.db").exists());
        assertTrue(phone.top() instanceof de.cytelin.secom.StartActivity);
    }
}
