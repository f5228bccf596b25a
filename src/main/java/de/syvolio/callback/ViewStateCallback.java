package de.syvolio.callback;

import android.view.View;

@FunctionalInterface
public interface ViewStateCallback {
    /**
     * Parameters are positional, and the int and boolean runs share types, so swapped arguments
     * still compile.
     */
    void onStateChanged(boolean focused, boolean focusable, int cursor, int parentStart, int parentEnd, int contentHeight, String hint, View view, boolean active);
}
