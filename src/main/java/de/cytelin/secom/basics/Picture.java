/*
 * Loads, saves, scales, masks and encodes bitmaps for pictures, avatars, chat images and
 * backgrounds. Every save path resolves a File and goes through the private save, which writes a
 * full-quality JPEG and can ask for a media scan. Sized loading takes two steps: getBitmapScale
 * reads only the image bounds and EXIF orientation and returns {height, width, sample size,
 * orientation}, and getScaledBitmap uses that array to decode, resize and rotate. The conversion
 * helpers turn bitmaps into JPEG byte arrays within size or quality limits. The effect helpers
 * crop, round or mask bitmaps and pick a palette colour.
 */
package de.cytelin.secom.basics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Palette.Swatch;

import de.syvolio.R;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.MainBasicActivityClass;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.SeComResources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Picture extends Files {
    /**
     * 1,048,576 bytes serves two purposes: it sets the file-size tiers that choose the decode
     * sample size in get, and it caps the encoded size in convertBitmapToByte.
     */
    private static final long MAX_PIC_BYTE_ARRAY_SIZE = 1048576; // 1 MB

    /**
     * getAverageSwatch returns this when no swatch can be picked, and getAverageColor then falls
     * back to the app basic colour.
     */
    private static Swatch nullColor = null;

    /**
     * File operations
     */
    public static String save(Context mContext, Bitmap picture, Folders.EFolder mFolder, String filename) {
        // The folder is placed under the external storage root; mkdir creates only this last
        // directory level, so the parent must already exist.
        File file =	new File (Environment.getExternalStorageDirectory(), mFolder.getString());
        if(!file.exists()){
            file.mkdir();
        }
        // An empty name is replaced by a generated one; the ".jpg" suffix is always added below to
        // match the JPEG encoding in the private save.
        if ("".equals(filename)){
            filename = Files.createFilename();
        }
        file = new File (file, filename +".jpg");
        // Every folder except the profile picture folder asks for a media scan, so saved profile
        // pictures are never passed to the scanner; the absolute path is returned.
        save(mContext, picture, file, !mFolder.getString().equals(Folders.EFolder.PROFILPIC.getString()));
        return file.toString();
    }

    public static String save(Context mContext, Bitmap picture, String uri_path, boolean refresh){
        File file;
        String path = uri_path.substring(7, uri_path.length()).replace("%20", " ");
        file = new File(path);
        file.setWritable(true);
        // An existing file is removed first, and the private save creates it again from scratch.
        if(file.exists()){
            file.delete();
        }
        save(mContext, picture, file, refresh);
        return uri_path;
    }

    public static String saveTemp(Context mContext, Bitmap picture, String path){
        // Works like the URI variant but takes a plain path with no scheme to strip, and never
        // requests a media scan.
        path = path.replace("%20", " ");
        File file = new File(path);
        file.setWritable(true);
        if(file.exists()){
            file.delete();
        }
        save(mContext, picture, file, false);
        return path;
    }

    /**
     * Returns true only when creating, compressing, flushing and scanning all finish without an
     * exception; failures are logged and give false. The public save methods in this class ignore
     * the result.
     */
    private static boolean save(Context mContext, Bitmap picture, File file, boolean refresh) {
        FileOutputStream fOut = null;
        boolean returnVal = false;
        try {
            file.createNewFile();
            fOut = new FileOutputStream(file);
            // Quality 100 JPEG, so any alpha channel in the bitmap is lost in the written file.
            picture.compress(CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            // The scan runs after flush, so the scanner sees the complete data.
            if (refresh) Files.scanFile(mContext, file.toString());
            returnVal = true;
        } catch (Exception e) {
            Log.e("Picture", "boolean save", e);
        } finally{
            // Closing in finally also releases the descriptor when compress or the scan throws.
            if(fOut != null){
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnVal;
    }

    /**
     * Decodes a whole file with a sample size chosen from the file size, then applies the EXIF
     * rotation. Any exception, such as a missing file, makes it return the unknown avatar instead
     * of throwing.
     */
    public static Bitmap get(String uri_path){
        FileInputStream streamIn = null;
        Bitmap bitmap = null;
        try {
            streamIn = new FileInputStream(uri_path);

            ExifInterface exif = new ExifInterface(uri_path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sample size 2 stays in place if the size lookup throws.
            int size = 2;
            try{
                long iSize = Files.getSize(uri_path);
                // Tiers: under 1 MB decodes at 1, 1 to under 3 MB at 2, 3 to under 15 MB at 4, and
                // 15 MB or more at 8. Example: a 5 MB file decodes at a quarter of its width and
                // height.
                if (iSize < MAX_PIC_BYTE_ARRAY_SIZE) size = 1;
                else if (iSize >= MAX_PIC_BYTE_ARRAY_SIZE * 15) size = 8; // 15 MB
                else if (iSize >= MAX_PIC_BYTE_ARRAY_SIZE * 3) size = 4; // 3 MB
            } catch (Exception ex){
                //keep preset 2
                Log.e("Picture", "Bitmap get", ex);
            }
            options.inSampleSize = size;
            bitmap = BitmapFactory.decodeStream(streamIn, null, options);
            // Undefined and mirrored orientations also enter this block; their matrix stays
            // identity, so no rotation is applied.
            if (orientation != ExifInterface.ORIENTATION_NORMAL) {
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) { matrix.postRotate(90); }
                else if(orientation == ExifInterface.ORIENTATION_ROTATE_180) { matrix.postRotate(180); }
                else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) { matrix.postRotate(270); }
                // A null decode fails here with a NullPointerException, which leads to the avatar
                // fallback.
                bitmap = Bitmap.createBitmap(bitmap, 0 ,0 , bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            streamIn.close();
        } catch (Exception e) {
            bitmap = SeComApplication.getUnkownAvatar();
            if (streamIn != null) try { streamIn.close(); } catch (IOException ignored) {}
        }
        return bitmap;
    }

    /**
     * Methods to get optimal image sizes
     */

    public static int getMaxScaleForChatHeight(){
        // A chat picture may take at most a third of the display height.
        return (int) (MainActivityClass.getDisplayHeight() / 3f);
    }

    public static int getMaxScaleForChatWidth(){
        // A chat picture may take at most half of the display width.
        return (int) (MainActivityClass.getDisplayWidth() / 2f);
    }

    public static int[] getBitmapForBackground(String uri_path){
        // Both bounds use the longer display side and fill is false, so the result covers that
        // square rather than fitting inside it.
        return Picture.getBitmapScale(uri_path, MainActivityClass.getDisplayMax(), MainActivityClass.getDisplayMax(), 1f, 1f, false);
    }

    public static int[] getBitmapScaleForChat(String uri_path){
        // The height factor 3 divides both bounds for portrait pictures and the width factor 2
        // does so for landscape ones, so portrait images fit in a third of the screen and
        // landscape images in half.
        return Picture.getBitmapScale(uri_path, MainActivityClass.getDisplayHeight(), MainActivityClass.getDisplayWidth(), 3f, 2f, true);
    }

    public static int[] getBitmapScale(String uri_path){
        // Uses the full display bounds with factor 1 and fits the picture inside them.
        return getBitmapScale(uri_path, MainActivityClass.getDisplayHeight(), MainActivityClass.getDisplayWidth(), 1f, 1f, true);
    }

    public static int[] getBitmapScale(String uri_path, int iMax){
        return getBitmapScale(uri_path, iMax, iMax, 1f, 1f, true);
    }

    public static int[] getBitmapScale(String uri_path, int iMaxHeight, int iMaxWidth){
        return getBitmapScale(uri_path, iMaxHeight, iMaxWidth, 1f, 1f, true);
    }

    public static int[] getBitmapScale(String uri_path, float iHeightFactor, float iWidthFactor){
        return getBitmapScale(uri_path, MainActivityClass.getDisplayHeight(), MainActivityClass.getDisplayWidth(), iHeightFactor, iWidthFactor, true);
    }

    /**
     * Returns {height, width, sample size, exif orientation}.
     */
    public static int[] getBitmapScale(String uri_path, int maxHeight, int maxWidth, float iHeightFactor, float iWidthFactor, boolean fill){
        // Fallback result if anything below throws: height and width are half the smaller bound,
        // the sample size is 1 and the orientation is 1 (normal). The EXIF orientation survives if
        // it was read before the failure.
        int iMax = (maxHeight > maxWidth ? maxWidth : maxHeight);
        int[] scales = new int[]{iMax / 2, iMax / 2, 1, 1};
        try {
            FileInputStream streamIn = new FileInputStream(uri_path);
            ExifInterface exif = new ExifInterface(uri_path);
            scales[3] = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Only outHeight and outWidth are filled in; no pixel memory is allocated.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(streamIn, null, bmOptions);
            streamIn.close();

            int iHeight = bmOptions.outHeight;
            int iWidth = bmOptions.outWidth;
            int maxH, maxW;
            //height original is higher than weight original
            if (iHeight >= iWidth && scales[3] != ExifInterface.ORIENTATION_ROTATE_90 && scales[3] != ExifInterface.ORIENTATION_ROTATE_270){
                maxH = (int) (maxHeight / iHeightFactor);
                maxW = (int) (maxWidth / iHeightFactor);
                int maxHPic = (int)((maxW / (float)iWidth) * iHeight);
                int maxWPic = (int)((maxH / (float)iHeight) * iWidth);
                if (fill){ // fill results in a fitted picture in fixed bounds
                    scales[1] = (maxWPic > maxW ? maxW : maxWPic);
                    scales[0] = (maxWPic > maxW ? maxHPic : maxH);
                } else { // override anti-fill results in a fixed picture in fitted bounds
                    // Without fill the other side is chosen, so the picture covers the bounds: for
                    // the example it is 1440 wide by 1920 high.
                    scales[1] = (maxWPic > maxW ? maxWPic : maxW);
                    scales[0] = (maxWPic > maxW ? maxH : maxHPic);
                }
                scales[2] = iHeight / scales[0];
            }
            //height original is smaller than weight original
            else if (iHeight < iWidth && scales[3] != ExifInterface.ORIENTATION_ROTATE_90 && scales[3] != ExifInterface.ORIENTATION_ROTATE_270){
                maxH = (int) (maxHeight / iWidthFactor);
                maxW = (int) (maxWidth / iWidthFactor);
                int maxHPic = (int)((maxW / (float)iWidth) * iHeight);
                int maxWPic = (int)((maxH / (float)iHeight) * iWidth);
                if (fill){ // fill results in a fitted picture in fixed bounds
                    scales[1] = (maxHPic > maxH ? maxWPic : maxW);
                    scales[0] = (maxHPic > maxH ? maxH : maxHPic);
                } else { // override anti-fill results in a fixed picture in fitted bounds
                    scales[1] = (maxHPic > maxH ? maxW : maxWPic);
                    scales[0] = (maxHPic > maxH ? maxHPic : maxH);
                }
                scales[2] = iHeight / scales[0];
            } 
            //height original is smaller than weight original but rotate_90, rotate_270 calculates vice versa
            else if (iHeight < iWidth && (scales[3] == ExifInterface.ORIENTATION_ROTATE_90 || scales[3] == ExifInterface.ORIENTATION_ROTATE_270)){
                maxH = (int) (maxHeight / iHeightFactor);
                maxW = (int) (maxWidth / iHeightFactor);
                int maxHPic = (int)((maxW / (float)iHeight) * iWidth);
                int maxWPic = (int)((maxH / (float)iWidth) * iHeight);
                if (fill){
                    scales[0] = (maxHPic > maxH ? maxH : maxHPic);
                    scales[1] = (maxHPic > maxH ? maxWPic : maxW);
                } else {
                    scales[0] = (maxHPic > maxH ? maxHPic : maxH);
                    scales[1] = (maxHPic > maxH ? maxW : maxWPic);
                }
                scales[2] = iHeight / scales[0];
            }
            //height original is higher than weight original but rotate_90, rotate_270 calculates vice versa
            else if (iHeight >= iWidth && (scales[3] == ExifInterface.ORIENTATION_ROTATE_90 || scales[3] == ExifInterface.ORIENTATION_ROTATE_270)){
                maxH = (int) (maxHeight / iWidthFactor);
                maxW = (int) (maxWidth / iWidthFactor);
                int maxHPic = (int)((maxW / (float)iHeight) * iWidth);
                int maxWPic = (int)((maxH / (float)iWidth) * iHeight);
                if (fill){
                    scales[1] = (maxWPic > maxW ? maxW : maxWPic);
                    scales[0] = (maxWPic > maxW ? maxHPic : maxH);
                } else {
                    scales[1] = (maxWPic > maxW ? maxWPic : maxW);
                    scales[0] = (maxWPic > maxW ? maxH : maxHPic);
                }
                scales[2] = iWidth / scales[0];
            }
            else {
                Log.e("bitmap scale", String.valueOf(scales[3]));
            }

        } catch (Exception e){}
        return  scales;
    }

    public static Bitmap getScaledBitmapMasked(Context mContext, String path, int[] scales, int ressourceMask){
        // Decodes and scales with the given array, then clips the result with the mask resource.
        return  Picture.getScaledBitmapMasked(mContext, Picture.getScaledBitmap(path, scales), ressourceMask);
    }

    /**
     * The output takes the mask's size. The original is drawn unscaled at the origin, so it should
     * already match the mask's size; anything beyond it is cut off. DST_IN then keeps the picture
     * only where the mask is opaque. On any failure the original is returned unmasked.
     */
    public static Bitmap getScaledBitmapMasked(Context mContext, Bitmap original, int ressourceMask){
        Bitmap maskedPic = original;
        try{
            Bitmap mask = SeComResources.getImage(ressourceMask);
            maskedPic = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(maskedPic);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            mCanvas.drawBitmap(original, 0, 0, null);
            mCanvas.drawBitmap(mask, 0, 0, paint);
            paint.setXfermode(null);
        } catch (Exception e){
            Log.e("Picture", "getScaledBitmapMasked", e);
            maskedPic = original;
        }
        return maskedPic;
    }

    public static Bitmap getScaledBitmap(String uri_path, int[] scales){
        return getScaledBitmap(uri_path, scales, true);
    }

    /**
     * Decodes with the sample size from scales, resizes to the stored height and width, then
     * rotates by the EXIF orientation. Any failure returns the unknown avatar.
     */
    public static Bitmap getScaledBitmap(String uri_path, int[] scales, boolean fill){
        Bitmap bitmap = null;
        try {
            FileInputStream streamIn = new FileInputStream(uri_path);

            Matrix matrix = null;
            boolean savedInversedWidthHeight = false;
            // A two-element {height, width} array makes scales[3] throw here; that exception is
            // caught, so such arrays are decoded without rotation and without sampling.
            try {
                if (scales[3] == ExifInterface.ORIENTATION_ROTATE_90){
                    matrix = new Matrix();
                    matrix.postRotate(90);
                    savedInversedWidthHeight = true;
                } else if (scales[3] == ExifInterface.ORIENTATION_ROTATE_180){
                    matrix = new Matrix();
                    matrix.postRotate(180);
                } else if (scales[3] == ExifInterface.ORIENTATION_ROTATE_270){
                    matrix = new Matrix();
                    matrix.postRotate(270);
                    savedInversedWidthHeight = true;
                }
            } catch(Exception e){}
            BitmapFactory.Options options = new BitmapFactory.Options();
            if(scales.length > 2) {
                options.inSampleSize = scales[2];
                // A quarter turn swaps the axes, so before rotation the target width is the
                // displayed height and the target height is the displayed width.
                if (savedInversedWidthHeight) {
                    options.outHeight = scales[1];
                    options.outWidth = scales[0];
                } else {
                    options.outHeight = scales[0];
                    options.outWidth = scales[1];
                }
            }
            bitmap = BitmapFactory.decodeStream(streamIn, null, options);
            streamIn.close();
            if (savedInversedWidthHeight){
                // recycle is true, so the decoded bitmap is freed whenever scaling makes a new
                // one. Passing fill as fillUpscaling means that with fill false, a decoded image
                // smaller than the target is kept at its size.
                bitmap = createScaledBitmap(bitmap, scales[0], scales[1], fill, true, fill);
            }
            else {
                bitmap = createScaledBitmap(bitmap, scales[1], scales[0], fill, true, fill);
            }
            if(matrix != null) {
                // Rotation comes after scaling, so the turn works on the smaller bitmap; fill also
                // turns filtering on or off.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, fill);
            }
        } catch (Exception e){
            bitmap = SeComApplication.getUnkownAvatar();
        }
        return bitmap;
    }

    /**
     * Crops the centre square on the shorter side and clips it to a circle. Example: 300x200 crops
     * 200x200 starting at x = 150 - 100 = 50.
     */
    public static Bitmap getMapMarkerPic(Bitmap bitmap) {
        Bitmap quadraticPic;
        if (bitmap.getWidth() >= bitmap.getHeight()){
            quadraticPic = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
        } else {
            quadraticPic = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
        }

        Bitmap output = Bitmap.createBitmap(quadraticPic.getWidth(), quadraticPic.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the opacity of this colour matters; SRC_IN replaces its RGB with the picture pixels
        // inside the oval.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, quadraticPic.getWidth(), quadraticPic.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(quadraticPic, rect, rect, paint);

        return output;
    }

    /**
     * Convert
     */
    public static Bitmap convertByteToBitmap(byte[] toConvert){
        // BitmapFactory returns null for bytes it cannot decode.
        return BitmapFactory.decodeByteArray(toConvert, 0, toConvert.length);
    }

    /**
     * Encodes at quality 100. While the result is above 1 MB, both sides are scaled by cap/size
     * and the bitmap is encoded again at a quality 8 lower per round. The loop ends when the
     * output stops shrinking or after six rounds, and the last encoding is returned even if it is
     * still over 1 MB.
     */
    public static byte[] convertBitmapToByte(Bitmap toConvert){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        toConvert.compress(CompressFormat.JPEG, 100, baos);

        int bmpSize = baos.size();

        int counter = 0;
        while(bmpSize > MAX_PIC_BYTE_ARRAY_SIZE) {
            try {
                if(baos != null)baos.close();
            } catch (Exception e) {
            }
            counter++;
            // Example: a 4 MB encoding scales each side by 0.25 and re-encodes at quality 92.
            // Because recycle is true, the caller's bitmap is recycled when the first round makes
            // a new one, so callers must not use it afterwards.
            toConvert = Picture.createScaledBitmap(
                    toConvert,
                    (int)(toConvert.getWidth() * (MAX_PIC_BYTE_ARRAY_SIZE / (double) bmpSize)),
                    (int)(toConvert.getHeight() * (MAX_PIC_BYTE_ARRAY_SIZE / (double) bmpSize)),
                    true, true, false);
            baos = new ByteArrayOutputStream();
            toConvert.compress(CompressFormat.JPEG, (100 - counter * 8), baos);
            if (bmpSize > baos.size() && counter <= 5) {
                bmpSize = baos.size();
            } else {
                break;
            }
        }
        byte[] byteArray = baos.toByteArray();
        try {
            if(baos != null)baos.close();
        } catch (Exception e) {
        }

        return byteArray;
    }

    public static byte[] convertAvatarBitmapToByte(Bitmap originAvatar){
        // A null input falls back to the unknown avatar, so this method always encodes a bitmap.
        if (originAvatar == null) originAvatar = SeComApplication.getUnkownAvatar();
        Bitmap quadraticPic;
        // Centre-crops to a square on the shorter side, in the same way as getMapMarkerPic.
        if (originAvatar.getWidth() >= originAvatar.getHeight()){
            quadraticPic = Bitmap.createBitmap(
                    originAvatar,
                    originAvatar.getWidth() / 2 - originAvatar.getHeight() / 2,
                    0, originAvatar.getHeight(), originAvatar.getHeight());
        } else {
            quadraticPic = Bitmap.createBitmap(
                    originAvatar,
                    0,
                    originAvatar.getHeight() / 2 - originAvatar.getWidth() / 2,
                    originAvatar.getWidth(),
                    originAvatar.getWidth());
        }

        // Scales the crop to 100x100, enlarging small crops too, and recycles the crop if a new
        // bitmap results; it is then encoded as JPEG at quality 50.
        Bitmap scaledPic = Picture.createScaledBitmap(quadraticPic, 100, 100, true, true, true);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        scaledPic.compress(CompressFormat.JPEG, 50, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        if(scaledPic != null) scaledPic.recycle();
        return byteArray;
    }

    public static byte[] getVcardBitmapToByte(Bitmap avatar){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality falls in inverse proportion to the bitmap's size in memory, with 300,000 bytes
        // giving 100. Example: a 600x500 ARGB_8888 bitmap takes 1,200,000 bytes and gets quality
        // 25. Smaller bitmaps compute above 100 and are clamped; a size of zero divides to
        // Infinity, which also clamps to 100.
        int quali = (int)(100 / (getBitmapSize(avatar) / 300000d));
        if (quali < 0) quali = 0;
        else if(quali > 100) quali = 100;
        avatar.compress(CompressFormat.JPEG, quali, bos);
        return bos.toByteArray();
    }

    public static Bitmap getVcardByteToBitmap(byte[] avatar){
        return BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
    }

    /**
     * Picture effects
     */

    public static Bitmap roundCorner(Bitmap bitmap, float pixels)  {
        // A null bitmap is returned as is. Otherwise an opaque rounded rectangle is drawn and
        // SRC_IN keeps the picture only inside it.
        if (bitmap != null){
            int targetWidth = bitmap.getWidth();
            int targetHeight = bitmap.getHeight();
            // Create a Bitmap as the target image
            Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888) ;
            // create a canvas to draw
            Canvas canvas = new Canvas(result);
            // Init the canvas to transparent background
            canvas.drawARGB(0, 0, 0, 0);
            // init a brush
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);        //must not be transparent
            // init a rect for the round rect
            Rect rect = new Rect(0, 0, targetWidth, targetHeight);
            // rectangular for round rect
            RectF rectF = new RectF(rect);
            // draw the round rectangular
            canvas.drawRoundRect(rectF, pixels, pixels, paint);
            // Change the canvas to SRC_IN mode to be able to draw the image
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            // the image is drawn using round rectangular
            canvas.drawBitmap(bitmap, rect, rect, paint);
            bitmap = result;
        }
        return bitmap;
    }

    public static Bitmap roundCorner(Bitmap bitmap) {
        // The default radius is a tenth of the height.
        return roundCornerFactor(bitmap, 10f);
    }

    public static Bitmap roundCornerFactor(Bitmap bitmap, float iFactor) {
        if (bitmap != null){
            // The radius is the height divided by the factor, truncated: a height of 250 with
            // factor 10 gives 25.
            return roundCorner(bitmap, (int)(bitmap.getHeight() / iFactor));
        }
        return null;
    }

    /**
     * Picture methods
     */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight, boolean filter, boolean recycle, boolean fillUpscaling){
        // Nothing happens when either wanted side is 0 or less.
        if(wantedHeight > 0 && wantedWidth > 0){
            // Only when the bitmap is smaller than the target on some side does fillUpscaling
            // matter: false returns the bitmap unchanged, and true enlarges it with the larger
            // target side capped at the display maximum. Downscaling is never capped.
            if(bitmap.getWidth() != 0 && bitmap.getHeight() != 0 && (bitmap.getWidth() < wantedWidth || bitmap.getHeight() < wantedHeight)) {
                if (!fillUpscaling) return bitmap;
                else {
                    if (wantedHeight > MainBasicActivityClass.getDisplayMax() || wantedWidth > MainBasicActivityClass.getDisplayMax()) {
                        double iScaleFactor;
                        // The cap keeps the aspect ratio. Example: a 3000x1500 target with a
                        // display maximum of 1920 gives factor 0.64, so the result is 1920x960.
                        if (wantedHeight > wantedWidth)
                            iScaleFactor = (MainBasicActivityClass.getDisplayMax() / (double) wantedHeight);
                        else
                            iScaleFactor = (MainBasicActivityClass.getDisplayMax() / (double) wantedWidth);
                        wantedHeight = (int) (wantedHeight * iScaleFactor);
                        wantedWidth = (int) (wantedWidth * iScaleFactor);
                    }
                }
            }
            Bitmap tempBitmap = bitmap;
            bitmap = Bitmap.createScaledBitmap(bitmap, wantedWidth, wantedHeight, filter);
            // Bitmap.createScaledBitmap returns the source itself when the size does not change,
            // so only a replaced source is recycled.
            if (recycle) if(tempBitmap != bitmap) tempBitmap.recycle();
        }
        return bitmap;
    }

    /**
     * Palette order follows the theme: the default AppTheme prefers muted swatches before vibrant
     * ones, and other themes prefer vibrant, then light muted, muted and dark muted. A null
     * bitmap, a palette with none of these swatches, or any exception ends in nullColor.
     */
    public static Swatch getAverageSwatch(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                Palette mPalette = Palette.from(bitmap).generate();
                if (SeComPrefs.getTheme(SeComApplication.context) == R.style.AppTheme) {
                    if (mPalette.getMutedSwatch() != null) return mPalette.getMutedSwatch();
                    else if (mPalette.getDarkMutedSwatch() != null)
                        return mPalette.getDarkMutedSwatch();
                    else if (mPalette.getLightMutedSwatch() != null)
                        return mPalette.getLightMutedSwatch();
                    else if (mPalette.getDarkVibrantSwatch() != null)
                        return mPalette.getDarkVibrantSwatch();
                    else if (mPalette.getVibrantSwatch() != null)
                        return mPalette.getVibrantSwatch();
                    else if (mPalette.getLightVibrantSwatch() != null)
                        return mPalette.getLightVibrantSwatch();
                } else {
                    if (mPalette.getVibrantSwatch() != null) return mPalette.getVibrantSwatch();
                    else if (mPalette.getLightVibrantSwatch() != null)
                        return mPalette.getLightVibrantSwatch();
                    else if (mPalette.getDarkVibrantSwatch() != null)
                        return mPalette.getDarkVibrantSwatch();
                    else if (mPalette.getLightMutedSwatch() != null)
                        return mPalette.getLightMutedSwatch();
                    else if (mPalette.getMutedSwatch() != null) return mPalette.getMutedSwatch();
                    else if (mPalette.getDarkMutedSwatch() != null)
                        return mPalette.getDarkMutedSwatch();
                }
            } catch (Exception ex) {

            }
        }
        return nullColor;
    }


    public static int getAverageColor(Bitmap bitmap){
        Swatch wantedColor = getAverageSwatch(bitmap);
        // Falls back to the app basic colour when no swatch was found.
        return wantedColor != null ? wantedColor.getRgb() : SeComResources.getColor(R.color.app_basic_color);
    }

    /**
     * Picture other
     */
    @SuppressLint("NewApi")
    public static int getBitmapSize(Bitmap bitmap){
        // A null bitmap counts as 0 bytes. From API 19 the allocation size is used, which can be
        // larger than the pixel data when a bitmap is reused.
        int iSizeOfBitmap = 0;
        if (bitmap != null){
            if (AndroidBasics.isApiLevelOrHigher(19)) // KitKat
                iSizeOfBitmap = bitmap.getAllocationByteCount();
            else if (AndroidBasics.isApiLevelOrHigher(12)) // HONEYCOMB_MR1
                iSizeOfBitmap = bitmap.getByteCount();
            else // Earlier
                iSizeOfBitmap = bitmap.getRowBytes() * bitmap.getHeight();
        }
        return iSizeOfBitmap;
    }

}
