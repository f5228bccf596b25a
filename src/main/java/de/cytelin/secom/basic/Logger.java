/*
 * Prints timestamped lines to standard output through static methods. Only log and logAtLevel are
 * filtered, against one shared level that the static block sets to 1 and setLogLevel may replace;
 * logTagged, logException, logIndented and newLine always print. Every timestamp comes from one
 * shared SimpleDateFormat, read through the synchronized timestamp method.
 */
package de.cytelin.secom.basic;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class Logger {

    /**
     * SimpleDateFormat keeps mutable state, so timestamp is synchronized to let only one thread
     * format with it at a time.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * A message prints when its level value is at most this; with 2, LogLevel1 and LogLevel2
     * messages appear and LogLevel3 and LogLevel4 are dropped.
     */
    private static int logLevel;
    private static final String INDENT = "    ";

    static {
        logLevel = LogLevel.LogLevel1.getValue();
    }

    private static synchronized String timestamp(){
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }

        // java.sql.Date extends java.util.Date and keeps the full millisecond value, so hours,
        // minutes and seconds still reach the formatter.
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static int getLogLevel() {
        return(logLevel);
    }

    public static void logTagged(String tag, String message){
        String line;
        if (tag != null && !tag.isEmpty()) {
            line = tag + ": " + message;
        }
        else{
            line = message;
        }
        System.out.println("[" + timestamp() + "] : " + line);
    }

    /**
     * t must not be null. Each output line takes its own timestamp, and a null exception message
     * prints as an empty string.
     */
    public static void logException(String message, Throwable t) {
        System.out.println("[" + timestamp() + "] : " + message + ":");
        System.out.println("[" + timestamp() + "] :" + INDENT + "[CAUSED BY]: " + t.getClass().getName()+ ": " + (t.getMessage() != null ? t.getMessage() : ""));
        for (StackTraceElement ste : t.getStackTrace()) {
            System.out.println("[" + timestamp() + "] :" + INDENT + "  at " + ste);
        }
    }

    public static void log(String message){
        logAtLevel(message, LogLevel.LogLevel1);
    }

    public static void logAtLevel(String message, LogLevel messageLogLevel){
        if(messageLogLevel.getValue() <= logLevel) {
            System.out.println("[" + timestamp() + "] : " + message);
        }
    }

    public static void logIndented(String message) {
        System.out.println("[" + timestamp() + "] :" + INDENT + message);
    }

    public static void newLine() {
        System.out.println();
    }

    /**
     * Values outside 1 to 4 fall back to 1: setLogLevel(3) keeps 3, while setLogLevel(7) gives 1.
     */
    public static void setLogLevel(int newLogLevel) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }

        // If new log level is not within range, set to default
        logLevel = (LogLevel.fromValue(newLogLevel)!=null)? newLogLevel:LogLevel.LogLevel1.getValue();
    }

    public enum LogLevel {
        LogLevel1 (1),
        LogLevel2 (2),
        LogLevel3 (3),
        LogLevel4 (4);

        private final int value;

        LogLevel(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }

        static LogLevel fromValue(int value){
            for (LogLevel v : values()) {
                if (v.getValue() == value) {
                    return v;
                }
            }
            return null;
        }
    }
}
