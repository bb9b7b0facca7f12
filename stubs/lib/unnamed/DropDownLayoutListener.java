package unnamed;

import android.view.ViewTreeObserver;

/** Stands in for appcompat AppCompatSpinner.DropdownPopup's global-layout lambda (R8-merged, by kind). */
public final class DropDownLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final SpinnerPopupWindow popup;

    public DropDownLayoutListener(int kind, SpinnerPopupWindow popup) {
        this.kind = kind;
        this.popup = popup;
    }

    @Override
    public void onGlobalLayout() {
        // appcompat also dismisses when the spinner has no visible area on screen; isShown does
        // not check that.
        if (!popup.spinner.isShown()) {
            popup.dismiss();
        } else {
            popup.measureContentWidth();
            popup.buildDropDown();
        }
    }
}
