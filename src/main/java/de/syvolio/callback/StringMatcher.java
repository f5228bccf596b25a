/*
 * Functional interface that compares two Strings and returns a boolean result.
 */
package de.syvolio.callback;

@FunctionalInterface
public interface StringMatcher {
    boolean matches(String a, String b);
}
