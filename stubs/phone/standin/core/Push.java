/*
 * The push service (Firebase Cloud Messaging) as the chat server uses it, for the phone script:
 * it issues this device a token and delivers push messages to the app's messaging service, the
 * one its manifest declares for com.google.firebase.MESSAGING_EVENT. As on a device, the service
 * handles them off the main thread while the main thread goes on.
 */
package standin.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import standin.phone.Phone;

public final class Push {

    private Push() {}

    /** A push message for this device (the server sends one when something waits for it). */
    public static void message(Phone phone) {
        deliver(phone, s -> s.onMessageReceived(new RemoteMessage()));
    }

    /** The push service issues this device a new token. */
    public static void newToken(Phone phone, String token) {
        FirebaseMessaging.issueToken(token);
        deliver(phone, s -> s.onNewToken(token));
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Phone phone, Consumer<FirebaseMessagingService> call) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(phone.app().getPackageName());
        List<ResolveInfo> found = phone.app().getPackageManager().queryIntentServices(event, 0);
        if (found.isEmpty()) throw new IllegalStateException("no messaging service in the manifest");
        ServiceController<? extends FirebaseMessagingService> controller;
        try {
            controller = Robolectric.buildService((Class<? extends FirebaseMessagingService>)
                    Class.forName(found.get(0).serviceInfo.name), event).create();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Thread worker = new Thread(() -> call.accept(controller.get()), "fcm");
        worker.start();
        try {
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                worker.join(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        controller.destroy();
    }
}
