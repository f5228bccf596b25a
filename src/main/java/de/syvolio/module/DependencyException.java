/*
 * Unchecked exception built from either a message or a wrapped cause.
 */
package de.syvolio.module;

public final class DependencyException extends RuntimeException {
    public DependencyException(String message) {
        super(message);
    }

    public DependencyException(Throwable cause) {
        super(cause);
    }
}
