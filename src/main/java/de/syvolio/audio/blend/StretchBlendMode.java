package de.syvolio.audio.blend;

import java.nio.ShortBuffer;

/**
 * This is a variation of the normal blend mode. This copies each sample from the source buffer into
 * the destination twice.
 *
 * <b>Example:</b><br>
 * {@code (src: 1234) -> (dst: 11223344)}<br>
 * {@code (src: 4321) -> (dst: 44332211)}<br>
 */
public class StretchBlendMode implements BlendMode {

	@Override
	public int scale(int samplesAvailable) {
		return samplesAvailable * 2;
	}

	@Override
	public void mix(ShortBuffer src, ShortBuffer dst) {
		// Each src sample needs two dst slots. For example, 3 src and 5 dst remaining gives 2
		// copies, leaving one dst slot free.
		final int n = Math.min(src.remaining(), dst.remaining() / 2);

		for (int i = 0; i < n; i++) {
			final short sample = src.get();

			dst.put(sample);
			dst.put(sample);
		}
	}
}
