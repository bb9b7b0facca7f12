package unnamed;

import android.content.Context;

/** Stands in for appcompat MenuPopupWindow.MenuDropDownListView, whose base class is package-private. */
public final class MenuDropDownList extends DropDownList {
    public HoverListener hoverListener;

    public MenuDropDownList(Context context, boolean hijackFocus) {
        super(context, hijackFocus);
    }

    public void setHoverListener(HoverListener hoverListener) {
        this.hoverListener = hoverListener;
    }
}
