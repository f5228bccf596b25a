// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served as an
// AAR here): the service that receives push messages and token refreshes. No messaging service is
// reachable on the JVM; the push service's stand-in (standin.core.Push) delivers to it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each received message. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when a new registration token was issued. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
