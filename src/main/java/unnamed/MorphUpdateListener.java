/*
 * Each animation frame, copies the animator's value into a PathMorphDrawable and invalidates it,
 * so its next draw shows the new progress.
 */
package unnamed;

import android.animation.ValueAnimator;

/** Kind 0: drives a PathMorphDrawable's progress from the animator's float value. */
public final class MorphUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PathMorphDrawable drawable;
    public final int kind;

    public MorphUpdateListener(PathMorphDrawable drawable, int kind) {
        // Only kind 0 is accepted, so onAnimationUpdate handles just one case.
        if (kind != 0) {
            throw new IllegalArgumentException("Unknown morph update kind " + kind);
        }
        this.drawable = drawable;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values; any other type throws ClassCastException here.
        drawable.progress = (Float) animation.getAnimatedValue();
        // Setting progress alone does not redraw; this requests a new draw.
        drawable.invalidateSelf();
    }
}
