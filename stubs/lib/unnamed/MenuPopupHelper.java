package unnamed;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Stands in for the private members of appcompat's MenuPopupHelper (mPopup, mAnchorView,
 * mForceShowIcon, showPopup) that ActionMenuPresenter reads.
 */
public class MenuPopupHelper extends androidx.appcompat.view.menu.MenuPopupHelper {
    public MenuPopup popup;
    public View anchorView;
    public boolean forceShowIcon;

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupStyleAttr) {
        super(context, menu, anchorView, overflowOnly, popupStyleAttr);
        this.anchorView = anchorView;
    }

    public void showPopup(int xOffset, int yOffset, boolean useOffsets, boolean showTitle) {
        show(xOffset, yOffset);
    }
}
