/*
 * Single-method callback that delivers one int value to its implementer.
 */
package de.cytelin.secom.interfaces;

public interface IIntTrigger {
	public abstract void trigger(int data);
}
