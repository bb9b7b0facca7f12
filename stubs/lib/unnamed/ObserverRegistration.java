package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

/** Stands in for androidx.core MenuHostHelper.LifecycleContainer (private). */
public final class ObserverRegistration {
    public final Lifecycle lifecycle;
    public LifecycleEventObserver observer;

    /**
     * Unlike the library, this does not call addObserver.
     */
    public ObserverRegistration(Lifecycle lifecycle, LifecycleEventObserver observer) {
        this.lifecycle = lifecycle;
        this.observer = observer;
    }
}
