/*
 * Functional interface with one method that takes nothing and returns nothing, usable as a lambda.
 */
package de.syvolio.callback;

@FunctionalInterface
public interface Trigger {
    void trigger();
}
