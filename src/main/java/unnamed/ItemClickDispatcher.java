/*
 * One click listener shared by three widget types, with the branch picked by kind and the target
 * cast to the matching type, so a mismatched kind and target fails with ClassCastException on the
 * first click. Kinds 0 and 1 update their widget, notify the widget's own listener and then
 * dismiss the popup.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

/**
 * Kind 0 forwards a dropdown click to its spinner. Kind 1 fills a MaterialAutoCompleteTextView from the clicked item. Any
 * other kind passes the position to a SearchView.
 */
public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public ItemClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                SpinnerPopupWindow dropdown = (SpinnerPopupWindow) target;
                AdapterView spinner = dropdown.spinner;
                spinner.setSelection(position);
                // The spinner's listener is notified only when one is set, and the id comes from
                // the dropdown's adapter at the same position.
                if (spinner.getOnItemClickListener() != null) {
                    spinner.performItemClick(view, position, dropdown.adapter.getItemId(position));
                }
                dropdown.dismiss();
                return;
            case 1:
                MaterialAutoCompleteAccess textView = (MaterialAutoCompleteAccess) target;
                ListPopupWindow popup = textView.modalListPopup;
                Object selectedItem;
                // A negative position means the click carries no row, so the item comes from the
                // popup's current selection, or is null when the popup is hidden.
                if (position < 0) {
                    boolean isShowing = popup.isShowing();
                    selectedItem = !isShowing ? null : popup.getSelectedItem();
                } else {
                    selectedItem = textView.getAdapter().getItem(position);
                }
                // Passing false stops the new text from re-running the autocomplete filter.
                textView.setText(MaterialAutoCompleteAccess.convertSelectionToString(textView, selectedItem), false);
                AdapterView.OnItemClickListener onItemClickListener = textView.getOnItemClickListener();
                if (onItemClickListener != null) {
                    int selectedPosition = -1;
                    // Fall back to the popup's current selection when the click carries none
                    if (view == null || position < 0) {
                        if (!popup.isShowing()) {
                            // Long.MIN_VALUE matches AdapterView.INVALID_ROW_ID; with the popup
                            // hidden the listener gets a null view, position -1 and this id.
                            id = Long.MIN_VALUE;
                        } else {
                            id = popup.getSelectedItemId();
                        }
                        view = !popup.isShowing() ? null : popup.getSelectedView();
                        if (popup.isShowing()) {
                            selectedPosition = popup.getSelectedItemPosition();
                        }
                        position = selectedPosition;
                    }
                    // The parent passed on is the popup's list view, not the parent this click came from.
                    onItemClickListener.onItemClick(popup.getListView(), view, position, id);
                }
                // Dismissal comes after the listener call, so the listener can still read the
                // popup's list view and selection.
                popup.dismiss();
                return;
            default:
                ((SearchView) target).onItemClicked(position);
                return;
        }
    }
}
