/*
 * Shows a camera barcode scanner and returns the decoded text to the activity that started it.
 * onCreate asks for the camera permission. Only the onUpdated callback sets cameraGranted and
 * installs a new ZXingScannerView, while onAdded and onRemoved close the screen. onResume and
 * onPause start and stop the camera on that view. The first decoded code finishes the activity
 * with RESULT_OK and the text under "result".
 */
package de.cytelin.secom;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.Result;

import de.syvolio.callback.BatchListener;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends APermissionActivity implements ZXingScannerView.ResultHandler {

    /**
     * Set only by onUpdated and never reset here; while it is false, onResume does not start the
     * camera.
     */
    private Boolean cameraGranted = false;
    private ZXingScannerView scannerView;

    /**
     * request camera permission, the scanner (ZXing) is created after the user has granted it
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCameraPermission();
    }

    @Override
    public void onResume() {
        super.onResume();

        //register a callback to receive results
        if (cameraGranted) {
            // If permission was granted but no view exists, asking again lets onUpdated build and
            // install one.
            if (scannerView != null) {
                scannerView.setResultHandler(this);
                scannerView.startCamera();
            } else {
                requestCameraPermission();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scannerView != null) {
            scannerView.stopCamera();
        }
    }

    /**
     * init camera and request permission
     */
    private void requestCameraPermission() {
        requestPermission(Manifest.permission.CAMERA, new BatchListener() {
            @Override
            public void onRemoved(String[] permissions) {
                //User not allowed
                finish();
            }

            @Override
            public void onUpdated(String[] permissions, boolean isUpdated) {
                cameraGranted = true;

                //create a new scanner and set it
                scannerView = new ZXingScannerView(ScannerActivity.this);
                setContentView(scannerView);
            }

            @Override
            public void onAdded(String[] permissions) {
                //User not allowed
                finish();
            }
        });
    }

    /**
     * Result listener for ZXingScannerView
     */
    @Override
    public void handleResult(Result rawResult) {
        //play click sound
        AudioManager mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Plays a click at 0.7 volume as feedback before the screen closes.
        mgr.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.7f);
        Log.v("SCAN_RESULT", rawResult.getText());

        //prepare result
        Intent result = new Intent();
        // Callers read the decoded text from the "result" extra; because finish follows at once,
        // only the first scan is returned.
        result.putExtra("result", rawResult.getText());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the back press as a cancel, so the caller gets no "result" extra.
        setResult(Activity.RESULT_CANCELED);
    }

}
