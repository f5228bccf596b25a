/*
 * Renderer contract: blur src into dest at a radius, and destroy to free resources.
 */
package de.cytelin.secom.blur;

import android.graphics.Bitmap;

public interface IBaseRender {
	
	public void destroy();
	
	public void blur(float blurRadius, Bitmap src, Bitmap dest);
	
}
