package unnamed;

import android.content.Context;
import android.view.View;

/** Stands in for an unidentified library overlay view that a posted runnable detaches from its parent. */
public class OverlayView extends View {
    public OverlayView(Context context) {
        super(context);
    }
}
