package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.ListPopupWindow;

/**
 * Stands in for the package-private members of appcompat's ListPopupWindow that the copies read
 * (mDropDownAnchorView, mModal, mPopup, mItemClickListener, mDropDownList, mDropDownHorizontalOffset,
 * mDropDownWidth, createDropDownListView, buildDropDown).
 */
public class ListPopup extends ListPopupWindow {
    /**
     * Apart from popupWindow, these fields don't reach the superclass.
     */
    public View anchorView;
    public boolean dropDownAlwaysVisible;
    public PopupWindow popupWindow;
    public AdapterView.OnItemClickListener itemClickListener;
    public DropDownList listView;
    public int dropDownHorizontalOffset;
    public int popupWidth;

    public ListPopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            java.lang.reflect.Field popup = ListPopupWindow.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            this.popupWindow = (PopupWindow) popup.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public DropDownList createDropDownView(Context context, boolean hijackFocus) {
        return new DropDownList(context, hijackFocus);
    }

    /**
     * Shows the popup, while the library's buildDropDown only builds the list and returns its
     * height.
     */
    public void buildDropDown() {
        show();
    }

    public void setForceShowIcon(boolean forceShowIcon) {
    }
}
