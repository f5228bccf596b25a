/*
 * Toolbar operations behind one interface: filling a Menu with a presenter callback, controlling
 * the expanded action view and overflow menu, and setting the navigation icon, window callback and
 * title.
 */
package de.syvolio.toolbar;

import android.view.Menu;
import android.view.Window;

public interface ToolbarWrapper {
    void populateMenu(final Menu menu, final androidx.appcompat.view.menu.MenuPresenter.Callback menuCallback);

    boolean hasExpandedActionView();

    void collapseActionView();

    boolean showOverflowMenu();

    boolean hideOverflowMenu();

    boolean isOverflowMenuShowing();

    boolean canShowOverflowMenu();

    void setNavigationIcon(final int resId);

    void dismissPopupMenus();

    void setWindowCallback(final Window.Callback callback);

    void setWindowTitle(final CharSequence title);
}
