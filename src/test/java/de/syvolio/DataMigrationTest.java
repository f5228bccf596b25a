package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.cytelin.secom.LoginActivity;
import de.cytelin.secom.SeComPrefs;
import standin.phone.Phone;

/** The first start after an update moves the old folders into the app's own, behind a dialog. */
@RunWith(RobolectricTestRunner.class)
public class DataMigrationTest extends RegisteredPhone {

    @Test
    public void firstStartAfterUpdateMovesOldFolders() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // what the older version left: its folders on shared storage, and the app's own folders
        File old = new File(Environment.getExternalStorageDirectory(), "Syvolio");
        new File(old, "Media/Syvolio Sounds").mkdirs();
        File pictures = new File(old, "Syvolio Profiles");
        pictures.mkdirs();
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) assertTrue(new File(pictures, name).createNewFile());
        new File(old, "Backup").mkdirs();
        assertTrue(new File(old, "Backup/auto_2024_05_01_db_backup.cdb").createNewFile());
        File own = new File(c.getExternalFilesDir(null), "Syvolio");
        new File(own, "Media/Syvolio Sounds").mkdirs();
        Phone phone = new Phone(System.out);
        phone.launch();
        phone.waitSeconds(2);
        String[] moved = new File(own, "Syvolio Profiles").list();
        Arrays.sort(moved);
        assertEquals("[a.jpg, b.jpg, c.jpg]", Arrays.toString(moved));
        assertEquals(0, pictures.list().length);
        assertTrue(new File(own, "Backup/auto_2024_05_01_db_backup.cdb").exists());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView stage = dialog.findViewById(R.id.dialog_layout_migration_stage);
        assertEquals("Step 2 of 2: Moving backups", stage.getText().toString());
        assertTrue(phone.top() instanceof LoginActivity);
    }

    /** An older version that kept backups but never a profile picture: the backups move all the same. */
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
