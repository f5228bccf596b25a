/*
 * Callback that receives a new date, passed as a String.
 */
package de.cytelin.secom.interfaces;

public interface IDateRecall {
	public abstract void newDate(String date) ;
}
