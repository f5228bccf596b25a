/*
 * Java handle for a native call stream connection working with codecs and TURN data. The
 * no-argument constructor sets up nothing, while the two-long constructor hands two raw pointer
 * values to native code before any other method can run; receiver, sender, codec and audio buffer
 * methods then work natively.
 */
package de.cytelin.secom.wrapper.cp2psl;

import de.cytelin.secom.wrapper.basic.ECodec;
import de.cytelin.secom.wrapper.cdtl.TurnData;
import de.cytelin.secom.wrapper.cp2psl.impl.CallerData;
import de.cytelin.secom.wrapper.srp.IInviteUserCall;

public class SrpConnection
{
    public SrpConnection()
    {
    }

    public native void stop(boolean flag);

    public native void createReceiver(ECodec[] codecs, TurnData[] turnData, IInviteUserCall iinviteusercall);

    public native void createSender(CallerData callerData, ECodec ecodec);

    public native void setCodec(ECodec ecodec);

    public native void onReceiveAudioBuffer(byte audioBuffer[]);

    public native byte[] getNextPacketPayload();

    public native void setSrpStreamSender();

    public SrpConnection(long firstPointer, long secondPointer)
    {
        setRawPointers(firstPointer, secondPointer);
    }

    private native void setRawPointers(long firstPointer, long secondPointer);
}
