/*
 * Tracks whether one bitmap is held by a cache and by an image view, each getter setting its flag,
 * and calls Bitmap.recycle once the setters leave both flags false.
 */
package de.cytelin.secom.basics.pictures;

import android.graphics.Bitmap;

class RecycableBitmap {
	private Bitmap bitmap = null;
	private boolean isCached = false;
	private boolean isInImageView = false;
	
	public RecycableBitmap(Bitmap inBitmap) {
		bitmap = inBitmap;
	}
	
	/*
	 * Getters und Setters
	 */
	public boolean getIsCached() {
		return isCached;
	}
	public boolean getIsInImageView() {
		return isInImageView;
	}
	public Bitmap getBitmapForCache() {
		isCached = true;
		return bitmap;
	}
	public Bitmap getBitmapForImageView() {
		isInImageView = true;
		return bitmap;
	}
	public void setIsCached(boolean inIsCached) {
		isCached = inIsCached;
		recycle();
	}
	public void setIsInImageView(boolean inIsInImageView) {
		isInImageView = inIsInImageView;
		recycle();
	}
	/*
	 * Internal Bitmap.recycle(); runs only when bitmap is neither in cache nor in any ImageView
	 */
	private void recycle() {
		// Both flags start false, so a setter called before either getter recycles the bitmap at
		// once.
		if(isCached == false
			&& isInImageView == false) {
			bitmap.recycle();
		}
	}

}
