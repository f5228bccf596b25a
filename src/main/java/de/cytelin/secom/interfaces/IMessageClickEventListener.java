/*
 * Callback that receives the ID string of a message to confirm.
 */
package de.cytelin.secom.interfaces;

public interface IMessageClickEventListener {

	public abstract void confirmMessage(String messageID);
}
