/*
 * Listener notified, together with the owning MenuBuilder, when a menu item is selected or
 * hovered.
 */
package de.syvolio.toolbar;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

public interface MenuItemListener {
    void onMenuItemSelected(final MenuBuilder menu, final MenuItem item);

    void onMenuItemHover(final MenuBuilder menu, final MenuItem item);
}
