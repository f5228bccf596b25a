/*
 * Functional interface that passes a single String value to its implementer.
 */
package de.syvolio.callback;

@FunctionalInterface
public interface TextCallback {
    void onText(String value);
}
