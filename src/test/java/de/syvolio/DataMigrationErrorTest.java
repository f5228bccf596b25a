package de.syvolio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.cytelin.secom.LoginActivity;
import de.cytelin.secom.SeComPrefs;
import standin.phone.Phone;

/** A file that cannot be moved stays where it was; the dialog closes, the app goes on, and the next start moves it. */
@RunWith(RobolectricTestRunner.class)
public class DataMigrationErrorTest {

    @Test
    public void failedMoveKeepsFileAndGoesOn() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File old = new File(Environment.getExternalStorageDirectory(), "Syvolio");
        new File(old, "Media/Syvolio Sounds").mkdirs();
        File picture = new File(old, "Syvolio Profiles/a.jpg");
        picture.getParentFile().mkdirs();
        assertTrue(picture.createNewFile());
        File own = new File(c.getExternalFilesDir(null), "Syvolio");
        new File(own, "Media/Syvolio Sounds").mkdirs();
        // a folder of that name in the new place: the copy cannot be written
        File blocking = new File(own, "Syvolio Profiles/a.jpg");
        blocking.mkdirs();
        Phone phone = new Phone(System.out);
        phone.launch();
        phone.waitSeconds(2);
        assertTrue(picture.exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the login screen comes once the migration is over
        assertTrue(phone.top() instanceof LoginActivity);
        assertFalse(SeComPrefs.getBooleanPref(c, c.getString(R.string.pref_data_migration_done)));

        assertTrue(blocking.delete());
        phone.step("stop");
        phone.launch();
        for (int i = 0; i < 150 && !SeComPrefs.getBooleanPref(c, c.getString(R.string.pref_data_migration_done)); i++) {
            phone.waitSeconds(0.2);
        }
        assertFalse(picture.exists());
        assertTrue(blocking.isFile());
    }
}
