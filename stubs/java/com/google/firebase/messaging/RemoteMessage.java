// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served as an
// AAR here): a received push message. No messaging service is reachable on the JVM, so none is
// ever made; the project reads no member of it.
package com.google.firebase.messaging;

public final class RemoteMessage {
}
