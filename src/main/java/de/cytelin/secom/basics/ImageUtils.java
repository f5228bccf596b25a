/*
 * Decodes, scales, rotates, masks, compresses and saves Android bitmaps through static helpers.
 * Every decode goes through one of three wrappers that share a three-permit semaphore. At most
 * three BitmapFactory decodes run at once across threads, and a caller waits up to 60 seconds
 * before a TimeoutException. computeDimensions reads the EXIF orientation and image bounds into a
 * four-slot array, which decodeScaledRotated then uses to pick a sample size, scale and rotate the
 * image. Several methods recycle the bitmap they are given, so each one must be checked before an
 * argument is reused. The static roundAsCircle flag switches corner rounding to a circular mask
 * for every caller.
 */
package de.cytelin.secom.basics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import androidx.exifinterface.media.ExifInterface;
import androidx.palette.graphics.Palette;

import de.syvolio.R;
import de.cytelin.secom.MainBasicActivityClass;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Holds only static members. It extends Files, and helpers such as getFileSize and
 * generateFileName are used here.
 */
public class ImageUtils extends Files
{

    /**
     * 1024 squared, or 1048576 bytes. It is the 1 MB ceiling in compressBitmapToLimit and the unit
     * of the file-size thresholds in loadBitmap.
     */
    private static final long ONE_MEGABYTE = (int)Math.pow(1024,2);

    /* limits the number of concurrent bitmap decodes */
    private static final Semaphore decodeSemaphore = new Semaphore(3);
    /**
     * Read by roundCornersPixels on each call. When true, that method returns a circle-masked
     * square instead of rounded corners. Being a mutable static, it changes the result for all
     * callers at once.
     */
    public static boolean roundAsCircle = false;

    /**
     * Returns true only when the decode, scale, rotation and JPEG write all succeed. Any exception
     * is logged and yields false, including the one raised when the source cannot be decoded and
     * the bitmap is null.
     */
    public static boolean compressImageFile(String sourcePath, String targetPath, int targetWidth, int targetHeight, int quality)
    {
        FileInputStream stream1 = null;
        FileOutputStream stream2 = null;
        try
        {
            stream1 = new FileInputStream(sourcePath);
            stream2 = new FileOutputStream(targetPath);

            Bitmap bitmap = decodeStreamLimited( stream1, new BitmapFactory.Options());

            // Keeps the aspect ratio by fixing the target side that matches the longer source side
            // and deriving the other. For example, a 4000x3000 source with targetWidth 1600 gets
            // targetHeight 3000*1600/4000 = 1200.
            if( bitmap.getWidth() > bitmap.getHeight())
            {
                targetHeight = (bitmap.getHeight() * targetWidth / bitmap.getWidth());
            }
            else
            {
                targetWidth = (bitmap.getWidth() * targetHeight / bitmap.getHeight());
            }
            // With ignoreBounds false, a source smaller than the target in either side is returned
            // unscaled, so images are never enlarged. The original is recycled whenever a new
            // bitmap is made.
            bitmap = scaleBitmap(bitmap, targetWidth, targetHeight, false, true, false);

            Matrix matrix = new Matrix();
            ExifInterface exifReader = new ExifInterface(sourcePath);
            int rotation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            boolean doRotate = true;

            // Only the three pure rotations are applied. Flipped or transposed orientations fall
            // to default and are written as decoded.
            switch (rotation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate( 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate( 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate( 270);
                    break;

                default: doRotate = false;
            }

            if( doRotate)
            {
                // The rotated copy replaces the scaled bitmap, and the scaled bitmap's memory is
                // released at once.
                Bitmap oldbitmap = bitmap;
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                oldbitmap.recycle();
            }

            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream2);

            // Both streams are closed here and again in finally. The second close is harmless and
            // covers the exception path.
            stream1.close();
            stream2.close();

            return true;
        }
        catch( Exception e)
        {
            AppLog.logError("compressImage::", "compressImage::" + stackTraceToString(e));
        }
        finally
        {
            try { if (stream1 != null) stream1.close(); } catch (IOException e) { }
            try { if (stream2 != null) stream2.close(); } catch (IOException e) { }
        }

        return false;
    }

    /**
     * Produces JPEG bytes aimed at 1 MB or less, and a first pass at quality 100 is kept if it
     * fits. Otherwise each pass shrinks both sides by 1 MB divided by the last size and lowers
     * quality by 8, giving 92, 84, 76, 68, 60, 52. The loop stops once the size fits, when a pass
     * does not shrink the output, or after the sixth pass, so the result can still exceed 1 MB.
     */
    public static byte[] compressBitmapToLimit(Bitmap bitmap)
    {
        int size;


        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        size = stream.size();

        for( int i = 1; size > ONE_MEGABYTE; i++)
        {
            try
            {
                if (stream != null) stream.close();
            }
            catch (Exception e) { }
            finally
            {
                // Example: a 3 MB first pass gives a ratio of 1/3, so a 3000x2400 bitmap becomes
                // 1000x800, about a ninth of the area. scaleBitmap recycles the bitmap it
                // replaces, including the caller's bitmap on the first pass.
                double ratio = (double)ONE_MEGABYTE / size;

                bitmap = scaleBitmap(bitmap, (int)(bitmap.getWidth() * ratio), (int)(bitmap.getHeight() * ratio), true, true, false);

                stream = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.JPEG, (100 - (i << 3)), stream);

                // A pass is accepted only if its output is smaller and at most five passes have
                // been accepted. Otherwise the loop ends, and this latest stream is the one
                // returned even if it is not smaller.
                if( size > stream.size() && i <= 5) { size = stream.size(); }
                else { break; }
            }
        }

        byte[] result = stream.toByteArray();
        try
        {
            if (stream != null) stream.close();
        }
        catch (Exception e) { }

        return result;
    }

