/*
 * Defines a source that yields a value of type R on demand.
 */
package de.syvolio.provider;

public interface ResultProvider<R> {
    R provide();
}
