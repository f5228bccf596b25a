/*
 * Static native entry points for one-to-one chat traffic, all addressed by chatID and returning a
 * boolean: each message kind, delivered, invalid and displayed receipts, composing and online
 * signals, and self-destruct settings.
 */
package de.cytelin.secom.wrapper.cp2psl;

import de.cytelin.secom.basics.SelfDestruct;

import java.util.ArrayList;

public class Chat {
	
	public static native boolean SendChatMessageText(String text, long chatID);
	public static native boolean SendChatMessagePic(String fileName, long chatID);
	public static native boolean SendChatMessageAud(String fileName, long chatID);
	public static native boolean SendChatMessageVid(String fileName, long chatID);
	public static native boolean SendChatMessageVcard(String vcard, String name, long chatID);
	public static native boolean SendChatMessageFile(String fileName, long chatID);
	public static native boolean SendChatMessageGps(String text, long chatID);
	public static native boolean SendChatMessageOther(long chatID);

	public static native boolean SendChatDelivered(long originalMessageID, long chatID);
	public static native boolean SendChatInvalid(long originalMessageID, long chatID);
	public static native boolean SendChatDisplayed(long originalMessageID, long chatID);
	/**
	 * Unboxes each Long into a primitive array in list order and hands it to the private native
	 * overload. An empty list yields an empty array, and a null element throws a
	 * NullPointerException during unboxing.
	 */
	public static boolean SendChatDisplayedMulti(ArrayList<Long> messageIds, long chatID) {
		long[] messageIds2 = new long[messageIds.size()];
		for (int i = 0; i < messageIds.size(); i++)
			messageIds2[i] = messageIds.get(i);
		return Chat.SendChatDisplayedMulti(messageIds2, chatID);
	}

	/**
	 * Java picks this overload over the public one by its long[] parameter type.
	 */
	private static native boolean SendChatDisplayedMulti(long[] messageIds, long chatID);

	public static native boolean SendChatComposing(long chatID);
	public static native boolean SendChatOnlineRequest(long chatID);
	public static native boolean SendChatOnlineResponse(long chatID);
	
	public static native boolean SendChatSelfDestruct(long chatID, SelfDestruct[] destruct);
}
