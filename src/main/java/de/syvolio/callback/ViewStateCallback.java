/*
 * Functional interface that receives three booleans, four int ids, a content String and an Android
 * View in a single call.
 */
package de.syvolio.callback;

import android.view.View;

@FunctionalInterface
public interface ViewStateCallback {
    void onStateChanged(boolean isMuc, boolean outgoing, int chatId, int senderId, int messageId, int contentType, String content, View row, boolean failed);
}
