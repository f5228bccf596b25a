/*
 * Static entry points that pair a BatchListener with a String array for the added, removed and
 * updated cases, one for each of BatchListener's three methods.
 */
package de.syvolio.callback;

public final class ListenerDispatch {

    public static void notifyAdded(BatchListener listener, String[] values) {
    }

    public static void notifyRemoved(BatchListener listener, String[] batch) {
    }

    public static void notifyUpdated(BatchListener listener, String[] values, boolean skipScroll) {
    }
}
