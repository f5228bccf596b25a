// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served as an
// AAR here). Without Google Play services and a Firebase project no registration token can be had,
// so getToken gives a failed task, as the real library does on a device without Play services,
// until the push service's stand-in (standin.core.Push) issues one.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private static volatile String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * The registration token task; it fails while no token was issued.
     */
    public Task<String> getToken() {
        String issued = token;
        return issued != null ? Tasks.forResult(issued) : Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    /** Not a library member: the push service's stand-in issues a token to this device. */
    public static void issueToken(String issued) {
        token = issued;
    }
}
