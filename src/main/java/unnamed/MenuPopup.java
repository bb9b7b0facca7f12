/*
 * List popup whose drop-down is a MenuDropDownList that reports item hover and selection back to
 * this popup, which forwards both to menuListener.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuBuilder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

public final class MenuPopup extends ListPopup implements HoverListener {
    /**
     * Optional; while it is null, hover and selection events from the list are dropped.
     */
    public OverflowTouchListener menuListener;

    public MenuPopup(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    @Override // ListPopup
    public final DropDownList createDropDownView(Context context, boolean hijackFocus) {
        MenuDropDownList menuDropDownList = new MenuDropDownList(context, hijackFocus);
        // Registering this popup here is what routes the list's menu events into the two
        // forwarding methods below.
        menuDropDownList.setHoverListener(this);
        return menuDropDownList;
    }

    @Override // HoverListener
    public final void onMenuItemHover(MenuBuilder menu, MenuItem menuItem) {
        OverflowTouchListener overflowTouchListener = this.menuListener;
        if (overflowTouchListener != null) {
            overflowTouchListener.onMenuItemHover(menu, menuItem);
        }
    }

    @Override // HoverListener
    public final void onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
        OverflowTouchListener listener = this.menuListener;
        if (listener != null) {
            listener.onMenuItemSelected(menu, menuItem);
        }
    }
}
