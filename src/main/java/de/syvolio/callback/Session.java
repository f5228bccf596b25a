/*
 * Interface with paired open and close methods that take no arguments and return nothing.
 */
package de.syvolio.callback;

public interface Session {
    void open();

    void close();
}
