/*
 * Repaints an app row's card with the colour of each frame of a colour animator.
 */
package unnamed;

import android.animation.ValueAnimator;

/** Kind 0: sets the row card's background to the animator's ARGB value. */
public final class CardColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final AppViewHolder holder;

    public CardColorUpdateListener(int kind, AppViewHolder holder) {
        // Only kind 0 exists; any other kind fails here, when the listener is built, not on the
        // first frame.
        if (kind != 0) {
            throw new IllegalArgumentException("Unknown card colour kind " + kind);
        }
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs Integer animated values, such as ValueAnimator.ofArgb gives.
        holder.card.setCardBackgroundColor((Integer) animation.getAnimatedValue());
    }
}
