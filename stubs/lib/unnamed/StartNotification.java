package unnamed;

import androidx.transition.Transition;

/** Stands in for androidx.transition Transition.TransitionNotification.ON_START (a package-private lambda). */
public final class StartNotification implements TransitionNotification {
    @Override
    public void notifyListener(Transition.TransitionListener listener, Transition transition) {
        listener.onTransitionStart(transition);
    }
}
