/*
 * Single-method callback taking no arguments and returning nothing.
 */
package de.cytelin.secom.interfaces;

public interface ISimpleTrigger {
	public abstract void trigger();
}
