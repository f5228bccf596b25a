/*
 * Semaphore contract offering blocking, immediate and timed acquire, release and a held-state
 * check.
 */
package de.cytelin.secom.wrapper.basic;

public interface ISemaphore
{
	void acquire();
	boolean tryAcquire();
	boolean tryAcquire(long timeout);
	void release();
	boolean isAquired();
}
