// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served as an
// AAR here): a received push message, made by the push service's stand-in (standin.core.Push);
// the project reads no member of it.
package com.google.firebase.messaging;

public final class RemoteMessage {
}
