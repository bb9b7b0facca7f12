/*
 * Reacts to visibility changes of a platform ActionProvider. When a change arrives and a holder
 * has been assigned, it marks the owning menu's visible-item list stale and tells the menu that
 * its items changed.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuItemWrapperICS;

import android.view.ActionProvider;

public final class ActionProviderVisibilityHandler implements ActionProvider.VisibilityListener {
    /**
     * Starts as null and is assigned from outside; until it is set, visibility changes are
     * ignored.
     */
    public OverflowTouchListener menuItemHolder;
    public final ActionProvider provider;

    public ActionProviderVisibilityHandler(MenuItemWrapperICS holder, ActionProvider provider) {
        // The wrapper itself is not kept.
        this.provider = provider;
    }

    @Override
    public final void onActionProviderVisibilityChanged(boolean isVisible) {
        OverflowTouchListener holder = this.menuItemHolder;
        if (holder != null) {
            MenuContainer menu = ((MenuItemEntry) holder.owner).menu;
            // The stale flag is set before onItemsChanged runs, so the menu sees the flag during
            // that call.
            menu.visibleItemsStale = true;
            menu.onItemsChanged(true);
        }
    }
}
