package unnamed;

import androidx.transition.Transition;

/** Stands in for androidx.transition Transition's protected runAnimators(). */
public abstract class TransitionBase extends Transition {
    @Override
    public void runAnimators() {
        super.runAnimators();
    }
}
