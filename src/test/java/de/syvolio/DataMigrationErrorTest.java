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

/** A file that cannot be moved stays where it was; the dialog closes and the app goes on. */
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
        new File(own, "Syvolio Profiles/a.jpg").mkdirs();
        Phone phone = new Phone(System.out);
        phone.launch();
        phone.waitSeconds(2);
        assertTrue(picture.exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(SeComPrefs.getBooleanPref(c, c.getString(R.string.pref_data_migration_done)));
        assertTrue(phone.top() instanceof LoginActivity);
    }
}
