/*
 * Static entry points for group chats: invitation, member and admin changes, title, description
 * and picture updates, leaving, admin determination, each message kind and self-destruct settings.
 * Everything but the invitation goes straight to native code. The invitation wrapper first
 * flattens its map of users into an array.
 */
package de.cytelin.secom.wrapper.cp2psl;

import de.cytelin.secom.basics.SelfDestruct;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Group {

	/**
	 * Only the map's values are kept and the keys are dropped. The array follows HashMap iteration
	 * order, not key order, so {7->B, 3->A} gives a length-2 array whose order is not set by 3 and
	 * 7.
	 */
	public static boolean SendGroupInvite(String name, String description, String code, HashMap<Integer, IUser> exUsers, IUser newAdmin) {
		IUser[] exUser2 = new IUser[exUsers.size()];
		Iterator<Map.Entry<Integer, IUser>> entries = exUsers.entrySet().iterator();
		int i = 0;
		while (entries.hasNext()) {
			Map.Entry<Integer, IUser> entry = entries.next();
			exUser2[i++] = entry.getValue();
		}

		// The code argument fills the native method's admininformation parameter.
		return Group.SendGroupInvite(name, description, code, exUser2, newAdmin);
	}

	private static native boolean SendGroupInvite(String name, String description, String admininformation, IUser[] exUsers, IUser newAdmin); 
	public static native boolean SendGroupAddMember(IUser user, long groupID);
	public static native boolean SendGroupAddAdmin(IUser user, long groupID);
	public static native boolean SendGroupRemoveMember(IUser user, long groupID);
	public static native boolean SendGroupChangeDescription(String description, long groupID);
	public static native boolean SendGroupChangeTitel(String titel, long groupID);
	public static native boolean SendGroupChangePicture(String bild, long groupID);
	
	public static native boolean SendGroupLeave(long groupID);
	public static native boolean SendGroupAdminDetermination(long groupID);  
	
	public static native boolean SendGroupMessageText(String text, long groupID);
	public static native boolean SendGroupMessagePic(String fileName, long groupID);
	public static native boolean SendGroupMessageAud(String fileName, long groupID);
	public static native boolean SendGroupMessageVid(String fileName, long groupID);
	public static native boolean SendGroupMessageVcard(String vcard, String name, long groupID);
	public static native boolean SendGroupMessageFile(String fileName, long groupID);
	public static native boolean SendGroupMessageGps(String text, long groupID);

	public static native boolean SendGroupChangeSelfDestruct(long chatID, SelfDestruct[] destruct);}
