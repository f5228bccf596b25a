/*
 * Lets the user choose a square area of an image file passed in the "uriString" extra, and saves
 * that crop. onResume decodes the image and derives screen offsets that map marker margins to
 * bitmap coordinates. It also places a square marker sized to 90% of the shorter image side in the
 * centre of the screen. A one-finger drag moves the marker, with special handling near the image
 * edges, and a two-finger pinch scales it relative to its size at the start of the pinch.
 * savePicture cuts the marker area from the bitmap, writes it to the target URI or over the
 * source, and returns the URI with RESULT_OK.
 */
package de.cytelin.secom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.syvolio.R;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.ImageUtils;
import de.cytelin.secom.basics.SecomHelpers;

public class ResizeAvatarActivity extends MainActivityClass {
    /**
     * Required extra; when it is missing, onCreate finishes and onResume skips all setup because
     * this stays null.
     */
    private String sourceUriString;
    /**
     * Optional; when null or empty, savePicture overwrites the source file.
     */
    private String targetUriString;
    private Uri sourceUri;
    private Bitmap sourceBitmap;
    private float touchX, touchY;
    /**
     * Second finger position; 0,0 means no pinch is in progress, so the next two-finger move
     * records a new start.
     */
    private float secondTouchX, secondTouchY;
    private int imageWidth;
    /**
     * Screen gaps used to place the image and to turn marker margins into bitmap coordinates in
     * savePicture.
     */
    private int offsetX, offsetY;
    /**
     * Side length in pixels of the square marker and of the saved crop.
     */
    private int cropSize;
    private float gestureStartDistance;
    private RelativeLayout.LayoutParams markerParams;
    private float currentDistance;
    /**
     * Shorter image side; it is the largest allowed crop, and minSize / 5 is the smallest.
     */
    private int minSize;
    private ImageView markerView;
    private float gestureStartX, gestureStartY;
    private float gestureStartSecondX, gestureStartSecondY;
    /**
     * Crop size when the pinch began; scaling from it instead of from the current size stops each
     * move from compounding the last one.
     */
    private int startCropSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resize_avatar);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle intentObject = getIntent().getExtras();
        try {
            // A null bundle or a missing or empty string lands in the outer catch, which shows an
            // error and finishes.
            sourceUriString = intentObject.getString("uriString");
            if (sourceUriString == null || sourceUriString.isEmpty()) {
                throw new NullPointerException();
            }
            try {
                targetUriString = intentObject.getString("uriTargetString");
            } catch (Exception e) {
                targetUriString = "";
            }
            sourceUri = Uri.parse(sourceUriString);
        } catch (Exception e) {
            showShortToastMessage(getString(R.string.activity_resize_pic_error_no_file));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sourceUriString != null && !sourceUriString.isEmpty()) {
            refreshScreenMetrics();

            // Index 0 is used as the image width and index 1 as the height throughout.
            int[] imageDimensions = ImageUtils.getViewDimensions(sourceUri.getPath());
            imageWidth = imageDimensions[0];
            int imageHeight = imageDimensions[1];

            offsetX = (getScreenWidth() - imageHeight) / 2;
            offsetY = (getScreenHeight() - imageWidth) / 2;
            ImageView backgroundView = findViewById(R.id.activity_resize_avatar_image_background);

            sourceBitmap = ImageUtils.decodeScaled(sourceUri.getPath(), imageDimensions);
            backgroundView.setImageBitmap(sourceBitmap);

            minSize = Math.min(imageDimensions[0], imageDimensions[1]);
            // For a 1000 by 800 image, minSize is 800, cropSize 720 and the marker radius 360.
            cropSize = (int) (minSize * 0.9);

            markerView = findViewById(R.id.activity_resize_avatar_image_marker);
            markerParams = new RelativeLayout.LayoutParams(cropSize, cropSize);
            // Centres the marker on the screen; for example, a 1080 by 1920 screen with cropSize
            // 720 gives margins of 180 and 600.
            markerParams.setMargins(getScreenWidth() / 2 - getMarkerRadius(), getScreenHeight() / 2 - getMarkerRadius(), 0, 0);
            markerView.setLayoutParams(markerParams);

            backgroundView.setOnTouchListener((view, motionEvent) -> handleMarkerTouch(view, motionEvent));
        }
    }

    private boolean handleMarkerTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            // Resetting the second point makes the next two-finger move record a fresh pinch
            // start.
            case MotionEvent.ACTION_UP:
                // A new touch stream starts a new pinch.
                secondTouchX = 0;
                secondTouchY = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (motionEvent.getPointerCount() == 1) {
                    // one finger moves the marker, clamped to the image edges
                    touchX = motionEvent.getX();
                    touchY = motionEvent.getY();
                    secondTouchX = 0;
                    secondTouchY = 0;
                    // Near the left edge the left margin is pinned at 0 and the marker follows y;
                    // near the top the top margin is offsetY; near the right edge the left margin
                    // is screen width minus cropSize; near the bottom the top margin is offsetY +
                    // imageWidth - cropSize.
                    if ((int) touchX < offsetX + getMarkerRadius() && (int) touchY > offsetY + getMarkerRadius() && (int) touchY < getScreenHeight() - (offsetY + getMarkerRadius())) {
                        markerParams.setMargins(0, (int) touchY - getMarkerRadius(), 0, 0);
                    } else if ((int) touchY < offsetY + getMarkerRadius() && (int) touchX > offsetX + getMarkerRadius() && (int) touchX < getScreenWidth() - (offsetX + getMarkerRadius())) {
                        markerParams.setMargins((int) touchX - getMarkerRadius(), offsetY, 0, 0);
                    } else if ((int) touchX > getScreenWidth() - (offsetX + getMarkerRadius()) && (int) touchY > offsetY + getMarkerRadius() && (int) touchY < getScreenHeight() - (offsetY + getMarkerRadius())) {
                        markerParams.setMargins(getScreenWidth() - cropSize, (int) touchY - getMarkerRadius(), 0, 0);
                    } else if ((int) touchY > getScreenHeight() - (offsetY + getMarkerRadius()) && (int) touchX > offsetX + getMarkerRadius() && (int) touchX < getScreenWidth() - (offsetX + getMarkerRadius())) {
                        markerParams.setMargins((int) touchX - getMarkerRadius(), offsetY + imageWidth - cropSize, 0, 0);
                    } else if (((int) touchY <= offsetY + getMarkerRadius() && (int) touchX <= offsetX + getMarkerRadius())
                            || ((int) touchY <= offsetY + getMarkerRadius() && (int) touchX >= getScreenWidth() - (offsetX + getMarkerRadius()))
                            || ((int) touchY >= getScreenHeight() - (offsetY + getMarkerRadius()) && (int) touchX <= offsetX + getMarkerRadius())
                            || ((int) touchY >= getScreenHeight() - (offsetY + getMarkerRadius()) && (int) touchX >= getScreenWidth() - (offsetX + getMarkerRadius()))) {
                        AppLog.e("ResizeAvater", "out of image");
                        return true;
                    } else {
                        // A free move creates new layout params at the current cropSize with the
                        // touch point as the marker's centre.
                        markerParams = new RelativeLayout.LayoutParams(cropSize, cropSize);
                        markerParams.setMargins((int) touchX - getMarkerRadius(), (int) touchY - getMarkerRadius(), 0, 0);
                    }
                    markerView.setLayoutParams(markerParams);
                    return true;
                } else if (motionEvent.getPointerCount() > 1) {
                    // pinch resizes the marker relative to the distance at gesture start
                    if (secondTouchX == 0 && secondTouchY == 0) {
                        gestureStartX = motionEvent.getX(0);
                        gestureStartY = motionEvent.getY(0);
                        gestureStartSecondX = motionEvent.getX(1);
                        gestureStartSecondY = motionEvent.getY(1);
                        startCropSize = cropSize;
                        gestureStartDistance = SecomHelpers.distance(gestureStartX, gestureStartY, gestureStartSecondX, gestureStartSecondY);
                    }

                    touchX = motionEvent.getX(0);
                    touchY = motionEvent.getY(0);
                    secondTouchX = motionEvent.getX(1);
                    secondTouchY = motionEvent.getY(1);
                    currentDistance = SecomHelpers.distance(touchX, touchY, secondTouchX, secondTouchY);

                    // For example, a start size of 500 with the finger gap widening from 200 to
                    // 300 gives 750; with minSize 800 the result stays within 160 to 800.
                    cropSize = (int) (startCropSize * (currentDistance / gestureStartDistance));

                    if (cropSize < minSize / 5) {
                        cropSize = minSize / 5;
                    }
                    if (cropSize > minSize) {
                        cropSize = minSize;
                    }
                    // Only the size changes; the margins stay fixed, so the marker grows and
                    // shrinks from its top-left corner.
                    markerParams.width = cropSize;
                    markerParams.height = cropSize;

                    markerView.setLayoutParams(markerParams);
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
            default:
                return false;
        }

    }

    private int getMarkerRadius() {
        // Half of cropSize, truncated; 721 gives 360.
        return (int) (cropSize / 2.0);
    }

    public void savePicture(View view) {
        Bundle returnBundle;
        try {
            // Marker margins minus the offsets give the crop's top-left corner in the bitmap; an
            // area outside the bitmap makes createBitmap throw, which the catch turns into a toast
            // while the screen stays open.
            Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, markerParams.leftMargin - offsetX, markerParams.topMargin - offsetY, cropSize, cropSize);
            returnBundle = new Bundle();
            Uri uri;
            // Writes to the target URI when one was given, and otherwise over the source file.
            if (targetUriString != null && !targetUriString.isEmpty()) {
                ImageUtils.saveToFileUri(getApplicationContext(), resultBitmap, targetUriString, false);
                uri = Uri.parse(targetUriString);
            } else {
                ImageUtils.saveToFileUri(getApplicationContext(), resultBitmap, sourceUriString, false);
                uri = sourceUri;
            }
            // The result uses the same "uriString" key as the input extra.
            returnBundle.putString("uriString", uri.toString());
            Intent returnIntent = new Intent(this, ResizeAvatarActivity.class);
            returnIntent.putExtras(returnBundle);

            setResult(RESULT_OK, returnIntent);
            finish();
        } catch (Exception e) {
            showShortToastMessage(getString(R.string.exception_resize_image));
        }
    }
}
