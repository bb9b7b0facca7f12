package unnamed;

import android.content.Context;

import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

/**
 * Stands in for material MaterialAutoCompleteTextView's private modalListPopup ({@code k}) and its
 * synthetic accessor to convertSelectionToString ({@code a}).
 */
public class w50 extends MaterialAutoCompleteTextView {
    public ListPopupWindow k;

    public w50(Context context) {
        super(context);
    }

    public static CharSequence a(w50 view, Object selectedItem) {
        return view.convertSelectionToString(selectedItem);
    }
}
