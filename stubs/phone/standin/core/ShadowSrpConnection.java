/*
 * Stand-in for libSeCom's call audio stream (SrpConnection): a loopback on this machine. The
 * receiver tells the app its address (loopback); the encoded frames the app sends
 * (onReceiveAudioBuffer) are the frames it receives (getNextPacketPayload), about 25 a second.
 */
package standin.core;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.cytelin.secom.wrapper.basic.ECodec;
import de.cytelin.secom.wrapper.cdtl.TurnData;
import de.cytelin.secom.wrapper.cp2psl.SrpConnection;
import de.cytelin.secom.wrapper.cp2psl.impl.CallerData;
import de.cytelin.secom.wrapper.srp.IInviteUserCall;

@Implements(value = SrpConnection.class, isInAndroidSdk = false)
public class ShadowSrpConnection {

    /** The stream's own port on the loopback. */
    static final int PORT = 40000;
    /** One frame every 40 ms; the line holds a second of frames. */
    private static final long FRAME_MS = 40;

    private final BlockingQueue<byte[]> line = new ArrayBlockingQueue<>(25);
    private volatile boolean stopped;
    private volatile int payload = 160;
    private long nextFrame;

    @Implementation
    protected void setRawPointers(long first, long second) {
    }

    /** The receiver is bound on the loopback; the app invites the peer to it. */
    @Implementation
    protected void createReceiver(ECodec[] codecs, TurnData[] turnData, IInviteUserCall invite) {
        invite.inviteUser("127.0.0.1", PORT);
    }

    @Implementation
    protected void createSender(CallerData callerData, ECodec codec) {
        payload = codec.getPayload();
    }

    @Implementation
    protected void setCodec(ECodec codec) {
        payload = codec.getPayload();
    }

    @Implementation
    protected void setSrpStreamSender() {
    }

    /** A frame goes out; on the loopback it comes back in. The line takes 25 a second. */
    @Implementation
    protected void onReceiveAudioBuffer(byte[] frame) {
        try {
            while (!stopped && !line.offer(frame, FRAME_MS, TimeUnit.MILLISECONDS)) { /* line full */ }
            Calls.framesSent.incrementAndGet();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The next frame in, one per 40 ms; silence (zeros) when none came; null once stopped. */
    @Implementation
    protected byte[] getNextPacketPayload() throws InterruptedException {
        long now = System.currentTimeMillis();
        if (nextFrame > now) Thread.sleep(nextFrame - now);
        nextFrame = Math.max(now, nextFrame) + FRAME_MS;
        if (stopped) return null;
        byte[] frame = line.poll();
        if (frame != null) Calls.framesReceived.incrementAndGet();
        return frame != null ? frame : new byte[payload];
    }

    @Implementation
    protected void stop(boolean flag) {
        stopped = true;
        line.clear();
    }
}
