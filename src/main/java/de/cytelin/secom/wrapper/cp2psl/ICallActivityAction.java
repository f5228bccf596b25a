/*
 * Call-screen callback, also handed to native code by Call.SendCallRing.
 */
package de.cytelin.secom.wrapper.cp2psl;

public interface ICallActivityAction {
	void starting();

	void ending();

	void setRingMessage(byte[] data);

	void setCallerAddress(String string);

	boolean hasCallerAddress();

	IUser getActualCallingUser();
}
