package de.cytelin.secom.basics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import de.cytelin.secom.SeComApplication;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Class to handle FCM token and update tasks
 */
public class PushTokenManager {
    public static void initialize(Context context) {}

    /**
     * Wakes the thread blocked in fetchToken. On failure the complete and the failure listener
     * both call notify; the second call wakes nobody and does no harm.
     */
    private static void onTokenTaskComplete(Object token, AtomicReference<String> s, Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w("Syvolio FCM", "Fetching FCM registration token failed", task.getException());
            // wake the waiting thread, the empty token is handled there
            synchronized (token) {
                token.notify();
            }
            return;
        }
        // Get new FCM registration token
        s.set(task.getResult());
        // wake the waiting thread
        synchronized (token) {
            token.notify();
        }
    }

    private static void onTokenTaskFailed(Object tokenObject, Exception ex) {
        // wake the waiting thread
        synchronized (tokenObject) {
            tokenObject.notify();
        }
    }

    /**
     * Blocks the calling thread until the token task finishes, so it must not run on the main
     * thread. Returns the token, or the empty string when fetching fails; a successful token is
     * also stored.
     */
    static String fetchToken(Context context) {
        // Starts as "" so that every failure path returns the empty string.
        AtomicReference<String> s = new AtomicReference<>("");

        try {
            final Object tokenObject = new Object();
            //block until token task is completed; the listeners (on the main thread) can notify
            //only once this thread waits
            synchronized (tokenObject) {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task -> onTokenTaskComplete(tokenObject, s, task))
                        .addOnFailureListener(ex -> onTokenTaskFailed(tokenObject, ex));
                tokenObject.wait();
            }
            if (s.get() == null || s.get().isEmpty()) {
                throw new NullPointerException();
            }

            // The token is written to the log only in demo mode.
            if (SeComApplication.isDemoMode()) {
                Log.e("Syvolio FCM", "Token: " + s.get());
            }
            DeviceTokenManager.storeToken(context, s.get());
        }
        catch (Exception e) {
            AppLog.logException("PushTokenManagement", "registerInBackground", e);
        }
        return s.get();
    }

    static void release(Context ignore) {
    }
}
