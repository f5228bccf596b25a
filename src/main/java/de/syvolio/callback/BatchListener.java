/*
 * Listener receiving String-array batches in three cases, added, removed and updated, with the
 * update also carrying a boolean flag.
 */
package de.syvolio.callback;

public interface BatchListener {
    void onAdded(String[] batch);

    void onRemoved(String[] batch);

    void onUpdated(String[] batch, boolean scroll);
}
