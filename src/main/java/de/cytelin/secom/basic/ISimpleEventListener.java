/*
 * Single no-argument callback for signalling that an event occurred.
 */
package de.cytelin.secom.basic;

public interface ISimpleEventListener {
	
	public void action();
}
