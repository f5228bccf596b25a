/*
 * Functional interface that passes a single int value to its implementer.
 */
package de.syvolio.callback;

@FunctionalInterface
public interface IntCallback {
    void onValue(int value);
}
