/*
 * Single-method callback run through trigger, usable as a lambda.
 */
package de.cytelin.secom.wrapper.basic;

@FunctionalInterface
public interface ITimerTask
{
	void trigger();
}
