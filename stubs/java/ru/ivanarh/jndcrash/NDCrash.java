// Stand-in for the NDCrash native crash reporting library (ru.ivanarh.jndcrash, not served). Its
// signal handlers and unwinders are native code for Android and cannot run on the JVM, so
// initialization reports success and writes no files.
package ru.ivanarh.jndcrash;

public class NDCrash {

    /**
     * Would install the in-process crash handler writing reports to crashReportPath; here nothing
     * is installed and no file is written.
     */
    public static NDCrashError initializeInProcess(String crashReportPath, NDCrashUnwinder unwinder) {
        return NDCrashError.ok;
    }
}
