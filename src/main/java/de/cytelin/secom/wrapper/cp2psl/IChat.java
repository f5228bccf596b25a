/*
 * Base for users and multi-chats that holds id, name and avatar state. getAvatar tries the cached
 * bitmap, then loads and caches one from the avatar file, and otherwise falls back to the subclass
 * placeholder.
 */
package de.cytelin.secom.wrapper.cp2psl;

import android.graphics.Bitmap;

import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.ImageUtils;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

public abstract class IChat {
	protected int id;
	protected String name;
	protected Bitmap avatar = null;
	protected String avatarFile = null;

	public abstract String getDescription();

	public int getId() {
		return id;
	}

	public abstract String getIdentifier();

	public String getName() {
		return name;
	}

	/**
	 * Matches only when both sides have the same isMuc value and the same id, so a user and a
	 * group that share id 5 are different chats.
	 */
	public boolean equals(IChat other) {
		return isMuc() == other.isMuc() && id == other.id;
	}

	public abstract ChatUser.EUserAccessibility getAccessibility();

	public abstract boolean isMuc();

	public abstract Bitmap getUnknownPic();

	public Bitmap getAvatar() {
		Bitmap result = getAvatarOrNull();
		if (result != null)
			return result;
		else
			return getUnknownPic();
	}

	public Bitmap getAvatarOrNull() {
		if (avatar != null)
			return avatar;
		if (avatarFileAvailable()) {
			avatar = ImageUtils.loadBitmap(getAvatarFile());
			return avatar;
		}
		return null;
	}

	public boolean hasAvatar() {
		return avatar != null || avatarFileAvailable();
	}

	/**
	 * An avatarFile that names an existing file is used as is. Otherwise it is taken as a name
	 * inside the profile-picture directory, so pic.jpg becomes that directory's path plus
	 * /pic.jpg. Null or empty gives null.
	 */
	public String getAvatarFile() {
		if ((avatarFile != null) && (!avatarFile.equals(""))) {
			if (Files.fileExists(avatarFile))
				return avatarFile;
			else
				return FileLocation.FileType.PROFILPIC.getDirectory(SeComApplication.appContext).getAbsolutePath() + "/" +  avatarFile;
		}
		return null;
	}

	private boolean avatarFileAvailable() {
		return (getAvatarFile() != null && Files.fileExists(getAvatarFile()));
	}

	public byte[] getAvatarData() {
			return ImageUtils.compressBitmapToLimit(getAvatar());
	}
}
