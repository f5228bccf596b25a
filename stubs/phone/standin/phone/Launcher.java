/*
 * The start command's entry point: runs a phone script (see Phone) under Robolectric.
 * Usage: Launcher <script file>
 */
package standin.phone;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the script's JUnit session, the Android 10 one when its first line says so; exits 0, 1 or
 * 2.
 */
public class Launcher {

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: Launcher <script>");
            System.exit(2);
        }
        System.setProperty("phone.script", args[0]);
        boolean android10;
        try (java.io.BufferedReader in = java.nio.file.Files.newBufferedReader(java.nio.file.Paths.get(args[0]))) {
            android10 = "# phone: Android 10".equals(in.readLine());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Result result = new JUnitCore().run(android10 ? PhoneSession.Android10.class : PhoneSession.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
