/*
 * Stand-in for libSeCom's Opus codec (see Core): hands on to Concentus, a Java Opus codec. A
 * 40 ms block of 16 kHz mono PCM16 (1280 bytes) becomes one packet of exactly the payload size
 * given to initEncoder (in its channelCount); a packet decodes back to PCM16, one that is no Opus
 * packet (the all-zero packets of a muted call) to silence.
 */
package standin.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.cytelin.secom.speech.OpusFactory;
import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

@Implements(value = OpusFactory.class, isInAndroidSdk = false)
public class ShadowOpusFactory {

    private static final int BLOCK_SAMPLES = 640;

    private OpusEncoder encoder;
    private int payload;
    private OpusDecoder decoder;

    @Implementation
    protected void initEncoder(int sampleRate, int channelCount, int compressionLevelOrMode) {
        try {
            encoder = new OpusEncoder(sampleRate, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        } catch (OpusException e) {
            throw new IllegalArgumentException(e);
        }
        payload = channelCount;
        encoder.setUseVBR(false);
        encoder.setBitrate(payload * 8 * 25);
    }

    @Implementation
    protected void initDecoder(int sampleRate, int channelCount) {
        try {
            decoder = new OpusDecoder(sampleRate, 1);
        } catch (OpusException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected byte[] encode(byte[] recorderSoundbuffer, int readInBuffer) {
        byte[] pcm = recorderSoundbuffer;
        if (readInBuffer < BLOCK_SAMPLES * 2) { // a short last block is filled up with silence
            pcm = new byte[BLOCK_SAMPLES * 2];
            System.arraycopy(recorderSoundbuffer, 0, pcm, 0, Math.max(0, readInBuffer));
        }
        byte[] packet = new byte[payload];
        try {
            int n = encoder.encode(pcm, 0, BLOCK_SAMPLES, packet, 0, payload);
            return n == payload ? packet : java.util.Arrays.copyOf(packet, n);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected byte[] decode(byte[] soundbuffer) {
        byte[] pcm = new byte[BLOCK_SAMPLES * 2];
        try {
            int samples = decoder.decode(soundbuffer, 0, soundbuffer.length, pcm, 0, BLOCK_SAMPLES, false);
            return samples == BLOCK_SAMPLES ? pcm : java.util.Arrays.copyOf(pcm, samples * 2);
        } catch (OpusException e) {
            return new byte[BLOCK_SAMPLES * 2];
        }
    }

    @Implementation
    protected void stopEncoder() {
        encoder = null;
    }

    @Implementation
    protected void stopDecoder() {
        decoder = null;
    }
}
