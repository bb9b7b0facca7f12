package unnamed;

import android.view.View;
import android.view.ViewGroup;

public interface NestedScrollCallbacks 
{
    // Decide which children should listen to scroll events
    boolean onStartNestedScroll(View child, View target, int axes, int type);
    // What to do when we start scrolling
    void onNestedScrollAccepted(View child, View target, int axes, int type);
    // Callback to inspect child scroll events
    void onNestedScroll(ViewGroup target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);
    // Cleanup when scrolling ends
    void onStopNestedScroll(View target, int type);
    /**
     * Called before the target scrolls. consumed[0] and consumed[1] take the x and y amounts used
     * here, and the target scrolls only the rest.
     */
    void onNestedPreScroll(int dx, int dy, int[] consumed, int type);
}
