/*
 * Callback that receives a Rect of insets through fitSystemWindows.
 */
package de.syvolio.toolbar;

import android.graphics.Rect;

public interface InsetsListener {
    void fitSystemWindows(final Rect insets);
}
