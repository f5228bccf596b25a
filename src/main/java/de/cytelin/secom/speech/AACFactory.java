/*
 * Wraps the platform AAC MediaCodec encoder and decoder behind CodecFactory, converting one byte
 * array per call. initEncoder and initDecoder create, configure and start each codec and its
 * BufferInfo. encode and decode then feed input and collect output through those fields, and
 * stopEncoder and stopDecoder stop and release them, so the init call must come first for each
 * direction. Both directions use zero timeouts, so no call blocks, and the output returned by one
 * call can belong to input fed in an earlier call.
 */
package de.cytelin.secom.speech;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import de.cytelin.secom.basics.AppLog;

import java.nio.ByteBuffer;

/**
 * AAC codec using the platform MediaCodec.
 */

@SuppressLint("NewApi")
public class AACFactory implements CodecFactory {
	private final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
	private MediaCodec encoder;
	private MediaCodec decoder;

	private MediaCodec.BufferInfo encBufInfo;
	private MediaCodec.BufferInfo decBufInfo;

	@Override
	public byte[] decode(byte[] soundbuffer) {
		ByteBuffer[] decInputBuffers;
		int inputBufIndex;
		int outIndex;
		ByteBuffer[] decOutputBuffers;

		// Staging area for one decoded frame; sized to each output buffer.
		byte[] decRecSoundBuffer;

		// Null or empty input skips feeding but still drains one ready output frame. If no input
		// slot is free, the zero timeout means the packet is simply not queued.
		if (soundbuffer != null && soundbuffer.length != 0) {
			inputBufIndex = decoder.dequeueInputBuffer(0);

			if (inputBufIndex >= 0) {
				decInputBuffers = decoder.getInputBuffers();
				decInputBuffers[inputBufIndex].position(0);
				decInputBuffers[inputBufIndex].put(soundbuffer, 0, soundbuffer.length);
				decoder.queueInputBuffer(inputBufIndex, 0, soundbuffer.length, 0, 0);

			}
		}
		// A negative index means no decoded frame is ready yet (for example try-again-later or a
		// format change), and an empty array is returned rather than waiting.
		outIndex = decoder.dequeueOutputBuffer(decBufInfo, 0);
		if (outIndex >= 0) {
			decOutputBuffers = decoder.getOutputBuffers();
			decRecSoundBuffer = new byte[decBufInfo.size];
			decOutputBuffers[outIndex].get(decRecSoundBuffer, 0, decBufInfo.size);

			byte[] outBuffer = new byte[decBufInfo.size];
			System.arraycopy(decRecSoundBuffer, 0, outBuffer, 0, decBufInfo.size);

			decOutputBuffers[outIndex].position(0);
			// The slot must go back to the codec, or it soon has no output buffers left to fill.
			decoder.releaseOutputBuffer(outIndex, false);
			return outBuffer;
		}

		return new byte[0];
	}

	@Override
	public byte[] encode(byte[] recorderSoundbuffer, int readInBuffer) {
		int inputBufIndex;
		int outIndex;
		ByteBuffer[] encInputBuffers;
		ByteBuffer[] encOutputBuffers;

		if (recorderSoundbuffer != null) {

			inputBufIndex = encoder.dequeueInputBuffer(0);
			if (inputBufIndex >= 0) {
				encInputBuffers = encoder.getInputBuffers();
				encInputBuffers[inputBufIndex].position(0);
				encInputBuffers[inputBufIndex].put(recorderSoundbuffer, 0, recorderSoundbuffer.length);
				encoder.queueInputBuffer(inputBufIndex, 0, recorderSoundbuffer.length, 0, 0);
			}
		}
		outIndex = encoder.dequeueOutputBuffer(encBufInfo, 0);
		if (outIndex >= 0) {
			// Codec configuration output is only logged here; it is still returned to the caller
			// like an audio frame.
			if (encBufInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
				System.out.println("Got codec configuration (ASC)");
			}

			byte[] sendbuffer = new byte[5000];
			encOutputBuffers = encoder.getOutputBuffers();
			encOutputBuffers[outIndex].get(sendbuffer, 0, encBufInfo.size);
			byte[] outBuffer = new byte[encBufInfo.size];
			System.arraycopy(sendbuffer, 0, outBuffer, 0, encBufInfo.size);

			encOutputBuffers[outIndex].position(0);
			encoder.releaseOutputBuffer(outIndex, false);
			return outBuffer;
		}

		return new byte[0];
	}

	public void getCodecs() {
		MediaCodecInfo codecInfo;
		// Probes indices 0 to 99 and logs each codec name. Indices past the device's codec count
		// throw, the exception is printed, and the loop carries on.
		for (int x = 0; x < 100; x++) {
			try {
				codecInfo = MediaCodecList.getCodecInfoAt(x);
				AppLog.debug(String.valueOf(x), codecInfo.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initDecoder(int samplerate, int channels) {
		try {
			// The software AAC decoder is requested by name; if creation or configuration throws,
			// the exception is only logged and the decoder stays unset.
			decoder = MediaCodec.createByCodecName("OMX.google.aac.decoder");
			// The mime, sample rate and channel count used to create the source
			// format should be the same as those used to create the decoder
			MediaFormat decoderFormat = MediaFormat.createAudioFormat(MIME_TYPE, SoundConfig.getSampleRateInHz(), 1);

			decoder.configure(decoderFormat, null, null, 0);
			decoder.start();

			decBufInfo = new MediaCodec.BufferInfo();

		} catch (Exception e) {
			AppLog.exception("AACFactory", "initDecoder", e);
		}
	}

	@Override
	public void initEncoder(int samplerate, int channels, int layer) {

		MediaFormat format = null;
		try {
			encoder = MediaCodec.createByCodecName("OMX.google.aac.encoder");
			format = MediaFormat.createAudioFormat(MIME_TYPE, SoundConfig.getSampleRateInHz(), 1);
			format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);

			// Mono at SoundConfig's 16000 Hz and 64000 bit/s; the encode flag is what makes this
			// codec an encoder rather than a decoder.
			encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			encoder.start();

			encBufInfo = new MediaCodec.BufferInfo();
		} catch (Exception e) {
			AppLog.exception("AACFactory", "initEncoder", e);
		}
	}

	@Override
	public void stopDecoder() {
		decoder.stop();
		decoder.release();
	}

	@Override
	public void stopEncoder() {
		encoder.stop();
		encoder.release();
	}
}
