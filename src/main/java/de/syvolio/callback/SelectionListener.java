/*
 * Listener with three calls: a selection carrying position, row index and String value, a reset,
 * and a page number.
 */
package de.syvolio.callback;

public interface SelectionListener {
    void onSelect(int position, int rowIndex, String value);

    void onReset();

    void onPage(int page);
}
