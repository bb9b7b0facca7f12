package unnamed;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

/** Stands in for appcompat ActionMenuPresenter's private OverflowPopup / ActionButtonSubmenu. */
public final class OverflowPopup extends MenuPopupHelper {
    /**
     * Skips the library's END gravity and presenter callback.
     */
    public OverflowPopup(ActionMenuPresenter presenter, Context context, MenuBuilder menu, View anchorView) {
        super(context, menu, anchorView, true, androidx.appcompat.R.attr.actionOverflowMenuStyle);
    }
}
