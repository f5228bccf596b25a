package de.cytelin.secom.basics.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.cytelin.secom.basics.NotificationHelper;

/**
 * Foreground service for an incoming call from Android 10 on, where an activity may not be
 * started from the background. It shows the incoming call notification, whose full-screen intent
 * opens CallActivity with the caller's extras (CallIsIncoming, CallFrom, CallFrom_Data); the
 * service opens it at once through that intent. NotificationHelper.stopCallNotifications stops it
 * again.
 */
public class IncomingCallService extends Service {
    /** The id NotificationHelper cancels with the other call notifications. */
    private static final int NOTIFICATION_ID = 304;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = NotificationHelper.createIncomingCallNotification(getApplicationContext(), intent);
        startForeground(NOTIFICATION_ID, notification);
        try {
            notification.fullScreenIntent.send();
        } catch (PendingIntent.CanceledException ignored) {
            // the notification still shows the call
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
