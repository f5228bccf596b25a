/*
 * Holds a single static report method that takes an ErrorListener and a String message.
 */
package de.syvolio.callback;

public final class ErrorReporter {

    public static void report(ErrorListener listener, String message) {
    }
}
