/*
 * Wraps one OpenGL ES texture name together with its target and texture unit. The constructors
 * either adopt an existing texture id or generate a new one and give it nearest minification,
 * linear magnification and clamp-to-edge wrapping. open makes the unit active and binds the
 * texture, and close unbinds it and returns to unit 0, so calls are meant to come in open/close
 * pairs. delete frees the GL name and is separate from close.
 */
package de.syvolio.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import de.syvolio.core.Unit;
import de.syvolio.functions.Callback;
import de.syvolio.internal.DefaultArgs;
import de.syvolio.internal.LambdaBase;
import de.syvolio.resource.GlErrorCheck;
import de.syvolio.resource.ManagedResource;
import de.syvolio.resource.ResourceUtils;

public final class GlTexture implements ManagedResource {
    public GlTexture() {
        // Mask 7 sets all three bits, so this becomes unit GL_TEXTURE0, target
        // GL_TEXTURE_EXTERNAL_OES and a newly generated texture.
        this(0, 0, null, 7, null);
    }

    public GlTexture(
        final int unit,
        final int target,
        final Integer texture
    ) {
        // Width, height and format are passed as null, so the setup step sets only parameters and
        // allocates no image storage.
        this(unit, target, texture, null, null, null);
    }

    // Default-argument entry point: each set bit of mask selects the default value
    public GlTexture(
        final int unit,
        final int target,
        final Integer texture,
        final int mask,
        final DefaultArgs marker
    ) {
        // Bit 1 picks the unit, bit 2 the target and bit 4 the texture; for example mask 5 keeps
        // the given target but uses GL_TEXTURE0 and a new texture.
        this(
            (mask & 1) != 0 ? GLES20.GL_TEXTURE0 : unit,
            (mask & 2) != 0 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : target,
            (mask & 4) != 0 ? null : texture
        );
    }

    private GlTexture(
        final int unit,
        final int target,
        final Integer texture,
        final Integer width,
        final Integer height,
        final Integer internalColorFormat
    ) {
        super();

        textureUnit = unit;
        this.target = target;

        if (texture != null) {
            textureId = texture;
        } else {
            final int[] idBuffer = new int[1];
            GLES20.glGenTextures(1, idBuffer, 0);
            GlErrorCheck.check("glGenTextures");
            textureId = idBuffer[0];
        }

        // Only generated textures get parameters here; an adopted id keeps whatever state it
        // already has.
        if (texture == null) {
            // Configures the newly generated texture while it is bound
            final class Setup extends LambdaBase implements Callback {
                Setup() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    upload();
                    return Unit.INSTANCE;
                }

                public final void upload() {
                    // glTexImage2D runs only when all three of width, height and format are given,
                    // using the format as both internal and pixel format with no initial data.
                    if (width != null && height != null && internalColorFormat != null)
                        GLES20.glTexImage2D(
                            GlTexture.this.target,
                            0,
                            internalColorFormat,
                            width, height,
                            0, internalColorFormat,
                            GLES20.GL_UNSIGNED_BYTE,
                            null
                        );

                    // glTexParameter acts on the texture currently bound to the target, so these
                    // calls depend on this texture being bound while Setup runs.
                    GLES20.glTexParameterf(GlTexture.this.target,
                        GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_NEAREST
                    );

                    GLES20.glTexParameterf(GlTexture.this.target,
                        GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_LINEAR
                    );

                    GLES20.glTexParameteri(GlTexture.this.target,
                        GLES20.GL_TEXTURE_WRAP_S,
                        GLES20.GL_CLAMP_TO_EDGE
                    );

                    GLES20.glTexParameteri(GlTexture.this.target,
                        GLES20.GL_TEXTURE_WRAP_T,
                        GLES20.GL_CLAMP_TO_EDGE
                    );

                    // One check follows all four parameter calls instead of one per call.
                    GlErrorCheck.check("glTexParameter");
                }
            }
            ResourceUtils.use(this, new Setup());
        }
    }

    @Override
    public void close() {
        // Binding 0 happens before the unit switch, so it clears the binding on the unit that open
        // selected.
        GLES20.glBindTexture(target, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GlErrorCheck.check("unbind");
    }

    @Override
    public void open() {
        // glBindTexture binds to the active unit, so the unit must be activated first.
        GLES20.glActiveTexture(textureUnit);
        GLES20.glBindTexture(target, textureId);
        GlErrorCheck.check("bind");
    }

    public final int getTextureId() {
        return textureId;
    }

    public final int getTarget() {
        return target;
    }

    public final void delete() {
        // Deletes the GL name but does not unbind it; the id is deleted even if it was passed in
        // rather than generated.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    /**
     * Holds a GL_TEXTUREi constant as passed to glActiveTexture, not a zero-based index.
     */
    private final int textureUnit;
    private final int textureId;
    private final int target;
}
