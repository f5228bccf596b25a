/*
 * Static native entry points that send each message kind (text, picture, audio, video, vCard,
 * file, GPS) to the broadcast chat given by chatID, each returning the native layer's boolean
 * result.
 */
package de.cytelin.secom.wrapper.cp2psl;

public class Broadcast {
	
	public static native boolean SendBroadcastMessageText(String text, long chatID);
	public static native boolean SendBroadcastMessagePic(String fileName, long chatID);
	public static native boolean SendBroadcastMessageAud(String fileName, long chatID);
	public static native boolean SendBroadcastMessageVid(String fileName, long chatID);
	public static native boolean SendBroadcastMessageVcard(String vcard, String name, long chatID);
	public static native boolean SendBroadcastMessageFile(String fileName, long chatID);
	public static native boolean SendBroadcastMessageGps(String text, long chatID);
}
