package de.syvolio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import de.cytelin.secom.SeComApplication;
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
        // An unusable database is another job's; the error is set the way the app records it.
        ReflectionHelpers.setStaticField(SeComApplication.class, "dbErrorFlag", true);
        SeComPrefs.setBooleanPref(c, SeComApplication.DB_ERROR_KEY, true);
        phone.launch();
        String offer = phone.show();
        assertTrue(offer.contains(DatabaseBackup.getAutoBackupFileDate(backup)));
        assertFalse(offer.contains(DatabaseBackup.getAutoBackupFileDate(old)));
        phone.step("tap Restore");
        // the broken database is deleted and the backup copied in its place
        assertTrue(c.getDatabasePath("de.cytelin.secom.db").exists());
    }
}
