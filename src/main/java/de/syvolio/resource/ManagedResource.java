/*
 * Declares a resource that callers open before use and close afterwards.
 */
package de.syvolio.resource;

public interface ManagedResource {
    void open();

    void close();
}
