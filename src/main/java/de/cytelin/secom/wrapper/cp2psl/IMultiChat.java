/*
 * Shared base for groups and broadcasts: always a multi-chat with NORMAL accessibility, leaving
 * admin status, member count and the broadcast flag to subclasses.
 */
package de.cytelin.secom.wrapper.cp2psl;

import android.graphics.Bitmap;

import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

public abstract class IMultiChat extends IChat {

	@Override
	public boolean isMuc() {
		return true;
	}

	public abstract boolean amAdmin();

	public abstract long getMemberCount();

	public abstract boolean isBroadcast();

	@Override
	public ChatUser.EUserAccessibility getAccessibility()
	{
		return ChatUser.EUserAccessibility.NORMAL;
	}

	@Override
	public Bitmap getUnknownPic()
	{
		// IBroadcast returns true and IGroup returns false, so each gets its own placeholder.
		if (isBroadcast())
			return SeComApplication.getUnknownBroadcastPic();
		else
			return SeComApplication.getUnknownGroupPic();
	}
}
