/*
 * Raises interleaved mono or stereo audio to the target rate by copying each source frame. It
 * inserts extra frames between them, each repeating the frame just written.
 */
package de.syvolio.audio.resample;

import java.nio.ShortBuffer;

public class UpsampleAudioResampler implements AudioResampler {
	@Override
	public void resample(ShortBuffer src, int srcRate, ShortBuffer dst, int dstRate, int channels) {
		if (srcRate > dstRate) {
			throw new IllegalArgumentException("Illegal use of UpsampleAudioResampler");
		} else if (channels != 1 && channels != 2) {
			throw new IllegalArgumentException("Illegal use of UpsampleAudioResampler. Channels:" + channels);
		}

		final int originalSamples = src.remaining() / channels;
		final int requiredSamples = (int) Math.ceil((double) originalSamples * ((double) dstRate / (double) srcRate));
		int generate = requiredSamples - originalSamples;

		float rRequired = ratio(originalSamples, originalSamples);
		// With nothing to generate, the ratio stays 0 instead of dividing by zero, so every step
		// copies.
		float rGenerate = generate > 0 ? ratio(generate, generate) : 0f;

		int originalSamplesLeft = originalSamples;

		while (originalSamplesLeft > 0 || generate > 0) {
			// Ties copy, so a source frame always comes first. For example, 4 frames going from
			// 32000 to 48000 Hz need 6, in the order copy, repeat, copy, copy, repeat, copy.
			if (rRequired >= rGenerate) {
				dst.put(src.get());
				if (channels == 2) {
					dst.put(src.get());
				}
				rRequired = ratio(--originalSamplesLeft, originalSamples);
			} else {
				dst.put(sampleAt(dst, src, 1, channels));
				if (channels == 2) {
					dst.put(sampleAt(dst, src, 2, channels));
				}
				rGenerate = ratio(--generate, requiredSamples - originalSamples);
			}
		}
	}

	private static float ratio(int a, int b) {
		return (float) a / (float) b;
	}

	/** Repeats the sample written one frame earlier into dst. */
	private static short sampleAt(ShortBuffer dst, ShortBuffer src, int index, int channels) {
		// For stereo, the second read follows one put, so stepping back two still lands on the
		// previous frame's second channel.
		return dst.get(dst.position() - channels);
	}
}
