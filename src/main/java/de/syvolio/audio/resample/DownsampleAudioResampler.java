/*
 * Cuts interleaved mono or stereo frames down to the target rate by keeping some frames and
 * skipping others. It alternates between the two so the skips spread over the buffer.
 */
package de.syvolio.audio.resample;

import java.nio.ShortBuffer;

public class DownsampleAudioResampler implements AudioResampler {
	@Override
	public void resample(ShortBuffer src, int srcRate, ShortBuffer dst, int dstRate, int channels) {
		if (srcRate < dstRate) {
			throw new IllegalArgumentException("Illegal use of DownsampleAudioResampler");
		} else if (channels != 1 && channels != 2) {
			throw new IllegalArgumentException("Illegal use of DownsampleAudioResampler. Channels:" + channels);
		}

		final int originalSamples = src.remaining() / channels;
		final int requiredSamples = (int) Math.ceil((double) originalSamples * ((double) dstRate / (double) srcRate));
		final int dropSamples = originalSamples - requiredSamples;

		float rRequired = ratio(requiredSamples, requiredSamples);
		float rDrop = ratio(dropSamples, dropSamples);

		int requiredLeft = requiredSamples;
		int drop = dropSamples;

		while (requiredLeft > 0) {
			// The larger remaining fraction wins and ties keep. For example, 10 frames going from
			// 48000 to 32000 Hz keep 7 and drop 3, in the order keep, drop, keep, keep, drop,
			// keep, keep, drop, keep, keep.
			if (drop == 0 || rRequired >= rDrop) {
				dst.put(src.get());
				if (channels == 2) {
					dst.put(src.get());
				}
				rRequired = ratio(--requiredLeft, requiredSamples);
			} else {
				src.position(src.position() + channels);
				rDrop = ratio(--drop, dropSamples);
			}
		}
	}

	private static float ratio(int a, int b) {
		return (float) a / (float) b;
	}
}