    /**
     * BitmapFactory returns null when the bytes are not a decodable image. A null array throws.
     */
    public static Bitmap decodeBytes(byte[] bytes)
    {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Resizes to exactly newWidth by newHeight without keeping the aspect ratio, and a
     * non-positive target size returns the input untouched. With recycle set, the input is
     * recycled only if a different bitmap comes back, so the caller always holds a live result.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight, boolean fastFilter, boolean recycle, boolean ignoreBounds)
    {
        if(((newWidth > 0) && (newHeight > 0)))
        {
            // This is the enlargement case, where the source is smaller than the target in width
            // or height. Without ignoreBounds the source is returned as is.
            if (bitmap.getWidth() != 0 && bitmap.getHeight() != 0 && (bitmap.getWidth() < newWidth || bitmap.getHeight() < newHeight))
            {
                if (! ignoreBounds) { return bitmap; }
                else{
                    double downscale;

                    // With ignoreBounds, the target is shrunk so that its longer side is at most
                    // the maximum screen size. With a 1920 limit, 3000x2000 becomes 1920x1280
                    // (factor 0.64). The cap applies only when enlarging.
                    if(newHeight > MainBasicActivityClass.getMaxScreenSize() || newWidth > MainBasicActivityClass.getMaxScreenSize())
                    {
                        downscale = (double) MainBasicActivityClass.getMaxScreenSize()/
                                (newHeight >  newWidth ? newHeight: newWidth);

                        newHeight = (int)(newHeight * downscale);
                        newWidth = (int)(newWidth * downscale);
                    }
                }
            }

            // fastFilter is passed as createScaledBitmap's filter argument, so true requests
            // filtered, smoother scaling.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, fastFilter);

            if( recycle && ! AndroidUtils.equalsNullSafe(scaledBitmap, bitmap))
            {
                bitmap.recycle();
            }

            return scaledBitmap;
        }
        return bitmap;
    }

