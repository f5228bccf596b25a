/*
 * Folds each consecutive pair of source samples into one destination sample, so the destination
 * receives half as many samples as the source.
 */
package de.syvolio.audio.blend;

import java.nio.ShortBuffer;

/**
 * Mixes each pair of source samples into a single destination sample.
 */
public class ScreenBlendMode implements BlendMode {
	@Override
	public int scale(int samplesAvailable) {
		return samplesAvailable / 2;
	}

	@Override
	public void mix(ShortBuffer src, ShortBuffer dst) {
		final int n = Math.min(src.remaining() / 2, dst.remaining());

		for (int i = 0; i < n; i++) {
			final int a = src.get() + 32768;
			final int b = src.get() + 32768;
			int c;
			if (a >= 32768 && b >= 32768) {
				// The product a*b can reach 65535*65535, which is past int range, so it is taken
				// as a long. For a=b=65535, c becomes 65537 and is clamped below.
				c = (a + b) * 2 - (int) ((long) a * b / 32768) - 65535;
			} else {
				c = a * b / 32768;
			}
			if (c > 65535) {
				c = 65535;
			}
			dst.put((short) (c - 32768));
		}
	}
}
