/*
 * Static helpers that forward to android.util.Log at a fixed level each, using String.valueOf so a
 * null message is logged as the text "null". Several names share a level: c, d and debug log at
 * debug; e, error and exception at error; a, warn and warning at warning. Only log, logDebug,
 * logError and logException also pass the message to the FileLogger singleton.
 */
package de.cytelin.secom.basics;

import android.util.Log;

/**
 * Logging over android.util.Log. The log* methods also append the entry to the log file of
 * FileLogger.
 */
public class AppLog {

    /**
     * Logs at warning level, the same as warn.
     */
    public static void a(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * Logs at debug level, the same as d and debug.
     */
    public static void c(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void exception(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warning(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void log(String tag, String msg) {
        // Goes to logcat at info level, while the file entry gets the tag and message without a
        // level.
        Log.i(tag, String.valueOf(msg));
        FileLogger.getInstance().write(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        FileLogger.getInstance().write(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        FileLogger.getInstance().write(tag, String.valueOf(msg));
    }

    public static void logException(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
        // The file logger gets the throwable too, through its own method.
        FileLogger.getInstance().logWithMessageAndThrowable(tag, String.valueOf(msg), tr);
    }
}
