/*
 * Loads a picture, drawable resource or video thumbnail into an ImageView without blocking the UI
 * thread, and keeps decoded bitmaps in a static cache shared by all loaders. In onPreExecute the
 * view is hidden and the progress bar shown; loaders that do not preload and have no resource id
 * call loadBitmap there, on the UI thread, to take a cached bitmap or measure the target size.
 * doInBackground calls loadBitmap itself when preloading, decodes or builds the thumbnail if still
 * needed, rounds corners and caches it. onPostExecuted then sets the bitmap and fades the view in.
 * cancel clears p_active, which each stage checks before touching the view.
 */
package de.cytelin.secom.basics;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.collection.LruCache;

import de.syvolio.R;
import de.syvolio.callback.Condition;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.customviews.TouchImageView;

import java.net.URLConnection;

public class ParallelAsyncPictureLoader extends ParallelAsyncTask<Void, Void, Void> implements Animation.AnimationListener {
  private final Context         p_context;
  private       ImageView       p_imageView;
  private       String          p_filePath;
  private       Condition       p_stopCheck;
  private       int[]           p_imageSize;
  private       Bitmap          p_bitmap             = null;
  private       Animation       p_animation;
  private       boolean         p_preload            = false;
  private       boolean         p_animate            = true;
  private       boolean         p_hideUntilLoaded    = true;
  private       boolean         p_useSampling        = true;
  private       boolean         p_centerCrop         = false;
  private       boolean         p_roundCorners       = false;
  private       boolean         p_skipCacheLoad      = false;
  private       boolean         p_keepLayoutParams   = false;
  private       boolean         p_active             = true;
  private       ProgressBar     p_progressBar = null;
  private       int             p_reqHeight   = 0;
  private       int             p_reqWidth    = 0;
  private       int             p_resourceId  = 0;
  /**
   * The budget is a tenth of the heap limit, and sizeOf reports bytes, so the limit counts bitmap
   * bytes rather than entries; clearCache empties it for every loader at once.
   */
  private static final LruCache<String, Bitmap> p_bitmapCache = new LruCache<String, Bitmap>((int) (MemoryLimits.getHeapLimit() / 10)) {
    @Override
    protected int sizeOf(String key, Bitmap value) {
      return ImageUtils.getByteSize(value);
    }
  };
  
  public ParallelAsyncPictureLoader(final Context context, final ImageView imageView, final ProgressBar progressBar,
    final String filePath, final Condition stopCheck) {
    // Whether sampling is used comes from the MIME type guessed from the name: image files are
    // decoded scaled, and any other file goes through the video thumbnail path.
    this(context, imageView, progressBar, filePath, stopCheck, isImageFile(filePath));
  }
  
  public ParallelAsyncPictureLoader(final Context context, final ImageView imageView, final ProgressBar progressBar,
    final String filePath, final Condition stopCheck, final boolean useDimensions) {
    this(context, imageView, progressBar, filePath, stopCheck, useDimensions, 0);
  }
  
  /**
   * thumbnailSize is used as both requested width and height; 0 leaves no requested size, so
   * loadBitmap falls back to getThumbnailDimensions.
   */
  private ParallelAsyncPictureLoader(final Context context, final ImageView imageView, final ProgressBar progressBar,
    final String filePath, final Condition stopCheck, final boolean useSampling, final int thumbnailSize) {
    this.p_context     = context;
    this.p_imageView   = imageView;
    this.p_progressBar = progressBar;
    this.p_filePath    = filePath;
    this.p_stopCheck   = stopCheck;
    this.p_useSampling = useSampling;
    this.p_roundCorners = !SeComResources.isWhitelabelWithoutRoundCorners(context);
    this.p_reqWidth    = thumbnailSize;
    this.p_reqHeight   = thumbnailSize;
  }
  
  /**
   * Used for a zoomable view: the cache is never read, the caller's layout params are kept and
   * corners stay square, but doInBackground still stores the result in the cache.
   */
  public ParallelAsyncPictureLoader(final Context context, TouchImageView imageView, ProgressBar progressBar,
    final String filePath, final int reqHeight, final int reqWidth, boolean useSampling) {
    this.p_context       = context;
    this.p_imageView     = imageView;
    this.p_progressBar   = progressBar;
    this.p_filePath      = filePath;
    this.p_hideUntilLoaded = true;
    this.p_reqHeight     = reqHeight;
    this.p_reqWidth      = reqWidth;
    this.p_useSampling   = useSampling;
    this.p_roundCorners  = false;
    this.p_skipCacheLoad = true;
    this.p_keepLayoutParams = true;
  }
  
