package unnamed;

import android.content.Context;
import android.widget.ListView;

/** Stands in for appcompat's package-private DropDownListView. */
public class DropDownList extends ListView {
    public Object hoverResolver;
    public boolean listSelectionHidden;

    /**
     * hijackFocus is ignored here; DropDownListView keeps it and then reports focus and touch mode
     * as true.
     */
    public DropDownList(Context context, boolean hijackFocus) {
        super(context, null, androidx.appcompat.R.attr.dropDownListViewStyle);
    }

    public void setListSelectionHidden(boolean hidden) {
        this.listSelectionHidden = hidden;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
