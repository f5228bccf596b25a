package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.cytelin.secom.SeComPrefs;
import standin.phone.Phone;

/**
 * An older version that kept backups but never a profile picture: the backups are moved all the
 * same. A class of its own, as DataMigrationTest's run leaves the done flag in SeComPrefs' cached
 * preferences, which outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public class DataMigrationNoProfilesTest {

    @Test
    public void backupsAreMovedWhenThereWasNoOldProfilesFolder() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File old = new File(Environment.getExternalStorageDirectory(), "Syvolio");
        new File(old, "Media/Syvolio Sounds").mkdirs();
        File backup = new File(old, "Backup/auto_2024_05_01_db_backup.cdb");
        backup.getParentFile().mkdirs();
        assertTrue(backup.createNewFile());
        File own = new File(c.getExternalFilesDir(null), "Syvolio");
        new File(own, "Media/Syvolio Sounds").mkdirs();
        Phone phone = new Phone(System.out);
        phone.launch();
        // the move runs on a thread of its own; the flag is set when it is over
        for (int i = 0; i < 150 && !SeComPrefs.getBooleanPref(c, c.getString(R.string.pref_data_migration_done)); i++) {
            phone.waitSeconds(0.2);
        }
        assertEquals("[auto_2024_05_01_db_backup.cdb]", Arrays.toString(new File(own, "Backup").list()));
        assertFalse(backup.exists());
    }
}
