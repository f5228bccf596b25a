/*
 * Functional interface whose single no-argument method returns a boolean, so a lambda fits it.
 */
package de.syvolio.callback;

@FunctionalInterface
public interface Condition {
    boolean isSatisfied();
}