    /**
     * Decodes a file with a sample size chosen from its length, then corrects its EXIF rotation.
     * When any step throws, the method logs the error and returns the application's no-contact
     * avatar bitmap.
     */
    public static Bitmap loadBitmap(String filePath)
    {
        FileInputStream stream = null;
        try
        {
            stream = new FileInputStream(filePath);

            ExifInterface fileInterface = new ExifInterface(filePath);

            // A missing tag reads as ORIENTATION_UNDEFINED. That value is not NORMAL, so it still
            // goes through the rotation step below with an identity matrix.
            int rotate = fileInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            BitmapFactory.Options options = new BitmapFactory.Options();

            // The sample size follows the file length: under 1 MB decodes at full size, 1 to 3 MB
            // at 2, 3 to 15 MB at 4, and 15 MB or more at 8. If the length cannot be read, the
            // default of 2 stays.
            int sampling = 2;
            try {
                long fileLength = getFileSize(filePath);

                if( fileLength < ONE_MEGABYTE)
                {
                    sampling = 1;
                }
                else if(fileLength >= 15 * ONE_MEGABYTE)
                {
                    sampling = 8;
                }
                else if(fileLength >= 3 * ONE_MEGABYTE)
                {
                    sampling = 4;
                }


            }catch (Exception e) { AppLog.logException("Picture", "Bitmap get", e);}

            options.inSampleSize = sampling;

            Bitmap bitmap = decodeStreamLimited(stream, options);

            // Every value other than NORMAL enters here, including UNDEFINED and the flips, which
            // leave the matrix at identity.
            if (rotate != ExifInterface.ORIENTATION_NORMAL)
            {
                Matrix matrix = new Matrix();

                if (rotate == ExifInterface.ORIENTATION_ROTATE_90)
                {
                    matrix.postRotate(90);
                }
                else if (rotate == ExifInterface.ORIENTATION_ROTATE_180)
                {
                    matrix.postRotate(180);
                }
                else if (rotate == ExifInterface.ORIENTATION_ROTATE_270)
                {
                    matrix.postRotate(270);
                }
                Bitmap oldBitmap = bitmap;

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // createBitmap can hand back the same object for an identity matrix, so the old
                // bitmap is recycled only when a new one was made.
                if(!AndroidUtils.equalsNullSafe(bitmap, oldBitmap))
                {
                    oldBitmap.recycle();
                }
            }

            stream.close();

            return bitmap;
        }
        catch (Exception e)
        {
            AppLog.logError("get()", "get()::" + stackTraceToString(e));
        }
        finally
        {
            try { if (stream != null) stream.close(); } catch (IOException e) { }
        }
        return SeComApplication.getNoContactAvatarBitmap();
    }

    /**
     * Returns a swatch of the given bitmap, checking the palette's swatches
     * in an order that depends on the app theme.
     *
     * @param bitmap bitmap to get the swatch out of.
     * @return the first swatch found, or null.
     */
    public static Palette.Swatch getDominantSwatch(Bitmap bitmap)
    {
        if (bitmap != null) {
            try{

                Palette palette = Palette.from(bitmap).generate();

                // The default AppTheme prefers muted swatches before vibrant ones: muted, dark
                // muted, light muted, dark vibrant, vibrant, light vibrant. Any other theme tries
                // vibrant, light vibrant, dark vibrant, light muted, muted, then dark muted.
                // Palette errors are swallowed and give the null fallback.
                if(SeComPrefs.getAppTheme(SeComApplication.appContext) == R.style.AppTheme)
                {
                    if (palette.getMutedSwatch() != null)
                    {
                        return palette.getMutedSwatch();
                    }

                    if (palette.getDarkMutedSwatch() != null)
                    {
                        return palette.getDarkMutedSwatch();
                    }

                    if (palette.getLightMutedSwatch() != null)
                    {
                        return palette.getLightMutedSwatch();
                    }

                    if (palette.getDarkVibrantSwatch() != null)
                    {
                        return palette.getDarkVibrantSwatch();
                    }

                    if (palette.getVibrantSwatch() != null)
                    {
                        return palette.getVibrantSwatch();
                    }

                    if (palette.getLightVibrantSwatch() != null) {
                        return palette.getLightVibrantSwatch();
                    }
                }
                else
                {
                    if (palette.getVibrantSwatch() != null)
                    {
                        return palette.getVibrantSwatch();
                    }

                    if (palette.getLightVibrantSwatch() != null) {
                        return palette.getLightVibrantSwatch();
                    }

                    if (palette.getDarkVibrantSwatch() != null)
                    {
                        return palette.getDarkVibrantSwatch();
                    }

                    if (palette.getLightMutedSwatch() != null)
                    {
                        return palette.getLightMutedSwatch();
                    }

                    if (palette.getMutedSwatch() != null)
                    {
                        return palette.getMutedSwatch();
                    }

                    if (palette.getDarkMutedSwatch() != null)
                    {
                        return palette.getDarkMutedSwatch();
                    }
                }

            }catch(Exception e){}
        }

        return fallbackSwatch;
    }

