/*
 * Two-method listener: one call takes no arguments, the other carries a String message.
 */
package de.syvolio.callback;

public interface ErrorListener {
    void onFinished();

    void onError(String message);
}
