/*
 * Static entry points for call signalling. Accept, reject, hang-up, missed and CreateCallAccept go
 * straight to native code. Ring and invite have public wrappers that turn an IUser into its id and
 * an ArrayList of codecs into an array, then call the private native overloads of the same name.
 */
package de.cytelin.secom.wrapper.cp2psl;

import de.cytelin.secom.wrapper.basic.ECodec;
import de.cytelin.secom.wrapper.cdtl.TurnData;

import java.util.ArrayList;

public class Call {

	public static native void SendCallAccept();

	public static native void SendCallReject(long sendTime);

	public static native void SendCallHang(long sendTime, byte[] ringMessage);

	public static native boolean CreateCallAccept(long sendTime, byte[] ringMessage);

	public static native void SendCallMissed(long sendTime);

	private static native void SendCallRing(long userId, String privateIP, String publicIP, String localEncryptionKey, String extraData, ECodec[] codecs, TurnData[] turnData, ICallActivityAction action);

	/**
	 * Copies the codec list into an array in list order, so [A, B] becomes a length-2 array
	 * holding A then B. user and codecs must not be null, since getId and size are called on them.
	 */
	public static void SendCallRing(IUser user, String privateIP, String publicIP, String localEncryptionKey, String extraData, ArrayList<ECodec> codecs, TurnData[] turnData, ICallActivityAction action) {
		ECodec[] codecs2 = new ECodec[codecs.size()];
		for (int i = 0; i < codecs.size(); i++)
			codecs2[i] = codecs.get(i);
		SendCallRing(user.getId(), privateIP, publicIP, localEncryptionKey, extraData, codecs2, turnData, action);
	}

	private static native void SendCallInvite(long userId, String privateIP, String publicIP, String localEncryptionKey, String extraData, ECodec[] codecs, TurnData[] turnData);

	public static void SendCallInvite(IUser user, String privateIP, String publicIP, String localEncryptionKey, String extraData, ArrayList<ECodec> codecs, TurnData[] turnData) {
		ECodec[] codecs2 = new ECodec[codecs.size()];
		for (int i = 0; i < codecs.size(); i++)
			codecs2[i] = codecs.get(i);
		SendCallInvite(user.getId(), privateIP, publicIP, localEncryptionKey, extraData, codecs2, turnData);
	}
}