    //returned when no swatch is found
    private static final Palette.Swatch fallbackSwatch = null;

    /**
     * Bounds both sides by the maximum screen size. With ratio false it covers that box rather
     * than fitting inside it (see the example in computeDimensions).
     */
    public static int[] getMaxDimensions( String filePath)
    {
        return computeDimensions(filePath, MainBasicActivityClass.getMaxScreenSize(), MainBasicActivityClass.getMaxScreenSize(), 1.0f, 1.0f, false);
    }

    /**
     * Fits the image inside a box built from the screen size. The first bound passed is the screen
     * height.
     */
    public static int[] getViewDimensions( String filePath)
    {
        return computeDimensions(filePath, MainBasicActivityClass.getScreenHeight(), MainBasicActivityClass.getScreenWidth(), 1.0f, 1.0f, true);
    }

    /**
     * Fits the image inside a size-by-size square. decodeScaledRotated later scales unrotated
     * images to [1] wide by [0] high.
     */
    public static int[] getSquareDimensions( String filePath, int size)
    {
        return computeDimensions(filePath, size, size, 1.0f, 1.0f, true);
    }

    static int[] getDimensions( String filePath, int width, int height)
    {
        return computeDimensions(filePath, width, height, 1.0f, 1.0f, true);
    }

    /**
     * Returns four slots: two target sides, a sample divisor and the EXIF orientation.
     * decodeScaledRotated scales unrotated images to [1] wide by [0] high and swaps the two for
     * quarter-turn images before rotating, so [0] pairs with the displayed height. Only the bounds
     * are decoded. If anything throws, the array keeps whatever was set so far, starting from half
     * the smaller bound for both sides, divisor 1 and orientation 1 (NORMAL).
     */
    private static int[] computeDimensions( String filePath, int maxWidth, int maxHeight, float minusHeight, float minusWidth, boolean ratio)
    {
        int defaultSize = Math.min(maxWidth, maxHeight) / 2;

        int[] dimensions = new int[4];

        dimensions[1] = dimensions[0] = defaultSize; dimensions[2] = 1; dimensions[3] = 1;

        try
        {
            /* read the exif orientation of the image */
            ExifInterface fileInterface = new ExifInterface(filePath);

            dimensions[3] = fileInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds the decoder fills only outWidth and outHeight, so the size
            // is read without allocating pixels.
            options.inJustDecodeBounds = true;
            Bitmap bitmap = decodeFileLimited(filePath, options);

            if (bitmap != null)
            {
                bitmap.recycle();
            }

            int picHeight = options.outHeight;
            int picWidth = options.outWidth;

            // This branch handles an upright portrait or square image. With a 400x400 box and a
            // 3000-wide, 4000-high picture, calculateHeight = 400/4000*3000 = 300. With ratio the
            // result is 400 high and 300 wide, with divisor 4000/400 = 10.
            if( picHeight >= picWidth && dimensions[3] != ExifInterface.ORIENTATION_ROTATE_90 && dimensions[3] != ExifInterface.ORIENTATION_ROTATE_270)
            {
                int maxH = (int) (maxWidth / minusHeight);
                int maxW = (int) (maxHeight / minusHeight);

                int calculateWidth = (int) (maxW / (float) picWidth * picHeight);
                int calculateHeight = (int) (maxH / (float) picHeight * (float) picWidth);

                if( ratio)
                {
                    dimensions[1] = Math.min(calculateHeight, maxW);
                    dimensions[0] = calculateHeight > maxW ? calculateWidth: maxH;
                }
                else
                {
                    // Without ratio, the short side is set to the bound and the other grows past
                    // it. The same picture in a 1920 box gives 1920 wide and 1920/3000*4000 = 2560
                    // high.
                    dimensions[1] = Math.max(calculateHeight, maxW);
                    dimensions[0] = calculateHeight > maxW ? maxH : calculateWidth;
                }
                // The divisor becomes inSampleSize. It is 0 when the picture is smaller than the
                // target, for example 300 px high against 400. A zero target side throws here,
                // leaving the earlier slots as set.
                dimensions[2] = picHeight/ dimensions[0];
            }
            else if( picHeight < picWidth && dimensions[3] != ExifInterface.ORIENTATION_ROTATE_90 && dimensions[3] != ExifInterface.ORIENTATION_ROTATE_270)
            {
                int maxH = (int) (maxHeight / minusWidth);
                int maxW = (int) (maxWidth / minusWidth);

                int calculateWidth = (int) (maxW / (float) picHeight * picWidth);
                int calculateHeight = (int) (maxH / (float) picWidth * (float) picHeight);

                if( ratio)
                {
                    dimensions[0] = Math.min(calculateHeight, maxW);
                    dimensions[1] = calculateHeight > maxW ? calculateWidth: maxH;
                }
                else
                {
                    dimensions[0] = Math.max(calculateHeight, maxW);
                    dimensions[1] = calculateHeight > maxW ? maxH : calculateWidth;
                }
                dimensions[2] = picHeight/ dimensions[0];
            }
            else if( picHeight < picWidth && (dimensions[3] == ExifInterface.ORIENTATION_ROTATE_90 || dimensions[3] == ExifInterface.ORIENTATION_ROTATE_270))
            {
                int maxH = (int) (maxHeight / minusHeight);
                int maxW = (int) (maxWidth / minusHeight);

                int calculateWidth = (int) (maxW / (float) picWidth * picHeight);
                int calculateHeight = (int) (maxH / (float) picHeight * (float) picWidth);

                if( ratio)
                {
                    dimensions[0] = Math.min(calculateHeight, maxW);
                    dimensions[1] = calculateHeight > maxW ? calculateWidth: maxH;
                }
                else
                {
                    dimensions[0] = Math.max(calculateHeight, maxW);
                    dimensions[1] = calculateHeight > maxW ? maxH : calculateWidth;
                }
                dimensions[2] = picHeight/ dimensions[0];
            }
            else if( picHeight >= picWidth && (dimensions[3] == ExifInterface.ORIENTATION_ROTATE_90 || dimensions[3] == ExifInterface.ORIENTATION_ROTATE_270))
            {
                int maxH = (int) (maxWidth / minusWidth);
                int maxW = (int) (maxHeight / minusWidth);

                int calculateWidth = (int) (maxW / (float) picHeight * picWidth);
                int calculateHeight = (int) (maxH / (float) picWidth * (float) picHeight);

                if( ratio)
                {
                    dimensions[1] = Math.min(calculateHeight, maxW);
                    dimensions[0] = calculateHeight > maxW ? calculateWidth: maxH;
                }
                else
                {
                    dimensions[1] = Math.max(calculateHeight, maxW);
                    dimensions[0] = calculateHeight > maxW ? maxH : calculateWidth;
                }
                dimensions[2] = picWidth/ dimensions[0];
            }
            else
            {
                AppLog.logError("bitmap scale", String.valueOf(dimensions[3]));
            }

        }
        catch ( Exception e)
        {
        }
        return dimensions;
    }

