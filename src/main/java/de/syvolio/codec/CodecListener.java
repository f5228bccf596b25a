package de.syvolio.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import de.syvolio.media.ActionType;
import de.syvolio.media.MediaTrack;

import java.nio.ByteBuffer;

public interface CodecListener {
    void onPosition(double position, double duration);

    void onTrackSelected(MediaTrack mediaTrack, ActionType actionType);

    void onFormatChanged(MediaTrack mediaTrack, MediaFormat mediaFormat);

    /**
     * BufferInfo gives the offset, size, flags and presentation time in microseconds for the data
     * in byteBuffer.
     */
    void onOutputBuffer(MediaTrack mediaTrack, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);

    void onIndex(int inputIndex);

    void release();

    void stop();
}
