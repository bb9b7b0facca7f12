package unnamed;

import androidx.transition.Transition;

/** Stands in for androidx.transition Transition.TransitionNotification.ON_START (a package-private lambda). */
public final class ExecutorHolder implements ActionHandler {
    @Override
    public void handle(Transition.TransitionListener request, Transition callback) {
        request.onTransitionStart(callback);
    }
}
