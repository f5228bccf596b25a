package de.syvolio.audio.blend;

import java.nio.ShortBuffer;

/**
 * Copies the source samples unchanged into the destination.
 */
public class NormalBlendMode implements BlendMode {

	@Override
	public int scale(int samplesAvailable) {
		return samplesAvailable;
	}

	@Override
	public void mix(ShortBuffer src, ShortBuffer dst) {
		// Copies all remaining src. Throws BufferOverflowException if dst has less room.
		dst.put(src);
	}
}
