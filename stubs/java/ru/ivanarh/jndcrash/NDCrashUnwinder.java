// Stand-in for the NDCrash native crash reporting library (ru.ivanarh.jndcrash, not served): the
// stack unwinder to use. Native crash reporting cannot run on the JVM.
package ru.ivanarh.jndcrash;

public enum NDCrashUnwinder {
    libcorkscrew,
    libunwind,
    libunwindstack,
    cxxabi,
    stackscan,
}
