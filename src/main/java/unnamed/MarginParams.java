/*
 * Margin layout params offering the three usual constructors, each passing straight to
 * MarginLayoutParams: an explicit size, XML attributes, or a copy of other params.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class MarginParams extends ViewGroup.MarginLayoutParams {
    public MarginParams(int width, int height) {
        super(width, height);
    }

    public MarginParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarginParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
