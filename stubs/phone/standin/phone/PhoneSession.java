/*
 * Runs one script on the phone (see Phone) inside Robolectric. Started by Launcher with the
 * script's path in the system property "phone.script". Android10 is the same phone reporting
 * Android 10 (SDK 29), for a script whose first line is "# phone: Android 10": it runs on SDK 35's
 * runtime, the one Robolectric has native libraries for on both x86 and Arm.
 */
package standin.phone;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSession {

    @Test
    public void run() throws Exception {
        String script = System.getProperty("phone.script");
        new Phone(System.out).run(Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8));
    }

    public static class Android10 extends PhoneSession {
        @Test
        @Override
        public void run() throws Exception {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
            super.run();
        }
    }
}
