/*
 * Transition listener that switches layout suppression on its container as a transition starts,
 * pauses, resumes and ends, and detaches itself at the end.
 */
package unnamed;

import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

import android.view.ViewGroup;

public final class LayoutSuppressor extends TransitionListenerAdapter {

    public final ViewGroup container;
    /**
     * True between a pause and the next resume; the end reads it to skip a second release.
     */
    public boolean suppressed = false;

    public LayoutSuppressor(ViewGroup viewGroup) {
        this.container = viewGroup;
    }

    @Override
    public final void onTransitionStart(Transition transition) {
        TransitionUtils.setSuppressLayout(this.container, false);
    }

    @Override
    public final void onTransitionResume(Transition transition) {
        // Resume takes suppression again and clears the pause mark, so the end will release it.
        TransitionUtils.setSuppressLayout(this.container, true);
        this.suppressed = false;
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        // If a pause released suppression and no resume took it again, the end does not release it
        // again. The listener always removes itself.
        if (!this.suppressed) {
            TransitionUtils.setSuppressLayout(this.container, false);
        }
        transition.removeListener(this);
    }

    @Override
    public final void onTransitionPause(Transition transition) {
        TransitionUtils.setSuppressLayout(this.container, false);
        this.suppressed = true;
    }
}
