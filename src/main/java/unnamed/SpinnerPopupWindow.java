/*
 * List popup used as a spinner's drop-down: it anchors to the spinner, stays visible, takes focus
 * and sends item clicks through an ItemClickDispatcher. show sizes and positions the popup with
 * measureContentWidth, then builds the list in single-choice mode with the caller's text direction
 * and alignment. When the popup is already showing, show also selects and checks the spinner's
 * current item. On a first show it adds a global layout listener to the spinner's view tree and a
 * dismiss listener that is handed that layout listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.R;

public final class SpinnerPopupWindow extends ListPopup implements SpinnerPopup {
    public final Rect backgroundPadding = new Rect();
    public SpinnerListAdapter adapter;
    public int horizontalOffset;
    public CharSequence promptText;
    public final SpinnerView spinner;

    public SpinnerPopupWindow(SpinnerView spinner, Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.attr.spinnerStyle, 0);
        this.spinner = spinner;
        this.anchorView = spinner;
        this.dropDownAlwaysVisible = true;
        this.popupWindow.setFocusable(true);
        this.itemClickListener = new ItemClickDispatcher(0, this);
    }

    @Override // SpinnerPopup
    public final void setPromptText(CharSequence text) {
        this.promptText = text;
    }

    @Override // SpinnerPopup
    public final void setHorizontalOffset(int offset) {
        this.horizontalOffset = offset;
    }

    @Override // SpinnerPopup
    public final void show(int textDirection, int textAlignment) {
        PopupWindow popupWindow = this.popupWindow;
        boolean isShowing = popupWindow.isShowing();
        // Width and offset are recomputed on every call, so changes to the spinner's size or
        // padding are picked up.
        measureContentWidth();
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        buildDropDown();
        DropDownList dropDownList = this.listView;
        dropDownList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dropDownList.setTextDirection(textDirection);
        dropDownList.setTextAlignment(textAlignment);
        int selectedItemPosition = this.spinner.getSelectedItemPosition();
        DropDownList currentList = this.listView;
        // Read again after buildDropDown, unlike isShowing, which holds the state from before this
        // call.
        if (popupWindow.isShowing() && currentList != null) {
            currentList.setListSelectionHidden(false);
            currentList.setSelection(selectedItemPosition);
            if (currentList.getChoiceMode() != ListView.CHOICE_MODE_NONE) {
                currentList.setItemChecked(selectedItemPosition, true);
            }
        }
        // Listeners are added only when the popup was hidden at entry, so repeated calls while it
        // is shown do not stack them.
        if (!isShowing) {
            ViewTreeObserver viewTreeObserver = this.spinner.getViewTreeObserver();
            if (viewTreeObserver != null) {
                DropDownLayoutListener onGlobalLayoutListener = new DropDownLayoutListener(1, this);
                viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
                PopupWindow.OnDismissListener dismissListener = new DropDownDismissListener(this, onGlobalLayoutListener);
                popupWindow.setOnDismissListener(dismissListener);
            }
        }
    }

    @Override // SpinnerPopup
    public final CharSequence getHintText() {
        return this.promptText;
    }

    @Override // ListPopup
    public final void setAdapter(ListAdapter listAdapter) {
        super.setAdapter(listAdapter);
        // The adapter must be a SpinnerListAdapter, because measureContentWidth measures items
        // through it.
        this.adapter = (SpinnerListAdapter) listAdapter;
    }

    public final void measureContentWidth() {
        int horizontalInset;
        PopupWindow popupWindow = this.popupWindow;
        Drawable background = popupWindow.getBackground();
        SpinnerView spinner = this.spinner;
        // The spinner's shared scratch rect receives the background padding and is overwritten on
        // each call.
        Rect rect = spinner.tempRect;
        if (background != null) {
            background.getPadding(rect);
            // RTL uses the right padding and LTR uses minus the left padding, so the popup's
            // visible content lines up with the spinner's padding.
            horizontalInset = spinner.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? rect.right : -rect.left;
        } else {
            rect.right = 0;
            rect.left = 0;
            horizontalInset = 0;
        }
        int paddingLeft = spinner.getPaddingLeft();
        int paddingRight = spinner.getPaddingRight();
        int width = spinner.getWidth();
        int dropDownWidth = spinner.dropDownWidth;
        if (dropDownWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            int measureItemWidth = spinner.measureItemWidth(this.adapter, popupWindow.getBackground());
            int screenWidth = spinner.getContext().getResources().getDisplayMetrics().widthPixels;
            int leftInset = rect.left;
            int rightInset = rect.right;
            // Example: a 1080 px screen with 16 px insets on each side caps a 1200 px measurement
            // at 1048; the max below keeps the result no narrower than the spinner's inner width.
            int maxWidth = (screenWidth - leftInset) - rightInset;
            if (measureItemWidth > maxWidth) {
                measureItemWidth = maxWidth;
            }
            int widthWithoutLeftPadding = width - paddingLeft;
            setWidth(Math.max(measureItemWidth, widthWithoutLeftPadding - paddingRight));
        } else if (dropDownWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            setWidth(width - paddingLeft - paddingRight);
        } else {
            setWidth(dropDownWidth);
        }
        // Example LTR: paddingLeft 10, offset 0 and left padding 16 give -6. Example RTL: width
        // 300, paddingRight 10, popupWidth 200, offset 0 and right padding 16 give 106.
        this.dropDownHorizontalOffset = spinner.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                ? (width - paddingRight) - this.popupWidth - this.horizontalOffset + horizontalInset
                : paddingLeft + this.horizontalOffset + horizontalInset;
    }
}
