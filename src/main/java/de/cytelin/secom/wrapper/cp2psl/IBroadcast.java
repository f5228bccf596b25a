/*
 * Multi-chat that always reports itself as a broadcast, which makes IMultiChat pick the broadcast
 * placeholder picture.
 */
package de.cytelin.secom.wrapper.cp2psl;

public abstract class IBroadcast extends IMultiChat {


	public abstract boolean isPermanent();

	@Override
	public boolean isBroadcast() {
		return true;
	}
}
