/*
 * Handles two kinds of push events. A received push is logged and restarts the app's background
 * services. A token refresh hands control to the device token manager.
 */
package de.cytelin.secom.basics.services;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.DeviceTokenManager;

public class FcmIntentService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage message) {

        AppLog.error("Messenger Push", "Intent Message received (push)");
        Log.e("Messenger Push", "Intent Message received (push)");

        // The message content is not read. Every push only triggers the restart.
        MainActivityClass.restartServicesAsync(getApplicationContext(), true);

    }

    @Override
    public void onNewToken(String token) {

        Log.e("Messenger Push", "Token Refresh received");

        DeviceTokenManager.toggleDeviceToken(getApplicationContext(), true);

    }

}
