package de.syvolio.audio.resample;

import java.nio.ShortBuffer;

/** Resamples the given source buffer and writes the samples to the given dst buffer. */
public interface AudioResampler {
	/**
	 * Shared instances without state. Each checks its rate direction and throws
	 * IllegalArgumentException when used the wrong way.
	 */
	AudioResampler DOWNSAMPLE = new DownsampleAudioResampler();
	AudioResampler UPSAMPLE = new UpsampleAudioResampler();
	AudioResampler PASS_THROUGH = new PassThroughAudioResampler();

	void resample(ShortBuffer src, int srcRate, ShortBuffer dst, int dstRate, int channels);
}
