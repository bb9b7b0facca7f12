package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Stands in for recyclerview's package-private FastScroller (thumb and track drawables, host RecyclerView). */
public class ScrollbarController {
    public Drawable thumbDrawable;
    public Drawable trackDrawable;
    public View hostView;
}
