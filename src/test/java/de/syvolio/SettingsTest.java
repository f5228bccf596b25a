/*
 * Opens Settings from the chat list's menu and checks the ten top-level sections in order, plus
 * the premium entry. It then changes the port, the style and the speed option through the screens
 * and reads each one back through the getters the app itself uses.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidApplication;
import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void sectionsShowAndChangedSettingsAreWhatTheAppReads() {
        Phone phone = Registered.atChatList();
        Registered.menu(phone, "Settings");
        PreferenceScreen root = ((PreferenceActivity) phone.top()).getPreferenceScreen();
        List<String> sections = new ArrayList<>();
        // getTitle returns a CharSequence. String.valueOf turns it into plain text for the list
        // comparison and turns a missing title into "null", so a missing title fails the check
        // visibly.
        for (int i = 0; i < root.getPreferenceCount(); i++) sections.add(String.valueOf(root.getPreference(i).getTitle()));
        assertEquals(Arrays.asList("Profile", "Account", "General", "Notifications", "Design", "Connection",
                "Database", "Updates", "Premium:", "Other"), sections);
        assertNotNull(phone.find(phone.topWindow(), "Upgrade to premium"));

        phone.tap("Connection", false);
        phone.tap("Port", false);
        // The port is typed into the dialog's field found as edit and confirmed with OK. Back then
        // leaves the Connection section, so the Design section can be tapped.
        phone.type("edit", "5223");
        phone.tap("OK", false);
        phone.back();
        phone.tap("Design", false);
        phone.tap("Style", false);
        phone.tap("Dark", false);
        phone.back();
        phone.tap("Other", false);
        phone.tap("Optimize for speed", false);

        // The port is read as an int through the preferences wrapper, so the typed text "5223"
        // must arrive as the number 5223.
        assertEquals(5223, AndroidApplication.getPrefs(phone.app()).get_CS_PREF_PORT_KEY());
        // Choosing Dark is expected to give R.style.AppTheme as the theme the app applies.
        assertEquals(R.style.AppTheme, SeComPrefs.getAppTheme(phone.app()));
        assertTrue(SeComPrefs.isOptForSpeed(phone.app()));
    }
}
