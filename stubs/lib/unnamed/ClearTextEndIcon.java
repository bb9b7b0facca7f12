package unnamed;

import android.view.View;

/** Stands in for Material's package-private ClearTextEndIconDelegate: the icon shows while the field holds text. */
public class ClearTextEndIcon extends EndIconDelegate {
    @Override
    public void refreshIconState() {
        if (endIconView != null && editText != null) {
            endIconView.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
