package unnamed;

import android.animation.ValueAnimator;

/** Stands in for RecyclerView's package-private FastScroller: its show/hide animator and animation state. */
public class FloatAnimationHolder {
    public final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
    public int animationState;
}
