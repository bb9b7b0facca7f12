package unnamed;

import androidx.transition.Transition;

public interface TransitionNotification {

    /**
     * Interface fields are implicitly static and final, so these single instances are shared.
     */
    StartNotification ON_START = new StartNotification();

    CoroutineErrors ON_END = new CoroutineErrors(25); 

    CoroutineErrors ON_CANCEL = new CoroutineErrors(26); 

    CoroutineErrors ON_PAUSE = new CoroutineErrors(27); 

    CoroutineErrors ON_RESUME = new CoroutineErrors(28);

    void notifyListener(Transition.TransitionListener listener, Transition transition);
}
