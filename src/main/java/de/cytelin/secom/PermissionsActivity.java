package de.cytelin.secom;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import de.syvolio.R;
import de.syvolio.callback.BatchListener;

/**
 * Shown by LockedScreen when the storage permission was refused: explains why the app needs it and
 * asks again. Once it is granted, LockedScreen starts over.
 */
public class PermissionsActivity extends APermissionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        findViewById(R.id.activity_permissions_btn_request).setOnClickListener(this::requestStoragePermission);
    }

    private void requestStoragePermission(View v) {
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new BatchListener() {
            @Override
            public void onAdded(String[] permissions) {
                // refused again: the explanation stays, the user may ask once more
            }

            @Override
            public void onRemoved(String[] permissions) {
                // refused for good: Android asks no more, so only the app's settings can grant it
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)));
            }

            @Override
            public void onUpdated(String[] permissions, boolean allAreGranted) {
                startActivity(new Intent(getApplicationContext(), LockedScreen.class));
                finish();
            }
        });
    }
}
