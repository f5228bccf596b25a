/*
 * Work that CBTimer runs after each interval or on demand.
 */
package de.cytelin.secom.basic;

public interface ITimerTask {
	
	public void trigger();
}
