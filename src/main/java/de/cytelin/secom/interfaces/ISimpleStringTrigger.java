/*
 * Single-method callback that delivers one String value to its implementer.
 */
package de.cytelin.secom.interfaces;

public interface ISimpleStringTrigger {
	public abstract void trigger(String data) ;
}
