package de.syvolio.audio.blend;

import java.nio.ShortBuffer;

/**
 * Shared instances without state. Each writes scale(n) dst samples for n src samples.
 */
public interface BlendMode {
	BlendMode SCREEN = new ScreenBlendMode();
	BlendMode STRETCH = new StretchBlendMode();
	BlendMode NORMAL = new NormalBlendMode();

	/** The scale of the dst buffer relative to the src buffer. */
	int scale(int samplesAvailable);

	void mix(ShortBuffer src, ShortBuffer dst);
}
