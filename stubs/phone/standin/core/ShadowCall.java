/*
 * Stand-in for the native one-to-one call signalling of libSeCom (Call): each signal the app sends
 * reaches the other phone, which Calls plays as a loopback peer on this machine.
 */
package standin.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.cytelin.secom.wrapper.basic.ECodec;
import de.cytelin.secom.wrapper.cdtl.TurnData;
import de.cytelin.secom.wrapper.cp2psl.Call;
import de.cytelin.secom.wrapper.cp2psl.ICallActivityAction;

@Implements(value = Call.class, isInAndroidSdk = false)
public class ShadowCall {

    /** The invite carries the own TURN relay, the own public address and the codecs the app offers. */
    @Implementation
    protected static void SendCallInvite(long userId, String turnHost, String turnPort, String ip, String port,
                                         ECodec[] codecs, TurnData[] turnData) {
        Calls.invited(userId, Calls.body(turnHost, turnPort, ip, port, codecs));
    }

    /** The ring goes to the caller; the core answers the callee with the ring message to accept with. */
    @Implementation
    protected static void SendCallRing(long userId, String turnHost, String turnPort, String ip, String port,
                                       ECodec[] codecs, TurnData[] turnData, ICallActivityAction action) {
        Calls.rung(userId, action);
    }

    /** Builds the accept from the caller's ring message; false without one. */
    @Implementation
    protected static boolean CreateCallAccept(long userId, byte[] ringMessage) {
        return ringMessage != null && ringMessage.length > 0 && Calls.isPeer(userId);
    }

    @Implementation
    protected static void SendCallAccept() {
        Calls.signal("accept");
    }

    @Implementation
    protected static void SendCallReject(long userId) {
        Calls.signal("reject");
    }

    @Implementation
    protected static void SendCallMissed(long userId) {
        Calls.signal("missed");
    }

    @Implementation
    protected static void SendCallHang(long userId, byte[] turnData) {
        Calls.signal("hang");
    }
}