  public ParallelAsyncPictureLoader(final Context context, final ImageView imageView, final String filePath,
    final boolean preload, final int imageHeight) {
    this(context, imageView, null, filePath, null, isImageFile(filePath), imageHeight);
    // With preload set, loadBitmap runs in doInBackground instead of onPreExecute, so no layout
    // params are applied.
    this.p_preload = preload;
  }
  
  public ParallelAsyncPictureLoader(Context context, ImageView imageView, String filePath, int reqHeight, Condition stopCheck) {
    this(context, imageView, reqHeight, stopCheck);
    this.p_filePath = filePath;
  }
  
  public ParallelAsyncPictureLoader(final Context context, final ImageView imageView, final int resourceId,
    final int imageHeight, Condition stopCheck) {
    this(context, imageView, imageHeight, stopCheck);
    this.p_resourceId = resourceId;
  }
  
  /**
   * Shared setup for the square thumbnail constructors: preloading, rounded corners, a view that
   * stays visible while loading and CENTER scaling once loaded.
   */
  private ParallelAsyncPictureLoader(final Context context, final ImageView imageView, final int imageHeight,
    Condition stopCheck) {
    this.p_context     = context;
    this.p_imageView   = imageView;
    this.p_reqWidth    = imageHeight;
    this.p_reqHeight   = imageHeight;
    this.p_stopCheck   = stopCheck;
    this.p_preload     = true;
    this.p_roundCorners = true;
    this.p_hideUntilLoaded = false;
    this.p_centerCrop = true;
  }
  
  private String cacheKey() {
    // Every input that changes the decoded result is part of the key, so the same file at another
    // size is cached separately, e.g. "/a.jpg|200x200|true|true".
    return p_filePath + "|" + p_reqWidth + "x" + p_reqHeight + "|" + p_useSampling + "|" + p_roundCorners;
  }
  
  /**
   * Ends with either a ready bitmap (cache hit, resource, placeholder or video thumbnail) or, on
   * the sampling path, only p_imageSize, leaving p_bitmap null so doInBackground decodes it.
   */
  private void loadBitmap() {
    if (!p_skipCacheLoad && p_filePath != null) {
      p_bitmap = p_bitmapCache.get(cacheKey());
    }
    
    if (p_bitmap != null) {
      // Sizes are stored height first: index 0 is height and index 1 is width.
      p_imageSize = new int[] {p_bitmap.getHeight(), p_bitmap.getWidth()};
    }
    else {
      if (p_resourceId != 0) {
        p_bitmap    = SeComResources.getBitmap(p_resourceId);
      }
      
      else if (!Files.fileExists(p_filePath)) {
        try {
          p_bitmap = ImageUtils.decodeResourceLimited(p_context.getResources(), R.drawable.no_picture);
        }
        catch (Exception e) {
          e.printStackTrace();
          p_bitmap = null;
        }
        p_imageSize = ImageUtils.getThumbnailDimensions(p_filePath);
      }
      else if (p_useSampling) {
        if (p_reqHeight != 0 && p_reqWidth != 0) {
          p_imageSize = ImageUtils.getDimensions(p_filePath, p_reqHeight, p_reqWidth);
        }
        else {
          p_imageSize = ImageUtils.getThumbnailDimensions(p_filePath);
        }
      }
      else {
        p_bitmap = MediaFiles.createVideoThumbnail(p_filePath, p_reqWidth, p_reqHeight);
        if (p_bitmap != null) {
          p_imageSize = new int[] {p_bitmap.getHeight(), p_bitmap.getWidth()};
        }
      }
      
      // Cache hits skip this branch, since cached bitmaps were stored after rounding.
      if (p_bitmap != null && p_roundCorners) {
        p_bitmap = ImageUtils.roundCornersPixels(p_bitmap, 30.0f);
      }
    }
  }
  
