package unnamed;

import android.view.ViewGroup;

/**
 * Turns layout suppression of the container on or off as transition callbacks arrive.
 */
public final class LayoutSuppressor extends TransitionListenerBase {

    public final ViewGroup container;
    public boolean suppressed = false;

    public LayoutSuppressor(ViewGroup viewGroup) {
        this.container = viewGroup;
    }

    @Override
    public final void onTransitionStart() {
        TransitionUtils.setSuppressLayout(this.container, false);
    }

    @Override
    public final void onTransitionResume() {
        TransitionUtils.setSuppressLayout(this.container, true);
    }

    @Override
    public final void onTransitionEnd(ActionResult transition) {
        // If a pause already released suppression, the end does not release it again. The listener
        // always removes itself.
        if (!this.suppressed) {
            TransitionUtils.setSuppressLayout(this.container, false);
        }
        transition.removeListener(this);
    }

    @Override
    public final void onTransitionPause(ActionResult transition) {
        TransitionUtils.setSuppressLayout(this.container, false);
        this.suppressed = true;
    }
}
