package unnamed;

import android.widget.ListView;

/**
 * Stands in for androidx.core ListViewAutoScrollHelper's private state: the list, its scroller,
 * the animation flags, and whether it still wants to scroll.
 */
public class ScrollController {
    public final DropDownList dropDownList;
    public final ListView scrollTarget;
    public final ScrollerState scroller = new ScrollerState();
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;

    public ScrollController(DropDownList dropDownList) {
        this.dropDownList = dropDownList;
        this.scrollTarget = dropDownList;
    }

    /** ListViewAutoScrollHelper.canTargetScrollVertically for the scroller's direction. */
    public boolean shouldAnimate() {
        int direction = (int) Math.signum(scroller.velocity);
        return direction != 0 && scrollTarget.canScrollList(direction);
    }
}
