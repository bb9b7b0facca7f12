package unnamed;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

/** Stands in for appcompat AppCompatSpinner.DropdownPopup's dismiss listener (anonymous class). */
public final class DropDownDismissListener implements PopupWindow.OnDismissListener {
    public final SpinnerPopupWindow popup;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public DropDownDismissListener(SpinnerPopupWindow popup, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        this.popup = popup;
        this.layoutListener = layoutListener;
    }

    @Override
    public void onDismiss() {
        ViewTreeObserver observer = popup.spinner.getViewTreeObserver();
        if (observer != null) {
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
    }
}
