package unnamed;

import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.view.View;

/**
 * Stands in for Material's package-private DropdownMenuEndIconDelegate: the dropdown, whether its
 * popup shows, and the end icon whose checked state follows it.
 */
public class DropdownIconDelegate {
    public AutoCompleteTextView autoCompleteView;
    public boolean popupShowing;
    public View endIconView;

    /** The end icon's click: the popup opens or closes, and the icon follows. */
    public void toggleDropdown() {
        if (autoCompleteView.isPopupShowing()) {
            autoCompleteView.dismissDropDown();
        } else {
            autoCompleteView.showDropDown();
        }
        popupShowing = autoCompleteView.isPopupShowing();
        setEndIconChecked(popupShowing);
    }

    public void setEndIconChecked(boolean checked) {
        if (endIconView instanceof Checkable) {
            ((Checkable) endIconView).setChecked(checked);
        }
    }
}
