/*
 * Reacts to Firebase Cloud Messaging callbacks: any incoming message only wakes the app through
 * MainActivityClass without reading its payload, and a new token triggers a registration refresh.
 */
package de.cytelin.secom.basics.services;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.basics.PushRegistration;

public class GcmIntentService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        Log.e("Syvolio Push", "Intent Message received (push)");
        MainActivityClass.wakeUp(getApplicationContext());
    }

    @Override
    public void onNewToken(String newToken)
    {
        Log.e("Syvolio Push", "Token Refresh received");
        PushRegistration.refreshRegistration(getApplicationContext(), true);
    }
}
