/*
 * Makes the phone report SDK 29, launches it and refuses the storage permission, which leaves the
 * app on its permissions screen. Pressing the request button and granting the permission then lets
 * it move on to login.
 */
package de.syvolio;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import de.cytelin.secom.LoginActivity;
import de.cytelin.secom.PermissionsActivity;
import standin.phone.Phone;

/** Android 10 (the phone reports SDK 29): the storage permission is still asked for at launch. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void refusedStoragePermissionIsAskedAgain() {
        // Build.VERSION.SDK_INT is static, so it is overwritten by reflection before the phone
        // exists and the app reads 29 from its first launch.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 29);
        Phone phone = new Phone(System.out);
        phone.run(Arrays.asList("launch", "deny WRITE_EXTERNAL_STORAGE", "show"));
        assertTrue(phone.top() instanceof PermissionsActivity);
        phone.run(Arrays.asList("tap activity_permissions_btn_request", "grant WRITE_EXTERNAL_STORAGE"));
        assertTrue(phone.top() instanceof LoginActivity);
    }
}
