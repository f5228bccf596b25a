package de.syvolio.util;

/**
 * Told when an action on a list entry (delete, leave, block) is done, so the list can refresh.
 */
@FunctionalInterface
public interface ActionCallback {
    void onDone();
}
