/*
 * Blurs RenderScript allocations with the platform's built-in blur intrinsic. The intrinsic is
 * created once per instance on the RenderScript context inherited from RSRender.
 */
package de.cytelin.secom.blur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * An implementation of a RenderScript blur.
 */
public class ScriptIntrinsicBlurRender extends RSRender {

    private final ScriptIntrinsicBlur theIntrinsic;

    @SuppressLint("NewApi")
    ScriptIntrinsicBlurRender(Context context) {
        super(context);
        // U8_4 means four 8-bit channels per pixel, matching ARGB_8888 bitmaps.
        theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
    }

    @Override
    @SuppressLint("NewApi")
    public void blur(float blurRadius, Allocation input, Allocation output) {
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25, and throws for values outside
        // that range.
        theIntrinsic.setRadius(blurRadius);
        theIntrinsic.setInput(input);
        theIntrinsic.forEach(output);
    }

    @Override
    public void destroy() {
        super.destroy();
        theIntrinsic.destroy();
    }

}
