/*
 * Adds no fields or behaviour to LinearLayout.LayoutParams; each constructor only forwards its
 * arguments to the matching superclass constructor, giving a distinct params type built from XML
 * attributes, explicit sizes or existing params.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class FlexLayoutParams extends LinearLayout.LayoutParams {
    public FlexLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexLayoutParams(int width, int height) {
        super(width, height);
    }

    public FlexLayoutParams(LinearLayout.LayoutParams source) {
        super(source);
    }

    public FlexLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public FlexLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
