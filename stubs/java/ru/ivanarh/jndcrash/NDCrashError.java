// Stand-in for the NDCrash native crash reporting library (ru.ivanarh.jndcrash, not served): the
// result of initialization. Native crash reporting cannot run on the JVM.
package ru.ivanarh.jndcrash;

public enum NDCrashError {
    ok,
    error_already_initialized,
    error_not_supported,
    error_signal,
}
