package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatSpinner;

/** Stands in for appcompat AppCompatSpinner's package-private mTempRect, mDropDownWidth and compatMeasureContentWidth. */
public class SpinnerView extends AppCompatSpinner {
    public final Rect tempRect = new Rect();
    public int dropDownWidth;

    public SpinnerView(Context context) {
        super(context);
    }

    public int measureItemWidth(SpinnerListAdapter adapter, Drawable background) {
        if (adapter == null) {
            return 0;
        }
        int width = 0;
        int spec = View.MeasureSpec.makeMeasureSpec(0, 0);
        // Measures every item afresh, while the library measures at most 15 around the selection
        // and reuses views per type.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, this);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            }
            item.measure(spec, spec);
            width = Math.max(width, item.getMeasuredWidth());
        }
        if (background != null) {
            background.getPadding(tempRect);
            width += tempRect.left + tempRect.right;
        }
        return width;
    }
}
