package unnamed;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/** Stands in for appcompat ActionMenuPresenter's private OverflowMenuButton. */
public final class OverflowMenuButton extends AppCompatImageView {
    /**
     * Skips the library's click, focus and tooltip set-up.
     */
    public OverflowMenuButton(ActionMenuPresenter presenter, Context context) {
        super(context, null, androidx.appcompat.R.attr.actionOverflowButtonStyle);
    }
}
