/*
 * Listener with separate callbacks for stepping to the next and previous pictures.
 */
package de.cytelin.secom.interfaces;

public interface IImageSwipeEventListener {
	public abstract void nextPic();
	public abstract void prevPic();
}
