/*
 * Callback contract that answers a yes-or-no question through isTrue.
 */
package de.cytelin.secom.interfaces;

public interface IBoolean {
    public abstract boolean isTrue();
}
