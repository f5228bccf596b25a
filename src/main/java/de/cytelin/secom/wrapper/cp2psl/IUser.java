/*
 * One-to-one contact that is never a multi-chat. Subclasses supply certificate, blocking, phone
 * number and last activity, and the contact placeholder is its fallback picture.
 */
package de.cytelin.secom.wrapper.cp2psl;

import android.graphics.Bitmap;

import de.cytelin.secom.SeComApplication;

public abstract class IUser extends IChat {
	public abstract String getCertificate();

	public abstract void requestNewCertificate();
	
	public abstract boolean isBlocked();

	@Override
	public boolean isMuc() {
		return false;
	}
	
	public abstract String getPhonenumber();
	
	public abstract long lastActivityTimestamp();

	@Override
	public Bitmap getUnknownPic()
	{
		return SeComApplication.getContactAvatarBitmap();
	}
}
