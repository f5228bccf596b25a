/*
 * Walks a registered phone through each entry of the start screen's options menu and checks where
 * each one leads. It checks the screen class that opens, the broadcast flag on the intent, the
 * contacts permission request, and the share chooser whose Email choice carries the app's
 * recommendation text. The helper opens the menu, taps an entry and returns the top activity. That
 * is why most checks are followed by back to reach the start screen again.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.cytelin.secom.CreateMucActivity;
import de.cytelin.secom.ScannerActivity;
import de.cytelin.secom.SettingsActivity;
import de.cytelin.secom.UserDetailActivity;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends RegisteredPhone {

    /**
     * Needs the start screen on top, since the options button lives there; the caller judges the
     * returned activity.
     */
    private static Activity choose(Phone phone, String entry) {
        phone.tap("activity_start_actionbar_image_btnoptions", false);
        phone.tap(entry, false);
        return phone.top();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        Phone phone = start();
        // The first start asks whether to sync contacts; Cancel answers that question before the
        // menu is used.
        phone.tap("Cancel", false);
        assertTrue(choose(phone, "Settings") instanceof SettingsActivity);
        phone.back(); // opens a new start screen, which asks again to sync
        phone.tap("Cancel", false);
        assertTrue(choose(phone, "Scan QR code") instanceof ScannerActivity);
        phone.back();
        assertTrue(choose(phone, "My profile") instanceof UserDetailActivity);
        phone.back();
        assertTrue(choose(phone, "New group") instanceof CreateMucActivity);
        phone.back();
        // New broadcast is told apart by the intent's "Broadcast" extra; the default false makes a
        // missing extra fail the check.
        assertTrue(choose(phone, "New broadcast").getIntent().getBooleanExtra("Broadcast", false));
        phone.back();

        choose(phone, "Sync contacts");
        assertEquals("android.permission.READ_CONTACTS",
                Shadows.shadowOf(phone.top()).getLastRequestedPermission().requestedPermissions[0]);
        // Refusing answers the pending request before the next menu pick.
        phone.answerPermissions(false);

        choose(phone, "Recommend");
        String chooser = phone.show();
        // The chooser text doubles as the failure message, so a failed check shows what was
        // offered.
        assertTrue(chooser, chooser.contains("Email") && chooser.contains("Messages"));
        phone.tap("Email", false);
        // Intents for other apps are recorded in order, so the last one comes from the Email tap.
        Intent shared = phone.otherApps.get(phone.otherApps.size() - 1);
        assertEquals("com.android.email", shared.getComponent().getPackageName());
        assertEquals(phone.app().getString(R.string.activity_start_recommend), shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
