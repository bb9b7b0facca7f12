package unnamed;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

/** Stands in for appcompat's MenuItemHoverListener under the method names MenuPopup uses. */
public interface HoverListener {
    void onMenuItemHover(MenuBuilder menu, MenuItem item);

    void onMenuItemSelected(MenuBuilder menu, MenuItem item);
}
