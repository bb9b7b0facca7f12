package unnamed;

import android.content.Context;

import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

/**
 * Stands in for material MaterialAutoCompleteTextView's private modalListPopup and its accessor
 * to convertSelectionToString.
 */
public class MaterialAutoCompleteAccess extends MaterialAutoCompleteTextView {
    /**
     * Stays null here, while the library creates its popup in its constructor.
     */
    public ListPopupWindow modalListPopup;

    public MaterialAutoCompleteAccess(Context context) {
        super(context);
    }

    public static CharSequence convertSelectionToString(MaterialAutoCompleteAccess view, Object selectedItem) {
        return view.convertSelectionToString(selectedItem);
    }
}
