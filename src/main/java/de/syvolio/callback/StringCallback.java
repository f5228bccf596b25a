/*
 * Functional interface that receives one String, so a lambda can implement it.
 */
package de.syvolio.callback;

@FunctionalInterface
public interface StringCallback {
    void onResult(String text);
}
