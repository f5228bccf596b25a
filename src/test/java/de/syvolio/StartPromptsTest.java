/*
 * Checks prompts a registered install shows on start. An outdated version brings an alert, and a
 * database at encryption level 1 is offered encryption. The request to ignore battery optimisation
 * must appear unless the app is already exempt. Each test changes state between registered() and
 * launch(), so the app meets the change on its first start.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import de.cytelin.secom.SeComPrefs;
import standin.core.Core;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartPromptsTest extends RegisteredPhone {

    @Test
    public void outdatedVersionIsAlerted() {
        Phone phone = registered();
        // Set before launch, so the app sees the invalid version while it starts.
        Core.setValidVersion(false);
        launch(phone);
        String alert = phone.show();
        assertTrue(alert, alert.contains(phone.app().getString(R.string.connection_excetion_old_version_header)));
    }

    @Test
    public void unencryptedDatabaseIsOfferedEncryptionOnce() {
        Phone phone = registered();
        SeComPrefs.setIntPref(phone.app(), "DB_ENC_LEVEL", 1);
        launch(phone);
        // The level already reads 3 before the dialog is answered. Tapping the button then only
        // has to produce the done toast.
        assertEquals(3, SeComPrefs.getIntPref(phone.app(), "DB_ENC_LEVEL"));
        phone.tap(phone.app().getString(R.string.dialog_encrypted_database_upgrade_ok), false);
        phone.waitSeconds(1);
        assertEquals(phone.app().getString(R.string.dialog_encrypted_database_upgrade_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batteryOptimisationIsAskedWhileItApplies() {
        Phone phone = start();
        // otherApps collects what the app sent to other apps. An entry with this settings action
        // shows that the question was asked.
        assertTrue(phone.otherApps.stream().anyMatch(
                i -> Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(i.getAction())));
    }

    @Test
    public void batteryOptimisationIsNotAskedOnceExempt() {
        Phone exempt = registered();
        PowerManager power = (PowerManager) exempt.app().getSystemService(Context.POWER_SERVICE);
        // Robolectric's PowerManager shadow marks this package as exempt before launch, so no
        // request may follow.
        Shadows.shadowOf(power).setIgnoringBatteryOptimizations(exempt.app().getPackageName(), true);
        launch(exempt);
        assertFalse(exempt.otherApps.stream().anyMatch(
                i -> Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(i.getAction())));
    }
}
