/*
 * Functional interface that hands one String key to its implementer, so a lambda can serve as it.
 */
package de.syvolio.callback;

@FunctionalInterface
public interface ActionCallback {
    void onAction(String key);
}