    static int[] getThumbnailDimensions(String filePath)
    {
        // minusHeight 3 and minusWidth 2 mean images shown as portrait get a third of each bound,
        // and images shown as landscape get half.
        return computeDimensions(filePath, MainBasicActivityClass.getScreenHeight(), MainBasicActivityClass.getScreenWidth(), 3, 2, true);

    }

    /**
     * Uses the size call that the running SDK offers. KitKat and later return the allocation size,
     * which can exceed the pixel data of a reused bitmap; earlier versions return the pixel byte
     * count. A null bitmap gives 0.
     */
    public static int getByteSize(Bitmap bitmap)
    {
        if( bitmap != null)
        {
            if (AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT))
            {
                return bitmap.getAllocationByteCount();
            }
            else if (AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB_MR1))
            {
                return bitmap.getByteCount();
            }
            else
            {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        }
        return 0;
    }

    /**
     * The output is a square of the shorter side. The source is drawn at the origin at full size
     * and clipped, so the top-left square is kept rather than a centred one. The input is
     * recycled.
     */
    private static Bitmap circleMask(Bitmap bitmap)
    {
        int shortSize = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();

        Bitmap outBitmap = bitmap.getWidth() > bitmap.getHeight() ? Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888) :
                Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // shortSize / 2 is integer division, so an odd side of 301 gives a radius of 150.
        float r = shortSize / 2;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0); paint.setColor(0xFF424242);
        canvas.drawCircle(r, r, r, paint);
        // SRC_IN keeps source pixels only where the opaque circle was drawn, so the grey paint
        // colour itself never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return outBitmap;
    }

    public static Bitmap centerCropCircle(Bitmap srcBitmap)
    {
        Bitmap bitmap;
        // Crops a centred square of the shorter side. For example, 400x300 gives a 300x300 crop
        // starting at x = 200 - 150 = 50.
        if (srcBitmap.getWidth() >= srcBitmap.getHeight())
        {
            bitmap = Bitmap.createBitmap(srcBitmap, srcBitmap.getWidth() / 2 - srcBitmap.getHeight() / 2, 0, srcBitmap.getHeight(), srcBitmap.getHeight());
        }
        else
        {

            bitmap = Bitmap.createBitmap(srcBitmap, 0, srcBitmap.getHeight() / 2 - srcBitmap.getWidth() / 2, srcBitmap.getWidth(), srcBitmap.getWidth());
        }

        // createBitmap can return the source itself when the crop covers all of it, as for an
        // already square image. In that case the source is recycled at the end instead, so every
        // normal return leaves the caller's bitmap recycled.
        if(!AndroidUtils.equalsNullSafe(bitmap, srcBitmap))
        {
            srcBitmap.recycle();
        }

        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0); paint.setColor(0xFF424242);
        // drawOval over the square rectangle forms the circular mask.
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return outBitmap;
    }

    /**
     * Passes fastFilter true, which also lets scaleBitmap enlarge images up to the screen-size
     * cap.
     */
    public static Bitmap decodeScaled(String filePath, int[] dimen)
    {
        return decodeScaledRotated( filePath, dimen, true);
    }

    /**
     * Takes a computeDimensions array: it samples on decode with [2], scales, then rotates.
     * Unrotated images are scaled to [1] wide by [0] high, and 90 or 270 degree images to [0] by
     * [1]. Exceptions are logged and give the no-contact avatar bitmap.
     */
    public static Bitmap decodeScaledRotated( String filePath, int[] dimen, boolean fastFilter)
    {
        FileInputStream stream = null;

        try
        {
            stream = new FileInputStream( filePath);

            boolean doRotate = true;

            Matrix rotateMatrix;

            // doRotate only marks that width and height must be swapped. The 180 degree case
            // builds a matrix but keeps the sides, because rotation happens whenever rotateMatrix
            // is set. An array shorter than four throws here and is treated as unrotated.
            try
            {

                switch( dimen[3])
                {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotateMatrix = new Matrix();
                        rotateMatrix.postRotate(90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotateMatrix = new Matrix();
                        rotateMatrix.postRotate(180);
                        doRotate = false;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotateMatrix = new Matrix();
                        rotateMatrix.postRotate(270);
                        break;

                    default: rotateMatrix = null; doRotate = false;
                }
            } catch (Exception e)
            {
                doRotate = false;
                rotateMatrix = null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();

            if( dimen.length > 2)
            {
                // An inSampleSize of 0 or below decodes at full size. The decoder rounds down to a
                // power of two, so 10 samples by 8.
                options.inSampleSize = dimen[2];
                options.outHeight = doRotate ? dimen[1]: dimen[0];
                options.outWidth = doRotate ? dimen[0]: dimen[1];
            }

            Bitmap b1 = decodeStreamLimited( stream, options);

            stream.close();

            // ignoreBounds follows fastFilter. With fastFilter false, images smaller than the
            // target are kept at their decoded size.
            b1 = scaleBitmap(b1, doRotate ? dimen[0]: dimen[1], doRotate ? dimen[1]: dimen[0], fastFilter, true, fastFilter);

            if (rotateMatrix != null)
            {
                Bitmap oldB1 = b1;
                b1 = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(), b1.getHeight(), rotateMatrix, fastFilter);
                if(!AndroidUtils.equalsNullSafe(b1, oldB1))
                {
                    oldB1.recycle();
                }
            }
            return b1;

        }
        catch (Exception e)
        {
            AppLog.logError("getScaledBitmap()", "getScaledBitmap()::" + stackTraceToString(e));
        }
        finally
        {
            try { if (stream != null) stream.close(); } catch (IOException e) { }
        }

        return SeComApplication.getNoContactAvatarBitmap();
    }

    /**
     * Scales to a fixed 480x480, so non-square input is stretched, then encodes JPEG at quality
     * 50. The input bitmap is not recycled.
     */
    public static byte[] toThumbnailBytes( Bitmap bitmap)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 480, 480, true);

        thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, stream);

        return stream.toByteArray();
    }

    public static Bitmap bytesToBitmap( byte[] byteArray)
    {
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    /**
     * Waits up to 60 seconds for one of the three decode permits. The timeout throws before the
     * try, so the release in finally runs only after a successful acquire. Decode errors are
     * logged and give null, and an interrupt while waiting propagates to the caller.
     */
    private static Bitmap decodeFileLimited(String filePath, BitmapFactory.Options options) throws InterruptedException, TimeoutException
    {
        if(decodeSemaphore.tryAcquire( 1, 60000, TimeUnit.MILLISECONDS) == false)
        {
            throw new TimeoutException("getBitmapFactory.tryAcquire::timeout");
        }

        try
        {
            return BitmapFactory.decodeFile(filePath, options);
        }
        catch(Exception e)
        {
            AppLog.logError("getBitmapFactory.tryAcquire::", stackTraceToString(e));
        }
        finally
        {
            decodeSemaphore.release(1);
        }

        return null;
    }

    /**
     * Follows the same permit rule as decodeFileLimited, applied to a drawable resource id.
     */
    static Bitmap decodeResourceLimited(Resources resources, int id) throws InterruptedException, TimeoutException
    {
        if(decodeSemaphore.tryAcquire( 1, 60000, TimeUnit.MILLISECONDS) == false)
        {
            throw new TimeoutException("getBitmapFactory.tryAcquire::timeout");
        }

        try
        {
            return BitmapFactory.decodeResource( resources, id);
        }catch(Exception e){AppLog.logError("getBitmapFactory.tryAcquire::", stackTraceToString(e));}
        finally
        {
            decodeSemaphore.release(1);
        }
        return null;
    }

    /**
     * Follows the same permit rule for streams. It returns null when the decoder fails or throws.
     */
    private static Bitmap decodeStreamLimited( InputStream stream, BitmapFactory.Options options) throws InterruptedException, TimeoutException
    {
        Bitmap value = null;

        if(decodeSemaphore.tryAcquire( 1, 60000, TimeUnit.MILLISECONDS) == false)
        {
            throw new TimeoutException("getBitmapFactory.tryAcquire::timeout");
        }

        try
        {
            value = BitmapFactory.decodeStream( stream, null, options);
        }catch(Exception e){AppLog.logError("getBitmapFactory.tryAcquire::", stackTraceToString(e));}
        finally
        {
            decodeSemaphore.release(1);
        }
        return value;
    }

    /**
     * The corner radius is a tenth of the bitmap height.
     */
    public static Bitmap roundCorners(Bitmap bitmap){ return roundCornersRelative(bitmap, 10); }

    /**
     * Draws an opaque rounded rectangle and then paints the bitmap over it with SRC_IN, so corners
     * outside the radius become transparent. The input is not recycled on this path, but the
     * roundAsCircle path recycles it through circleMask.
     */
    static Bitmap roundCornersPixels(Bitmap bitmap, float radius)
    {
        if( bitmap == null)
        {
            return null;
        }

        if( roundAsCircle)
        {
            return circleMask(bitmap);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        canvas.drawARGB(0, 0, 0, 0);

        final int color = 0xff000000;

        final Paint paint = new Paint();

        paint.setAntiAlias(true);

        paint.setColor(color);

        final Rect rect = new Rect(0, 0, width, height);

        final RectF rectF = new RectF(rect);

        canvas.drawRoundRect(rectF, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private static Bitmap roundCornersRelative(Bitmap bitmap, float relation)
    {
        if(bitmap != null)
        {
            // The radius is height divided by relation, truncated: height 200 with relation 10
            // gives 20 px.
            int rad = (int)(bitmap.getHeight()/relation);

            return roundCornersPixels( bitmap, rad);
        }
        return null;
    }

    /**
     * Writes the bitmap as JPEG into a folder named by the file type under the app's external
     * files directory. It returns the path even when writing fails. An empty catchName gets a
     * generated name, profile pictures skip the media scan, and the bitmap is recycled.
     */
    public static String saveToAppDirectory( Context context, Bitmap bitmap, FileLocation.FileType fileType, String catchName)
    {
        File cachePath = new File(context.getExternalFilesDir(null) , fileType.getFolderName()); cachePath.mkdir();

        String fileName = catchName.isEmpty() ? Files.generateFileName(): catchName;

        File cacheFile = new File(cachePath, fileName + ".jpg");

        saveBitmapToFile( context, bitmap, cacheFile, ! fileType.getFolderName().equals(FileLocation.FileType.PROFILPIC.getFolderName()));

        return cacheFile.toString();
    }

    public static String saveToFileUri( Context context, Bitmap bitmap, String uri, boolean media)
    {
        String filePath = uri.substring(7).replace("%20", " ");

        File tmpFile = new File(filePath);

        tmpFile.setWritable(true);

        if ( tmpFile.exists())
        {
            tmpFile.delete();
        }

        saveBitmapToFile( context, bitmap, tmpFile, media);

        return uri;
    }

    /**
     * Writes JPEG at quality 50 and asks for a media scan when scanMedia is true. The bitmap is
     * recycled in finally on success and failure alike, so callers must not use it afterwards.
     * After logging any exception it returns false.
     */
    private static boolean saveBitmapToFile( Context context, Bitmap bitmap, File binFile, boolean scanMedia)
    {
        FileOutputStream stream = null;
        try
        {
            // createNewFile does nothing when the file already exists. FileOutputStream then
            // truncates it.
            binFile.createNewFile();

            stream = new FileOutputStream( binFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);

            stream.flush();

            if ( scanMedia)
            {
                Files.scanMediaFile(context,binFile.toString());
            }

            return true;
        }
        catch (Exception e)
        {
            AppLog.logException("Picture", "boolean save", e);
        }
        finally
        {
            bitmap.recycle();

            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Captures printStackTrace output as a string for AppLog messages.
     */
    private static String stackTraceToString(Exception e)
    {
        StringWriter sw = new StringWriter();

        PrintWriter pw = new PrintWriter(sw);

        e.printStackTrace(pw);

        return sw.toString();
    }
}
