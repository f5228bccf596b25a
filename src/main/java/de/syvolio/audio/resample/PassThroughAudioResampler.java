/*
 * Copies every remaining source sample straight into the destination, and accepts only calls whose
 * two rates are equal.
 */
package de.syvolio.audio.resample;

import java.nio.ShortBuffer;

public class PassThroughAudioResampler implements AudioResampler {
	@Override
	public void resample(ShortBuffer src, int srcRate, ShortBuffer dst, int dstRate, int channels) {
		if (srcRate != dstRate) {
			throw new IllegalArgumentException("Illegal use of PassThroughAudioResampler");
		}
		dst.put(src);
	}
}
