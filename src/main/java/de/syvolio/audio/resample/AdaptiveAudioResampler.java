/*
 * Routes each call by comparing the source and target rates: to the upsampler, the downsampler or
 * a plain copy. None of them then rejects the call.
 */
package de.syvolio.audio.resample;

import java.nio.ShortBuffer;

public class AdaptiveAudioResampler implements AudioResampler {
	@Override
	public void resample(ShortBuffer src, int srcRate, ShortBuffer dst, int dstRate, int channels) {
		if (srcRate < dstRate) {
			AudioResampler.UPSAMPLE.resample(src, srcRate, dst, dstRate, channels);
		} else if (srcRate > dstRate) {
			AudioResampler.DOWNSAMPLE.resample(src, srcRate, dst, dstRate, channels);
		} else {
			AudioResampler.PASS_THROUGH.resample(src, srcRate, dst, dstRate, channels);
		}
	}
}