  public static boolean isImageFile(final String nFilePath) {
    // The guess uses only the file name's extension; an unknown extension yields null and so
    // false.
    final String mimeType = URLConnection.guessContentTypeFromName(nFilePath);
    return mimeType != null && mimeType.startsWith("image");
  }
  
  public static void clearCache() {
    p_bitmapCache.evictAll();
  }
  
  @Override
  protected void onPostExecuted(final Void result) {
    // A cancelled loader leaves the view untouched.
    if (!this.p_active) return;
    if (p_bitmap != null) {
      p_imageView.setImageBitmap(p_bitmap);
      if (p_imageView instanceof TouchImageView) {
        ((TouchImageView) p_imageView).setMaxZoom(4f);
      }
      else if (p_centerCrop) {
        p_imageView.setScaleType (ImageView.ScaleType.CENTER);
        p_imageView.setBackgroundResource(0);
      }
      
      if (p_imageView != null) {
        // With an animation, the view is made visible only in onAnimationEnd, after the fade-in.
        if (p_animation != null) {
          p_imageView.startAnimation(p_animation);
        }
        else {
          p_imageView.setVisibility(View.VISIBLE);
        }
      }
      if (p_progressBar != null) {
        p_progressBar.setVisibility(View.GONE);
      }
    }
  }
  
  @Override
  protected Void doInBackground(final Void... voids) {
    // Counts the wait rounds in the finally block below.
    int cancelWaitStopper = 0;
    try {
      if (!this.p_active) return null;
      if (p_animate) {
        p_animation = AnimationUtils.loadAnimation(this.p_context, android.R.anim.fade_in);
        p_animation.setAnimationListener(this);
      }
      if (p_preload) {
        loadBitmap();
      }
      
      // A bitmap from loadBitmap needs no decoding; the finally block still runs its wait.
      if (p_bitmap != null) {
        return null;
      }
      
      if (p_useSampling) {
        p_bitmap = ImageUtils.decodeScaled(p_filePath, p_imageSize);
      }
      else {
        p_bitmap = MediaFiles.createVideoThumbnail(p_filePath, p_reqWidth, p_reqHeight);
      }
      if (p_roundCorners) {
        p_bitmap = ImageUtils.roundCornersPixels(p_bitmap, 30.0f);
      }
      
      // Only loads with a non-empty path are cached, so resource-id loads, which have no path, are
      // never stored.
      if (p_filePath != null && !p_filePath.isEmpty() && p_bitmap != null) {
        p_bitmapCache.put(cacheKey(), p_bitmap);
      }
    }
    finally {
      // wait at most 11 rounds while the stop condition holds
      while (cancelWaitStopper++ <= 10 && p_active && p_stopCheck != null && p_stopCheck.isSatisfied()) {
        // Each round sleeps 450 ms, so the wait lasts at most about 4.95 s; an interrupt is only
        // printed and the loop goes on.
        try {
          Thread.sleep(450);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }
  
  public void cancel() {
    // Each stage checks this flag, and the bitmap is cleared from the view at once.
    p_active    = false;
    try {
      if (p_imageView != null) {
        p_imageView.setImageBitmap(null);
      }
    }
    catch (Exception ignored) {}
  }
  
  @Override
  public void onAnimationRepeat(Animation animation) { }
  
  @Override
  public void onAnimationEnd(Animation animation) {
    // Ends the fade-in started in onPostExecuted; the view was hidden in onPreExecute when
    // p_hideUntilLoaded is set.
    if (p_imageView != null) {
      p_imageView.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  public void onAnimationStart(Animation animation) { }
  
  @Override
  protected void onPreExecute() {
    if (!this.p_active) return;
    if (p_hideUntilLoaded && p_imageView != null) {
      p_imageView.setVisibility(View.INVISIBLE);
    }
    if (p_progressBar != null) {
      p_progressBar.setVisibility(View.VISIBLE);
    }
    
    // Preloading and resource loaders skip this, so their measuring happens in doInBackground.
    if (!p_preload && p_resourceId == 0) {
      loadBitmap();
      if (!this.p_active) return;
      if (!p_keepLayoutParams && p_imageSize != null) {
        // LayoutParams takes width then height, hence index 1 before index 0; this sizes the view
        // from the measured dimensions.
        p_imageView.setLayoutParams(new RelativeLayout.LayoutParams(p_imageSize[1], p_imageSize[0]));
      }
    }
  }
}
