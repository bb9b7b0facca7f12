package unnamed;

import androidx.transition.Transition;

public interface ActionHandler {

    /**
     * Interface fields are implicitly static and final, so these single instances are shared.
     */
    ExecutorHolder executor = new ExecutorHolder();

    CoroutineErrors priorityHigh = new CoroutineErrors(25); 

    CoroutineErrors priorityMedium = new CoroutineErrors(26); 

    CoroutineErrors priorityLow = new CoroutineErrors(27); 

    CoroutineErrors priorityIdle = new CoroutineErrors(28);

    void handle(Transition.TransitionListener listener, Transition transition);
}
