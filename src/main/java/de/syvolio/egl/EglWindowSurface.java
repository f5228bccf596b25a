package de.syvolio.egl;

import android.view.Surface;

import de.syvolio.resource.EglCore;

public class EglWindowSurface extends EglSurfaceBase {

    private Surface surface;
    private boolean releaseSurface;

    /**
     * Associates an EGL surface with the native window surface.
     * <p>
     * Set releaseSurface to true if you want the Surface to be released when release() is
     * called.
     */
    public EglWindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        // The EGL window surface is created from surface before any field is set, and the base
        // class keeps it.
        super(eglCore, eglCore.createWindowSurface(surface));

        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    /**
     * Releases any resources associated with the EGL surface (and, if configured to do so,
     * with the Surface as well).
     */
    @Override
    public void release() {
        super.release();
        // A Surface passed with releaseSurface false is left for the caller to release.
        if (releaseSurface && surface != null) {
            surface.release();
            // Cleared so a second release() call does not release the Surface again.
            surface = null;
        }
    }

    /**
     * Returns whether the EGL core reports the EGL surface of this window surface as valid.
     */
    public final boolean isSurfaceValid() {
        return getEglCore().isSurfaceValid(getEglSurface());
    }
}
