/*
 * Listener built on the otaliastudios transcoder's TrackType and TrackStatus and on Android's
 * MediaCodec, MediaFormat and ByteBuffer, reporting per-track events, a position against a
 * duration and an input index, plus stop and release calls.
 */
package de.syvolio.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.otaliastudios.transcoder.common.TrackStatus;
import com.otaliastudios.transcoder.common.TrackType;

import java.nio.ByteBuffer;

public interface CodecListener {
    void onPosition(double position, double duration);

    void onTrackSelected(TrackType mediaTrack, TrackStatus actionType);

    void onFormatChanged(TrackType mediaTrack, MediaFormat mediaFormat);

    void onOutputBuffer(TrackType mediaTrack, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);

    void onIndex(int inputIndex);

    void release();

    void stop();
}
