/*
 * A list view that draws a blurred strip over its bottom edge. Each frame draws the list clipped
 * to the area above the strip, and again into an offscreen bitmap the size of the strip. That
 * bitmap is blurred and stretched into the strip, with a faint separator line on top. An empty
 * footer of the same height lets the last rows scroll above the strip. Buffers are rebuilt when
 * the view is attached with a size or resized, and freed on detach. Whitelabel variants and the
 * speed preference turn the blur off, and the list then draws normally.
 */
package de.cytelin.secom.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import de.cytelin.secom.MainBasicActivityClass;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.blur.Blur;

public class LiveBlurListView extends ListView{
	private Paint paint;
	private Canvas blurCanvas;
	private Bitmap blurBitmap;
	private Rect topRect;
	private Rect bottomRect;
	private Blur blur;
	/**
	 * Strip height in pixels. At 0 no bitmap or footer is made, but the top clip still applies.
	 */
	private int bottomHeight = 0;
    private boolean blurEnabled = true;
	View footerView = null;

    public LiveBlurListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public LiveBlurListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	public LiveBlurListView(Context context) {
		super(context);
		setup(context);
	}

	private void updateBlurBuffers() {
		if (blurEnabled) {
			if (paint == null) {
				paint = new Paint();
				paint.setAntiAlias(true);
			}
			if (bottomRect == null)
				bottomRect = new Rect();
			bottomRect.left = 0;
			bottomRect.right = getWidth();
			bottomRect.bottom = getHeight();
			// The strip covers the bottom bottomHeight pixels. For example, a 1000 px tall view
			// with a 100 px strip gives top 900.
			bottomRect.top = bottomRect.bottom - bottomHeight;
			if (topRect == null)
				topRect = new Rect();
			topRect.left = 0;
			topRect.right = getWidth();
			topRect.bottom = bottomRect.top;
			topRect.top = 0;
			// Frees the old offscreen bitmap before one of the new size is created, and keeps the
			// Blur instance.
			releaseBlur(false);
			if (bottomHeight > 0) {
				blurBitmap = Bitmap.createBitmap(bottomRect.right
					- bottomRect.left, bottomHeight, Bitmap.Config.ARGB_8888);
				blurCanvas = new Canvas(blurBitmap);
			}
			if (blur == null)
				blur = new Blur(getContext());
		}
	}

	/**
	 * With b true the Blur instance is also destroyed; only detach passes true.
	 */
	private void releaseBlur(boolean b) {
		if (blurBitmap != null && !blurBitmap.isRecycled())
			blurBitmap.recycle();
		if (b && blur != null) {
			blur.Destroy();
			blur = null;
		}
	}

	private void useHardwareLayer() {
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	private void setup(int bottomHeight) {
		this.bottomHeight = bottomHeight;
		if (bottomHeight > 0){
			footerView = new View(this.getContext());
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, this.bottomHeight);
			footerView.setLayoutParams(layoutParams);
			addFooterView(footerView, null, false);
		}

		useHardwareLayer();
	}

	private void setup(Context context) {
		blurEnabled = !SeComResources.isWhitelabelVariant(context) && !SeComPrefs.isOptForSpeed(context);
		// The strip is 50 density-independent pixels, for example 100 px at density 2.0.
		setup((int)(50 * MainBasicActivityClass.getDensity()));
	}

	public boolean isBlurEnabled(){
	    return blurEnabled;
    }

	@Override
	public void draw(Canvas canvas) {
		if (blurEnabled) {
			final Rect topRect = this.topRect;
			final Paint paint = this.paint;
			final Rect bottomRect = this.bottomRect;
			Bitmap blurBitmap = this.blurBitmap;
			Canvas blurCanvas = this.blurCanvas;

			if (bottomHeight > 0) {
				blurCanvas.save();
				// Shifts drawing up so the strip's area lands at the bitmap's origin.
				blurCanvas.translate(0, -bottomRect.top);
				super.draw(blurCanvas);
				blurCanvas.restore();
			}

			canvas.save();
			canvas.clipRect(topRect);
			super.draw(canvas);
			canvas.restore();

			if (bottomHeight > 0) {
				Bitmap b = blur.blur(blurBitmap, true);
				canvas.drawBitmap(b, null, bottomRect, paint);
				paint.setColor(0x18888888);
				canvas.drawLine(bottomRect.left, bottomRect.top,
					bottomRect.right, bottomRect.top, paint);
				paint.setColor(0xFF000000);
				// Clears the offscreen bitmap so the next frame starts from transparent pixels.
				blurCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			}
		} else {
			super.draw(canvas);
		}
	}

	public int getHeightBottom() {
		return bottomHeight;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Without a size yet, buffer setup waits for onSizeChanged.
		if (getWidth() > 0 && getHeight() > 0)
			updateBlurBuffers();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseBlur(true);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh)
			updateBlurBuffers();
	}
	
	public void setNewHeightBottom(int newHeightBottom){
		if (this.footerView != null){
            try{
                this.removeFooterView(this.footerView);
            } catch (Exception e){
                // just in case
            }
			this.footerView = null;
		}
		// setup adds a footer of the new height and sets the hardware layer again.
		this.setup(newHeightBottom);
		updateBlurBuffers();
	}

}
