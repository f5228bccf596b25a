/*
 * Multi-chat that is never a broadcast and adds a code string.
 */
package de.cytelin.secom.wrapper.cp2psl;

public abstract class IGroup extends IMultiChat
{

	public abstract String getCode();

    @Override
	public boolean isBroadcast() {
		return false;
	}

}
